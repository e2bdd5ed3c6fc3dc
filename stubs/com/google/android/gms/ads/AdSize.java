// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): a banner
// size in dp; an adaptive banner is the given width at the standard banner height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 here; the real size depends on the device.
        return new AdSize(width, 50);
    }

    public int getHeight() {
        return height;
    }
}
