/*
 * Turns coordinates into one address string on a background thread and delivers it through a
 * Handler, and offers static helpers that split that string back apart. The string holds each
 * address line followed by '@', then locality, postal code and country joined by '&'.
 */
package com.app.loadingTempo.MapData;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {

	private static final String TAG = "LocationAddress";

	public void getAddressFromLocation(final double latitude,
			final double longitude, final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> list = geocoder.getFromLocation(latitude,
							longitude, 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						// address lines, then locality, postal code and country
						StringBuilder sb = new StringBuilder();

						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append("@");
						}

						// A null locality, postal code or country is appended as the text "null",
						// which clean later reads as empty.
						sb.append(address.getLocality()).append("&");
						sb.append(address.getPostalCode()).append("&");
						sb.append(address.getCountryName());

						result = sb.toString();
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable connect to Geocoder", e);
				} finally {
					// The finally block sends one message on every run, with what = 1 in both
					// branches, so the handler tells failure apart only by the fallback text under
					// "address".
					Message message = Message.obtain();
					message.setTarget(handler);
					if (result != null) {
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("address", result);
						message.setData(bundle);
					} else {
						message.what = 1;
						Bundle bundle = new Bundle();
						result = "Unable to get address for this lat-long.";
						bundle.putString("address", result);
						message.setData(bundle);
					}
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}

	/** Text from the server or an Address, with null and "null" read as "". */
	public static String clean(String text) {
		// Example: " null " and null both give "", while " 12 " gives "12".
		return text == null || text.trim().equalsIgnoreCase("null") ? "" : text.trim();
	}

	public static double toDouble(String text) {
		try {
			return Double.parseDouble(clean(text));
		} catch (NumberFormatException e) {
			// Blank, "null" and non-numeric text all give 0.
			return 0;
		}
	}

	public static String formatLatLng(LatLng point) {
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%.6f, %.6f", point.latitude, point.longitude);
	}

	/**
	 * The address lines of a getAddressFromLocation answer ("line@...@locality&postal&country"),
	 * joined with ", "; "" when it has none.
	 */
	public static String addressLines(String result) {
		StringBuilder sb = new StringBuilder();
		// Needs an '&' and an '@' after the first character; text after the last '@' is the
		// locality part and is dropped. Example: "A@null@B@City&560001&India" gives "A, B".
		if (result != null && result.indexOf('&') >= 0 && result.lastIndexOf('@') > 0) {
			for (String line : result.substring(0, result.lastIndexOf('@')).split("@")) {
				if (clean(line).length() > 0) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(clean(line));
				}
			}
		}
		return sb.toString();
	}

	/** The locality, postal code and country of such an answer, each "" when absent. */
	public static String[] localityPostalCountry(String result) {
		String[] parts = { "", "", "" };
		if (result != null && result.indexOf('&') >= 0) {
			// Splitting with limit -1 keeps empty fields, so "City&&India" gives City, "", India;
			// with no '@' the whole string is split.
			String[] tail = result.substring(result.lastIndexOf('@') + 1).split("&", -1);
			for (int i = 0; i < parts.length && i < tail.length; i++) {
				parts[i] = clean(tail[i]);
			}
		}
		return parts;
	}

}
