package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Mobile Ads SDK's interstitial ad, with no ad network behind it. A load delivers
 * an ad; a show reports showed, then dismissed, as if the ad were closed at once. Only a test's own
 * calls to the setters below make the next load or show fail, or the next show stay silent.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static LoadAdError nextLoadError = null;
    private static AdError nextShowError = null;
    private static boolean nextShowSilent = false;

    private final String adUnitId;
    private FullScreenContentCallback callback = null;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Calls back before returning, unlike the SDK, whose load answers later on the main thread.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = nextLoadError;
        nextLoadError = null;
        if (error != null) {
            loadCallback.onAdFailedToLoad(error);
            return;
        }
        Log.d(TAG, "ad loaded for " + adUnitId);
        loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        AdError error = nextShowError;
        boolean silent = nextShowSilent;
        nextShowError = null;
        nextShowSilent = false;
        // With no callback set nothing happens here, whereas the SDK still shows the ad and simply
        // reports nothing.
        if (silent || callback == null) return;
        if (error != null) {
            callback.onAdFailedToShowFullScreenContent(error);
            return;
        }
        Log.d(TAG, "ad shown and closed for " + adUnitId);
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }

    /** For a test: the next load fails with this error. */
    public static void setNextLoadError(LoadAdError error) {
        nextLoadError = error;
    }

    /** For a test: the next show fails with this error. */
    public static void setNextShowError(AdError error) {
        nextShowError = error;
    }

    /** For a test: the next show reports nothing at all. */
    public static void setNextShowSilent() {
        nextShowSilent = true;
    }
}
