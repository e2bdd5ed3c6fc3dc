/*
 * Keeps one interstitial ad in a process-wide singleton and decides when it may be shown, using an
 * interval and a mode flag read from remote config. In dialog mode, showOrLoadAd reports
 * onAdLoading, loads on demand and shows the ad as soon as it arrives. Otherwise, ads are
 * preloaded, shown only when one is already held, and the caller is told onAdClosed at once.
 * lastShownTime caps how often ads appear, and the listener field holds the caller waiting for an
 * outcome until it is cleared. isReadyToLoad allows only one load at a time.
 */
package com.belbetec.valentine;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    private String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private InterstitialAdListener listener;
    private boolean isReadyToLoad = true;
    private boolean hasRetriedLoad = false;
    private boolean showWhenReady = false;
    /**
     * Static so the frequency cap is kept across callers. showOrLoadAd compares it with
     * requestTime.
     */
    private static long lastShownTime;
    private static boolean isDialogAdEnabled;
    long requestTime;

    public static InterstitialAdManager getInstance() {
        // The dialog-mode flag is read again on every getInstance call, so the mode can change
        // between requests.
        isDialogAdEnabled = ValentineFrameApplication.remoteConfig.getBoolean("com_skyphotoeditor_valentinedayphotoframes_Ads_dialog_Interstitial");
        if (instance == null) {
            instance = new InterstitialAdManager();
            // Backdates the first allowed show by one interval so the first request passes the
            // cap. With a 60000 ms interval, requestTime minus lastShownTime is at least 60000.
            lastShownTime = System.currentTimeMillis() - getAdIntervalMs();
        }

        return instance;
    }

    /**
     * interstitialAd must be non-null when this is called. Both the dismiss path and the
     * failed-to-show path clear it so loadAd can fetch a fresh ad, and both report onAdClosed.
     */
    private void showAd(Activity activity) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismiss ad dialog
                interstitialAd = null;
                if (listener != null) {
                    listener.onAdClosed();
                }

                if (!isDialogAdEnabled && showWhenReady){
                    scheduleReload(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Handle the ad failure case
                interstitialAd = null;
                if (listener != null) {
                    listener.onAdClosed();
                }

                if (!isDialogAdEnabled && showWhenReady){
                    scheduleReload(activity);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Record when the ad was shown
                lastShownTime = requestTime;
            }
        });

        // Show the interstitial ad
        interstitialAd.show(activity);
    }

    private void scheduleReload(Activity activity) {
        // With a 60000 ms interval this waits 52000 ms, so the next ad is requested before the cap
        // runs out.
        long delayMillis = getAdIntervalMs() - 8000; // 8 seconds less than the ad interval
        new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Load the next ad
                loadAdIfAllowed(activity);
            }
        }.start();
    }

    public void loadAdIfAllowed(Activity activity){
        if (!isDialogAdEnabled) {
            loadAd(activity);
        }
    }

    public void loadAd(Activity activity) {
        // A load starts only when no ad is held and no load is already running. Clearing
        // isReadyToLoad here blocks any other load until one of the callbacks sets it back.
        if (activity != null && interstitialAd == null && isReadyToLoad) {
            if (adUnitId.equals("")){
                adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            }
            isReadyToLoad = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    isReadyToLoad = true;
                    // In preload mode, or with no waiting listener, the ad is only kept for a
                    // later showOrLoadAd.
                    if (listener != null && isDialogAdEnabled) {
                        listener.onAdLoaded(interstitialAd);
                        showAd(activity);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isReadyToLoad = true;
                    interstitialAd = null;
                    if(isDialogAdEnabled){
                        // A listener gets its one outcome and is let go, so a later preload that
                        // fails does not re-run a finished flow.
                        if (listener != null) {
                            listener.onAdUnavailable();
                            listener.onAdClosed();
                            listener = null;
                        }
                        hasRetriedLoad = true;
                    } else if (!hasRetriedLoad) {
                        hasRetriedLoad = true;
                        loadAdIfAllowed(activity);
                    }
                }
            });

        } else if (isDialogAdEnabled && listener != null) {
            listener.onAdUnavailable();
            listener.onAdClosed();
            listener = null;
        }
    }

    /**
     * The listener must be non-null, because every path calls it directly. isForceShow skips the
     * interval check, and showWhenReady is stored only when a held ad is shown.
     */
    public void showOrLoadAd(Activity activity, InterstitialAdListener listener, boolean showWhenReady, boolean isForceShow) {
        requestTime = System.currentTimeMillis();
        this.listener = listener;
        // The request is inside the interval since the last show, so the caller continues right
        // away and no ad is loaded.
        if (requestTime - lastShownTime < getAdIntervalMs() && !isForceShow) {
            this.listener.onAdClosed();
            this.listener = null;
            return;
        }

        hasRetriedLoad = false;
        if (isAdLoaded()) {
            this.showWhenReady = showWhenReady;
            showAd(activity);
        } else {
            if (isDialogAdEnabled) {
                this.listener.onAdLoading();
                loadAd(activity);
            } else {
                this.listener.onAdClosed();
                this.listener = null;
                loadAdIfAllowed(activity);
            }
        }
    }

    private boolean isAdLoaded() {
        return interstitialAd != null;
    }

    /**
     * Compared against System.currentTimeMillis differences, so the remote value is treated as
     * milliseconds.
     */
    private static long getAdIntervalMs() {
        return ValentineFrameApplication.remoteConfig.getLong("interval_valentine_gajrup");
    }

    public interface InterstitialAdListener {
        void onAdUnavailable();

        void onAdLoading();

        void onAdLoaded(InterstitialAd interstitialAd);

        void onAdClosed();
    }
}
