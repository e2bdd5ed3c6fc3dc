// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): the media of
// a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
