// Stand-in for the AppLovin SDK (not served by any registry here): nothing is sold or shared.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /**
     * Ignored here; nothing is stored.
     */
    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
