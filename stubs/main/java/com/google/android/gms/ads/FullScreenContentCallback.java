/*
 * This stub lacks onAdImpression, which the SDK's FullScreenContentCallback also offers.
 */
package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's callback on a full-screen ad's outcome. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdClicked() {
    }
}
