/*
 * Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging, shut down and
 * served by no registry). The push service is not rebuilt: register() gives this device a
 * registration id at once, kept in preferences, and hands it to the app's GCMIntentService through
 * GCMBroadcastReceiver, as a REGISTRATION intent would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

    private GCMRegistrar() {
    }

    /** The push service is taken to be present on the host. */
    public static void checkDevice(Context context) {
    }

    /** Throws unless the manifest defines the C2D_MESSAGE permission and a receiver guarded by the SEND permission. */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    if (PERMISSION_SEND.equals(receiver.permission)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + packageName + ".permission.C2D_MESSAGE");
        }
        throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClass(context, GCMBroadcastReceiver.class);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
