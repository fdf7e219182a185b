/*
 * The driver's trip screen, opened by "Show Trip" with the whole booking JSON. It shows the
 * booking, both ends of the trip and the driver's own position, and one button that walks the trip
 * through its stages: Start Trip, Start Loading, Start To Delivery, Start Unloading and Complete
 * Delivery. Offline, the first four stages are queued for SendOfflineDataToServer. Each stage
 * restarts the reminder service, and the loading and unloading stages run the time counter.
 */
package com.app.loadingTempo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.MapData.LocationAddress;
import com.app.loadingTempo.Model.OfflineServiceHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.SharePref.OfflineServiceManager;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.DriverSummaryDialog;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.service.AlertManagerService;
import com.app.loadingTempo.service.LoadingUnloadingTimeCounterService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The screen is its own listener for the stage button, the waiting checkbox, Play services
 * connection and location callbacks, and the summary dialog. The int stage drives every view and
 * request: bookingStage sets it, stageDone and endTrip advance it, and showStage, syncTimeCounter
 * and doStage read it.
 */
public class DriverPathLocator extends AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		DriverSummaryDialog.DriverSummaryDialogListener {

	private static final String TAG = DriverPathLocator.class.getSimpleName();

	/** Booking "id" and "customer_id" of the trip on screen, read by UserFunctions. */
	public static String MY_S_ID;
	public static String MY_C_ID;

	/** Label of the stage button while the trip is at stage i (0 = not started). */
	private static final String[] STAGE_BUTTONS = { "Start Trip",
			"Start Loading", "Start To Delivery", "Start Unloading",
			"Complete Delivery" };
	/** current_track_status after stage i is done. */
	private static final String[] TRACK_STATUS = { "", "Started for pickup",
			"Loading started", "Started for delivery", "Unloading started" };
	/**
	 * Equals the length of STAGE_BUTTONS, so no button label exists for it; showStage hides the
	 * button and the checkbox at this value.
	 */
	private static final int STAGE_CLOSED = 5;

	private static final String requestServiceInfoTag = "json_trip_service_info_tag";
	private static final String requestStartTripTag = "json_start_trip_tag";
	private static final String requestTrackDriverTag = "json_track_driver_tag";
	private static final String requestEndTripTag = "json_end_trip_tag";
	private static final String requestWaitingTag = "json_waiting_tag";

