/*
 * Builds and submits a goods-transport request from pickup and drop-off addresses, contacts,
 * vehicle category, labour count, referral and driver-quote options. On start it loads the vehicle
 * categories and referrers from the server into spinners. "Calculate Price" validates the route
 * inputs and asks the server for a price. "Go Ahead" then validates contacts and terms and creates
 * the service, which leads into a payment-type dialog that either opens a web payment page or
 * completes cash on delivery. Request values are written into public static fields just before
 * each request is sent. The checkPrice flag, with the swap between the two buttons, forces a fresh
 * price after any input change.
 */
package com.app.loadingTempo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.GetDataFromServer;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.adapter.DiscountAdapter;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.example.datetimechooser.DateTimePicker;
import com.example.datetimechooser.SimpleDateTimePicker;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.app.loadingTempo.constantHolder.URLHolder.ERROR_MESSAGE;
import static com.app.loadingTempo.constantHolder.URLHolder.JSON_FAIL;
import static com.app.loadingTempo.constantHolder.URLHolder.JSON_SUCCESS;
import static com.app.loadingTempo.constantHolder.URLHolder.SUCCESS_MESSAGE;

/**
 * The activity is its own click, date-time, checked-change and spinner listener, and each callback
 * dispatches on the view id of the widget that fired it.
 */
