package com.app.loadingTempo.MapData;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

						sb.append(address.getLocality()).append("&");
						sb.append(address.getPostalCode()).append("&");
						sb.append(address.getCountryName());

						result = sb.toString();
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable connect to Geocoder", e);
				} finally {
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

}
