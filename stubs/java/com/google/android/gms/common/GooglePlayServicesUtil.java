/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always
 * available, so there is never an error to recover from.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Never reached here: isUserRecoverableError is always false, so there is nothing to notify. */
    public static void showErrorNotification(int errorCode, android.content.Context context) {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services error " + errorCode);
        return dialog;
    }
}
