/*
 * Fills the driver's OTP field from an incoming verification SMS. Registered by
 * DriverOtpVerifier, which is the Context it receives.
 */
package com.app.loadingTempo.TempoBroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.loadingTempo.DriverOtpVerifier;

public class MessageReaderBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String code = IncomingSmsReader.readOtp(intent);
		if (code != null && context instanceof DriverOtpVerifier) {
			((DriverOtpVerifier) context).updateEditText(code);
		}
	}
}
