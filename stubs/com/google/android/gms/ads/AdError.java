// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): an ad error.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
