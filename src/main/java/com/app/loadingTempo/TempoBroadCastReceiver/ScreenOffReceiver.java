/*
 * Registered for ACTION_SCREEN_OFF by MainActivity, ServiceInformation and DriverOtpVerifier;
 * it only logs the event.
 */
package com.app.loadingTempo.TempoBroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOffReceiver extends BroadcastReceiver {

	private static final String TAG = "ScreenOffReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Log.d(TAG, "Screen turned off");
		}
	}
}
