/*
 * Fills the customer's OTP field from an incoming verification SMS. Registered by
 * SMSVerification, which is the Context it receives. readOtp is shared with
 * MessageReaderBroadcast.
 */
package com.app.loadingTempo.TempoBroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.app.loadingTempo.SMSVerification;
import com.app.loadingTempo.Utils.Config;

public class IncomingSmsReader extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The instanceof guard drops the code when the receiver gets a context other than
		// SMSVerification.
		String code = readOtp(intent);
		if (code != null && context instanceof SMSVerification) {
			((SMSVerification) context).updateMyText(code);
		}
	}

	/**
	 * Returns the code that follows Config.OTP_DELIMITER in an SMS_RECEIVED intent whose sender
	 * contains Config.SMS_ORIGIN, or null.
	 */
	public static String readOtp(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return null;
		}
		// An SMS_RECEIVED intent carries one PDU per message segment, so the body is rebuilt by
		// joining the segments in order.
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return null;
		}
		// This is the encoding format that createFromPdu needs on API 23 and later.
		String format = bundle.getString("format");
		String sender = null;
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage message = createMessage((byte[]) pdu, format);
			if (message == null) {
				continue;
			}
			// Only the sender of the first segment that decodes is kept, and segments that fail to
			// decode are skipped.
			if (sender == null) {
				sender = message.getDisplayOriginatingAddress();
			}
			if (message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		// The sender test is a substring match, so any sender whose displayed address contains
		// SMS_ORIGIN qualifies.
		if (sender == null || !sender.contains(Config.SMS_ORIGIN)) {
			return null;
		}
		int start = body.indexOf(Config.OTP_DELIMITER);
		if (start < 0) {
			return null;
		}
		// The code skips the delimiter, then any leading whitespace, and takes the run up to the
		// next whitespace. For example, with a delimiter of ':' and body "code: 4821 ok", start
		// lands on '4' and end on the following space, giving "4821".
		start += Config.OTP_DELIMITER.length();
		while (start < body.length() && Character.isWhitespace(body.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < body.length() && !Character.isWhitespace(body.charAt(end))) {
			end++;
		}
		// A delimiter at the end of the body, or followed only by whitespace, leaves end equal to
		// start and yields null.
		return end > start ? body.substring(start, end) : null;
	}

	@SuppressWarnings("deprecation")
	private static SmsMessage createMessage(byte[] pdu, String format) {
		// The format-aware overload exists from API 23; older releases fall back to the deprecated
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return SmsMessage.createFromPdu(pdu, format);
		}
		return SmsMessage.createFromPdu(pdu);
	}
}
