/*
 * Runs the Play Age Signals check on the UI thread and reports the outcome to a GERenderer as one
 * of the AgeAssuranceBridgeStatus codes. requestAgeSignals starts the asynchronous check. Its
 * success listener sends the user status through mapUserStatus, and its failure listener sends the
 * exception through mapFailure. Both paths end in complete, which sets the status and then the
 * refresh-complete flag on the renderer. openAgeSharingSettings is separate and opens the Play
 * account page through a view intent.
 */
package com.dalranix.min;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;

/**
 * Bridge between Play Age Signals and the native GE renderer.
 */
public final class AgeAssuranceHelper {
    private static final String TAG = "AgeAssurance";

    private AgeAssuranceHelper() {}

    /**
     * Returns before the check finishes, because complete runs later from a task listener; a
     * non-Activity context is the exception and is answered at once.
     */
    public static void requestAgeSignals(final Context context, final GERenderer renderer) {
        // Without an Activity there is no runOnUiThread, so the check is skipped and Allowed is
        // reported straight away.
        if (!(context instanceof Activity)) {
            complete(renderer, AgeAssuranceBridgeStatus.Allowed);
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AgeSignalsManagerFactory.create(context)
                        .checkAgeSignals(AgeSignalsRequest.builder().build())
                        .addOnSuccessListener(result -> {
                            complete(renderer, mapUserStatus(result.userStatus()));
                        })
                        .addOnFailureListener(e -> {
                            // For example, an AgeSignalsException with APP_NOT_OWNED becomes
                            // Allowed, while an exception of any other type becomes Error.
                            int status = mapFailure(e);
                            Log.w(TAG, "checkAgeSignals failed", e);
                            complete(renderer, status);
                        });
            }
        });
    }

    public static void openAgeSharingSettings(final Context context) {
        // A non-Activity context is ignored silently and nothing is opened.
        if (!(context instanceof Activity)) return;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Failures here, such as no app able to handle the view intent, are logged rather
                // than thrown out of the posted Runnable.
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.w(TAG, "openAgeSharingSettings failed", e);
                }
            }
        });
    }

    // Maps the Play Age Signals user status code to a bridge status.
    private static int mapUserStatus(Integer status) {
        // A null status maps to Allowed, as do VERIFIED, SUPERVISED and DECLARED; any other code
        // maps to Error.
        if (status == null) return AgeAssuranceBridgeStatus.Allowed;
        int value = status.intValue();
        if (value == AgeSignalsVerificationStatus.VERIFIED || value == AgeSignalsVerificationStatus.SUPERVISED
                || value == AgeSignalsVerificationStatus.DECLARED) {
            return AgeAssuranceBridgeStatus.Allowed;
        }
        if (value == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING) {
            return AgeAssuranceBridgeStatus.PendingApproval;
        }
        if (value == AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED) {
            return AgeAssuranceBridgeStatus.Denied;
        }
        // UNKNOWN is read as the user not sharing age, so it becomes DeclinedSharing rather than
        // Error.
        if (value == AgeSignalsVerificationStatus.UNKNOWN) {
            return AgeAssuranceBridgeStatus.DeclinedSharing;
        }
        return AgeAssuranceBridgeStatus.Error;
    }

    // API_NOT_AVAILABLE and APP_NOT_OWNED are treated as allowed; any other failure is an error.
    private static int mapFailure(Exception e) {
        if (e instanceof AgeSignalsException) {
            int code = ((AgeSignalsException) e).getErrorCode();
            if (code == AgeSignalsErrorCode.API_NOT_AVAILABLE || code == AgeSignalsErrorCode.APP_NOT_OWNED) {
                return AgeAssuranceBridgeStatus.Allowed;
            }
        }
        return AgeAssuranceBridgeStatus.Error;
    }

    private static void complete(GERenderer renderer, int status) {
        // A null renderer drops the result, so neither native value is set.
        if (renderer == null) return;
        // The status is written before the refresh flag is set to true, so the flag only goes up
        // once a status is in place.
        renderer.nativeSetAgeAssuranceStatus(status);
        renderer.nativeSetAgeAssuranceRefreshComplete(true);
    }
}
