// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): ad events
// of an AdLoader.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
