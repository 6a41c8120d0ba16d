package com.dalranix.min;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Manages UMP (User Messaging Platform) consent for AdMob.
 *
 * Usage:
 *   AdConsentManager.requestConsentAndInitAds(activity, onConsentReady);
 *   // onConsentReady Runnable is called after the consent flow completes,
 *   // so the caller can then initialise the MobileAds SDK.
 */
public class AdConsentManager {
    private static final String TAG = "AdConsentManager";

    // Set to true during development to force the EEA consent flow on debug builds.
    // MAKE SURE this is false before submitting to Google Play.
    private static final boolean FORCE_DEBUG_EEA_GEOGRAPHY = false;

    /**
     * Last Activity passed to an entry point; canRequestAds and isPrivacyOptionsRequired return
     * false until one has set it.
     */
    private static Activity sActivity;

    /**
     * Starts the consent flow for the given Activity.
     * @param activity  The current Activity instance.
     * @param onConsentReady  Runnable invoked when the consent flow is done.
     */
    public static void requestConsentAndInitAds(Activity activity, Runnable onConsentReady) {
        sActivity = activity;

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        // Debug geography is used only when the build is debuggable and the flag is true;
        // otherwise default request parameters are sent.
        if (isDebugBuild(activity) && FORCE_DEBUG_EEA_GEOGRAPHY) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .build();
            builder.setConsentDebugSettings(debugSettings);
            android.util.Log.d(TAG, "UMP debug EEA geography forced");
        }

        ConsentRequestParameters params = builder.build();
        ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(activity);

        // Both the success path and the error path end in finishConsent, so the engine resumes and
        // onConsentReady runs even when consent fails.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                // Success callback
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                finishConsent(onConsentReady, loadAndShowError);
                            }
                    );
                },
                // Error callback
                formError -> finishConsent(onConsentReady, formError)
        );
    }

    /**
     * An error is only logged and the caller still runs, so anything that loads ads must check
     * canRequestAds itself.
     */
    private static void finishConsent(Runnable onConsentReady, FormError error) {
        if (error != null) {
            android.util.Log.w(TAG, "UMP consent error: " + error.getMessage());
        }
        boolean canRequest = canRequestAds();
        android.util.Log.d(TAG, "UMP consent complete; canRequestAds=" + canRequest);
        // Tell the engine to resume.
        uk.co.childishthings.cricketcaptain2026.MainActivity.onOverlayDismissed();
        // onConsentReady may be null; the engine has already been told to resume above.
        if (onConsentReady != null) {
            onConsentReady.run();
        }
    }

    /** Returns true if ads may be requested under the current consent state. */
    public static boolean canRequestAds() {
        if (sActivity == null) return false;
        return UserMessagingPlatform.getConsentInformation(sActivity).canRequestAds();
    }

    /** Returns true if a privacy options entry point (e.g. settings button) must be shown. */
    public static boolean isPrivacyOptionsRequired() {
        if (sActivity == null) return false;
        return UserMessagingPlatform.getConsentInformation(sActivity)
                .getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Shows the UMP privacy options form. */
    public static void showPrivacyOptionsForm(Activity activity) {
        sActivity = activity;
        // Posting to the UI thread lets this be called from any thread.
        activity.runOnUiThread(() -> {
            UserMessagingPlatform.showPrivacyOptionsForm(
                    activity,
                    formError -> {
                        if (formError != null) {
                            android.util.Log.w(TAG, "UMP privacy options error: " + formError.getMessage());
                        }
                        // The engine resumes whether or not the form reported an error.
                        uk.co.childishthings.cricketcaptain2026.MainActivity.onOverlayDismissed();
                    }
            );
        });
    }

    private static boolean isDebugBuild(Activity activity) {
        // Tests the debuggable flag of the installed app, not a build variant name.
        return (activity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
