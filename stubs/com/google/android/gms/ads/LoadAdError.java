// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): the error
// every ad load ends in, "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
