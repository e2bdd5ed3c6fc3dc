// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): the state
// handed to the initialisation callback.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
