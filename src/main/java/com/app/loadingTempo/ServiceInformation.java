/*
 * Shows one service booking that arrives as JSON text, and offers the one action that fits the
 * viewer's login type and the booking's state. onCreate reads a position code and the booking JSON
 * from the launching intent. init then binds the views and registers a screen-off receiver, and
 * setData fills the text and chooses the main button's label. onClick later acts on that label, so
 * the labels written in setData and the ones compared in onClick must match. The network actions
 * (accept, cancel, refresh, feedback) share one progress dialog and the same response codes;
 * refresh replaces the held JSON and runs setData again with the stored position code.
 */
package com.app.loadingTempo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.CustomerTrackHelper;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.TempoBroadCastReceiver.ScreenOffReceiver;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInformation extends AppCompatActivity implements
		View.OnClickListener {
	private CustomButton accept;
	AlertDialog.Builder builder;
	private LinearLayout parent;
	private CustomTextView pickNameAndNumber;
	private CustomTextView pickAddress;
	private CustomTextView dropOffNameAndNumber;
	private CustomTextView dropOffAddress;
	private CustomTextView driverName;
	private CustomTextView serviceTime;
	private CustomTextView serviceDistance;
	private CustomTextView servicePrice;
	private CustomTextView regNo;
	private CustomTextView serviceId;
	private CustomTextView feedback;
	private RatingBar serviceRating;
	private ProgressDialog progressDialog;
	/**
	 * Booking record on screen. It is set from the intent in onCreate and replaced by refreshData,
	 * and every value this class shows or sends is read from it.
	 */
	private JSONObject jsonObject;
	private BroadcastReceiver offReceiver;
	/**
	 * Position code from the BUTTON_STATUS extra, kept so that refreshData can redraw with the
	 * same button rules.
	 */
	private int myPos;
	/**
	 * Static slots filled by submitFeedback and sendFeedback just before the feedback request is
	 * built; they keep their values after the request ends.
	 */
	public static String MY_S_FEEDBACK;
	public static String MY_S_RATING;
	public static String MY_S_ID;
	/**
	 * Tags passed with each Volley request, one per kind of call.
	 */
	private static final String requestAcceptRequestTag = "json_accept_service_tag";
	private static final String requestDeleteServiceTag = "json_delete_service_tag";
	private static final String requestRefreshServiceTag = "json_refresh_service_tag";
	private static final String requestGiveFeedbackTag = "json_give_feedback_tag";
	public static String MY_S_STATUS;
	public static String MY_D_ID;
	/**
	 * Extra key under which the whole booking JSON is handed to DriverPathLocator.
	 */
	public static final String TRIP_INFO = "trip_info";
	private CustomTextView rideTime;
	private CustomTextView loadingTime;
	private CustomTextView unloadingTime;
	private CustomTextView freeLoadingUnloadingTime;
	private CustomTextView currentTrackStatus;
	private CustomTextView invoiceInfo;
	/**
	 * Second button row, shown only for confirmed bookings not yet past the pickup leg; setData
	 * hides both views at its start.
	 */
	private View buttonSeperator;
	private Button buttonCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_info);
		setCustomActionBar();
		// Precondition: the launching intent must carry extras, with BUTTON_STATUS as an int and
		// MY_SERVICE as JSON text.
		myPos = getIntent().getExtras().getInt("BUTTON_STATUS");
		try {
			jsonObject = new JSONObject(getIntent().getExtras().getString(
					"MY_SERVICE"));
			Log.d("Response", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// init must run before setListenerOnView and setData, because both use the view fields it
		// looks up.
		init();
		setListenerOnView();
		setData(myPos);
		// Records the page visit through MainActivity's static tracker.
		MainActivity.trackMessage("On Service Information Page", null);
	}

	/**
	 * Fills every view from jsonObject and picks the main button label from the position code and
	 * service_status. Codes 2 and 10 give Accept, 3 gives Show Trip, 1 depends on the status, and
	 * any other value hides the button. A missing key throws JSONException, which stops the fill
	 * there and leaves the later views as they were.
	 */
	private void setData(int sELECTED_POSITION) {
		try {
			// Reset first, so that a refresh which moves the booking out of the cancellable state
			// hides the second button again.
			buttonSeperator.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.GONE);
			// Timing, status and invoice rows appear only for served or complete bookings. Nothing
			// here hides them again, so once shown they stay visible.
			if (jsonObject.getString("service_status").equalsIgnoreCase(
					"served")
					|| jsonObject.getString("service_status")
							.equalsIgnoreCase("complete")) {
				rideTime.setVisibility(View.VISIBLE);
				loadingTime.setVisibility(View.VISIBLE);
				unloadingTime.setVisibility(View.VISIBLE);
				freeLoadingUnloadingTime.setVisibility(View.VISIBLE);
				currentTrackStatus.setVisibility(View.VISIBLE);
				invoiceInfo.setVisibility(View.VISIBLE);
			}

			if (sELECTED_POSITION == 2) {
				accept.setText("Accept");
				accept.setVisibility(View.VISIBLE);
			} else if (sELECTED_POSITION == 1) {
				// For code 1, a finished booking with no comment yet offers Feedback. A JSON null
				// in comment1 reads back as the text "null", which is why the text is compared.
				if ((jsonObject.getString("service_status").equalsIgnoreCase(
						"served") || jsonObject.getString("service_status")
						.equalsIgnoreCase("complete"))
						&& jsonObject.getString("comment1").equalsIgnoreCase(
								"null")) {
					accept.setText("Feedback");
					accept.setVisibility(View.VISIBLE);
				} else if (jsonObject.getString("service_status")
						.equalsIgnoreCase("pending")) {
					accept.setText("Cancel");
					accept.setVisibility(View.VISIBLE);
				} else if (jsonObject.getString("service_status")
						.equalsIgnoreCase("Confirmed")) {
					accept.setText("Track");
					accept.setVisibility(View.VISIBLE);
					// Example: status Confirmed with current_track_status empty or "Started for
					// pickup" shows Track plus the separate cancel button; any later track status
					// shows Track alone.
					if (jsonObject.getString("current_track_status")
							.equalsIgnoreCase("")
							|| jsonObject.getString("current_track_status")
									.equalsIgnoreCase("Started for pickup")) {
						buttonSeperator.setVisibility(View.VISIBLE);
						buttonCancel.setVisibility(View.VISIBLE);
					}
				} else {
					accept.setVisibility(View.GONE);
				}
			} else if (sELECTED_POSITION == 3) {
				accept.setText("Show Trip");
				accept.setVisibility(View.VISIBLE);
			} else if (sELECTED_POSITION == 10) {
				accept.setText("Accept");
				accept.setVisibility(View.VISIBLE);
			} else {
				accept.setVisibility(View.GONE);
			}
			String nameAndNumber;
			// An empty name is replaced by a placeholder, but the phone always fills the second
			// line.
			if (jsonObject.getString("pickup_name").length() > 0) {
				nameAndNumber = jsonObject.getString("pickup_name") + "\n"
						+ jsonObject.getString("pickup_phone");
			} else {
				nameAndNumber = "Name not Available\n"
						+ jsonObject.getString("pickup_phone");
			}
			pickNameAndNumber.setText(nameAndNumber);
			// The landmark line is included only when it is non-empty; otherwise the address has
			// one line fewer.
			if (jsonObject.getString("pickup_landmark") != null
					&& !jsonObject.getString("pickup_landmark").isEmpty()) {
				pickAddress.setText(jsonObject.getString("pickup_location")
						+ "\n" + jsonObject.getString("pickup_landmark") + "\n"
						+ jsonObject.getString("pickup_city") + ",\t"
						+ jsonObject.getString("pickup_state") + "\n"
						+ jsonObject.getString("pickup_country") + "\t" + "("
						+ jsonObject.getString("pickup_zip_code") + ")");
			} else {
				pickAddress.setText(jsonObject.getString("pickup_location")
						+ "\n" + jsonObject.getString("pickup_city") + ",\t"
						+ jsonObject.getString("pickup_state") + "\n"
						+ jsonObject.getString("pickup_country") + "\t" + "("
						+ jsonObject.getString("pickup_zip_code") + ")");
			}
			if (jsonObject.getString("delivery_name").length() > 0) {
				nameAndNumber = jsonObject.getString("delivery_name") + "\n"
						+ jsonObject.getString("delivery_phone");
			} else {
				nameAndNumber = "Name not Available\n"
						+ jsonObject.getString("delivery_phone");
			}
			dropOffNameAndNumber.setText(nameAndNumber);
			if (jsonObject.getString("dropoff_landmark") != null
					&& !jsonObject.getString("dropoff_landmark").isEmpty()) {
				dropOffAddress.setText(jsonObject
						.getString("delivery_location")
						+ "\n"
						+ jsonObject.getString("dropoff_landmark")
						+ "\n"
						+ jsonObject.getString("delivery_city")
						+ ",\t"
						+ jsonObject.getString("delivery_state")
						+ "\n"
						+ jsonObject.getString("delivery_country")
						+ "\t"
						+ "("
						+ jsonObject.getString("delivery_zip_code")
						+ ")");
			} else {
				dropOffAddress.setText(jsonObject
						.getString("delivery_location")
						+ "\n"
						+ jsonObject.getString("delivery_city")
						+ ",\t"
						+ jsonObject.getString("delivery_state")
						+ "\n"
						+ jsonObject.getString("delivery_country")
						+ "\t"
						+ "("
						+ jsonObject.getString("delivery_zip_code")
						+ ")");
			}
			// Login type 1 shows the driver, the total price and the id with its status. Any other
			// type shows the customer, the driver_price and the bare id.
			if (MySharePreference.fetchLoginType(ServiceInformation.this) == 1) {
				driverName.setText("Driver :\t"
						+ jsonObject.getString("driver_name"));
				servicePrice.setText("Service Price :\t"
						+ this.getResources().getString(R.string.Rs)
						+ jsonObject.getString("total"));
				serviceId.setText(jsonObject.getString("service_id") + " ("
						+ jsonObject.getString("service_status") + ")");
			} else {
				serviceId.setText(jsonObject.getString("service_id"));
				if (jsonObject.getString("customer_name").length() > 0) {
					driverName.setText("Customer :\t"
							+ jsonObject.getString("customer_name"));
				} else {
					driverName.setText("Customer :\tNot available");
				}

				servicePrice.setText("Service Price :\t"
						+ this.getResources().getString(R.string.Rs)
						+ jsonObject.getString("driver_price"));
			}
			rideTime.setText("Ride Time :\t"
					+ jsonObject.getString("ride_time"));
			loadingTime.setText("Loading Time :\t"
					+ jsonObject.getString("loading_time"));
			unloadingTime.setText("Unloading Time :\t"
					+ jsonObject.getString("unloading_time"));
			freeLoadingUnloadingTime
					.setText("Free Loading Unloading Time :\t"
							+ jsonObject
									.getString("loading_unloading_free_time"));
			currentTrackStatus.setText("Current Status :\t"
					+ jsonObject.getString("current_track_status"));
			// The invoice path is underlined through HTML so the row reads as a link; tapping it
			// goes to showInvoice.
			String htmlString = "<u>Invoice :&nbsp;"
					+ jsonObject.getString("invoicepath") + "</u>";
			invoiceInfo.setText(Html.fromHtml(htmlString));
			serviceTime.setText("Service Time :\t"
					+ jsonObject.getString("datetime"));
			
			serviceDistance.setText("Service Distance :\t"
					+ jsonObject.getString("distance_text"));
			regNo.setText("Vehicle Registration No :\t"
					+ jsonObject.getString("registration_number"));

			// comment1 and ratingid both use the text "null" to mean absent; an absent rating
			// hides the bar.
			if (jsonObject.getString("comment1").equalsIgnoreCase("null")) {
				feedback.setText("NA");
			} else {
				feedback.setText(jsonObject.getString("comment1"));
			}
			if (jsonObject.getString("ratingid").equalsIgnoreCase("null")) {
				serviceRating.setVisibility(View.GONE);
			} else {

				// ratingid is parsed as a float, so "3.5" fills three and a half stars.
				serviceRating.setRating(Float.parseFloat(jsonObject
						.getString("ratingid")));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a delete request for the booking's id and, on success, shows the server message and
	 * leaves the screen. Both the Cancel label and the separate cancel button use it. Unlike
	 * accept and refresh, it makes no connectivity check first, so an offline attempt reaches the
	 * error listener.
	 */
	protected void deleteMyService() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject object = new JSONObject(jsonObject);
						// Response codes shared by every request here: success 1 means done, fail
						// 1 carries an error message, and fail 100 asks for an app update, with a
						// default message if the server sends none. JSON_FAIL is read only when
						// success is not 1; a response without it throws JSONException and is only
						// logged.
						if (object.getString(URLHolder.JSON_SUCCESS)
								.equalsIgnoreCase("1")) {
							Toast.makeText(ServiceInformation.this,
									object.getString(URLHolder.SUCCESS_MESSAGE),
									Toast.LENGTH_LONG).show();
							onBackPressed();
						} else if (object.getString(URLHolder.JSON_FAIL)
								.equalsIgnoreCase("1")) {
							Toast.makeText(ServiceInformation.this,
									object.getString(URLHolder.ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
						} else if (object.getString(URLHolder.JSON_FAIL)
								.equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message = "New version available. Please update your app";
							if (object.has(URLHolder.ERROR_MESSAGE)) {
								message = object
										.getString(URLHolder.ERROR_MESSAGE);
							}
							dialog.showNewVersion(ServiceInformation.this,
									message);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Shown before the request and dismissed in both listeners and in the catch, so every
			// outcome closes it.
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progressDialog.dismiss();
					SystemMethod systemMethod = new SystemMethod();
					systemMethod.handleVollyErrorResponse(
							ServiceInformation.this, arg0);
				}
			};
			VolleyDataAccess dataAccess = new VolleyDataAccess();
			// The request body comes from UserFunctions.deleteService with the booking id and goes
			// to the same URL as every other call here.
			dataAccess.makeVolleyRequest(new UserFunctions().deleteService(
					jsonObject.getString("id"), ServiceInformation.this),
					responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestDeleteServiceTag, false);
		} catch (Exception e) {
			// Any failure while building the request, such as a missing id, closes the dialog
			// without a message.
			progressDialog.dismiss();
		}
	}

	/**
	 * Looks up all views by id and prepares the shared progress dialog, which neither back nor an
	 * outside tap can dismiss. It also registers the screen-off receiver that onDestroy
	 * unregisters.
	 */
	private void init() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		accept = (CustomButton) findViewById(R.id.accept);
		parent = (LinearLayout) findViewById(R.id.infoParent);
		pickNameAndNumber = (CustomTextView) findViewById(R.id.pickNameAndNumber);
		pickAddress = (CustomTextView) findViewById(R.id.pickAddreess);
		dropOffNameAndNumber = (CustomTextView) findViewById(R.id.dropOffNameAndNumber);
		dropOffAddress = (CustomTextView) findViewById(R.id.dropOffAddreess);
		driverName = (CustomTextView) findViewById(R.id.driverName);
		serviceTime = (CustomTextView) findViewById(R.id.serviceTime);
		serviceDistance = (CustomTextView) findViewById(R.id.serviceDistance);
		servicePrice = (CustomTextView) findViewById(R.id.servicePrice);
		regNo = (CustomTextView) findViewById(R.id.vehicleRegNo);
		serviceId = (CustomTextView) findViewById(R.id.serviceInfoId);
		feedback = (CustomTextView) findViewById(R.id.feedbackInfo);
		serviceRating = (RatingBar) findViewById(R.id.service_rating);

		rideTime = (CustomTextView) findViewById(R.id.rideTime);
		loadingTime = (CustomTextView) findViewById(R.id.loadingTime);
		unloadingTime = (CustomTextView) findViewById(R.id.unloadingTime);
		freeLoadingUnloadingTime = (CustomTextView) findViewById(R.id.freeLoadingUnloadingTime);
		currentTrackStatus = (CustomTextView) findViewById(R.id.currentStatus);
		invoiceInfo = (CustomTextView) findViewById(R.id.invoiceInfo);
		buttonSeperator = findViewById(R.id.serviceInfoView);
		buttonCancel = (Button) findViewById(R.id.cancelTrip);

		offReceiver = new ScreenOffReceiver();
		registerStateLockReceiver();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.service_info_menu, menu);
		MenuItem item = menu.findItem(R.id.menu_service_info);
		// The refresh item is hidden for login type 2 and for bookings that are already served,
		// complete or Cancelled.
		if (MySharePreference.fetchLoginType(ServiceInformation.this) == 2) {
			item.setVisible(false);
		} else {
			try {
				if (jsonObject.getString("service_status").equalsIgnoreCase(
						"served")
						|| jsonObject.getString("service_status")
								.equalsIgnoreCase("complete")
						|| jsonObject.getString("service_status")
								.equalsIgnoreCase("Cancelled")) {
					item.setVisible(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * One listener serves all three clickable views, and onClick switches on the view id.
	 */
	private void setListenerOnView() {
		accept.setOnClickListener(this);
		invoiceInfo.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation runs after every back navigation, including those triggered
		// after a successful request.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@SuppressWarnings("deprecation")
	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_service_info:
			// Refresh acts only for login type 1, which matches the visibility rule in
			// onCreateOptionsMenu.
			if (MySharePreference.fetchLoginType(ServiceInformation.this) == 1) {
				refreshData();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept:
			// Show Trip hands the whole booking JSON to DriverPathLocator and finishes this
			// screen, so back does not return here.
			if (accept.getText().toString().equalsIgnoreCase("Show Trip")) {
				try {
					Intent intent = new Intent(this, DriverPathLocator.class);
					Bundle bundle = new Bundle();
					bundle.putString(TRIP_INFO, jsonObject.toString());
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} catch (Exception e) {

				}
			} else if (accept.getText().toString().equalsIgnoreCase("feedback")) {
				submitFeedback();
			} else if (accept.getText().toString().equalsIgnoreCase("Track")) {
				// Track passes the ids and the pickup and drop-off coordinates as extras, and also
				// stores them in shared preferences through CustomerTrackHelper. This screen stays
				// on the back stack.
				Intent intent = new Intent(this, LocationTracking.class);
				Bundle bundle = new Bundle();
				try {
					bundle.putString("S_ID", jsonObject.getString("id"));
					bundle.putString("DER_ID",
							jsonObject.getString("driver_id"));
					bundle.putDouble("P_LAT",
							jsonObject.getDouble("pickup_lat"));
					bundle.putDouble("P_LONG",
							jsonObject.getDouble("pickup_long"));
					bundle.putDouble("D_LAT",
							jsonObject.getDouble("dropoff_lat"));
					bundle.putDouble("D_LONG",
							jsonObject.getDouble("dropoff_long"));
					bundle.putString("C_ID",
							jsonObject.getString("customer_id"));
					bundle.putString("ID", jsonObject.getString("service_id"));
					// Storing Data In Shared Prefernce

					CustomerTrackHelper customerTrackHelper = new CustomerTrackHelper();
					// Coordinates are stored as text by string concatenation; for example, 19.07
					// becomes "19.07".
					customerTrackHelper.dLat = jsonObject
							.getDouble("dropoff_lat") + "";
					customerTrackHelper.dLon = jsonObject
							.getDouble("dropoff_long") + "";
					customerTrackHelper.pLat = jsonObject
							.getDouble("pickup_lat") + "";
					customerTrackHelper.dId = jsonObject
							.getString("driver_id");
					customerTrackHelper.pLon = jsonObject
							.getDouble("pickup_long") + "";
					customerTrackHelper.sId = jsonObject.getString("id");
					customerTrackHelper.id = jsonObject
							.getString("service_id");

					MySharePreference.saveCustomerTrack(this,
							customerTrackHelper);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else if (accept.getText().toString().equalsIgnoreCase("Accept")) {
				acceptTheRequest();
			} else if (accept.getText().toString().equalsIgnoreCase("Cancel")) {
				deleteMyService();
			}
			break;
		case R.id.cancelTrip:
				// The separate cancel button uses the same delete call as the Cancel label.
				deleteMyService();
			break;
		case R.id.invoiceInfo:
			showInvoice();
			break;
		default:
			;
		}
	}

	/**
	 * Opens invoicepath with ACTION_VIEW so the system picks a viewer. A missing key, or a path
	 * that no app can open, produces the toast.
	 */
	private void showInvoice() {
		try {
			String url = jsonObject.getString("invoicepath");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (JSONException | ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Sorry some problem occur in opeing the invoice",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches the latest copy of this booking by id. On success it replaces jsonObject with the
	 * first entry of the data array and redraws with the saved position code. An empty array
	 * throws JSONException, which only closes the dialog.
	 */
	private void refreshData() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.getString(URLHolder.JSON_SUCCESS)
							.equalsIgnoreCase("1")) {
						Toast.makeText(ServiceInformation.this,
								object.getString(URLHolder.SUCCESS_MESSAGE),
								Toast.LENGTH_LONG).show();
						JSONArray arr = object.getJSONArray("data");
						jsonObject = arr.getJSONObject(0);
						setData(myPos);
					} else if (object.getString(URLHolder.JSON_FAIL)
							.equalsIgnoreCase("1")) {
						Toast.makeText(ServiceInformation.this,
								object.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
					} else if (object.getString(URLHolder.JSON_FAIL).equals(
							"100")) {
						PlayStoreDialog dialog = new PlayStoreDialog();
						String message = "New version available. Please update your app";
						if (object.has(URLHolder.ERROR_MESSAGE)) {
							message = object
									.getString(URLHolder.ERROR_MESSAGE);
						}
						dialog.showNewVersion(ServiceInformation.this, message);

					}
					// Dismissed after the response is handled, and again in the catch, so a parse
					// failure also closes it.
					progressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		};
		CheckInternetConnection checkInternetConnection = new CheckInternetConnection(
				ServiceInformation.this);

		// Without a connection no request is made and the dialog is never shown.
		if (checkInternetConnection.isConnectingToInternet()) {
			try {
				progressDialog.show();
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						SystemMethod systemMethod = new SystemMethod();
						systemMethod.handleVollyErrorResponse(
								ServiceInformation.this, arg0);
					}
				};
				VolleyDataAccess volleyDataAccess = new VolleyDataAccess();
				UserFunctions service = new UserFunctions();
				volleyDataAccess.makeVolleyRequest(
						service.refreshService(jsonObject.getString("id")),
						responseListener, errorListener,
						URLHolder.LOADING_TEMPO_URL, requestRefreshServiceTag,
						true);
			} catch (Exception e) {
				progressDialog.dismiss();
			}
		} else {
			Toast.makeText(ServiceInformation.this, "No internet Connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the accept decision, passed as "y", for this booking's id; success shows the message
	 * and returns to the previous screen.
	 */
	private void acceptTheRequest() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					JSONObject object = new JSONObject(json);
					progressDialog.dismiss();
					if (object.getString(URLHolder.JSON_SUCCESS)
							.equalsIgnoreCase("1")) {
						Toast.makeText(ServiceInformation.this,
								object.getString(URLHolder.SUCCESS_MESSAGE),
								Toast.LENGTH_LONG).show();
						onBackPressed();
					} else if (object.getString(URLHolder.JSON_FAIL)
							.equalsIgnoreCase("1")) {
						Toast.makeText(ServiceInformation.this,
								object.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
					} else if (object.getString(URLHolder.JSON_FAIL).equals(
							"100")) {
						PlayStoreDialog dialog = new PlayStoreDialog();
						String message = "New version available. Please update your app";
						if (object.has(URLHolder.ERROR_MESSAGE)) {
							message = object
									.getString(URLHolder.ERROR_MESSAGE);
						}
						dialog.showNewVersion(ServiceInformation.this, message);

					} else if (object.getString(URLHolder.JSON_FAIL)
							.equalsIgnoreCase("500")) {
						Toast.makeText(ServiceInformation.this,
								object.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
						SystemMethod systemMethod = new SystemMethod();
						systemMethod.logOutMe(ServiceInformation.this,
								progressDialog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		};
		CheckInternetConnection checkInternetConnection = new CheckInternetConnection(
				ServiceInformation.this);

		if (checkInternetConnection.isConnectingToInternet()) {
			try {
				progressDialog.show();
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						SystemMethod systemMethod = new SystemMethod();
						systemMethod.handleVollyErrorResponse(
								ServiceInformation.this, arg0);
					}
				};
				VolleyDataAccess volleyDataAccess = new VolleyDataAccess();
				UserFunctions service = new UserFunctions();
				volleyDataAccess.makeVolleyRequest(
						service.acceptRejectService(
								jsonObject.getString("id"),
								ServiceInformation.this, "y"), responseListener,
						errorListener, URLHolder.LOADING_TEMPO_URL,
						requestAcceptRequestTag, true);
			} catch (Exception e) {
				progressDialog.dismiss();
			}
		} else {
			Toast.makeText(ServiceInformation.this, "No internet Connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a dialog with a text box and a rating bar. Submit goes on only when the trimmed text
	 * is not empty, and stores the text and rating in the static fields before calling
	 * sendFeedback.
	 */
	private void submitFeedback() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Give Feedback");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		final EditText input = new EditText(this);
		input.setHint("Enter your feedback");
		input.setGravity(Gravity.START);
		final RatingBar ratingBar = new RatingBar(this);

		// Five stars in half-star steps, starting at 2.5, so the stored rating is text such as
		// "2.5".
		ratingBar.setNumStars(5);
		ratingBar.setIsIndicator(false);
		ratingBar.setStepSize((float) 0.5);
		ratingBar.setRating((float) 2.5);

		DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
				.calculateSizeOfDevice(this);
		// The box height is 20 percent of the device height, with a 2 percent top margin, both by
		// integer division; a height of 1920 gives 384 and 38.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(dimensionsOfDevice.height * 20) / 100);
		lp.setMargins(20, (dimensionsOfDevice.height * 2) / 100, 20, 0);
		input.setLayoutParams(lp);

		LinearLayout.LayoutParams rating = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rating.setMargins(20, (dimensionsOfDevice.height * 2) / 100, 20, 0);
		ratingBar.setLayoutParams(rating);

		layout.addView(input);
		layout.addView(ratingBar);
		alertDialog.setView(layout);

		alertDialog.setPositiveButton("Submit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Blank or whitespace-only text stops the send with a toast. The text that
						// is sent keeps its surrounding spaces.
						if (input.getText().toString().trim().length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please enter valid feedback.",
									Toast.LENGTH_SHORT).show();
						} else {
							MY_S_FEEDBACK = input.getText().toString();
							MY_S_RATING = ratingBar.getRating() + "";
							sendFeedback();
						}
					}

				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();

	}

	/**
	 * Copies id, status and driver_id into the static fields, then sends the feedback request.
	 * That request's builder takes no arguments and is called only after all the statics are set.
	 * A missing key is logged, and the request is still sent with whatever values the fields hold.
	 */
	protected void sendFeedback() {
		try {
			MY_S_ID = jsonObject.getString("id");
			MY_S_STATUS = jsonObject.getString("service_status");
			MY_D_ID = jsonObject.getString("driver_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject object = new JSONObject(jsonObject);
						if (object.getString(URLHolder.JSON_SUCCESS)
								.equalsIgnoreCase("1")) {
							Toast.makeText(ServiceInformation.this,
									object.getString(URLHolder.SUCCESS_MESSAGE),
									Toast.LENGTH_LONG).show();
							onBackPressed();
						} else if (object.getString(URLHolder.JSON_FAIL)
								.equalsIgnoreCase("1")) {
							Toast.makeText(ServiceInformation.this,
									object.getString(URLHolder.ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
						} else if (object.getString(URLHolder.JSON_FAIL)
								.equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message = "New version available. Please update your app";
							if (object.has(URLHolder.ERROR_MESSAGE)) {
								message = object
										.getString(URLHolder.ERROR_MESSAGE);
							}
							dialog.showNewVersion(ServiceInformation.this,
									message);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progressDialog.dismiss();
					SystemMethod systemMethod = new SystemMethod();
					systemMethod.handleVollyErrorResponse(
							ServiceInformation.this, arg0);
				}
			};
			VolleyDataAccess dataAccess = new VolleyDataAccess();
			dataAccess.makeVolleyRequest(
					new UserFunctions().giveFeedbackOnServiceVolley(),
					responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestGiveFeedbackTag, false);
		} catch (Exception e) {
			// A failure while building the request closes the dialog and shows the feedback error
			// message.
			progressDialog.dismiss();
			Toast.makeText(ServiceInformation.this,
					LoadingTempoErrorMessage.FEEDBACK_ERROR, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that init registered, keeping one unregister for each register
		// per instance.
		unregisterStateLockReceiver();
	}

	private void registerStateLockReceiver() {
		// Listens only for screen-off broadcasts; registered from init.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(offReceiver, filter);

	}

	private void unregisterStateLockReceiver() {
		// Skips unregistering when no receiver was created.
		if (offReceiver != null) {
			unregisterReceiver(offReceiver);
		}
	}

}
