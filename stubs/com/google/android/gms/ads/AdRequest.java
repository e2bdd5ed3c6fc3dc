// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): an ad
// request, which carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
