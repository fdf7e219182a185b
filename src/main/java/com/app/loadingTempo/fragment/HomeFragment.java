/*
 * The customer's Home page (drawer position 1, the default page). There is no map: the pick-up and
 * drop points are chosen from the current location, a typed address or a saved place, and are
 * shown as address and coordinates. The customer picks a vehicle type, gets a fare estimate
 * (getpriceforlocation) and books (cust_service). The nearby-vehicle count follows the pick-up
 * point; customer pushes refresh the "track your trip" shortcut and the trip-update list.
 */
package com.app.loadingTempo.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.LocationTracking;
import com.app.loadingTempo.MainActivity;
import com.app.loadingTempo.MapData.LocationAddress;
import com.app.loadingTempo.Model.CustomerTrackHelper;
import com.app.loadingTempo.Model.FavouriteHelper;
import com.app.loadingTempo.Model.NotificationHelper;
import com.app.loadingTempo.Model.ServiceRequestHelper;
import com.app.loadingTempo.Model.VehicleNameHelper;
import com.app.loadingTempo.MyServices;
import com.app.loadingTempo.R;
import com.app.loadingTempo.RequestQuoteActivity;
import com.app.loadingTempo.SavedFavouriteActivity;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.SharePref.NotificationSharePref;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.DialogAdditionalInfo;
import com.app.loadingTempo.dialog.DialogCalculatePrice;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.dialog.ServiceDetailDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.app.loadingTempo.MapData.LocationAddress.clean;
import static com.app.loadingTempo.MapData.LocationAddress.formatLatLng;
import static com.app.loadingTempo.MapData.LocationAddress.toDouble;

