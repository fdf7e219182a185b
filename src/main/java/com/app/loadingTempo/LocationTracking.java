/*
 * The customer's Track screen for a confirmed booking. It shows the pick-up and drop points, the
 * assigned driver (infobyserviceid) and the driver's position (get_location, or
 * get_driver_last_location when the trip has no position yet) as coordinates, address and
 * distance to the drop point. There is no map. The position is refreshed every 30 seconds while
 * the screen is in front and on every customer push.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.MapData.LocationAddress;
import com.app.loadingTempo.Model.CustomerTrackHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.app.loadingTempo.MapData.LocationAddress.clean;
import static com.app.loadingTempo.MapData.LocationAddress.formatLatLng;
import static com.app.loadingTempo.MapData.LocationAddress.toDouble;

public class LocationTracking extends AppCompatActivity {
	/**
	 * The tracked service (DB id), its customer and driver, read by UserFunctions when the
	 * location requests are built; set from the extras before any request.
	 */
	public static String MY_S_ID, MY_C_ID, DER_ID;
	/**
	 * The driver's last known position on this screen.
	 */
	public static LatLng DRIVER_LATLAN;

	/**
	 * Delay between position polls while the screen is in front.
	 */
	private static final long REFRESH_INTERVAL = 30 * 1000;
	private static final String requestDriverInfoTag = "json_driver_info_tag";
	private static final String requestDriverLocationTag = "json_driver_location_tag";
	private static final String requestDriverLastLocationTag = "json_driver_last_location_tag";

	private CustomTextView serviceId, trackStatus, pickAddress, pickLatLng, dropAddress,
			dropLatLng, driverName, driverPhone, vehicle, driverAddress, driverLatLng,
			driverDistance, lastUpdate, pushMessage, errorText;
	private ProgressDialog progressDialog;
	/** Error handling shared by the requests that need nothing more. */
	private final Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			new SystemMethod().handleVollyErrorResponse(LocationTracking.this, error);
		}
	};
	private String serviceCode, startStatus;
	private LatLng pickPoint, dropPoint;
	/**
	 * Bumped for every new driver position, so a late address for an older one is dropped.
	 */
	private int driverSeq;
	private final Handler refreshHandler = new Handler();
	/**
	 * Reschedules itself after each fetch. onResume posts it and onPause removes it, so polling
	 * runs only while the screen is visible.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			fetchDriverLocation();
			refreshHandler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	/**
	 * A push shows its text, when it has any, and refreshes both driver info and position without
	 * the progress dialog.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(ConstantHolder.EXTRA_MESSAGE);
			if (message != null && message.trim().length() > 0) {
				pushMessage.setText(message);
				pushMessage.setVisibility(View.VISIBLE);
			}
			fetchDriverInfo(false);
			fetchDriverLocation();
		}
	};

	/**
	 * readTrackedJob must run first: setData uses the points and code it sets, and every request
	 * reads the static ids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_tracking);
		setCustomActionBar();
		readTrackedJob();
		initVars();
		setData();
		fetchDriverInfo(true);
		MainActivity.trackMessage("On Tracking Page", null);
	}

	/**
	 * From the extras ServiceInformation passes, or from the job stored by the last "Track" or
	 * trip push when the screen is opened without them.
	 */
	private void readTrackedJob() {
		Bundle extras = getIntent().getExtras();
		// The presence of "S_ID" decides whether the extras or the stored job are used.
		if (extras != null && extras.containsKey("S_ID")) {
			MY_S_ID = extras.getString("S_ID");
			DER_ID = extras.getString("DER_ID");
			MY_C_ID = extras.getString("C_ID");
			serviceCode = extras.getString("ID");
			// A missing coordinate defaults to 0.0. A resulting (0, 0) point counts as unknown and
			// is shown as not available.
			pickPoint = new LatLng(extras.getDouble("P_LAT"), extras.getDouble("P_LONG"));
			dropPoint = new LatLng(extras.getDouble("D_LAT"), extras.getDouble("D_LONG"));
			// Extras carry no status; the server fills it in later.
			startStatus = "";
		} else {
			CustomerTrackHelper helper = MySharePreference.fetchDriverLocation(this);
			MY_S_ID = helper.sId;
			DER_ID = helper.dId;
			MY_C_ID = null;
			serviceCode = helper.id;
			pickPoint = new LatLng(toDouble(helper.pLat), toDouble(helper.pLon));
			dropPoint = new LatLng(toDouble(helper.dLat), toDouble(helper.dLon));
			startStatus = clean(helper.track_status);
		}
		// The ids go through clean here because the fetch methods call length() on them.
		MY_S_ID = clean(MY_S_ID);
		DER_ID = clean(DER_ID);
		MY_C_ID = clean(MY_C_ID);
		// An empty customer id falls back to the stored customer profile.
		if (MY_C_ID.length() == 0) {
			MY_C_ID = MySharePreference.fetchCustomerInfo(this).id;
		}
		// Clearing the static position makes the first position on this screen count as moved,
		// which starts its address lookup.
		DRIVER_LATLAN = null;
	}

	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.track_title);
		actionBar.show();
	}

	private void initVars() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		errorText = (CustomTextView) findViewById(R.id.trackError);
		pushMessage = (CustomTextView) findViewById(R.id.trackPushMessage);
		serviceId = (CustomTextView) findViewById(R.id.trackServiceId);
		trackStatus = (CustomTextView) findViewById(R.id.trackStatus);
		pickAddress = (CustomTextView) findViewById(R.id.trackPickAddress);
		pickLatLng = (CustomTextView) findViewById(R.id.trackPickLatLng);
		dropAddress = (CustomTextView) findViewById(R.id.trackDropAddress);
		dropLatLng = (CustomTextView) findViewById(R.id.trackDropLatLng);
		driverName = (CustomTextView) findViewById(R.id.trackDriverName);
		driverPhone = (CustomTextView) findViewById(R.id.trackDriverPhone);
		vehicle = (CustomTextView) findViewById(R.id.trackVehicle);
		driverAddress = (CustomTextView) findViewById(R.id.trackDriverAddress);
		driverLatLng = (CustomTextView) findViewById(R.id.trackDriverLatLng);
		driverDistance = (CustomTextView) findViewById(R.id.trackDriverDistance);
		lastUpdate = (CustomTextView) findViewById(R.id.trackLastUpdate);
	}

	private void setData() {
		// Falls back to the DB id when there is no service code.
		String code = clean(serviceCode).length() > 0 ? serviceCode : MY_S_ID;
		serviceId.setText(getString(R.string.track_service_id, code));
		trackStatus.setText(startStatus);
		showPoint(pickPoint, pickLatLng, pickAddress);
		showPoint(dropPoint, dropLatLng, dropAddress);
		driverLatLng.setText(R.string.track_locating_driver);
	}

	/**
	 * An unknown point shows "not available" and no coordinates. Otherwise the coordinates show at
	 * once and the address fills in when the lookup answers.
	 */
	private void showPoint(LatLng point, CustomTextView latLngView, final CustomTextView addressView) {
		if (!isKnown(point)) {
			latLngView.setText("");
			addressView.setText(R.string.track_not_available);
			return;
		}
		latLngView.setText(formatLatLng(point));
		addressView.setText(R.string.track_finding_address);
		new LocationAddress().getAddressFromLocation(point.latitude, point.longitude,
				getApplicationContext(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						addressView.setText(readAddress(msg.getData().getString("address")));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so pushes are handled only while the screen
		// is in front.
		registerReceiver(mHandleMessageReceiver,
				new IntentFilter(ConstantHolder.DISPLAY_MESSAGE_ACTION));
		// Posting without delay fetches the position at once on every resume, including the first.
		refreshHandler.post(refreshRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeCallbacks(refreshRunnable);
		unregisterReceiver(mHandleMessageReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// ------------------------------------------------------------------ requests

	private void fetchDriverInfo(final boolean showProgress) {
		// An empty id or "0" means there is no trip, so no request is sent.
		if (MY_S_ID.length() == 0 || MY_S_ID.equals("0")) {
			driverName.setText(R.string.track_no_trip);
			return;
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before the finishing check so it is closed whatever
				// happens next.
				progressDialog.dismiss();
				// Replies that arrive after the screen is finishing are ignored.
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					// getString throws when a key is missing. A reply with neither a success of
					// "1" nor a fail key therefore ends in the server-error message.
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						JSONObject info = object.getJSONArray("data").getJSONObject(0);
						driverName.setText(getString(R.string.track_driver_name,
								info.getString("driver_name")));
						driverPhone.setText(getString(R.string.track_driver_phone,
								info.getString("driver_phone")));
						vehicle.setText(getString(R.string.track_vehicle,
								(info.getString("vehicle_name") + " "
										+ info.getString("registration_number")).trim()));
						trackStatus.setText(clean(info.getString("current_track_status")));
					} else if (object.getString(URLHolder.JSON_FAIL).equals("1")) {
						driverName.setText(object.getString(URLHolder.ERROR_MESSAGE));
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
				}
			}
		};
		try {
			if (showProgress) {
				progressDialog.show();
			}
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(LocationTracking.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.getDriverInfo(MY_S_ID),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestDriverInfoTag, true);
		} catch (Exception e) {
			// Reached when building or queueing the request throws.
			progressDialog.dismiss();
			showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
		}
	}

	private void fetchDriverLocation() {
		if (MY_S_ID.length() == 0 || MY_S_ID.equals("0")) {
			driverLatLng.setText(R.string.track_no_trip);
			return;
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						// Empty data, or coordinates that fail to parse or are (0, 0), fall back
						// to the driver's last location with the "not located" text as the reason.
						JSONArray data = object.optJSONArray("data");
						JSONObject position = data == null || data.length() == 0 ? null
								: data.getJSONObject(0);
						LatLng point = position == null ? null
								: toLatLng(position.getString("lat"), position.getString("long"));
						if (point == null) {
							fetchDriverLastLocation(getString(R.string.track_driver_not_located));
						} else {
							// The status is updated only when the position row carries it.
							if (position.has("current_track_status")) {
								trackStatus.setText(clean(position.getString("current_track_status")));
							}
							showDriverPosition(point, position.optString("last_update", ""));
						}
					} else if (object.getString(URLHolder.JSON_FAIL).equals("1")) {
						// A fail of "1" also falls back, using the server's message as the reason.
						fetchDriverLastLocation(object.getString(URLHolder.ERROR_MESSAGE));
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
				}
			}
		};
		try {
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.getdriverLocationVolley(this),
					responseListener, requestErrorListener, URLHolder.LOADING_TEMPO_URL,
					requestDriverLocationTag, true);
		} catch (Exception e) {
			showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
		}
	}

	/**
	 * Used when get_location has no position for the trip; reason is shown if this fails too.
	 */
	private void fetchDriverLastLocation(final String reason) {
		// With no driver id, the reason is shown directly.
		if (DER_ID.length() == 0 || DER_ID.equals("0")) {
			driverLatLng.setText(reason);
			return;
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						JSONArray data = object.optJSONArray("data");
						JSONObject position = data == null || data.length() == 0 ? null
								: data.getJSONObject(0);
						LatLng point = position == null ? null
								: toLatLng(position.getString("lat"), position.getString("long"));
						// The reason is shown when the last location has no usable point.
						if (point == null) {
							driverLatLng.setText(reason);
						} else {
							showDriverPosition(point, position.optString("last_update", ""));
						}
					} else if (object.getString(URLHolder.JSON_FAIL).equals("1")) {
						driverLatLng.setText(reason);
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
				}
			}
		};
		try {
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.getDriverLastLocation(DER_ID),
					responseListener, requestErrorListener, URLHolder.LOADING_TEMPO_URL,
					requestDriverLastLocationTag, true);
		} catch (Exception e) {
			showErrorMsg(LoadingTempoErrorMessage.SERVER_ERROR);
		}
	}

	private void handleFailure(JSONObject object) throws JSONException {
		// A fail of "100" shows the update dialog with the server's message or a default. "500"
		// shows the message and logs out. Other codes change nothing.
		if (object.getString(URLHolder.JSON_FAIL).equals("100")) {
			PlayStoreDialog dialog = new PlayStoreDialog();
			String message = "New version available. Please update your app";
			if (object.has(URLHolder.ERROR_MESSAGE)) {
				message = object.getString(URLHolder.ERROR_MESSAGE);
			}
			dialog.showNewVersion(this, message);
		} else if (object.getString(URLHolder.JSON_FAIL).equals("500")) {
			Toast.makeText(this, object.getString(URLHolder.ERROR_MESSAGE),
					Toast.LENGTH_LONG).show();
			new SystemMethod().logOutMe(this, progressDialog);
		}
	}

	private void showDriverPosition(LatLng point, String updated) {
		// equals against null is false, so the first position always counts as moved.
		boolean moved = !point.equals(DRIVER_LATLAN);
		DRIVER_LATLAN = point;
		driverLatLng.setText(formatLatLng(point));
		// Distance is shown only when the drop point is known. Locale.US keeps a dot as the
		// decimal mark, so 3.14159 shows as "3.14".
		if (isKnown(dropPoint)) {
			double km = new SystemMethod().calculateDistanceByLocationAPI(point, dropPoint);
			driverDistance.setText(getString(R.string.track_distance_to_drop,
					String.format(Locale.US, "%.2f", km)));
		}
		// An empty update time clears the line instead of showing an empty label.
		lastUpdate.setText(clean(updated).length() > 0
				? getString(R.string.track_last_update, updated) : "");
		// The address is looked up only when the position changed, so polls of a driver standing
		// still do not query again.
		if (moved) {
			// For example, position A takes seq 1 and position B takes seq 2. A's address arriving
			// late sees 1 != 2 and is dropped.
			final int seq = ++driverSeq;
			driverAddress.setText(R.string.track_finding_address);
			new LocationAddress().getAddressFromLocation(point.latitude, point.longitude,
					getApplicationContext(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (seq == driverSeq) {
								driverAddress.setText(readAddress(msg.getData().getString("address")));
							}
						}
					});
		}
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * LocationAddress answers "line@line@...@locality&postal&country", or a plain failure text.
	 */
	private String readAddress(String result) {
		// Prefers the address lines. Otherwise it joins the non-empty locality, postal code and
		// country with ", ", so "Pune", "" and "India" give "Pune, India". With nothing left it
		// shows "not available".
		String lines = LocationAddress.addressLines(result);
		if (lines.length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (String part : LocationAddress.localityPostalCountry(result)) {
				if (part.length() > 0) {
					sb.append(sb.length() > 0 ? ", " : "").append(part);
				}
			}
			lines = sb.toString();
		}
		return lines.length() > 0 ? lines : getString(R.string.track_not_available);
	}

	private void showErrorMsg(String errorMsg) {
		ErrorIndicator.showError(errorText, errorMsg, 0);
	}

	private static boolean isKnown(LatLng point) {
		// Only (0, 0) exactly counts as unknown; for example, (0, 73.8) is known.
		return point != null && !(point.latitude == 0 && point.longitude == 0);
	}

	private static LatLng toLatLng(String lat, String lon) {
		try {
			// A value that fails to parse, or a (0, 0) point, gives null, which callers treat as
			// no position.
			LatLng point = new LatLng(Double.parseDouble(clean(lat)), Double.parseDouble(clean(lon)));
			return isKnown(point) ? point : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
