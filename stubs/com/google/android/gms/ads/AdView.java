// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): the banner
// view, which stays empty.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
