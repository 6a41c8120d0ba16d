package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the User Messaging Platform's entry points. It keeps one ConsentInformation for the
 * running app; no form is ever drawn, a form closes at once with the error a test set, or none.
 */
public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private static Context app = null;
    private static ConsentInformation information = null;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            information = new ConsentInformation();
        }
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        closeForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        closeForm(activity, listener);
    }

    /**
     * The listener runs before this returns, while the real SDK calls it only once a form, if any,
     * is closed.
     */
    private static void closeForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        FormError error = info.nextFormError;
        info.nextFormError = null;
        listener.onConsentFormDismissed(error);
    }
}