public class RequestQuoteActivity extends AppCompatActivity implements
		View.OnClickListener, DateTimePicker.OnDateTimeSetListener,
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * distanceHolder shows the distance and price from the last successful price reply and is
	 * hidden whenever that price becomes stale.
	 */
	private LinearLayout requestParent, distanceHolder;
	private CustomButton goAhead;
	private CustomButton calculatePrice;
	/**
	 * haveQuote reveals the price-quote field, and sameName copies the pickup contact into the
	 * drop-off contact.
	 */
	private CustomCheckBox immediateSupport, sameName, haveQuote;
	private CustomTextView dateTime, time, distance, dEdit, pEdit;
	private CustomTextView errorText;
	/**
	 * City and state start without a key listener, so they cannot be typed into until the matching
	 * edit-address box is checked.
	 */
	private CustomEditText initialCity, initialState, initialStreet,
			initialZipcode, destinationCity, destinationState,
			destinationStreet, destinationZipcode, requestAddInfo,
			pickPersonContact, pickPersonName, destPersonContact,
			destPersonName;
	/**
	 * Holds the id of the chosen referrer, read from referList at spinner position minus one, or
	 * "" when the placeholder is selected.
	 */
	public static String REFER_ID;
	public static String PRICE_QUOTE;
	public static String COD_PRICE;
	/**
	 * Holds round(price × percent / 100), not the price minus that amount. For example, a price of
	 * 1000 and a discount of 5 give 50.
	 */
	public static String COD_PRICE_AFTERDISC;
	public static String ONLINE_PRICE; 
	public static String ONLINE_PRICE_AFTERDISC;
	public static String SERVICE_ID, INVOICE_NO;
	public static String DISTANCE,
			LOADING_SERVICE, ONLINE_DISC, COD_DISC;

	public static String CATEGORY_ID, REQUEST_SIZE,
			PICKUP_ZONE, RAMP_AVAILABLE;
	public static String DROPOFF_LAT,
			DROPOFF_LONG;

	public static String SERVICE_PRICE, DRIVE_PRICE;
	/**
	 * Holds the chosen label from refferalTypeArr, or "" when none is chosen, until a successful
	 * price reply overwrites it with the server's referral_type.
	 */
	public static String REF_TYPE = "";

	public static String PICK_NAME, PICKUP_NUMBER,
			DROPOFF_NAME, DROPOFF_NUMBER,
			IMMEDIATE_SUPPORT, ADD_INFO, CHECK_ADDRESS;
	/**
	 * NO_OF_LABOUR is the selected spinner text, "1" to "4", or "0" when the loading service is
	 * off.
	 */
	public static String DRIVER_QUOTE, NO_OF_LABOUR;
	/**
	 * The raw category array from the server. Entry i appears at spinner position i + 1 because
	 * position 0 is a placeholder.
	 */
	protected JSONArray categoryList;

	public static String PAY_TYPE, PAY_METHOD, CUSTOMER_ID;
	private CheckBox termCondition, termChalan;
	private CheckBox loadingService;
	private Spinner referal, referalType;
	private Spinner typeCategory, typeCount;
	/**
	 * Becomes true only after a successful price reply. Every change to a price-affecting input
	 * sets it back to false, and submission is refused while it is false.
	 */
	private boolean checkPrice = false;
	public static String REGISTRATION_NO = "";
	/**
	 * Referrers from the server, offset by one against the referral spinner in the same way as
	 * categoryList.
	 */
	protected JSONArray referList;
	/**
	 * Labels of the category spinner, with "Vehicle Type" at index 0. The suggestion dialog
	 * searches it to map a category name back to a spinner position.
	 */
	protected ArrayList<String> listCategory;
	private TextInputLayout labelPriceQuote, labelRegNo;
	private CustomCheckBox pCheckEdit, dCheckEdit;
	private CustomEditText regNo, priceQuote;
	public static String PAY_DATA;
	/**
	 * One dialog field is shared by the suggestion dialog and the payment dialog. Each of them
	 * replaces it, and the click handlers dismiss whichever dialog is current.
	 */
	private Dialog d;
	public static String PICKUP_LAT, PICKUP_LONG;
	public static String PICKUP_STATE;
	public static String MOBILE_NUMBER;

	public static String MERCHANT_BONUS, DRIVER_BONUS, DRIVER_ID;
	/**
	 * Taken from credit_price in the price reply. The payment dialog parses it as an int, so it
	 * must be integer text by then.
	 */
	private String CREDIT;
	/**
	 * The index checks elsewhere depend on this order: 0 is the prompt, 1 is the driver referral
	 * and 2 is the merchant referral.
	 */
	private String[] refferalTypeArr = { "Please select a Referral Type",
			"Tempo Driver", "Merchant" };
	public static String COD_PRICE_INFO, ONLINE_PRICE_INFO, DIST_TEXT,PRICE_DETAIL;
	public static String PICKUP_CITY, PICKUP_ZIPCODE;
	public static String PICKUP_ADDRESS, DROPOFF_ADDRESS;
	public static String PICKUP_TIME, PICKUP_DATE,DROPOFF_STATE,DROPOFF_CITY,DROPOFF_ZIPCODE;
	private ProgressDialog progressDialog;

	/**
	 * Each request is sent with its own tag, so the five kinds of call are told apart by the
	 * request layer.
	 */
	private final static String requestMakeServiceTag = "json_make_service_tag";
	private final static String requestFetchCategoryTag = "json_fetch_category_tag";
	private final static String requestfindDiscountTag = "json_find_discount_tag";
	private final static String requestdeleteServioceTag = "json_delete_tag";
	private final static String requestCalculatePriceTag = "json_calculate_price_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVars has to run first, because every later step uses the views and the progress
		// dialog it creates. setCategoryData runs last and replaces the placeholder adapters that
		// setData installed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_quote);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
		// Keeps the keyboard hidden when the form opens, even though text fields are present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initVars();
		universalize();
		setData();
		setListnerOnWidget();
		setTextWatcherOnWidget();
		setReferalTypeList();
		setCategoryData();
		MainActivity.trackMessage("At Request Quote Page", null);
	}

	private void setReferalTypeList() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.item_spinner, refferalTypeArr);
		referalType.setAdapter(adapter);
	}

	/**
	 * Fetches categories and referrers and fills both spinners on success. A fail code of "1"
	 * shows the server's message, and "100" shows an update prompt. A reply without the success
	 * key throws JSONException when read, and that exception is only printed.
	 */
	private void setCategoryData() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject myObject = new JSONObject(jsonObject);
						// When the success key is not "1", the fail key is read next. If the fail
						// key is absent, the JSONException ends the handler, after the progress
						// dialog has already been dismissed.
						if (myObject.getString(JSON_SUCCESS).equals("1")) {
							categoryList = myObject.getJSONArray("data");
							listCategory = new ArrayList<>();
							// The placeholder at index 0 is what makes "position 0" mean "nothing
							// chosen" in the validations.
							listCategory.add("Vehicle Type");
							for (int i = 0; i < categoryList.length(); i++) {
								listCategory.add(categoryList.getJSONObject(i)
										.getString("categoryname"));
							}
							referList = myObject.getJSONArray("refer");
							List<String> listRefer = new ArrayList<>();
							listRefer.add("Select Refer");
							for (int i = 0; i < referList.length(); i++) {
								listRefer.add(referList.getJSONObject(i)
										.getString("merchantname"));
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<>(
									RequestQuoteActivity.this,
									R.layout.item_spinner, listCategory);
							typeCategory.setAdapter(adapter);
							ArrayAdapter<String> adapterRefer = new ArrayAdapter<>(
									RequestQuoteActivity.this,
									R.layout.item_spinner, listRefer);
							referal.setAdapter(adapterRefer);
						} else if (myObject.getString(JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText,
									myObject.getString(ERROR_MESSAGE),
									0);
						} else if (myObject.getString(JSON_FAIL).equals("100")) {
							// Fail code "100" asks the user to update the app, using the server's
							// message when one is present and a fixed text otherwise.
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message;
							if (myObject.has(ERROR_MESSAGE)) {
								message = myObject.getString(ERROR_MESSAGE);
							} else {
								message = "New version available. Please update your app";
							}
							dialog.showNewVersion(RequestQuoteActivity.this,
									message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// The dialog is shown before the request is queued, and both listeners dismiss it, so
			// it stays up until some response arrives.
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RequestQuoteActivity.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.fetchCategoryVolley(), responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestFetchCategoryTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,
					LoadingTempoErrorMessage.CATEGORY_ERROR,
					0);
		}
	}

	// Handling the changes in field.
	private void setTextWatcherOnWidget() {
		// One watcher serves every watched field. It tells the contact fields apart by comparing s
		// for identity with each field's Editable from getText(). Editing a contact field only
		// unchecks "same contact", and editing any other field invalidates the price.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == pickPersonContact.getText()
						|| s == pickPersonName.getText()
						|| s == destPersonContact.getText()
						|| s == destPersonName.getText()) {
					// Unchecking here calls onCheckedChanged with false, and the
					// requestSameContactInfo case does nothing in that case, so the drop-off
					// contact keeps its text.
					sameName.setChecked(false);
					return;
				} else {
					// Any address, quote or registration edit hides Go Ahead and shows Calculate
					// Price again, so the stored price always matches the form.
					checkPrice = false;
					goAhead.setVisibility(View.GONE);
					calculatePrice.setVisibility(View.VISIBLE);
					distanceHolder.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		initialStreet.addTextChangedListener(textWatcher);
		initialCity.addTextChangedListener(textWatcher);
		initialState.addTextChangedListener(textWatcher);
		initialZipcode.addTextChangedListener(textWatcher);

		destinationStreet.addTextChangedListener(textWatcher);
		destinationCity.addTextChangedListener(textWatcher);
		destinationState.addTextChangedListener(textWatcher);
		destinationZipcode.addTextChangedListener(textWatcher);
		pickPersonContact.addTextChangedListener(textWatcher);
		pickPersonName.addTextChangedListener(textWatcher);
		destPersonContact.addTextChangedListener(textWatcher);
		destPersonName.addTextChangedListener(textWatcher);
		priceQuote.addTextChangedListener(textWatcher);
		regNo.addTextChangedListener(textWatcher);
	}

	// Setting listeners on the widgets
	private void setListnerOnWidget() {
		// The calculate, submit and date widgets all route to onClick, while check boxes and
		// spinners route to the two other callbacks.
		goAhead.setOnClickListener(this);
		calculatePrice.setOnClickListener(this);
		dateTime.setOnClickListener(this);
		immediateSupport.setOnCheckedChangeListener(this);
		haveQuote.setOnCheckedChangeListener(this);
		typeCategory.setOnItemSelectedListener(this);
		referal.setOnItemSelectedListener(this);
		referalType.setOnItemSelectedListener(this);
		sameName.setOnCheckedChangeListener(this);
		typeCount.setOnItemSelectedListener(this);
		pCheckEdit.setOnCheckedChangeListener(this);
		dCheckEdit.setOnCheckedChangeListener(this);
		// setChecked only fires the listener when the state changes. If either box starts checked,
		// these calls run its unchecked branch, which removes the key listeners and hides the edit
		// note.
		pCheckEdit.setChecked(false);
		dCheckEdit.setChecked(false);
	}

	// Setting Default data on different widget
	private void setData() {
		// Both contact numbers start as the stored customer phone, so a user who ships to
		// themselves can leave them as they are.
		pickPersonContact.setText(MySharePreference
				.fetchCustomerInfo(RequestQuoteActivity.this).phone);
		destPersonContact.setText(MySharePreference
				.fetchCustomerInfo(RequestQuoteActivity.this).phone);
		// This placeholder-only adapter keeps position 0 valid until setCategoryData replaces it
		// with the real list.
		List<String> typeList = new ArrayList<>();
		typeList.add("Select Category");
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.item_spinner, typeList);
		typeCategory.setAdapter(adapter);
		List<String> referList = new ArrayList<>();
		referList.add("Select Refer");
		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
				R.layout.item_spinner, referList);
		referal.setAdapter(adapter1);
		// Index 0 is a prompt, so the labour validation treats position 0 as "not chosen". The
		// other labels are sent as the labour count itself.
		List<String> noOfLabour = new ArrayList<>();
		noOfLabour.add("Select no of labour");
		noOfLabour.add("1");
		noOfLabour.add("2");
		noOfLabour.add("3");
		noOfLabour.add("4");
		ArrayAdapter<String> adapterLabour = new ArrayAdapter<>(this,
				R.layout.item_spinner, noOfLabour);
		typeCount.setAdapter(adapterLabour);

	}

	// Universalizing the different widget.
	private void universalize() {
		// Pads the root layout by 3% of the device width on every side. With integer maths a width
		// of 1080 gives 3240 / 100 = 32 pixels.
		DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
				.calculateSizeOfDevice(RequestQuoteActivity.this);
		requestParent.setPadding(
				(dimensionsOfDevice.width * 3) / 100 /* left */,
				(dimensionsOfDevice.width * 3) / 100 /* top */,
				(dimensionsOfDevice.width * 3) / 100 /* right */,
				(dimensionsOfDevice.width * 3) / 100 /* bottom */);
	}

	// Initializing different variables.
	private void initVars() {
		// A non-cancelable progress dialog blocks the form while any request is in flight. Each
		// listener is responsible for dismissing it.
		progressDialog = new ProgressDialog(RequestQuoteActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		requestParent = (LinearLayout) findViewById(R.id.request_parent);
		initialCity = (CustomEditText) findViewById(R.id.requestStartCity);
		initialState = (CustomEditText) findViewById(R.id.requestStartState);
		initialStreet = (CustomEditText) findViewById(R.id.requestStartStreet);
		initialZipcode = (CustomEditText) findViewById(R.id.requestStartZipCode);
		destinationCity = (CustomEditText) findViewById(R.id.requestDestinationCity);
		destinationState = (CustomEditText) findViewById(R.id.requestDestinationState);
		destinationStreet = (CustomEditText) findViewById(R.id.requestDestinationStreet);
		destinationZipcode = (CustomEditText) findViewById(R.id.requestDestinationZipCode);
		requestAddInfo = (CustomEditText) findViewById(R.id.requestAddInfo);
		pickPersonContact = (CustomEditText) findViewById(R.id.requesPickUpConatctNo);
		pickPersonName = (CustomEditText) findViewById(R.id.requesPickUpConatctName);
		destPersonContact = (CustomEditText) findViewById(R.id.requesDestiConatctNo);
		destPersonName = (CustomEditText) findViewById(R.id.requesDestiConatctName);
		distance = (CustomTextView) findViewById(R.id.distance);
		time = (CustomTextView) findViewById(R.id.time);
		typeCategory = (Spinner) findViewById(R.id.spnrCategory);
		typeCount = (Spinner) findViewById(R.id.spnrLabourCount);
		termCondition = (CheckBox) findViewById(R.id.requestTermCondition);
		loadingService = (CheckBox) findViewById(R.id.loadingService);
		immediateSupport = (CustomCheckBox) findViewById(R.id.requestImmediateSupport);
		dateTime = (CustomTextView) findViewById(R.id.dateTime);
		goAhead = (CustomButton) findViewById(R.id.requestGoAhead);
		calculatePrice = (CustomButton) findViewById(R.id.requestCalculatePrice);
		errorText = (CustomTextView) findViewById(R.id.request_erro);
		distanceHolder = (LinearLayout) findViewById(R.id.distanceTimeHolder);
		termChalan = (CustomCheckBox) findViewById(R.id.requestChallanCondition);
		// loadingService gets its listener here, unlike the other check boxes, which are wired in
		// setListnerOnWidget.
		loadingService.setOnCheckedChangeListener(this);
		referalType = (Spinner) findViewById(R.id.spnrReferalType);
		referal = (Spinner) findViewById(R.id.spnrReferal);
		regNo = (CustomEditText) findViewById(R.id.tempoRegNo);
		priceQuote = (CustomEditText) findViewById(R.id.priceQuote);
		haveQuote = (CustomCheckBox) findViewById(R.id.haveQuote);
		labelPriceQuote = (TextInputLayout) findViewById(R.id.priceQuoteHolder);
		labelRegNo = (TextInputLayout) findViewById(R.id.tempoRegNoHolder);
		sameName = (CustomCheckBox) findViewById(R.id.requestSameContactInfo);
		pCheckEdit = (CustomCheckBox) findViewById(R.id.editAddreessCheck);
		pEdit = (CustomTextView) findViewById(R.id.editAddreessInfo);
		dCheckEdit = (CustomCheckBox) findViewById(R.id.editAddreessCheck1);
		dEdit = (CustomTextView) findViewById(R.id.editAddreessInfo1);
		// Without a key listener, city and state ignore typing. The edit-address check boxes give
		// them one when checked.
		initialCity.setKeyListener(null);
		initialState.setKeyListener(null);

		destinationCity.setKeyListener(null);
		destinationState.setKeyListener(null);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateTime:
			// When immediate delivery is on, the time is fixed at one hour from now, so the picker
			// is not offered.
			if (immediateSupport.isChecked()) {
				Toast.makeText(this, "You have selected immediate goods delivery.", Toast.LENGTH_LONG).show();
			} else {
				showDateTimeDialog();
			}
			break;
		case R.id.requestGoAhead:
			setValidationForRequest();
			break;
		case R.id.requestCalculatePrice:
			calculateMyPrice();
			break;
		}

	}

	// Calculating the price for the request
	private void calculateMyPrice() {
		MainActivity.trackMessage("Calculating Price", null);
		if (initialStreet.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup location");
		} else if (initialCity.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup city");
		}else if (initialState.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup state");
		} else if (initialZipcode.getText().toString().trim().length() != 6) {
			showErrorMsg("Invalid pickup zipcode");
		} else if (destinationStreet.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off address");
		} else if (destinationCity.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off city");
		}else if (destinationState.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off state");
		} else if (destinationZipcode.getText().toString().trim().length() != 6) {
			showErrorMsg("Invalid drop-off zipCode");
		} else if (typeCategory.getSelectedItemPosition() == 0) {
			showErrorMsg("Invalid vehicle type");
		} else if (dateTime.getText().toString().length() <= 0) {
			showErrorMsg("Invalid pickup time");
		}  else if (loadingService.isChecked()
				&& typeCount.getSelectedItemPosition() == 0) {
			showErrorMsg("Please select no of labour");
		} else if (haveQuote.isChecked() 
				&& priceQuote.getText().toString().trim().length() == 0) {
			showErrorMsg("Please enter price quote");
		} else if (referalType.getSelectedItemPosition() == 2
				&& referal.getSelectedItemPosition() == 0) {
			showErrorMsg("Please select referral");
		} else if (referalType.getSelectedItemPosition() == 1
				&& regNo.getText().toString().trim().length() == 0) {
			showErrorMsg("Invalid tempo tempo registration no");
		} else {
			// Cleared first so that a number typed under an earlier driver referral is not carried
			// into a merchant or empty referral.
			REGISTRATION_NO = "";
			if (referalType.getSelectedItemPosition() == 1) {
				REF_TYPE = refferalTypeArr[1];
				// The trimmed number is kept with every match of FETCH_ALPHANUMERIC removed.
				REGISTRATION_NO = regNo.getText().toString().trim()
						.replaceAll(MyValidationStringPatteren.FETCH_ALPHANUMERIC, "");
			} else if (referalType.getSelectedItemPosition() == 2) {
				REF_TYPE = refferalTypeArr[2];
			} else {
				REF_TYPE = "";
			}
			// Joins zip, street, city and state with ", " into one string. For example, "123456",
			// "Street 1", "CityA" and "StateA" give "123456, Street 1, CityA, StateA".
			PICKUP_ADDRESS=initialZipcode.getText().toString().trim()+", "
			+initialStreet.getText().toString().trim()+", "+initialCity.getText().toString().trim()+", "+
			initialState.getText().toString().trim();
			DROPOFF_ADDRESS=destinationZipcode.getText().toString().trim()+", "+destinationStreet.getText().toString().trim()+", "+destinationCity.getText().toString().trim()+", "+
					destinationState.getText().toString().trim();
			PICKUP_ZIPCODE=initialZipcode.getText().toString().trim();
			DROPOFF_ZIPCODE=destinationZipcode.getText().toString().trim();
			PICKUP_CITY=initialCity.getText().toString().trim();
			if (immediateSupport.isChecked()) {
				IMMEDIATE_SUPPORT = "Y";
			} else {
				IMMEDIATE_SUPPORT = "N";
			}
			// The date text is always written as "MM-dd-yyyy HH:mm:ss", so splitting on a space
			// gives the date at index 0 and the time at index 1. The empty-text check above
			// guarantees the text is set.
			String dateTimeArr[] = dateTime.getText().toString().split(" ");
			PICKUP_TIME = dateTimeArr[1];
			// The price request gets the whole date-and-time text as its date. The submit step
			// later stores only the date part.
			PICKUP_DATE=dateTime.getText().toString();
			try {
				// The selected position minus one undoes the placeholder offset. If the JSON
				// lookup fails, the exception is only printed and CATEGORY_ID keeps its earlier
				// value.
				CATEGORY_ID = categoryList.getJSONObject(
						typeCategory.getSelectedItemPosition() - 1).getString(
						"id");
				if (referal.getSelectedItemPosition() != 0) {
					REFER_ID = referList.getJSONObject(
							referal.getSelectedItemPosition() - 1).getString(
							"id");
				} else {
					REFER_ID = "";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (loadingService.isChecked()) {
				NO_OF_LABOUR = typeCount.getSelectedItem().toString();
			} else {
				NO_OF_LABOUR = "0";
			}
			// The quote is sent as typed, without trimming. When there is no quote, both values
			// mark it as absent.
			if (haveQuote.isChecked()) {
				PRICE_QUOTE = priceQuote.getText().toString();
				DRIVER_QUOTE = "Y";
			} else {
				PRICE_QUOTE = "";
				DRIVER_QUOTE = "N";
			}
			// "Y" tells the server that the user unlocked and edited at least one of the two
			// addresses.
			if (pCheckEdit.isChecked() || dCheckEdit.isChecked()) {
				CHECK_ADDRESS = "Y";
			} else {
				CHECK_ADDRESS = "N";
			}
			// On success the reply fills the pricing fields, shows distance and price, and swaps
			// Calculate Price for Go Ahead. On failure with alternative vehicles listed, it offers
			// them. Any other failure shows the server message.
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject myObject = new JSONObject(jsonObject);
						if (myObject.getString(JSON_SUCCESS).equals("1")) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									RequestQuoteActivity.this);
							alertDialogBuilder.setTitle("Price");
							MERCHANT_BONUS = myObject.getString("merchant_bonus");
							COD_DISC = myObject.getString("cod_customer_discount");
							ONLINE_DISC = myObject.getString("online_customer_discount");
							CREDIT = myObject.getString("credit_price");
							COD_PRICE_INFO = myObject.getJSONObject("cod_data").getString("cod_price_info");
							ONLINE_PRICE_INFO = myObject.getJSONObject("online_data").getString("online_price_info");
							COD_PRICE = myObject.getJSONObject("cod_data").getString("cod_service_price");
							ONLINE_PRICE = myObject.getJSONObject("online_data").getString("online_service_price");
							// Both "after discount" values are the rounded discount amount. For
							// example, an online price of 1000 at 5% gives Math.round(1000 × 0.05)
							// = 50.
							ONLINE_PRICE_AFTERDISC = ""+Math.round(Double.parseDouble(ONLINE_PRICE) * (Double.parseDouble(ONLINE_DISC) / 100));
							COD_PRICE_AFTERDISC = ""+Math.round(Double.parseDouble(COD_PRICE) * (Double.parseDouble(COD_DISC) / 100));
							SERVICE_PRICE = myObject.getString("demo_price");
							DRIVE_PRICE = myObject.getString("driver_price");
							PICKUP_LAT = myObject.getString("pickup_lat");
							PICKUP_LONG = myObject.getString("pickup_long");
							DROPOFF_LAT = myObject.getString("dropoff_lat");
							DROPOFF_LONG = myObject.getString("dropoff_long");
							DRIVER_ID = myObject.getString("driver_id");
							REF_TYPE = myObject.getString("referral_type");
							DIST_TEXT = myObject.getString("distance_text");
							DRIVER_BONUS = myObject.getString("driver_bonus");
							PRICE_DETAIL = myObject.getString("price_cal");
							// The distance and price panel becomes visible again only here, after
							// a successful reply. Every invalidating change hides it.
							distanceHolder.setVisibility(View.VISIBLE);
							DISTANCE = myObject.getString("distance");
							distance.setText("Distance : "
									+ myObject.getString("distance_text"));
							distance.setVisibility(View.VISIBLE);
							time.setText("Price : "
									+ getResources().getString(R.string.Rs)
									+ SERVICE_PRICE);
							time.setVisibility(View.VISIBLE);
							alertDialogBuilder.setMessage(myObject
									.getString("success_msg"));
							alertDialogBuilder.setNeutralButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = null;
							alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							// This is the only place checkPrice becomes true, which unlocks
							// submission in setValidationForRequest.
							checkPrice = true;
							goAhead.setVisibility(View.VISIBLE);
							calculatePrice.setVisibility(View.GONE);
						} else if (myObject.getString(JSON_FAIL).equals("1")) {
							// A fail reply that lists available vehicles in "data" opens a
							// chooser. An empty or missing list falls back to the plain error
							// message.
							if (myObject.has("data")
									&& myObject.getJSONArray("data").length() != 0) {
								showSuggestionDialog(myObject);
							} else {
								ErrorIndicator.showError(errorText,
										myObject.getString(ERROR_MESSAGE),
										0);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Looks up a category id in categoryList, ignoring case, and returns its name, or
				// "" when no entry matches.
				@SuppressWarnings("unchecked")
				private String getCategoryName(String id)
						throws JSONException {
					for (int i = 0; i < categoryList.length(); i++) {
						if (categoryList.getJSONObject(i).getString("id")
								.equalsIgnoreCase(id)) {
							return categoryList.getJSONObject(i).getString(
									"categoryname");
						}
					}
					return "";
				}

				// Kept as a field of the listener so that the item-click handler can read the same
				// list the adapter shows.
				private ArrayList<String> optlList;

				// Lists the names of the offered categories once each, then "Decline". Choosing a
				// name selects that category in the spinner and reruns the price calculation,
				// while "Decline" only closes the dialog.
				private void showSuggestionDialog(JSONObject myObject) {
					try {
						d = null;
						d = new Dialog(RequestQuoteActivity.this);
						d.setContentView(R.layout.address_dialog);
						d.setTitle("Select vehicle type");
						TextView textdialog = (TextView) d
								.findViewById(R.id.text_dialog);
						textdialog.setVisibility(View.VISIBLE);
						textdialog.setText(myObject.getString(ERROR_MESSAGE)
								+ " You can select from below mentioned available vehicles :");
						ListView list = (ListView) d
								.findViewById(R.id.dialoglistview);
						JSONArray arr = myObject.getJSONArray("data");
						optlList = new ArrayList<>();
						// Duplicates are skipped with contains. An id that is not in categoryList
						// maps to "", which can appear once as an empty row.
						for (int i = 0; i < arr.length(); i++) {
							if (!optlList.contains(
									getCategoryName(arr.getJSONObject(i)
											.getString("vehicle_category")))) {
								optlList.add(getCategoryName(arr
										.getJSONObject(i).getString(
												"vehicle_category")));
							}
						}
						optlList.add("Decline");
						list.setAdapter(new ArrayAdapter<>(
								RequestQuoteActivity.this,
								android.R.layout.simple_list_item_single_choice,
								optlList));
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view,
									int position, long id) {
								// The last row is always "Decline", because it was appended after
								// the loop.
								if (position != optlList.size() - 1) {
									typeCategory.setSelection(getSelectedPos(optlList
											.get(position).toString()));
									calculateMyPrice();
								}
								d.dismiss();
							}

							@SuppressWarnings("unchecked")
							private int getSelectedPos(String string) {
								for (int i = 0; i < listCategory.size(); i++) {
									if (listCategory.get(i).toString()
											.equalsIgnoreCase(string)) {
										return i;
									}
								}
								return 0;
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Shown outside the try, so the dialog still appears if filling the list fails
					// partway.
					d.show();

				}
			};
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RequestQuoteActivity.this, error);
				}
			};
			// The addresses travel as text here, together with two zero coordinates, an empty
			// string and 0. The server sends back its own pickup and drop-off coordinates.
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.newCalculatePriceVolley(RequestQuoteActivity.this, CATEGORY_ID,
							PICKUP_ADDRESS, DROPOFF_ADDRESS, PICKUP_ZIPCODE, DROPOFF_ZIPCODE,
							PICKUP_CITY, IMMEDIATE_SUPPORT, PICKUP_TIME, PICKUP_DATE,
							new LatLng(0, 0), new LatLng(0, 0), "", 0),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestCalculatePriceTag, true);
		}
	}

	// Validation for the request.
	private void setValidationForRequest() {
		// Runs the full submission checks: pickup fields, an optional pickup name that must match
		// NAME_VALIDATOR, and a phone number that must be 10 characters after the first
		// REPLACE_FIRST_ZERO match is removed. The same checks follow for drop-off, and then come
		// the price, terms and challan checks. Only when all of them pass are the request fields
		// stored and the service created.
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy  HH:mm");
		if (initialStreet.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup location");
		} else if (initialCity.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup city");
		} else if (initialState.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid pickup state");
		} else if (initialZipcode.getText().toString().trim().length() != 6) {
			showErrorMsg("Invalid pickup zipcode");
			}
			else if (pickPersonName.getText().toString().trim().length()>0
				&& !pickPersonName.getText().toString()
						.matches(MyValidationStringPatteren.NAME_VALIDATOR)) {
			showErrorMsg("Invalid pickup contact name");
		} else if (pickPersonContact
				.getText()
				.toString()
				.replaceFirst(
						MyValidationStringPatteren.REPLACE_FIRST_ZERO, "")
				.trim().length() != 10) {
			showErrorMsg("Invalid pickup contact number");
		} else if (destinationStreet.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off address");
		} else if (destinationCity.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off city");
		}else if (destinationState.getText().toString().trim().length() <= 0) {
			showErrorMsg("Invalid drop-off state");
		} else if (destinationZipcode.getText().toString().trim().length() != 6) {
			showErrorMsg("Invalid drop-off zipCode");
		} else if (destPersonName.getText().toString().trim().length()>0
				&& !destPersonName.getText().toString()
						.matches(MyValidationStringPatteren.NAME_VALIDATOR)) {
			showErrorMsg("Invalid dropoff contact name");
		} else if (destPersonContact
				.getText()
				.toString()
				.replaceFirst(
						MyValidationStringPatteren.REPLACE_FIRST_ZERO, "")
				.trim().length() != 10) {
			showErrorMsg("Invalid destination contact number");
		} else if (checkPrice != true) {
			showErrorMsg("Please calculate your price");
		} else if (termCondition.isChecked() != true) {
			showErrorMsg("Please accept Loading Tempo terms and conditions.");
		} else if (termChalan.isChecked() != true) {
			showErrorMsg("Please accept Loading Tempo challan and toll tax condition.");
		}else{
			MainActivity.trackMessage("Making Request", null);
			// From here on the address fields hold only the street. This replaces the combined
			// strings that were built for the price request.
			PICKUP_ADDRESS=initialStreet.getText().toString().trim();
			PICKUP_CITY = initialCity.getText().toString().trim();
			PICKUP_STATE = initialState.getText().toString().trim();
			PICKUP_ZIPCODE = initialZipcode.getText().toString().trim();
			DROPOFF_ADDRESS = destinationStreet.getText().toString().trim();
			DROPOFF_CITY = destinationCity.getText().toString().trim();
			DROPOFF_STATE = destinationState.getText().toString().trim();
			DROPOFF_ZIPCODE = destinationZipcode.getText().toString().trim();

			
			
			
			if (immediateSupport.isChecked()) {
				IMMEDIATE_SUPPORT = "Y";
			} else {
				IMMEDIATE_SUPPORT = "N";
			}
			// PICKUP_DATE is now just the "MM-dd-yyyy" part, while PICKUP_TIME stays "HH:mm:ss".
			String dateTimeArr[] = dateTime.getText().toString().split(" ");
			PICKUP_DATE = dateTimeArr[0];
			PICKUP_TIME = dateTimeArr[1];
			if (pickPersonName.getText().toString().length() == 0) {
				PICK_NAME = "";
			} else {
				PICK_NAME = pickPersonName.getText().toString();
			}
			// The phone numbers are stored in the same form the validation measured, with the
			// first REPLACE_FIRST_ZERO match removed.
			PICKUP_NUMBER = pickPersonContact
					.getText()
					.toString()
					.replaceFirst(
							MyValidationStringPatteren.REPLACE_FIRST_ZERO, "");
			if (destPersonName.getText().toString().length() == 0) {
				DROPOFF_NAME = "";
			} else {
				DROPOFF_NAME = destPersonName.getText().toString();
			}
			DROPOFF_NUMBER = destPersonContact
					.getText()
					.toString()
					.replaceFirst(
							MyValidationStringPatteren.REPLACE_FIRST_ZERO, "");
			if (requestAddInfo.getText().toString().trim() == null
					&& requestAddInfo.getText().toString().trim().length() == 0) {
				ADD_INFO = "";
			} else {
				ADD_INFO = requestAddInfo.getText().toString().trim();
			}
			if (regNo.getText().toString().trim() == null
					&& regNo.getText().toString().trim().length() == 0) {
				REGISTRATION_NO = "";
			} else {
				REGISTRATION_NO = regNo.getText().toString().trim()
						.replaceAll(MyValidationStringPatteren.FETCH_ALPHANUMERIC, "");
			}
			// DRIVER_QUOTE is recomputed, but PRICE_QUOTE keeps the value stored during the price
			// step.
			if (haveQuote.isChecked()) {
				DRIVER_QUOTE = "Y";
			} else {
				DRIVER_QUOTE = "N";
			}
			if (loadingService.isChecked()) {
				LOADING_SERVICE = "Y";
			} else {
				LOADING_SERVICE= "N";
			}
			try {
				// On success it stores the invoice, service and customer ids and resets the button
				// state, so another submit needs a new price. It then opens the payment choice,
				// which reads those ids.
				Response.Listener<String> responseListener = new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonObject) {
						try {
							progressDialog.dismiss();
							JSONObject myObject = new JSONObject(jsonObject);
							if (myObject.getString(JSON_SUCCESS).equals("1")) {
								INVOICE_NO = myObject.getString("invoice_no");
								checkPrice = false;
								goAhead.setVisibility(View.GONE);
								calculatePrice.setVisibility(View.VISIBLE);
								ErrorIndicator.showError(errorText,
										myObject.getString(SUCCESS_MESSAGE),
										1);
								SERVICE_ID = myObject.getString("Service_id");
								CUSTOMER_ID = myObject.getString("customer_id");
								showPaymentDialog();
							} else if (myObject.getString(JSON_FAIL).equals("1")) {
								showErrorMsg(myObject.getString(ERROR_MESSAGE));
							} else if (myObject.getString(JSON_FAIL).equals(
									"100")) {
								PlayStoreDialog dialog = new PlayStoreDialog();
								String message;
								if (myObject.has(ERROR_MESSAGE)) {
									message = myObject.getString(ERROR_MESSAGE);
								} else {
									message = "New version available. Please update your app";
								}
								dialog.showNewVersion(
										RequestQuoteActivity.this, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				progressDialog.show();
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						new SystemMethod().handleVollyErrorResponse(
								RequestQuoteActivity.this, error);
					}
				};
				// Only the activity is passed in. The request values themselves were placed in the
				// static fields above.
				new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
						.makeServiceRequestVolley(this), responseListener,
						errorListener, URLHolder.LOADING_TEMPO_URL,
						requestMakeServiceTag, false);
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.REQUEST_QUOTE_ERROR,
						0);
			}
		}

	}

	/**
	 * Offers online payment at position 0 and cash on delivery at position 1, each labelled with
	 * its discount percent. The dialog cannot be dismissed by back or an outside touch. Cancelling
	 * deletes the service that was just created.
	 */
	private void showPaymentDialog() {
		d = new Dialog(RequestQuoteActivity.this);
		d.setContentView(R.layout.address_dialog);
		d.setTitle("Select Payment Type");
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		ListView list = (ListView) d.findViewById(R.id.dialoglistview);
		CustomTextView textView = (CustomTextView) d
				.findViewById(R.id.text_dialog);
		CustomButton cancelBtn = (CustomButton) d
				.findViewById(R.id.dialog_cancel);
		cancelBtn.setVisibility(View.VISIBLE);
		// The credit line appears only when CREDIT parses to a positive int.
		if (Integer.parseInt(CREDIT) > 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText("Credit Applied: "
					+ getResources().getString(R.string.Rs) + CREDIT);
		}
		// Labels are built from the percent strings. For example, a discount of 5 becomes "5%
		// discount".
		String optList[] = new String[] { ONLINE_DISC + "% discount",
				COD_DISC + "% discount" };
		list.setAdapter(new DiscountAdapter(RequestQuoteActivity.this,
				R.layout.layout_disc, optList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position,
					long id) {

				if (position == 0) {
					PAY_TYPE = "Online Transfer";
					PAY_METHOD = "online";
					MainActivity.trackMessage("Selected Online Payment", null);
				} else {
					PAY_TYPE = "Cash On delivery";
					PAY_METHOD = "cod";
					MainActivity.trackMessage("Selected COD option", null);
				}
				if (PAY_METHOD.equalsIgnoreCase("online")) {
					// Every query value is URL-encoded. When online price info is present, the
					// online price and info are sent. Otherwise PAY_TYPE and SERVICE_PRICE are
					// sent with an empty price_info.
					String url = URLHolder.LOADING_TEMPO_URL + "Main_Function/paywithpayu/u_trigger/payment_trigger.php?";
					try {
						if (ONLINE_PRICE_INFO != null) {
							url += "ID_customer=" + encodeParam(CUSTOMER_ID) + "&SERVICE_ID="
									+ encodeParam(SERVICE_ID) + "&payment_method=" + encodeParam(PAY_METHOD)
									+ "&service_price=" + encodeParam(ONLINE_PRICE)
									+ "&price_info=" + encodeParam(ONLINE_PRICE_INFO)
									+ "&discount_type=" + encodeParam(PAY_METHOD)
									+ "&discount_price="
									+ encodeParam(ONLINE_PRICE_AFTERDISC) 
									+ "&invoice_no=" + encodeParam(INVOICE_NO);
						} else {
							url += "ID_customer=" + encodeParam(CUSTOMER_ID) + "&SERVICE_ID="
									+ encodeParam(SERVICE_ID) + "&payment_method="
									+ encodeParam(PAY_TYPE) + "&service_price="
									+ encodeParam(SERVICE_PRICE) + "&price_info="
									+ "&discount_type=" + encodeParam(PAY_METHOD)
									+ "&discount_price="
									+ encodeParam(ONLINE_PRICE_AFTERDISC) 
									+ "&invoice_no=" + encodeParam(INVOICE_NO);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The payment page opens with the built URL under the "MY_URL" extra, and this
					// activity finishes, so back does not return to the form.
					Intent intent = new Intent(RequestQuoteActivity.this,
							WebViewAvtivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("MY_URL", url);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					// For cash on delivery, the background task runs, and on completion it opens
					// the services list and closes this screen.
					AsycTaskComplete asycTaskComplete = new AsycTaskComplete() {

						@Override
						public void onTaskComplete(String result) {
							startActivity(new Intent(
									RequestQuoteActivity.this,
									MyServices.class));
							finish();
							overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					};
					try {
						new GetDataFromServer(
								RequestQuoteActivity.this,
								asycTaskComplete).execute(22);
					} catch (Exception e) {
						ErrorIndicator.showError(
								errorText,
								LoadingTempoErrorMessage.PAYMENT_ERROR,
								0);
					}
				}
				// Dismissed right after either choice. The next screen is already starting, or the
				// task is running.
				d.dismiss();
			}

		});
		// Cancelling removes the service created by the submit, through deleteMyService.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				deleteMyService();
			}
		});
		d.show();
	}

	/**
	 * String.valueOf turns a null value into the text "null" before UTF-8 form encoding, so a
	 * missing field is sent as that word.
	 */
	private static String encodeParam(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Asks the server to delete the service in SERVICE_ID. On success it shows the message and
	 * goes back. A fail code of "1" shows a toast, and "100" shows the update prompt.
	 */
	protected void deleteMyService() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject object = new JSONObject(jsonObject);
						if (object.getString(JSON_SUCCESS).equalsIgnoreCase("1")) {
							Toast.makeText(
									RequestQuoteActivity.this,
									object.getString(SUCCESS_MESSAGE),
									Toast.LENGTH_LONG).show();
							onBackPressed();
						} else if (object.getString(JSON_FAIL)
								.equalsIgnoreCase("1")) {
							Toast.makeText(
									RequestQuoteActivity.this,
									object.getString(ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
						} else if (object.getString(JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message;
							if (object.has(ERROR_MESSAGE)) {
								message = object.getString(ERROR_MESSAGE);
							} else {
								message = "New version available. Please update your app";
							}
							dialog.showNewVersion(RequestQuoteActivity.this,
									message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RequestQuoteActivity.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.deleteService(SERVICE_ID, RequestQuoteActivity.this),
					responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestdeleteServioceTag,
					false);
		} catch (Exception e) {
			// A failure while building the request only dismisses the progress dialog, and nothing
			// is shown to the user.
			progressDialog.dismiss();
		}

	}

	/**
	 * The picker starts at the current moment, and its result arrives in DateTimeSet because this
	 * activity is passed as the listener.
	 */
	private void showDateTimeDialog() {
		SimpleDateTimePicker simpleDateTimePicker = SimpleDateTimePicker.make(
				"Set Date & Time", new Date(), RequestQuoteActivity.this,
				getSupportFragmentManager());
		simpleDateTimePicker.show();

	}

	@SuppressWarnings("unused")
	private void findDiscount() {
		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject myObject = new JSONObject(jsonObject);
						if (myObject.getString(JSON_SUCCESS).equals("1")) {
							if (myObject.has("data")) {
								PAY_DATA = myObject.getString("data");
							}
							showDiscountDialog(myObject
									.getString(SUCCESS_MESSAGE));
						} else if (myObject.getString(JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText,
									myObject.getString(ERROR_MESSAGE),
									0);
						} else if (myObject.getString(JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message;
							if (myObject.has(ERROR_MESSAGE)) {
								message = myObject.getString(ERROR_MESSAGE);
							} else {
								message = "New version available. Please update your app";
							}
							dialog.showNewVersion(RequestQuoteActivity.this,
									message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RequestQuoteActivity.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.findDiscountVolley(), responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestfindDiscountTag, true);
		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,
					LoadingTempoErrorMessage.FIND_DISCOUNT_ERROR,
					0);
		}
	}

	/**
	 * "Proceed" branches on PAY_METHOD, so a payment type must already have been chosen. The
	 * online branch opens the web view without a URL extra.
	 */
	private void showDiscountDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(RequestQuoteActivity.this);
		dialog.setMessage("" + message);
		dialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (PAY_METHOD.equalsIgnoreCase("online")) {
					startActivity(new Intent(RequestQuoteActivity.this,
							WebViewAvtivity.class));
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					AsycTaskComplete asycTaskComplete = new AsycTaskComplete() {

						@Override
						public void onTaskComplete(String result) {
							startActivity(new Intent(
									RequestQuoteActivity.this,
									MyServices.class));
							finish();
							overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					};
					try {
						new GetDataFromServer(
								RequestQuoteActivity.this,
								asycTaskComplete).execute(22);
					} catch (Exception e) {
						ErrorIndicator.showError(
								errorText,
								LoadingTempoErrorMessage.PAYMENT_ERROR,
								0);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// The slide animations are the reverse of the ones used when moving forward from this
		// screen.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up arrow behaves exactly like the back key.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Accepts only a moment that is not before now, at one-second precision. It displays the
	 * moment as "MM-dd-yyyy HH:mm:ss", which the submit and price steps split on the space. An
	 * accepted time invalidates the current price.
	 */
	@Override
	public void DateTimeSet(Date date) {
		DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		String sdt = df.format(date);
		Calendar cal = Calendar.getInstance();
		// Compared in a year-first format so that a later year sorts after the current one
		DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = dft.format(cal.getTime());
		// A result of 0, meaning the same second as now, is accepted. Only strictly earlier
		// moments are rejected.
		if (strDate.compareTo(dft.format(date)) > 0) {
			Toast.makeText(this, "Invalid date. Plaese try again!",
					Toast.LENGTH_LONG).show();
		} else {
			dateTime.setText(sdt);
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			distanceHolder.setVisibility(View.GONE);
		}

	}

	/**
	 * Type 0 is used for every validation and failure message, while success messages are shown
	 * with type 1.
	 */
	private void showErrorMsg(String errorMsg) {
		ErrorIndicator.showError(errorText, errorMsg,
				0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Checking it makes the pickup address typeable by borrowing key listeners: the zip gets
		// the contact number's listener, and street, city and state get the name field's.
		// Unchecking removes them again.
		case R.id.editAddreessCheck:
			if (isChecked) {
				initialStreet.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				initialZipcode.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				pEdit.setVisibility(View.VISIBLE);
				initialZipcode.setKeyListener(pickPersonContact.getKeyListener());
				initialStreet.setKeyListener(pickPersonName.getKeyListener());
				initialCity.setKeyListener(pickPersonName.getKeyListener());
				initialState.setKeyListener(pickPersonName.getKeyListener());
			} else {
				initialStreet.setKeyListener(null);
				initialZipcode.setKeyListener(null);
				initialCity.setKeyListener(null);
				initialState.setKeyListener(null);
				pEdit.setVisibility(View.GONE);
			}
			break;
		case R.id.requestImmediateSupport:
			if (isChecked) {
				// Immediate delivery sets the pickup time to one hour from now. Unchecking clears
				// the time, so the price check fails until a time is picked.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.HOUR, 1);
				DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
				String sdt = df.format(cal.getTime());
				dateTime.setText(sdt);
			} else {
				dateTime.setText("");
			}
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			distanceHolder.setVisibility(View.GONE);
			break;
		case R.id.editAddreessCheck1:
			if (isChecked) {
				destinationStreet.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				destinationZipcode.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				dEdit.setVisibility(View.VISIBLE);
				destinationStreet.setKeyListener(pickPersonName.getKeyListener());
				destinationZipcode.setKeyListener(pickPersonContact.getKeyListener());
				destinationCity.setKeyListener(pickPersonName.getKeyListener());
				destinationState.setKeyListener(pickPersonName.getKeyListener());
			} else {
				destinationStreet.setKeyListener(null);
				destinationZipcode.setKeyListener(null);
				destinationCity.setKeyListener(null);
				destinationState.setKeyListener(null);
				dEdit.setVisibility(View.GONE);
			}
			break;
		case R.id.requestSameContactInfo:
			if (isChecked) {
				destPersonName.setText(pickPersonName.getText().toString());
				destPersonContact.setText(pickPersonContact.getText()
						.toString());
				// Setting the two texts above runs the watcher, which unchecks this box. This call
				// checks it again.
				sameName.setChecked(true);
			}
			break;
		case R.id.loadingService:
			if (isChecked) {
				// The labour spinner is shown only with the loading service, and the price
				// validation requires a labour choice only then.
				typeCount.setVisibility(View.VISIBLE);
			} else {
				typeCount.setVisibility(View.GONE);
			}
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			break;
		case R.id.haveQuote:
			if (isChecked) {
				labelPriceQuote.setVisibility(View.VISIBLE);
				priceQuote.setVisibility(View.VISIBLE);
			} else {
				labelPriceQuote.setVisibility(View.GONE);
				priceQuote.setVisibility(View.GONE);
				// Clearing the hidden quote keeps an old value from counting when the box is
				// checked again.
				priceQuote.setText("");
			}
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Every spinner change invalidates the price. Only the referral-type spinner also changes
		// which fields are visible.
		switch (parent.getId()) {
		case R.id.spnrCategory:
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			break;
		case R.id.spnrLabourCount:
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			break;
		case R.id.spnrReferalType:
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			showreferalFields(position);
			break;
		case R.id.spnrReferal:
			checkPrice = false;
			goAhead.setVisibility(View.GONE);
			calculatePrice.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Positions follow refferalTypeArr. The merchant position shows the referrer spinner, the
	 * driver position shows the registration and quote fields, and anything else hides all of
	 * them. haveQuote is unchecked each time, which clears a typed quote if it was checked.
	 */
	private void showreferalFields(int position) {
		switch (position) {
		case 2:
			referal.setVisibility(View.VISIBLE);
			labelRegNo.setVisibility(View.GONE);
			haveQuote.setChecked(false);
			haveQuote.setVisibility(View.GONE);
			regNo.setText("");
			regNo.setVisibility(View.GONE);
			break;
		case 1:
			referal.setVisibility(View.GONE);
			labelRegNo.setVisibility(View.VISIBLE);
			regNo.setVisibility(View.VISIBLE);
			haveQuote.setChecked(false);
			haveQuote.setVisibility(View.VISIBLE);
			break;

		default:
			referal.setVisibility(View.GONE);
			labelRegNo.setVisibility(View.GONE);
			haveQuote.setChecked(false);
			haveQuote.setVisibility(View.GONE);
			regNo.setText("");
			regNo.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
