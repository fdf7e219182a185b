/*
 * Sends queued offline calls to the backend one at a time, taking the head of a stored queue on
 * each round and posting it through Volley. A JSON answer whose success field is "1" removes that
 * entry and starts the next round; any other answer, a parse error, a network error or a failure
 * to build the request stops the service. The flags are shared between the start command and the
 * callbacks: sending stops a second start command from opening a second chain, and destroyed makes
 * late callbacks do nothing.
 */
package com.app.loadingTempo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.OfflineServiceHelper;
import com.app.loadingTempo.SharePref.OfflineServiceManager;
import com.app.loadingTempo.constantHolder.URLHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the trip stages queued while offline, oldest first, one request at a time. Each stage the
 * server accepts leaves the queue; the service stops when the queue is empty or a send fails, and
 * ConnectivityChangeReceiver starts it again on the next connectivity change.
 */
public class SendOfflineDataToServer extends Service {

	private static final String request_send_offline = "send_offline_service_tag";
	private boolean sending = false;
	private boolean destroyed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command that arrives while a chain is running is ignored, so two requests for
		// the same head entry are never in flight together.
		if (!sending) {
			sending = true;
			sendNext();
		}
		// The system does not recreate this service after its process is killed.
		return START_NOT_STICKY;
	}

	private void sendNext() {
		// The queue is read again from storage on each round, so the entry removed by the previous
		// round is gone and the next one is at the head.
		ArrayList<OfflineServiceHelper> services = new OfflineServiceManager()
				.getServices(getApplicationContext());
		if (services == null || services.isEmpty()) {
			stopSelf();
			return;
		}
		final OfflineServiceHelper helper = services.get(0);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Volley can still deliver an answer after onDestroy; acting on it would remove
				// entries or start requests for a stopped service.
				if (destroyed)
					return;
				try {
					JSONObject myObject = new JSONObject(response);
					if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						new OfflineServiceManager().removeService(
								getApplicationContext(), helper);
						// The next send starts from inside this callback, so at most one request
						// of the chain is outstanding at any time.
						sendNext();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		};

		Response.ErrorListener eListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!destroyed)
					stopSelf();
			}
		};

		try {
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.offlineServiceCall(helper.getCallType(), helper,
							getApplicationContext()), listener, eListener,
					URLHolder.LOADING_TEMPO_URL, request_send_offline, true);
		} catch (Exception e) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Every request of this service carries this tag, so one call cancels whichever send is
		// still pending.
		new VolleyDataAccess().cancelAllRequest(request_send_offline);
		super.onDestroy();
	}
}
