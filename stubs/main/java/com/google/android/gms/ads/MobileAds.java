package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK's start: there is nothing to start, so it completes at once. */
public class MobileAds {
    public static class InitializationStatus {
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, inside initialize, whereas the SDK completes asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
