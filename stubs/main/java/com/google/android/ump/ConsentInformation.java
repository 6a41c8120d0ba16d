package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform's consent state of one app. An update succeeds with no
 * form required, ads may be requested once one has succeeded, and privacy options are not
 * required. Only a test's own calls to the setters below change that.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private boolean updated = false;
    private boolean privacyOptionsRequired = false;
    private FormError nextUpdateError = null;
    FormError nextFormError = null;

    /**
     * The listeners run before this returns, unlike the real SDK, which calls back later on the
     * main thread.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        FormError error = nextUpdateError;
        nextUpdateError = null;
        if (error != null) {
            onFailure.onConsentInfoUpdateFailure(error);
            return;
        }
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return updated;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** For a test: the next consent update fails with this error. */
    public void setNextUpdateError(FormError error) {
        nextUpdateError = error;
    }

    /** For a test: the next consent or privacy options form fails with this error. */
    public void setNextFormError(FormError error) {
        nextFormError = error;
    }

    /** For a test: whether a privacy options entry point is required. */
    public void setPrivacyOptionsRequired(boolean required) {
        privacyOptionsRequired = required;
    }
}
