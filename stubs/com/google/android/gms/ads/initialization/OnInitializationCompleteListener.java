// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
