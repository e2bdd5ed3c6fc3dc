/*
 * Keeps one native ad in a process-wide singleton and hands it to listeners. loadAd must run
 * first, because it builds the AdLoader that loadNextAd uses, and before that every request is
 * skipped. showNativeAd either passes the held ad to the listener at once, or marks a request as
 * pending. In that case the load callback delivers the next ad to the same listener.
 * populateNativeAdView then binds a delivered ad into a layout.
 */
package com.belbetec.valentine;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.skyphotoeditor.valentinedayphotoframes.R;

public class NativeAdManager {

    public NativeAdListener listener;
    private NativeAd nativeAd;
    /**
     * Allows one retry after a failed load. It is reset by a delivered ad and by each showNativeAd
     * call.
     */
    private boolean hasLoadFailed = false;
    private boolean shouldShowWhenLoaded = false;
    private AdLoader adLoader;
    private String adUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    private static NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }

    /**
     * Skips the request while a load is running, so overlapping calls end up as a single request.
     */
    private void loadNextAd() {
        if (adLoader != null && !adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadAd(Context context) {

        if (context == null) return;
        try{
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(final NativeAd ad) {
                    // Every loaded ad replaces the held one. It is handed over only when
                    // showNativeAd left a pending request, and then a replacement is preloaded.
                    nativeAd = ad;
                    if (listener != null && shouldShowWhenLoaded) {
                        hasLoadFailed = false;
                        shouldShowWhenLoaded = false;
                        listener.onAdLoaded(ad);
                        listener = null;
                        loadNextAd();
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Only the first failure since the last reset triggers another request. Later
                    // failures leave nativeAd as it was.
                    if (!hasLoadFailed){
                        hasLoadFailed = true;
                        loadNextAd();
                    }
                }
            }).build();
            loadNextAd();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateNativeAdView(NativeAd ad, FrameLayout layout, Activity activity) {

        if (activity == null) return;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The item layout is inflated without a parent and added to the layout at the end.
        // Existing children of the layout are not removed.
        View view = inflater.inflate(R.layout.native_list_item, null, false);
        NativeAdView adView = view.findViewById(R.id.ad_view);

        // Registering each asset view lets the ad SDK track impressions and clicks on them.
        // setNativeAd comes last, after all assets are bound.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        adView.getMediaView().setMediaContent(ad.getMediaContent());

        adView.findViewById(R.id.ad_call_to_action).setVisibility(View.VISIBLE);

        NativeAd.Image icon = ad.getIcon();

        // A missing icon removes its view from the layout. A missing body below uses INVISIBLE,
        // which keeps its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);

        layout.addView(view);
    }

    /**
     * When no ad is held, the listener receives onAdUnavailable at once and stays registered, so
     * it can still receive onAdLoaded when the pending load finishes. The held ad is not cleared
     * after it is shown, so without rotate the same ad is given out again.
     */
    public void showNativeAd(NativeAdListener listener, boolean rotate) {
        this.listener = listener;
        hasLoadFailed = false;
        if (isAdLoaded()) {
            shouldShowWhenLoaded = false;
            listener.onAdLoaded(nativeAd);
            this.listener = null;
            if (rotate){
                loadNextAd();
            }
        } else {
            shouldShowWhenLoaded = true;
            loadNextAd();

            listener.onAdUnavailable();
        }
    }

    private boolean isAdLoaded() {
        return nativeAd != null;
    }

    public interface NativeAdListener {
        void onAdUnavailable();

        void onAdLoaded(NativeAd nativeAd);
    }
}
