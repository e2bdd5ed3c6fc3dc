/*
 * Loads and hands out rewarded ads through one shared instance. showAd either presents a cached ad
 * at once, or reports loading and starts a request whose callback presents the ad if a listener is
 * still waiting. A failed load tells the listener and schedules at most one timed retry until the
 * next showAd resets the flag. loadAllowed blocks a second request while one is in flight, and the
 * cached ad is dropped after dismissal or a failed show so the next call loads a fresh one.
 */
package com.belbetec.valentine;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Holds at most one preloaded rewarded ad and one listener. A listener is cleared after dismissal
 * or failure, so each showAd call gets one final outcome.
 */
public class InterstitialAdManager2 {

    // AdMob ad unit
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private RewardedAd rewardedAd;
    private AdListener listener;
    /**
     * Set once the five-second retry is scheduled, so a second load failure schedules no further
     * retry; showAd clears it.
     */
    private boolean retried = false;
    /**
     * False while a request is in flight; both load callbacks set it back to true.
     */
    private boolean loadAllowed = true;

    private static InterstitialAdManager2 instance;

    /**
     * Created on the first call; all callers share its cached ad and listener.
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

        void onAdReady(RewardedAd ad);
    }

    /**
     * A previous listener is replaced without being notified.
     */
    public void showAd(Context context, AdListener adListener) {
        retried = false;

        if (rewardedAd != null) {
            listener = adListener;
            presentAd(context);
        } else {
            listener = adListener;
            // If a request is already in flight, loadAd returns early, but this listener still
            // gets that request's outcome because it is stored first.
            listener.onAdLoading();
            loadAd(context);
        }
    }

    public void loadAd(Context context) {

        // Returns with no request when there is no context, an ad is already cached, or a request
        // is still pending.
        if (context == null || rewardedAd != null || !loadAllowed) return;

        loadAllowed = false;

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                context,
                adUnitId,
                adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {

                        loadAllowed = true;
                        rewardedAd = ad;

                        // With no one waiting, the ad stays cached and the next showAd presents it
                        // at once.
                        if (listener != null) {
                            presentAd(context);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {

                        loadAllowed = true;
                        rewardedAd = null;

                        if (listener != null) {
                            listener.onAdFailed();
                            listener = null;
                        }

                        // The retry reuses the same context and only reaches the current listener
                        // if showAd set a new one meanwhile.
                        if (!retried) {
                            retried = true;
                            scheduleRetry(context);
                        }
                    }
                }
        );
    }

    /**
     * Requires rewardedAd and listener to be non-null. Both call sites check one of them
     * before calling.
     */
    private void presentAd(Context context) {

        // The callback is attached before onAdReady hands the ad over; this class never calls show
        // itself, so the listener is expected to.
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // No action needed
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        rewardedAd = null;

                        if (listener != null) {
                            listener.onAdDismissed();
                            listener = null;
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(
                            @NonNull AdError adError) {

                        rewardedAd = null;

                        if (listener != null) {
                            listener.onAdFailed();
                            listener = null;
                            // Reloads only when a listener was waiting, so the next showAd can
                            // find a ready ad.
                            loadAd(context);
                        }
                    }
                }
        );

        listener.onAdReady(rewardedAd);
    }

    private void scheduleRetry(Context context) {

        // Runs for 5000 ms with 1000 ms ticks that do nothing; only onFinish matters, about five
        // seconds after the failure.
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
