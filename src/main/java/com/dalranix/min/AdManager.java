package com.dalranix.min;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Manages AdMob interstitial ads.
 *
 * Usage:
 *   AdManager.Init(activity);           // initialise and begin loading
 *   AdManager.ShowInterstitial();       // show immediately if loaded, else load
 */
public class AdManager {
    private static final String TAG              = "AdManager";
    private static final String DIAG             = "CCAP226"; // startup-diagnosis logs
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Process-wide state, written from the UI thread and from SDK callbacks.
     */
    private static Activity               sActivity        = null;
    private static InterstitialAd         sInterstitialAd  = null;
    private static boolean                sIsLoading       = false;
    private static boolean                sInitialised     = false;

    /**
     * Watchdog: if a full-screen ad never fires its onAdShowedFullScreenContent
     * callback, the engine could stay paused behind the overlay.
     * Arm a timer on every show() and cancel it from every outcome callback;
     * if the timeout fires first, force-resume the engine instead of hanging.
     */
    private static final long SHOW_WATCHDOG_MS = 10_000L;
    private static Handler  sWatchdogHandler  = null;
    private static Runnable sWatchdogRunnable = null;

    /**
     * Starts consent and ads SDK initialisation.
     * Safe to call multiple times — only initialises on the first call.
     */
    public static void Init(Activity activity) {
        sActivity = activity;
        // Later calls only refresh sActivity. The flag is set before the try, so a failed first
        // attempt is never retried.
        if (sInitialised) return;
        sInitialised = true;

        try {
            // Initialise UMP consent first, then MobileAds SDK.
            AdConsentManager.requestConsentAndInitAds(activity, () -> {
                try {
                    // MobileAds starts only after the consent flow ends, with or without an error,
                    // and the first load starts from its completion callback.
                    MobileAds.initialize(activity, initStatus -> {
                        android.util.Log.d(TAG, "MobileAds initialised");
                        LoadInterstitial();
                    });
                } catch (Exception e) {
                    android.util.Log.e(TAG, "MobileAds init failed", e);
                }
            });
        } catch (Exception e) {
            android.util.Log.e(TAG, "Ad consent init failed", e);
        }
    }

    /** Loads an interstitial ad in the background. */
    public static void LoadInterstitial() {
        // At most one ad is held or loading at a time. sIsLoading is set before posting, so a
        // second call made before the post runs returns here.
        if (sActivity == null || sIsLoading || sInterstitialAd != null) return;
        if (!AdConsentManager.canRequestAds()) {
            android.util.Log.d(TAG, "LoadInterstitial skipped: consent not granted");
            return;
        }
        sIsLoading = true;

        sActivity.runOnUiThread(() -> {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(sActivity, INTERSTITIAL_AD_UNIT_ID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                sInterstitialAd = ad;
                                sIsLoading = false;
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                sInterstitialAd = null;
                                sIsLoading = false;
                                android.util.Log.e(TAG, "Interstitial failed to load: " + error.getMessage());
                            }
                        });
            } catch (Exception e) {
                // Reset on a synchronous failure, or every later load would be refused.
                sIsLoading = false;
                android.util.Log.e(TAG, "Interstitial load error", e);
            }
        });
    }

    /**
     * Shows the interstitial ad if one is loaded; otherwise triggers a load.
     * After the ad is dismissed the engine is resumed so the game continues.
     */
    public static void ShowInterstitial() {
        if (sActivity == null) return;
        if (!AdConsentManager.canRequestAds()) {
            android.util.Log.d(TAG, "ShowInterstitial skipped: consent not granted");
            return;
        }
        android.util.Log.i(DIAG, "ShowInterstitial requested");

        sActivity.runOnUiThread(() -> {
            // With no ad ready, this show request is dropped, not queued; the load started here
            // does not show the ad when it arrives.
            if (sInterstitialAd == null) {
                android.util.Log.i(DIAG, "no ad loaded; requesting load");
                LoadInterstitial();
                return;
            }

            // The callback is replaced on every show and is bound to this ad instance.
            sInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    android.util.Log.i(DIAG, "ad showed");
                    // Confirmed visible — disarm the safety watchdog.
                    CancelWatchdog();
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    android.util.Log.i(DIAG, "ad dismissed");
                    CancelWatchdog();
                    // Must be cleared before LoadInterstitial, which returns early while an ad is
                    // still held.
                    sInterstitialAd = null;
                    // Resume engine
                    uk.co.childishthings.cricketcaptain2026.MainActivity.onOverlayDismissed();
                    // Pre-load next ad
                    LoadInterstitial();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    android.util.Log.e(DIAG, "ad failed to show: " + error.getMessage());
                    CancelWatchdog();
                    sInterstitialAd = null;
                    uk.co.childishthings.cricketcaptain2026.MainActivity.onOverlayDismissed();
                    LoadInterstitial();
                }
                @Override
                public void onAdClicked() {
                    android.util.Log.i(DIAG, "ad clicked");
                }
            });

            // Armed before show(), so a show that never reports back still resumes the engine
            // after SHOW_WATCHDOG_MS (10 s).
            ArmWatchdog();
            android.util.Log.i(DIAG, "show() called");
            sInterstitialAd.show(sActivity);
        });
    }

    private static void ArmWatchdog() {
        // Cancels any earlier runnable, so only one watchdog is ever pending.
        CancelWatchdog();
        // Main looper, so the recovery runs on the UI thread.
        sWatchdogHandler = new Handler(Looper.getMainLooper());
        sWatchdogRunnable = () -> {
            android.util.Log.e(DIAG, "watchdog: ad never confirmed, forcing recovery");
            // Cleared so a later CancelWatchdog does not try to remove a runnable that has already
            // run.
            sWatchdogRunnable = null;
            uk.co.childishthings.cricketcaptain2026.MainActivity.onOverlayDismissed();
        };
        sWatchdogHandler.postDelayed(sWatchdogRunnable, SHOW_WATCHDOG_MS);
    }

    private static void CancelWatchdog() {
        if (sWatchdogHandler != null && sWatchdogRunnable != null) {
            sWatchdogHandler.removeCallbacks(sWatchdogRunnable);
        }
        // The handler is kept; only the runnable reference decides whether a watchdog is pending.
        sWatchdogRunnable = null;
    }
}
