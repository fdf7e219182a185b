/*
 * Tells whether the device currently has a connected network.
 */
package com.app.loadingTempo.Validation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the context given at construction and asks it on each call, so each answer reflects the
 * moment of that call.
 */
public class CheckInternetConnection {

	private Context context;

	public CheckInternetConnection(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A network that is active but not yet connected counts as offline, and so does having
			// no active network at all.
			return info != null && info.isConnected();
		}
		return false;
	}
}
