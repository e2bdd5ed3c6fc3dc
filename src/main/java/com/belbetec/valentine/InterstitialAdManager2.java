package com.belbetec.valentine;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import k7.c_2;

import w6.l_2;
import w6.m_2;

/**
 * Holds at most one preloaded interstitial and one listener. A listener is cleared after dismissal
 * or failure, so each showAd call gets one final outcome.
 */
public class InterstitialAdManager2 {

    // AdMob ad unit
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private c_2 interstitialAd;
    private AdListener listener;
    private boolean retried = false;
    private boolean loadAllowed = true;

    private static InterstitialAdManager2 instance;

    /**
     * Lazy singleton with no synchronization, so it assumes calls come from one thread.
     */
    public static InterstitialAdManager2 getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager2();
        }
        return instance;
    }

    public interface AdListener {
        void onAdLoading();

        void onAdDismissed();

        void onAdFailed();

        void onAdReady(c_2 ad);
    }

    public void showAd(Context context, AdListener adListener) {
        // Each show request gets one fresh automatic retry after a load failure.
        retried = false;

        if (interstitialAd != null) {
            listener = adListener;
            presentAd(context);
        } else {
            listener = adListener;
            listener.onAdLoading();
            loadAd(context);
        }
    }

    public void loadAd(Context context) {

        // Skips the load while one is in flight, an ad is already cached or there is no context.
        // loadAllowed is reset only by the load callbacks.
        if (context == null || interstitialAd != null || !loadAllowed) return;

        loadAllowed = false;

        w6.f_2 adRequest = new w6.f_2.a_2().c();

        c_2.load(
                context,
                adUnitId,
                adRequest,
                new k7.d_2() {

                    @Override
                    public void onAdLoaded(@NonNull c_2 ad) {

                        // A listener still waiting from showAd gets the ad as soon as it arrives.
                        // A plain preload just caches it.
                        loadAllowed = true;
                        interstitialAd = ad;

                        if (listener != null) {
                            presentAd(context);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull m_2 error) {

                        loadAllowed = true;
                        interstitialAd = null;

                        if (listener != null) {
                            listener.onAdFailed();
                            listener = null;
                        }

                        // Retries only once per showAd call. Later failures stop there until
                        // showAd resets the flag.
                        if (!retried) {
                            retried = true;
                            scheduleRetry(context);
                        }
                    }
                }
        );
    }

    /**
     * Requires interstitialAd and listener to be non-null. Both call sites check one of them
     * before calling.
     */
    private void presentAd(Context context) {

        interstitialAd.setFullScreenContentCallback(
                new l_2() {

                    @Override
                    public void e() {
                        // No action needed
                    }

                    @Override
                    public void b() {

                        // Clears the cached ad so the next showAd loads a new one.
                        interstitialAd = null;

                        if (listener != null) {
                            listener.onAdDismissed();
                            listener = null;
                        }
                    }

                    @Override
                    public void c(
                            @NonNull w6.a_2 adError) {

                        interstitialAd = null;

                        if (listener != null) {
                            listener.onAdFailed();
                            listener = null;
                            // The reload runs only when a listener was waiting, so a failure with
                            // no listener does not preload.
                            loadAd(context);
                        }
                    }
                }
        );

        // Hands the ad to the caller, which is expected to show it. The callbacks above then
        // report the result.
        listener.onAdReady(interstitialAd);
    }

    private void scheduleRetry(Context context) {

        // Waits 5 s; the tick callback is unused.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadAd(context);
            }
        }.start();
    }
}