/**
 * Keeps two Place slots, pick-up and drop, indexed by PICK and DROP. Every way of setting a point
 * (current location, geocoded search, saved place) ends by bumping the slot's seq, clearing any
 * price with resetBooking and redrawing the slot. A price answer becomes pricedRequest only if
 * randTag is unchanged when it returns. Booking then runs from DialogAdditionalInfo through
 * onFinishInputDialog to the booking request and ServiceDetailDialog. Locating uses a
 * GoogleApiClient steered by the locating and pendingLocate flags across pause and resume, and
 * request callbacks check isAdded before touching views.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		DialogAdditionalInfo.DialogAdditionalInfoListener,
		ServiceDetailDialog.ServiceDetailInfoListener {

	/**
	 * Written by SavedFavouriteActivity when a saved place is tapped; read and reset in onResume.
	 */
	public static LatLng MY_SEARCHED_LOCATION;

	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Index into places, and the values held by searchTarget and locateTarget.
	 */
	private static final int PICK = 0;
	private static final int DROP = 1;
	/**
	 * Passed with the permission request. This class has no permission-result callback; onResume
	 * checks the permission again instead.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 4000;

	/**
	 * One Volley tag per kind of request. The nearby tag is also given to cancelAllRequest before
	 * each new nearby request.
	 */
	private final static String requestVehicleTag = "json_home_vehicle_tag";
	private final static String requestNearbyTag = "json_home_nearby_tag";
	private final static String requestPriceTag = "json_home_price_tag";
	private final static String requestMakeServiceTag = "json_home_make_service_tag";

	private View rootView;
	private CustomTextView errorText, trackTrip, nearby, notificationTitle, notifications, bookingForm;
	private CustomButton pickCurrent, pickSaved, pickFind, dropCurrent, dropSaved, dropFind, getPrice, bookNow;
	private Spinner vehicleType;
	private ProgressDialog progressDialog;
	/** Error handling shared by the requests that need nothing more. */
	private final Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			new SystemMethod().handleVollyErrorResponse(getActivity(), error);
		}
	};

	/**
	 * Two slots, one for pick-up and one for drop; each holds its point, address parts, seq and
	 * views.
	 */
	private final Place[] places = { new Place(), new Place() };
	/**
	 * Kept across onCreateView runs of the same instance, so the vehicles are fetched once.
	 * Spinner position n maps to element n - 1, because position 0 is a prompt.
	 */
	private ArrayList<VehicleNameHelper> vehicleList = new ArrayList<VehicleNameHelper>();
	/**
	 * The request priced for the current points and vehicle; null until "Get price" succeeds and
	 * again after any change or a completed booking.
	 */
	private ServiceRequestHelper pricedRequest;
	/**
	 * rand_tag of the current booking attempt, sent with the price and the booking requests.
	 */
	private String randTag;
	/**
	 * Preferred driver number from the last additional-info answer, offered again as the default
	 * the next time the dialog opens.
	 */
	private String preferredNo = "";
	/**
	 * Row that opened SavedFavouriteActivity; MY_SEARCHED_LOCATION goes to it.
	 */
	private int searchTarget = PICK;
	/**
	 * Slot that the current or pending location fix goes to.
	 */
	private int locateTarget = PICK;
	/**
	 * locating means a fix is being waited for, and pendingLocate means onResume should locate
	 * again. autoLocated means the single automatic locate of the pick-up point has been started.
	 */
	private boolean locating, pendingLocate, autoLocated;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	private static class Place {
		LatLng point;
		String address = "";
		String city = "";
		String pinCode = "";
		String state = "";
		/**
		 * Bumped on every change of point, so a late geocoder answer for an older point is dropped.
		 */
		int seq;
		CustomTextView addressView, latLngView;
		CustomEditText searchText;
	}

	/**
	 * Registered in onResume and unregistered in onPause, so pushes update the page only while it
	 * is in front. The isAdded check covers a broadcast delivered after detaching.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isAdded()) {
				return;
			}
			showTrackAndNotifications();
			String message = intent.getStringExtra(ConstantHolder.EXTRA_MESSAGE);
			if (message != null && message.trim().length() > 0) {
				showPushMessage(message);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		initVars();
		setListnerOnWidget();
		buildGoogleApiClient();
		createLocationRequest();
		// The views are new here, so both slots are redrawn from the kept Place data.
		showPlace(PICK);
		showPlace(DROP);
		if (vehicleList.isEmpty()) {
			fetchVehicles();
		} else {
			setVehicleList();
		}
		return rootView;
	}

	private void initVars() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		errorText = (CustomTextView) rootView.findViewById(R.id.homeError);
		trackTrip = (CustomTextView) rootView.findViewById(R.id.homeTrackTrip);
		places[PICK].addressView = (CustomTextView) rootView.findViewById(R.id.homePickAddress);
		places[PICK].latLngView = (CustomTextView) rootView.findViewById(R.id.homePickLatLng);
		places[PICK].searchText = (CustomEditText) rootView.findViewById(R.id.homePickSearch);
		pickCurrent = (CustomButton) rootView.findViewById(R.id.homePickCurrent);
		pickSaved = (CustomButton) rootView.findViewById(R.id.homePickSaved);
		pickFind = (CustomButton) rootView.findViewById(R.id.homePickFind);
		places[DROP].addressView = (CustomTextView) rootView.findViewById(R.id.homeDropAddress);
		places[DROP].latLngView = (CustomTextView) rootView.findViewById(R.id.homeDropLatLng);
		places[DROP].searchText = (CustomEditText) rootView.findViewById(R.id.homeDropSearch);
		dropCurrent = (CustomButton) rootView.findViewById(R.id.homeDropCurrent);
		dropSaved = (CustomButton) rootView.findViewById(R.id.homeDropSaved);
		dropFind = (CustomButton) rootView.findViewById(R.id.homeDropFind);
		vehicleType = (Spinner) rootView.findViewById(R.id.homeVehicleType);
		nearby = (CustomTextView) rootView.findViewById(R.id.homeNearby);
		getPrice = (CustomButton) rootView.findViewById(R.id.homeGetPrice);
		bookNow = (CustomButton) rootView.findViewById(R.id.homeBookNow);
		bookingForm = (CustomTextView) rootView.findViewById(R.id.homeBookingForm);
		notificationTitle = (CustomTextView) rootView.findViewById(R.id.homeNotificationTitle);
		notifications = (CustomTextView) rootView.findViewById(R.id.homeNotifications);
	}

	private void setListnerOnWidget() {
		trackTrip.setOnClickListener(this);
		pickCurrent.setOnClickListener(this);
		pickSaved.setOnClickListener(this);
		pickFind.setOnClickListener(this);
		dropCurrent.setOnClickListener(this);
		dropSaved.setOnClickListener(this);
		dropFind.setOnClickListener(this);
		getPrice.setOnClickListener(this);
		bookNow.setOnClickListener(this);
		bookingForm.setOnClickListener(this);
		vehicleType.setOnItemSelectedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mHandleMessageReceiver,
				new IntentFilter(ConstantHolder.DISPLAY_MESSAGE_ACTION));
		// Refreshes the shortcut and the list for pushes stored while the page was paused.
		showTrackAndNotifications();
		// Read once and then cleared, so a later return from another screen does not apply the
		// same saved place again.
		if (MY_SEARCHED_LOCATION != null) {
			LatLng searched = MY_SEARCHED_LOCATION;
			MY_SEARCHED_LOCATION = null;
			setPlacePoint(searchTarget, searched);
		}
		if (pendingLocate) {
			// back from the permission prompt, or resumed while waiting for a fix
			pendingLocate = false;
			// The permission is checked again here because its answer never reaches this fragment.
			if (hasLocationPermission()) {
				locate(locateTarget);
			} else {
				showErrorMsg("Please give permission to use your location");
			}
		} else if (!autoLocated && places[PICK].point == null) {
			autoLocated = true;
			locate(PICK);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mHandleMessageReceiver);
		// Updates stop while paused, and pendingLocate makes onResume ask for a fix again.
		// showPlace replaces the finding-location text with the slot's current content.
		if (locating) {
			stopLocationUpdates();
			locating = false;
			pendingLocate = true;
			showPlace(locateTarget);
		}
	}

	@Override
	public void onDestroy() {
		// removeLocationUpdates needs a connected client, so updates are stopped before
		// disconnecting.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homePickCurrent:
			locate(PICK);
			break;
		case R.id.homeDropCurrent:
			locate(DROP);
			break;
		case R.id.homePickFind:
			findAddress(PICK);
			break;
		case R.id.homeDropFind:
			findAddress(DROP);
			break;
		case R.id.homePickSaved:
			openSavedPlaces(PICK);
			break;
		case R.id.homeDropSaved:
			openSavedPlaces(DROP);
			break;
		case R.id.homeGetPrice:
			calculatePrice();
			break;
		case R.id.homeBookNow:
			bookNow();
			break;
		case R.id.homeBookingForm:
			startActivity(new Intent(getActivity(), RequestQuoteActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.homeTrackTrip:
			openTracking();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A new vehicle type invalidates any fare already fetched.
		resetBooking();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// ------------------------------------------------------------------ points

	private void setPlacePoint(int target, LatLng point) {
		// The old address fields are cleared so they are neither shown nor sent with the new
		// point. The seq bump makes a reverse-geocoding answer for the old point be ignored. Only
		// the pick-up point drives the nearby-vehicle count.
		Place place = places[target];
		place.point = point;
		place.address = "";
		place.city = "";
		place.pinCode = "";
		place.state = "";
		place.seq++;
		resetBooking();
		showPlace(target);
		reverseGeocode(target);
		if (target == PICK) {
			fetchNearbyVehicles();
		}
	}

	private void showPlace(int target) {
		Place place = places[target];
		// Null until initVars has looked up the views; data may change before that and is drawn
		// later.
		if (place.addressView == null) {
			return;
		}
		if (place.point == null) {
			place.addressView.setText(R.string.home_no_place);
			place.latLngView.setText("");
			return;
		}
		place.latLngView.setText(formatLatLng(place.point));
		// A point with an empty address means reverse geocoding has not answered yet.
		if (place.address.length() == 0) {
			place.addressView.setText(R.string.home_finding_address);
		} else {
			// Example: address "12 Main Road", city "Springfield" and pin "12345" show as "12 Main
			// Road" with "Springfield 12345" on a second line. If the address already contains
			// "Springfield 12345", it is shown as it is.
			String cityPin = (place.city + " " + place.pinCode).trim();
			place.addressView.setText(cityPin.length() > 0 && !place.address.contains(cityPin)
					? place.address + "\n" + cityPin : place.address);
		}
	}

	private void reverseGeocode(final int target) {
		final Place place = places[target];
		// The seq at request time. The handler compares it with the slot's current seq and drops
		// answers for an older point.
		final int seq = place.seq;
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (seq != place.seq) {
					return;
				}
				parseAddress(place, msg.getData().getString("address"));
				// The Place is updated even when detached, so the address is there when the view
				// comes back.
				if (isAdded()) {
					showPlace(target);
				}
			}
		};
		new LocationAddress().getAddressFromLocation(place.point.latitude,
				place.point.longitude, getActivity().getApplicationContext(), handler);
	}

	/**
	 * LocationAddress answers "line@line@...@locality&postal&country", or a plain failure text.
	 * Without an address the coordinates stand in, so the request still carries a p_/d_address.
	 */
	private void parseAddress(Place place, String result) {
		if (result == null || result.indexOf('&') < 0) {
			place.address = formatLatLng(place.point);
			return;
		}
		// tail[0] and tail[1] go to the city and the pin code. The state stays as setPlacePoint
		// cleared it.
		String[] tail = LocationAddress.localityPostalCountry(result);
		place.city = tail[0];
		place.pinCode = tail[1];
		String lines = LocationAddress.addressLines(result);
		place.address = lines.length() > 0 ? lines : formatLatLng(place.point);
	}

	private void findAddress(final int target) {
		final String text = places[target].searchText.getText().toString().trim();
		if (text.length() == 0) {
			showErrorMsg("Please enter an address to find");
			return;
		}
		SystemMethod.hideKeyboard(getActivity());
		final Context context = getActivity().getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		progressDialog.show();
		// Geocoder lookups block, so the search runs on its own thread and posts the result back
		// through the main-looper handler.
		new Thread() {
			@Override
			public void run() {
				Address found = null;
				try {
					List<Address> list = new Geocoder(context, Locale.getDefault())
							.getFromLocationName(text, 1);
					if (list != null && list.size() > 0) {
						found = list.get(0);
					}
				} catch (IOException | IllegalArgumentException e) {
					Log.e(TAG, "Unable to find the address", e);
				}
				final Address address = found;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onAddressFound(target, text, address);
					}
				});
			}
		}.start();
	}

	private void onAddressFound(int target, String text, Address address) {
		// Dismissed before the isAdded check, so the dialog does not stay up after detaching.
		progressDialog.dismiss();
		if (!isAdded()) {
			return;
		}
		if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
			showErrorMsg("Unable to find this address. Try again!");
			return;
		}
		Place place = places[target];
		// The point is set here instead of through setPlacePoint, so the geocoder's own address is
		// kept and no reverse lookup runs. The seq bump still drops any pending reverse answer for
		// this slot.
		place.point = new LatLng(address.getLatitude(), address.getLongitude());
		place.seq++;
		StringBuilder sb = new StringBuilder();
		// Non-blank lines are joined with ", ". With no lines, getMaxAddressLineIndex is -1, the
		// loop does not run, and the typed text becomes the address.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (clean(address.getAddressLine(i)).length() > 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(clean(address.getAddressLine(i)));
			}
		}
		place.address = sb.length() > 0 ? sb.toString() : text;
		place.city = clean(address.getLocality());
		place.pinCode = clean(address.getPostalCode());
		place.state = clean(address.getAdminArea());
		place.searchText.setText("");
		resetBooking();
		showPlace(target);
		if (target == PICK) {
			fetchNearbyVehicles();
		}
	}

	private void openSavedPlaces(int target) {
		// Remembered so onResume knows which slot the chosen saved place goes to. The slot's
		// current point, if any, is passed along as the favourite.
		searchTarget = target;
		Place place = places[target];
		FavouriteHelper favourite = new FavouriteHelper();
		if (place.point != null) {
			favourite.setAddress(place.address);
			favourite.setLat(place.point.latitude);
			favourite.setLon(place.point.longitude);
		} else {
			favourite.setAddress("");
		}
		Intent intent = new Intent(getActivity(), SavedFavouriteActivity.class);
		intent.putExtra("favourite", favourite);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	// ------------------------------------------------------------------ current location

	protected synchronized void buildGoogleApiClient() {
		// Built once per instance; connect is called only when a fix is needed.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	protected void createLocationRequest() {
		// Updates come every 10 s, no faster than every 5 s, at high accuracy and with no minimum
		// distance. Only the first update is used, because onLocationChanged removes the updates.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(0);
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The permission answer is not routed to this fragment (MainActivity handles the results), so
	 * the locate request is remembered and continued in onResume.
	 */
	private void locate(int target) {
		locateTarget = target;
		if (!hasLocationPermission()) {
			pendingLocate = true;
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_LOCATION_PERMISSION);
			return;
		}
		// This text stays until useLocation, a failure or onPause redraws the slot.
		locating = true;
		places[target].addressView.setText(R.string.home_finding_location);
		// When the client is not yet connected, onConnected continues the fix once the connection
		// is up.
		if (mGoogleApiClient.isConnected()) {
			continueLocating();
		} else {
			mGoogleApiClient.connect();
		}
	}

	private void continueLocating() {
		// A cached last location is used at once. Updates are requested only when there is none
		// and location is enabled on the device.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (location != null) {
			useLocation(location);
		} else if (!new SystemMethod().checkLocationEnabled(getActivity())) {
			locating = false;
			showPlace(locateTarget);
			showErrorMsg("Couldn't get the location. Make sure location is enabled on the device");
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					mLocationRequest, this);
		}
	}

	private void useLocation(Location location) {
		// Cleared first, so no later update is taken as a second fix.
		locating = false;
		setPlacePoint(locateTarget, new LatLng(location.getLatitude(), location.getLongitude()));
	}

	private void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Continues only while a fix is still wanted and the fragment is attached.
		if (locating && isAdded()) {
			continueLocating();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (locating) {
			// Reconnects only while a fix is pending.
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		if (locating && isAdded()) {
			locating = false;
			showPlace(locateTarget);
			showErrorMsg("Couldn't get the location. Make sure location is enabled on the device");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates arriving after the fix, or after onPause, are ignored.
		if (!locating || location == null) {
			return;
		}
		// Removed before use, so one locate yields one fix.
		stopLocationUpdates();
		if (isAdded()) {
			useLocation(location);
		}
	}

	// ------------------------------------------------------------------ requests

	private void fetchVehicles() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					// Success is the string "1" in the success field; any other value goes to
					// handleFailure.
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						JSONArray data = object.getJSONArray("data");
						ArrayList<VehicleNameHelper> list = new ArrayList<VehicleNameHelper>();
						// A missing id, name or url in any entry throws JSONException, and the old
						// list is kept.
						for (int i = 0; i < data.length(); i++) {
							JSONObject vehicle = data.getJSONObject(i);
							VehicleNameHelper helper = new VehicleNameHelper();
							helper.id = vehicle.getString("id");
							helper.name = vehicle.getString("name");
							helper.url = vehicle.getString("url");
							list.add(helper);
						}
						// The new list replaces the old one only after every entry has parsed.
						vehicleList = list;
						setVehicleList();
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.VEHICLE_ERROR);
				}
			}
		};
		try {
			progressDialog.show();
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.getAllVehicle(MySharePreference.fetchCustomerInfo(getActivity()).id),
					responseListener, requestErrorListener, URLHolder.LOADING_TEMPO_URL,
					requestVehicleTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			showErrorMsg(LoadingTempoErrorMessage.VEHICLE_ERROR);
		}
	}

	private void setVehicleList() {
		List<String> names = new ArrayList<String>();
		// Position 0 is this prompt, which calculatePrice treats as no choice.
		names.add("Select vehicle type");
		for (VehicleNameHelper helper : vehicleList) {
			names.add(helper.name);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_spinner, names);
		vehicleType.setAdapter(adapter);
	}

	private void fetchNearbyVehicles() {
		LatLng point = places[PICK].point;
		if (point == null) {
			return;
		}
		nearby.setText(R.string.home_nearby_loading);
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						JSONArray data = object.optJSONArray("data");
						// The count is the length of the data array, or 0 when the array is
						// missing.
						nearby.setText(getString(R.string.home_nearby, data == null ? 0 : data.length()));
					} else {
						nearby.setText(getString(R.string.home_nearby, 0));
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					nearby.setText("");
				}
			}
		};
		try {
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (isAdded()) {
						nearby.setText("");
						new SystemMethod().handleVollyErrorResponse(getActivity(), error);
					}
				}
			};
			// Pending nearby requests under this tag are cancelled first, since only the count for
			// the latest pick-up point matters.
			new VolleyDataAccess().cancelAllRequest(requestNearbyTag);
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.fetchTempoLocation(point, getActivity()),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestNearbyTag, true);
		} catch (Exception e) {
			nearby.setText("");
		}
	}

	private void calculatePrice() {
		Place pick = places[PICK];
		Place drop = places[DROP];
		// Checks run in the order pick-up, drop, vehicle list, selection. An empty vehicle list
		// also starts a new fetch.
		if (pick.point == null) {
			showErrorMsg("Please choose a pick-up point");
			return;
		} else if (drop.point == null) {
			showErrorMsg("Please choose a drop point");
			return;
		} else if (vehicleList.isEmpty()) {
			showErrorMsg("Please select a vehicle type");
			fetchVehicles();
			return;
		} else if (vehicleType.getSelectedItemPosition() <= 0) {
			showErrorMsg("Please select a vehicle type");
			return;
		}
		MainActivity.trackMessage("Calculating Price", getActivity());
		// The tag stays the same across repeated price requests until resetBooking clears it, and
		// the later booking carries the same tag.
		if (randTag == null) {
			randTag = UUID.randomUUID().toString();
		}
		// Example: spinner position 2 picks vehicleList element 1, because position 0 is the
		// prompt.
		VehicleNameHelper vehicle = vehicleList.get(vehicleType.getSelectedItemPosition() - 1);
		// One Date feeds both fields, so date and time agree. Locale.US keeps ASCII digits
		// whatever the device locale.
		Date now = new Date();
		final ServiceRequestHelper helper = new ServiceRequestHelper();
		// Contacts and landmarks stay empty here; onFinishInputDialog fills them in before
		// booking.
		helper.pickUpName = "";
		helper.pickUpNo = "";
		helper.pickUpLandMark = "";
		helper.pickUpAddress = pick.address;
		helper.pickUpFullAddress = pick.address;
		helper.pickUpCity = pick.city;
		helper.pickUpState = pick.state;
		helper.pickUpPinCode = pick.pinCode;
		helper.pickUpLAt = String.valueOf(pick.point.latitude);
		helper.pickUpLong = String.valueOf(pick.point.longitude);
		helper.dropOffName = "";
		helper.dropOffNo = "";
		helper.dropOffLandMark = "";
		helper.dropOffAddress = drop.address;
		helper.dropOffFullAddress = drop.address;
		helper.dropOffCity = drop.city;
		helper.dropOffState = drop.state;
		helper.dropOffPinCode = drop.pinCode;
		helper.dropOffLAt = String.valueOf(drop.point.latitude);
		helper.dropOffLong = String.valueOf(drop.point.longitude);
		helper.vehicleId = vehicle.id;
		helper.vehicleName = vehicle.name;
		// The booking is for now, so the pick-up date and time are the current ones.
		helper.immediateSupport = "Y";
		helper.pickUpDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(now);
		helper.pickUpTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		helper.isPreferred = false;
		helper.prefferedMobileNo = "";
		helper.randValue = randTag;

		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						helper.servicePrice = object.getString("price");
						helper.distance = object.getString("distance");
						helper.distanceText = object.getString("distance_text");
						helper.duration = object.getString("duration");
						helper.durationText = object.getString("duration_text");
						helper.driverPrice = object.getString("driver_price");
						helper.creditApplied = object.getString("credit");
						helper.priceDetail = object.optString("price_detail", "");
						// helper.randValue is the tag at request time. resetBooking sets randTag
						// to null and a new price request sets a new tag, so in either case the
						// older answer is dropped here.
						if (!helper.randValue.equals(randTag)) {
							// the points or the vehicle changed while the price was asked
							return;
						}
						// Only a matching answer becomes pricedRequest, which bookNow requires.
						pricedRequest = helper;
						new DialogCalculatePrice(helper).show(getFragmentManager(),
								"dialog_calculate_price");
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.CALCULATE_PRICE_ERROR);
				}
			}
		};
		try {
			progressDialog.show();
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.newCalculatePriceVolley(getActivity(), helper.vehicleId,
							helper.pickUpAddress, helper.dropOffAddress, helper.pickUpPinCode,
							helper.dropOffPinCode, helper.pickUpCity, helper.immediateSupport,
							helper.pickUpTime, helper.pickUpDate, pick.point, drop.point,
							randTag, 0),
					responseListener, requestErrorListener, URLHolder.LOADING_TEMPO_URL,
					requestPriceTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			showErrorMsg(LoadingTempoErrorMessage.CALCULATE_PRICE_ERROR);
		}
	}

	private void bookNow() {
		// Booking needs a price for the current points and vehicle.
		if (pricedRequest == null) {
			showErrorMsg("Please get the price first");
			return;
		}
		DialogAdditionalInfo dialog = new DialogAdditionalInfo(preferredNo);
		dialog.setDialogTitle("Additional information");
		dialog.show(getFragmentManager(), "dialog_additional_info");
	}

	/**
	 * The answer of DialogAdditionalInfo, handed on by MainActivity.
	 */
	@Override
	public void onFinishInputDialog(String pickUpContact, String dropOffContact,
			String pickUpLandMark, String dropOffLandMark, String preferredDriverMobNo) {
		// pricedRequest is null if a point or the vehicle changed while the dialog was open; then
		// nothing is sent.
		if (pricedRequest == null || !isAdded()) {
			return;
		}
		// The priced object itself is filled in and sent, so its price and tag go with the
		// booking.
		ServiceRequestHelper helper = pricedRequest;
		helper.pickUpNo = pickUpContact.trim();
		helper.dropOffNo = dropOffContact.trim();
		helper.pickUpLandMark = pickUpLandMark.trim();
		helper.dropOffLandMark = dropOffLandMark.trim();
		helper.prefferedMobileNo = preferredDriverMobNo.trim();
		// A non-empty driver number marks the request as preferred, which is sent as 1 rather than
		// 0.
		helper.isPreferred = helper.prefferedMobileNo.length() > 0;
		preferredNo = helper.prefferedMobileNo;
		makeServiceRequest(helper);
	}

	private void makeServiceRequest(final ServiceRequestHelper helper) {
		MainActivity.trackMessage("Making Request", getActivity());
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						String serviceId = object.getString("Service_id");
						// Reset only if no other price replaced this one meanwhile, so a newer
						// priced request survives.
						if (helper == pricedRequest) {
							resetBooking();
						}
						// Passed to ErrorIndicator with 1, where showErrorMsg passes 0.
						ErrorIndicator.showError(errorText,
								object.getString(URLHolder.SUCCESS_MESSAGE), 1);
						new ServiceDetailDialog(helper, serviceId).show(getFragmentManager(),
								"dialog_service_detail");
					} else {
						handleFailure(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.REQUEST_QUOTE_ERROR);
				}
			}
		};
		try {
			progressDialog.show();
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.newMakeServiceRequestVolley(getActivity(), helper, helper.isPreferred ? 1 : 0),
					responseListener, requestErrorListener, URLHolder.LOADING_TEMPO_URL,
					requestMakeServiceTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			showErrorMsg(LoadingTempoErrorMessage.REQUEST_QUOTE_ERROR);
		}
	}

	/**
	 * The OK of ServiceDetailDialog, handed on by MainActivity: the new booking is in My services.
	 */
	@Override
	public void onFinishDetailDialog() {
		if (!isAdded()) {
			return;
		}
		startActivity(new Intent(getActivity(), MyServices.class));
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Fail codes: "1" shows the server's message, and "100" opens the update dialog, with a
	 * default text when the server gives none. "500" shows the message and logs the user out; any
	 * other code shows nothing. A missing fail field throws JSONException, which each caller
	 * reports with its own error text.
	 */
	private void handleFailure(JSONObject object) throws JSONException {
		if (object.getString(URLHolder.JSON_FAIL).equals("1")) {
			showErrorMsg(object.getString(URLHolder.ERROR_MESSAGE));
		} else if (object.getString(URLHolder.JSON_FAIL).equals("100")) {
			PlayStoreDialog dialog = new PlayStoreDialog();
			String message = "New version available. Please update your app";
			if (object.has(URLHolder.ERROR_MESSAGE)) {
				message = object.getString(URLHolder.ERROR_MESSAGE);
			}
			dialog.showNewVersion(getActivity(), message);
		} else if (object.getString(URLHolder.JSON_FAIL).equals("500")) {
			Toast.makeText(getActivity(), object.getString(URLHolder.ERROR_MESSAGE),
					Toast.LENGTH_LONG).show();
			new SystemMethod().logOutMe(getActivity(), progressDialog);
		}
	}

	// ------------------------------------------------------------------ pushes and tracking

	private void showTrackAndNotifications() {
		CustomerTrackHelper trackHelper = MySharePreference.fetchDriverLocation(getActivity());
		// The shortcut appends the trip id in brackets and the status on a new line, each only
		// when non-blank.
		if (hasTrackedJob(trackHelper)) {
			String text = getString(R.string.home_track_trip);
			if (clean(trackHelper.id).length() > 0) {
				text += " (" + trackHelper.id + ")";
			}
			if (clean(trackHelper.track_status).length() > 0) {
				text += "\n" + trackHelper.track_status;
			}
			trackTrip.setText(text);
			trackTrip.setVisibility(View.VISIBLE);
		} else {
			trackTrip.setVisibility(View.GONE);
		}

		ArrayList<NotificationHelper> list = new NotificationSharePref().getNotifications(getActivity());
		if (list == null || list.isEmpty()) {
			notificationTitle.setVisibility(View.GONE);
			notifications.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			// Walks the stored list from its end, so the last stored notification is shown first.
			for (int i = list.size() - 1; i >= 0; i--) {
				NotificationHelper helper = list.get(i);
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(clean(helper.getMessage()));
				if (clean(helper.getStatus()).length() > 0) {
					sb.append(" (").append(helper.getStatus()).append(")");
				}
			}
			notifications.setText(sb.toString());
			notificationTitle.setVisibility(View.VISIBLE);
			notifications.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTrackedJob(CustomerTrackHelper helper) {
		String sId = clean(helper.sId);
		// Example: a stored sId of "" or "0" hides the shortcut, while "57" shows it.
		return sId.length() > 0 && !sId.equals("0");
	}

	private void openTracking() {
		CustomerTrackHelper helper = MySharePreference.fetchDriverLocation(getActivity());
		// Checked again on tap, because the stored job may have been cleared since the page was
		// drawn.
		if (!hasTrackedJob(helper)) {
			trackTrip.setVisibility(View.GONE);
			return;
		}
		Intent intent = new Intent(getActivity(), LocationTracking.class);
		Bundle bundle = new Bundle();
		bundle.putString("S_ID", helper.sId);
		bundle.putString("DER_ID", clean(helper.dId));
		bundle.putDouble("P_LAT", toDouble(helper.pLat));
		bundle.putDouble("P_LONG", toDouble(helper.pLon));
		bundle.putDouble("D_LAT", toDouble(helper.dLat));
		bundle.putDouble("D_LONG", toDouble(helper.dLon));
		bundle.putString("C_ID", MySharePreference.fetchCustomerInfo(getActivity()).id);
		bundle.putString("ID", clean(helper.id));
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void showPushMessage(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.home_trip_update);
		dialog.setMessage(message);
		// A null listener just closes the dialog on OK.
		dialog.setPositiveButton("OK", null);
		dialog.show();
	}

	// ------------------------------------------------------------------ helpers

	private void resetBooking() {
		// Clearing both forces a new price before booking and makes an in-flight price answer fail
		// its tag check.
		pricedRequest = null;
		randTag = null;
	}

	private void showErrorMsg(String errorMsg) {
		ErrorIndicator.showError(errorText, errorMsg, 0);
	}
}
