/*
 * Shows a splash image, gathers ad consent, starts the ad SDKs and then moves on to
 * HomePageActivity, optionally through an interstitial. onCreate loads the image scaled to the
 * screen width and calls requestConsent. Every consent outcome ends in initMobileAds: a form shown
 * and dismissed, no form needed, or an error. That method races MobileAds initialization against a
 * 3-second timeout; whichever comes first sets navigationStarted and calls startTimer, which
 * preloads ads and waits 3500 ms more before showStartAd. The paused and pendingStart flags defer
 * that last step until the activity is resumed, and onDestroy removes both pending runnables.
 */
package com.belbetec.valentine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.skyphotoeditor.valentinedayphotoframes.R;

import app.editor.fragments.AppPrefs;

import transform.FitWidthTransformation;

public class Splash extends AppCompatActivity {
    private ConsentForm consentForm;
    private ConsentInformation consentInfo;
    /**
     * Wait after ad initialization before the start step; with the 3000 ms timeout, showStartAd
     * runs at most about 6500 ms after initMobileAds when nothing is paused.
     */
    private long splashDelayMs = 3500;
    /**
     * Created as the activity is constructed on the main thread, so its delayed runnable runs
     * there.
     */
    private Handler delayHandler = new Handler();
    private Runnable finishRunnable;
    /**
     * Set when showStartAd is reached while paused, so onResume runs it once the activity is back.
     */
    private boolean pendingStart = false;
    private boolean paused = false;
    /**
     * Whichever of the init callback and the timeout runs first sets this, so startTimer runs only
     * once.
     */
    private boolean navigationStarted = false;
    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        AppPreferences.init(getApplicationContext());
        AppPrefs.initPrefs(getApplicationContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ImageView splashImage = findViewById(R.id.im_splash);

        // The splash bitmap skips disk and memory caches and is transformed with the screen width
        // in pixels.
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.splashscreen)
                .transform(new FitWidthTransformation(dm.widthPixels))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(splashImage);
        try{
            // AppLovin is initialized only when this remote config flag is true; any exception
            // here is printed and the splash carries on.
            if (ValentineFrameApplication.remoteConfig.getBoolean("com_skyphotoeditor_valentinedayphotoframes_IsApplovinStart")) {
                AppLovinPrivacySettings.setDoNotSell(true, this);
                AppLovinSdk sdk = AppLovinSdk.getInstance(getResources().getString(R.string.sdkKey), null, this);
                sdk.initializeSdk();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Must exist before requestConsent, since initMobileAds posts its timeout on this handler.
        handler = new Handler();
        requestConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both runnables keeps startTimer or showStartAd from running after the activity
        // is gone.
        if (finishRunnable != null) {
            delayHandler.removeCallbacks(finishRunnable);
        }
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Runs the start step deferred while paused, clearing the flag first so it runs once.
        if (pendingStart) {
            pendingStart = false;
            showStartAd();
        }
    }

    public void startTimer() {
        preloadAds();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                onTimerFinished();
            }
        };
        // Calls showStartAd after 3500 ms; the ad preload above runs during this wait.
        delayHandler.postDelayed(finishRunnable, splashDelayMs);
    }

    private void onTimerFinished() {
        showStartAd();
    }

    private void initMobileAds() {
        try {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onSplashTimeout();
                }
            };
            // If initialization has not completed within 3000 ms, onSplashTimeout moves on anyway.
            handler.postDelayed(timeoutRunnable, 3000); // 3 seconds in millis

            MobileAds.initialize(
                    this.getApplicationContext(),
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            // Ignored when the timeout has already moved on.
                            if (!navigationStarted) {
                                // Remove the timeoutRunnable callback if it's still pending
                                if (handler != null && timeoutRunnable != null) {
                                    handler.removeCallbacks(timeoutRunnable);
                                }

                                navigationStarted = true;
                                startTimer();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSplashTimeout() {
        if (!navigationStarted) {
            navigationStarted = true;
            startTimer();
        }
    }

    private void showStartAd() {
        // Nothing is shown or started while paused; onResume calls this again.
        if (paused) {
            pendingStart = true;
            return;
        }
        // With the flag off, home opens at once; with it on, home opens only from onAdClosed, and
        // the other callbacks just show or dismiss the progress dialog.
        if (ValentineFrameApplication.remoteConfig.getBoolean("com_skyphotoeditor_valentinedayphotoframes_StartSplash")) {
            InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    AppUtils.dismissProgressDialog();
                    ValentineFrameApplication.splashCompleted = true;
                    openHomePage();
                }

                @Override
                public void onAdUnavailable() {
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onAdLoading() {
                    AppUtils.showProgressDialog(Splash.this, 3);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AppUtils.dismissProgressDialog();
                }
            }, true, true);
        } else {
            ValentineFrameApplication.splashCompleted = true;
            openHomePage();
        }
    }

    private void openHomePage() {
        startActivity(new Intent(Splash.this, HomePageActivity.class));
        // finish removes the splash so back does not return to it.
        finish();
    }

    private void requestConsent() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // Both outcomes lead on to initMobileAds, either directly or after the consent form.
        consentInfo.requestConsentInfoUpdate(this, params, () -> {
            // The consent information state was updated.
            // You are now ready to check if a form is available.
            onConsentUpdated();
        }, error -> {
            onConsentError(error);
        });
    }

    private void onConsentUpdated() {
        if (consentInfo.isConsentFormAvailable()) {
            showConsentForm();
        } else
            initMobileAds();
    }

    private void onConsentError(FormError error) {
        initMobileAds();
    }

    private void preloadAds() {

        // Same flag as showStartAd, so an interstitial is preloaded only when one will be
        // requested.
        if (ValentineFrameApplication.remoteConfig.getBoolean("com_skyphotoeditor_valentinedayphotoframes_StartSplash")) {
            InterstitialAdManager.getInstance().loadAdIfAllowed(Splash.this);
        }

        try {
            // The native ad loads on a separate thread; the try covers only starting it, not
            // errors thrown inside run.
            new Thread() {
                public void run() {
                    NativeAdManager.getInstance().loadAd(Splash.this);
                }
            }.start();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        Splash.this.consentForm = consentForm;
                        // The form is shown only when the consent status is REQUIRED; otherwise
                        // the loaded form is kept and ads start.
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    Splash.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            initMobileAds();
                                        }
                                    });
                        } else
                            initMobileAds();
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        initMobileAds();
                    }
                }
        );
    }
}