	private CustomTextView serviceIdView;
	private CustomTextView currentStatusView;
	private CustomTextView pickupView;
	private CustomTextView dropView;
	private CustomTextView driverPositionView;
	private CustomTextView timeCounterView;
	private CustomCheckBox waitingCheck;
	private CustomButton stageButton;
	private ProgressDialog progressDialog;
	/** Error handling shared by the requests that need nothing more. */
	private final Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			new SystemMethod().handleVollyErrorResponse(
					DriverPathLocator.this, error);
		}
	};

	private JSONObject jsonObject;
	/**
	 * Runs from 0 to STAGE_CLOSED. Values 0 to 4 index STAGE_BUTTONS, and 1 to 4 index
	 * TRACK_STATUS.
	 */
	private int stage;
	/**
	 * The text shown as the current status once stage is STAGE_CLOSED.
	 */
	private String closedStatus = "Completed";
	/**
	 * Counts the end_my_trip attempts that ended in a Volley error since the last success, and is
	 * passed with the next attempt. Server replies that report failure do not change it.
	 */
	private int failCounter = 0;
	/** Kilometres travelled since the last stage, sent with track_driver. */
	private double legDistance = 0;
	/**
	 * Set while code changes the checkbox, so onCheckedChanged sends no request for a change the
	 * user did not make.
	 */
	private boolean ignoreWaitingChange = false;
	/**
	 * A summary that arrived while the fragment state was saved, shown later from onPostResume.
	 */
	private JSONObject pendingSummary;

	private BroadcastReceiver dialogReceiver;
	private BroadcastReceiver timeCounterReceiver;

	/**
	 * Update interval 10000 ms (10 s) and fastest interval 5000 ms (5 s). The smallest
	 * displacement below is 10 metres.
	 */
	private static int UPDATE_INTERVAL = 10000;
	private static int FATEST_INTERVAL = 5000;
	private static int DISPLACEMENT = 10;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private static final int REQUEST_LOCATION = 3000;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mLastLocation;
	/**
	 * Position of the last address lookup. A new lookup starts only after moving more than 0.1
	 * from it.
	 */
	private LatLng addressLatLng;
	private String driverAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_path_locator);
		setCustomActionBar();
		// Missing extras or bad JSON are caught here, and the check below then closes the screen.
		try {
			jsonObject = new JSONObject(getIntent().getExtras().getString(
					ServiceInformation.TRIP_INFO));
			MY_S_ID = jsonObject.getString("id");
			MY_C_ID = jsonObject.getString("customer_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonObject == null || MY_S_ID == null) {
			finish();
			return;
		}
		// init must run before applyBooking because applyBooking writes into the views.
		// refreshData may later replace the booking and apply it again.
		init();
		applyBooking();
		setLocationUpdater();
		refreshData();
	}

	private void init() {
		progressDialog = new ProgressDialog(this);
		// The dialog cannot be dismissed by the user, so only the request listeners close it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		serviceIdView = (CustomTextView) findViewById(R.id.tripServiceId);
		currentStatusView = (CustomTextView) findViewById(R.id.tripCurrentStatus);
		pickupView = (CustomTextView) findViewById(R.id.tripPickupAddress);
		dropView = (CustomTextView) findViewById(R.id.tripDropAddress);
		driverPositionView = (CustomTextView) findViewById(R.id.tripDriverPosition);
		timeCounterView = (CustomTextView) findViewById(R.id.tripTimeCounter);
		waitingCheck = (CustomCheckBox) findViewById(R.id.tripWaiting);
		stageButton = (CustomButton) findViewById(R.id.tripStageButton);
		stageButton.setOnClickListener(this);
		waitingCheck.setOnCheckedChangeListener(this);

		// dialogReceiver takes broadcasts sent system-wide, while timeCounterReceiver is
		// registered with LocalBroadcastManager in onResume.
		dialogReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent
						.getStringExtra(AlertManagerService.BROADCAST_DIALOG_MESSAGE);
				if (message != null) {
					showAlert(message);
				}
			}
		};
		timeCounterReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showTimeCounter(intent);
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Trip");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	/**
	 * Shows the held booking and takes the stage from it. Keys are read with opt*, so a missing
	 * key leaves a blank instead of stopping the fill.
	 */
	private void applyBooking() {
		// Runs on open and again after refreshData, so the stage and the time counter follow the
		// latest booking copy.
		serviceIdView.setText("Booking :\t" + jsonObject.optString("service_id"));
		pickupView.setText(placeText("pickup_location", "pickup_landmark",
				"pickup_city", "pickup_state", "pickup_zip_code", "pickup_lat",
				"pickup_long"));
		dropView.setText(placeText("delivery_location", "dropoff_landmark",
				"delivery_city", "delivery_state", "delivery_zip_code",
				"dropoff_lat", "dropoff_long"));
		stage = bookingStage();
		showStage();
		syncTimeCounter();
	}

	private String placeText(String location, String landmark, String city,
			String state, String zip, String lat, String lon) {
		// Builds up to four lines: the location, the landmark only when it is non-empty,
		// "city,\tstate\t(zip)", and "lat, long". With every key missing, this gives "\n,\t\t()\n,
		// ".
		StringBuilder sb = new StringBuilder(jsonObject.optString(location));
		if (jsonObject.optString(landmark).length() > 0) {
			sb.append("\n").append(jsonObject.optString(landmark));
		}
		sb.append("\n").append(jsonObject.optString(city)).append(",\t")
				.append(jsonObject.optString(state)).append("\t(")
				.append(jsonObject.optString(zip)).append(")");
		sb.append("\n").append(jsonObject.optString(lat)).append(", ")
				.append(jsonObject.optString(lon));
		return sb.toString();
	}

	/**
	 * Stage from service_status and current_track_status, moved forward by any stage of this trip
	 * that is still waiting in the offline queue.
	 */
	private int bookingStage() {
		String status = jsonObject.optString("service_status");
		String track = jsonObject.optString("current_track_status");
		// A booking that is not Confirmed is closed. "served" and "complete" show as Completed,
		// and any other status, such as a cancelled one, shows as it is.
		if (!status.equalsIgnoreCase("Confirmed")) {
			if (status.equalsIgnoreCase("served")
					|| status.equalsIgnoreCase("complete")) {
				closedStatus = "Completed";
			} else {
				closedStatus = status;
			}
			return STAGE_CLOSED;
		}
		if (track.equalsIgnoreCase("Completed")) {
			closedStatus = "Completed";
			return STAGE_CLOSED;
		}
		// found becomes the index of the matching TRACK_STATUS entry. The loop starts at 1, so an
		// empty or unknown track leaves 0, which means not started.
		int found = 0;
		for (int i = 1; i < TRACK_STATUS.length; i++) {
			if (TRACK_STATUS[i].equalsIgnoreCase(track)) {
				found = i;
			}
		}
		// Queued entries of this booking move the stage forward, never back. For example, if the
		// server says "Loading started" (2) and the queue holds callType 3, the stage becomes 3.
		ArrayList<OfflineServiceHelper> queued = new OfflineServiceManager()
				.getServices(this);
		if (queued != null) {
			for (OfflineServiceHelper helper : queued) {
				if (MY_S_ID.equals(helper.getsId())
						&& helper.getCallType() > found) {
					found = helper.getCallType();
				}
			}
		}
		return found;
	}

	private void showStage() {
		if (stage >= STAGE_CLOSED) {
			currentStatusView.setText("Current Status :\t" + closedStatus);
			stageButton.setVisibility(View.GONE);
			waitingCheck.setVisibility(View.GONE);
		} else {
			currentStatusView.setText("Current Status :\t"
					+ (stage == 0 ? "Not started" : TRACK_STATUS[stage]));
			stageButton.setText(STAGE_BUTTONS[stage]);
			stageButton.setVisibility(View.VISIBLE);
			// The waiting checkbox shows only at stages 3 and 4, on the way to delivery and during
			// unloading.
			waitingCheck.setVisibility(stage == 3 || stage == 4 ? View.VISIBLE
					: View.GONE);
		}
	}

	/** Runs the time counter during loading (stage 2) and unloading (stage 4) only. */
	private void syncTimeCounter() {
		// The same Intent serves both start and stop. stopService matches the service class, so
		// the extras do not matter when stopping.
		Intent intent = new Intent(this, LoadingUnloadingTimeCounterService.class);
		if (stage == 2 || stage == 4) {
			intent.putExtra(LoadingUnloadingTimeCounterService.EXTRA_STAGE,
					stage == 2 ? LoadingUnloadingTimeCounterService.STAGE_LOADING
							: LoadingUnloadingTimeCounterService.STAGE_UNLOADING);
			intent.putExtra(LoadingUnloadingTimeCounterService.EXTRA_SERVICE_ID,
					MY_S_ID);
			intent.putExtra(LoadingUnloadingTimeCounterService.EXTRA_FREE_MINUTES,
					freeMinutes());
			startService(intent);
		} else {
			stopService(intent);
			// The view is hidden here and shown again by showTimeCounter when the next broadcast
			// arrives.
			timeCounterView.setVisibility(View.GONE);
		}
	}

	/** Leading number of loading_unloading_free_time ("30" or "30 mins"), 0 when there is none. */
	private int freeMinutes() {
		// For example, " 45 mins" trims to "45 mins", end stops at 2, and the result is 45. "mins
		// 30" gives 0. A run of digits too large for an int makes parseInt throw, which also gives
		// 0.
		String text = jsonObject.optString("loading_unloading_free_time").trim();
		int end = 0;
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		try {
			return end > 0 ? Integer.parseInt(text.substring(0, end)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showTimeCounter(Intent intent) {
		// Broadcasts for another booking, or those arriving outside a counting stage, are ignored.
		// A missing service id extra makes equals false, so it is ignored too.
		if ((stage != 2 && stage != 4)
				|| !MY_S_ID.equals(intent
						.getStringExtra(LoadingUnloadingTimeCounterService.EXTRA_SERVICE_ID))) {
			return;
		}
		String name = LoadingUnloadingTimeCounterService.STAGE_LOADING.equals(intent
				.getStringExtra(LoadingUnloadingTimeCounterService.EXTRA_STAGE)) ? "Loading"
				: "Unloading";
		int minutes = intent.getIntExtra(
				LoadingUnloadingTimeCounterService.EXTRA_ELAPSED_MINUTES, 0);
		int free = intent.getIntExtra(
				LoadingUnloadingTimeCounterService.EXTRA_FREE_MINUTES, 0);
		// For example, 12 elapsed minutes with 30 free minutes show "Loading: 12 min of 30 free";
		// with 0 free, the " of ... free" part is left out.
		String text = name + ": " + minutes + " min";
		if (free > 0) {
			text = text + " of " + free + " free";
		}
		timeCounterView.setText(text);
		timeCounterView.setVisibility(View.VISIBLE);
	}

	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both receivers are registered only between onResume and onPause, so alerts and counter
		// updates reach the screen only while it is in front.
		registerReceiver(dialogReceiver, new IntentFilter(
				AlertManagerService.BROADCAST_DIALOG));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				timeCounterReceiver,
				new IntentFilter(LoadingUnloadingTimeCounterService.ACTION_TIME_COUNTER));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(dialogReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				timeCounterReceiver);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The field is cleared before showSummary, which may store the summary again if the state
		// is still saved.
		if (pendingSummary != null) {
			JSONObject summary = pendingSummary;
			pendingSummary = null;
			showSummary(summary);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationUpdates();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tripStageButton:
			doStage();
			break;
		default:
			break;
		}
	}

	/**
	 * All stages need a location fix. Complete Delivery also needs the network and is never
	 * queued. Every other stage is sent when online and queued when offline.
	 */
	private void doStage() {
		if (stage >= STAGE_CLOSED) {
			return;
		}
		LatLng latLng = currentLatLng();
		if (latLng == null) {
			Toast.makeText(this,
					"Couldn't get the location. Make sure location is enabled on the device",
					Toast.LENGTH_LONG).show();
			return;
		}
		boolean online = new CheckInternetConnection(this).isConnectingToInternet();
		if (stage == 4) {
			if (online) {
				endTrip(latLng);
			} else {
				Toast.makeText(this, "No internet Connection", Toast.LENGTH_LONG)
						.show();
			}
		} else if (online) {
			sendStage(latLng);
		} else {
			queueStage(latLng);
		}
	}

	/** Start Trip sends start_my_trip; the three middle stages send track_driver. */
	private void sendStage(final LatLng latLng) {
		// The stage the request reports. The stage field changes only after the server succeeds.
		// For example, at stage 2 this sends TRACK_STATUS[3], "Started for delivery".
		final int doneStage = stage + 1;
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					progressDialog.dismiss();
					JSONObject object = new JSONObject(json);
					if (object.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")) {
						Toast.makeText(DriverPathLocator.this,
								object.getString(URLHolder.SUCCESS_MESSAGE),
								Toast.LENGTH_LONG).show();
						stageDone(doneStage, latLng);
					} else {
						// A failure reply leaves the stage as it is, so the same button can be
						// pressed again.
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			progressDialog.show();
			Map<String, String> params;
			String tag;
			if (doneStage == 1) {
				params = new UserFunctions().sendDriverLocationVolley(this, latLng);
				tag = requestStartTripTag;
			} else {
				params = new UserFunctions().updateDriverSeviceStatus(
						TRACK_STATUS[doneStage], this, MY_S_ID, latLng, legDistance);
				tag = requestTrackDriverTag;
			}
			new VolleyDataAccess().makeVolleyRequest(params, responseListener,
					requestErrorListener, URLHolder.LOADING_TEMPO_URL, tag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The entry's callType is doneStage, which bookingStage reads back, so reopening the screen
	 * offline keeps the advanced stage. The screen moves on at once, without waiting for the
	 * upload.
	 */
	private void queueStage(LatLng latLng) {
		int doneStage = stage + 1;
		OfflineServiceHelper helper = new OfflineServiceHelper(MY_S_ID,
				MySharePreference.fetchDriverInfo(this).id, timeStamp(),
				latLng.latitude, latLng.longitude, doneStage);
		new OfflineServiceManager().addServices(this, helper);
		Toast.makeText(this,
				"No internet Connection. \"" + TRACK_STATUS[doneStage]
						+ "\" will be sent when you are online",
				Toast.LENGTH_LONG).show();
		stageDone(doneStage, latLng);
	}

	/**
	 * Sets the new stage, starts a fresh distance leg, refreshes the views and the counter, then
	 * restarts the reminder service with the new stage and position in its extras.
	 */
	private void stageDone(int doneStage, LatLng latLng) {
		stage = doneStage;
		legDistance = 0;
		showStage();
		syncTimeCounter();
		Intent intent = new Intent(this, AlertManagerService.class);
		// Stopping first means the service starts fresh with the extras of the new stage.
		stopService(intent);
		intent.putExtra("action_value", doneStage);
		intent.putExtra("service_id", MY_S_ID);
		intent.putExtra("action_location_lat", latLng.latitude);
		intent.putExtra("action_location_lon", latLng.longitude);
		startService(intent);
	}

	/** Complete Delivery: end_my_trip, counting the attempts the server did not answer. */
	private void endTrip(LatLng latLng) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					progressDialog.dismiss();
					JSONObject object = new JSONObject(json);
					if (object.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")) {
						failCounter = 0;
						stopService(new Intent(DriverPathLocator.this,
								AlertManagerService.class));
						// Closing goes through the same showStage and syncTimeCounter path, so the
						// button and checkbox are hidden and the time counter service stops.
						stage = STAGE_CLOSED;
						closedStatus = "Completed";
						showStage();
						syncTimeCounter();
						showSummary(object);
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					failCounter++;
					new SystemMethod().handleVollyErrorResponse(
							DriverPathLocator.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.endTripVolley(this, latLng, failCounter), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL, requestEndTripTag,
					true);
		} catch (Exception e) {
			progressDialog.dismiss();
		}
	}

	private void showSummary(JSONObject summary) {
		// A DialogFragment shown after state is saved throws IllegalStateException, so the summary
		// is held and shown from onPostResume instead.
		if (getSupportFragmentManager().isStateSaved()) {
			pendingSummary = summary;
			return;
		}
		DriverSummaryDialog dialog = new DriverSummaryDialog(summary);
		dialog.setDialogTitle("Trip Summary");
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "driver_summary");
	}

	@Override
	public void onFinishInputDialog() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!ignoreWaitingChange) {
			sendWaiting(isChecked);
		}
	}

	private void setWaitingChecked(boolean checked) {
		// setChecked calls the listener at once, so the flag must be set before it and cleared
		// after it.
		ignoreWaitingChange = true;
		waitingCheck.setChecked(checked);
		ignoreWaitingChange = false;
	}

	/** multi_drop_point: flag "1" when the driver starts waiting at a drop point, "0" when done. */
	private void sendWaiting(final boolean waiting) {
		// Every failure path puts the checkbox back to its previous state, so the box shows the
		// last state the server accepted or the one before the tap.
		LatLng latLng = currentLatLng();
		if (latLng == null) {
			setWaitingChecked(!waiting);
			Toast.makeText(this,
					"Couldn't get the location. Make sure location is enabled on the device",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!new CheckInternetConnection(this).isConnectingToInternet()) {
			setWaitingChecked(!waiting);
			Toast.makeText(this, "No internet Connection", Toast.LENGTH_LONG).show();
			return;
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					progressDialog.dismiss();
					JSONObject object = new JSONObject(json);
					if (object.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")) {
						Toast.makeText(DriverPathLocator.this,
								object.getString(URLHolder.SUCCESS_MESSAGE),
								Toast.LENGTH_LONG).show();
					} else {
						setWaitingChecked(!waiting);
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setWaitingChecked(!waiting);
				}
			}
		};
		try {
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					setWaitingChecked(!waiting);
					new SystemMethod().handleVollyErrorResponse(
							DriverPathLocator.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.sendWaitingRequest(MySharePreference.fetchDriverInfo(this).id,
							MY_S_ID, latLng, timeStamp(), waiting ? "1" : "0"),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestWaitingTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			setWaitingChecked(!waiting);
		}
	}

	/** FetchDriverServiceInfo on open: the booking's latest copy replaces the one from the intent. */
	private void refreshData() {
		// When offline, the booking from the intent stays on screen.
		if (!new CheckInternetConnection(this).isConnectingToInternet()) {
			Toast.makeText(this, "No internet Connection", Toast.LENGTH_LONG).show();
			return;
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					progressDialog.dismiss();
					JSONObject object = new JSONObject(json);
					if (object.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")) {
						JSONArray arr = object.getJSONArray("data");
						// The first element of "data" replaces the booking, and applyBooking
						// derives the stage again from it.
						jsonObject = arr.getJSONObject(0);
						applyBooking();
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		try {
			progressDialog.show();
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.getServiceInfo(MY_S_ID, this), responseListener, requestErrorListener,
					URLHolder.LOADING_TEMPO_URL, requestServiceInfoTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
		}
	}

	/** The shared replies to a request that did not succeed: error 1, 100 and 500. */
	private void handleFailure(JSONObject object) throws JSONException {
		if (object.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("1")) {
			Toast.makeText(this, object.getString(URLHolder.ERROR_MESSAGE),
					Toast.LENGTH_LONG).show();
		} else if (object.getString(URLHolder.JSON_FAIL).equals("100")) {
			String message = "New version available. Please update your app";
			if (object.has(URLHolder.ERROR_MESSAGE)) {
				message = object.getString(URLHolder.ERROR_MESSAGE);
			}
			new PlayStoreDialog().showNewVersion(this, message);
		} else if (object.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("500")) {
			Toast.makeText(this, object.getString(URLHolder.ERROR_MESSAGE),
					Toast.LENGTH_LONG).show();
			stopLocationUpdates();
			stopService(new Intent(this, AlertManagerService.class));
			stopService(new Intent(this, LoadingUnloadingTimeCounterService.class));
			new SystemMethod().logOutMe(this, progressDialog);
		}
	}

	/**
	 * Device-local time, formatted with the US locale so the digits are ASCII.
	 */
	private String timeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// ------------------------------------------------------------------ location

	private void setLocationUpdater() {
		// Without Play services no client is built, so currentLatLng returns null and no stage can
		// be sent.
		if (checkPlayServices()) {
			buildGoogleApiClient();
			createLocationRequest();
			mGoogleApiClient.connect();
		}
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"This device is not supported.", Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	/** Asks for the location permission first when it is missing; called once connected. */
	protected void startLocationUpdates() {
		// Runs only once the client is connected. After the permission grant it is called again
		// from onRequestPermissionsResult.
		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			return;
		}
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_LOCATION);
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
		// The last known fix is pushed through onLocationChanged right away, so a position can
		// show before the first update arrives.
		onLocationChanged(LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient));
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocationUpdates();
			} else {
				Toast.makeText(this, "Please give permission to use the app",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// When the connection is suspended, the client simply reconnects, and onConnected then
		// requests updates again.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// The distance between successive fixes is added up. The first fix adds nothing because
		// there is no earlier point.
		if (mLastLocation != null) {
			legDistance += new SystemMethod().calculateDistanceByLocationAPI(
					new LatLng(mLastLocation.getLatitude(),
							mLastLocation.getLongitude()), latLng);
		}
		mLastLocation = location;
		showDriverPosition();
		// Limits address lookups to the first fix and to moves of more than 0.1 in the same
		// kilometre units as legDistance, about 100 m.
		if (addressLatLng == null
				|| new SystemMethod().calculateDistanceByLocationAPI(addressLatLng,
						latLng) > 0.1) {
			addressLatLng = latLng;
			new LocationAddress().getAddressFromLocation(latLng.latitude,
					latLng.longitude, getApplicationContext(), addressHandler);
		}
	}

	/**
	 * Created on the main thread while the activity is being built, so the address reply is
	 * handled on the UI thread, where it can touch the views.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String address = message.getData().getString("address");
			String lines = LocationAddress.addressLines(address);
			// Falls back to the raw address when addressLines yields nothing.
			driverAddress = lines.length() > 0 ? lines : address;
			showDriverPosition();
		}
	};

	private void showDriverPosition() {
		if (mLastLocation == null) {
			return;
		}
		String text = LocationAddress.formatLatLng(new LatLng(mLastLocation.getLatitude(),
				mLastLocation.getLongitude()));
		if (driverAddress != null) {
			text = driverAddress + "\n" + text;
		}
		driverPositionView.setText(text);
	}

	/** The last fix, asking the provider once more when none has arrived yet. */
	private LatLng currentLatLng() {
		// A last-location query is made only when no fix is held, the client is connected and the
		// permission is granted. Otherwise a missing fix gives null.
		if (mLastLocation == null && mGoogleApiClient != null
				&& mGoogleApiClient.isConnected()
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			onLocationChanged(LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient));
		}
		if (mLastLocation == null) {
			return null;
		}
		return new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
	}
}
