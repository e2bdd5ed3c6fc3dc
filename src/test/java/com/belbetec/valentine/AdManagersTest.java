/*
 * Runs the two ad manager singletons under Robolectric and records every listener callback as a
 * string in order. Each test then compares that sequence with the expected one. The interstitial
 * test first points the remote config property at a temporary file that turns on the dialog mode.
 * It then repeats the show after the property is cleared. The rewarded test advances the main
 * looper clock past the manager's retry before checking.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** With no ad to fill, a flow behind an interstitial still goes on, and a rewarded unlock never comes. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {

    @Test
    public void interstitialWithNoFillStillClosesInDialogAndBackgroundMode() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File config = File.createTempFile("remoteconfig", ".json");
        // The single key in this file switches the interstitial's dialog mode on for the first
        // show.
        Files.write(config.toPath(), "{\"com_skyphotoeditor_valentinedayphotoframes_Ads_dialog_Interstitial\": true}".getBytes());
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        try {
            // The listener must hear loading, then unavailable, then closed, so the caller's flow
            // can continue without an ad.
            List<String> events = showInterstitial(activity);
            // A later preload (as a screen makes on a tap) that fails does not re-run the finished flow.
            InterstitialAdManager.getInstance().loadAd(activity);
            // Gives the failed preload a second to report. The list must still hold only the three
            // events, so a late failure does not call the finished listener again.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("loading", "unavailable", "closed"), events);
        } finally {
            // Runs even when an assertion fails, so the second show below, and other tests, see no
            // config file.
            System.clearProperty("firebase.remoteconfig.file");
            config.delete();
        }
        // Background mode (the config could not be fetched): closes at once, the preload fails quietly.
        assertEquals(Arrays.asList("closed"), showInterstitial(activity));
    }

    @Test
    public void rewardedAdWithNoFillReportsFailureAndNeverOffersTheReward() {
        List<String> events = new ArrayList<>();
        // Shown with the application context rather than an activity.
        InterstitialAdManager2.getInstance().showAd(RuntimeEnvironment.getApplication(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdLoading() {
                events.add("loading");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onAdFailed() {
                events.add("failed");
            }

            @Override
            public void onAdReady(RewardedAd ad) {
                events.add("ready");
            }
        });
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // past the retry 5 s later
        // Only loading and failed arrive. Neither ready nor dismissed is called, even after the
        // retry.
        assertEquals(Arrays.asList("loading", "failed"), events);
    }

    private static List<String> showInterstitial(Activity activity) {
        List<String> events = new ArrayList<>();
        InterstitialAdManager.getInstance().showOrLoadAd(activity, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdUnavailable() {
                events.add("unavailable");
            }

            @Override
            public void onAdLoading() {
                events.add("loading");
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                events.add("loaded");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        }, true, false);
        // Once closed arrives, one more second on the main looper lets any later callback land in
        // the list before it is returned.
        TestSupport.idleUntil(() -> events.contains("closed"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return events;
    }
}
