/*
 * Shows and edits the signed-in user's profile for a customer (login type 1) or a driver (login
 * type 2), filling text fields from MySharePreference; tapping a field opens an edit dialog, a
 * date picker or a state or city list. On creation it fetches the state list, and a successful
 * reply chains into fetching local cities and then permanent cities. For drivers it also fetches
 * the vehicle list and builds one tappable row per vehicle. The save item validates the fields,
 * copies values and resolved ids into public statics, and sends a customer or driver update.
 */
package com.app.loadingTempo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.AddVehicleActivity;
import com.app.loadingTempo.ChangePassword;
import com.app.loadingTempo.ImageOperations.ImageChooserForAll;
import com.app.loadingTempo.ImageOperations.ImageLoadingUtils;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.ImageCompressionAsyncTask;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.LoginActivity;
import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.Validation.EmailValidator;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.VehicleDetailActivity;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.customizeWidget.RoundedImageView;
import com.app.loadingTempo.dialog.DatePickerDailog;
import com.app.loadingTempo.dialog.DialogProfileEdit;
import com.app.loadingTempo.dialog.MyFullImageDialog;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.helper.VehicleInfoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click and the checked-change listener: onClick switches on view id and
 * onCheckedChanged on button id, so a new control needs a case there and registration in
 * setListners.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {

    private CustomTextView email;
    private CustomTextView password;
    private ImageView profileImage;
    private CustomTextView dob;
    private CustomTextView localStreet;
    private CustomTextView mname;
    private CustomTextView permanentStreet;
    private CustomTextView localZipCode;
    private CustomTextView permanentZipcode;
    private CustomTextView name;
    private CustomTextView lname;
    private CustomTextView phone;
    /**
     * One dialog is shared by every request in this fragment; each request shows it before
     * sending, and both its success and error listeners dismiss it.
     */
    private ProgressDialog progressDialog;
    private CustomTextView localState;
    private CustomTextView localCity;
    private CustomTextView permanentState;
    private CustomTextView permanentCity;
    private ArrayList<String> cityList;
    private JSONArray cityArray;
    private ArrayList<String> stateList;
    /**
     * Raw state list from the server, each entry holding "StateName" and "StateId". It is replaced
     * on every state reply, and the state fields test it for emptiness before opening a picker.
     */
    private JSONArray stateArray;
    private View rootView;
    private CustomTextView errorText;
    /**
     * Holds whichever state or city picker is open, so the item click listener can dismiss it;
     * opening another picker replaces the reference.
     */
    private Dialog d;
    /**
     * Public statics filled by validData once every check passes, with state and city names
     * translated to ids; they keep their earlier values until the next successful validation.
     */
    public static String EMAIL;
    public static String PASSWORD = "";
    public static String FNAME;
    public static String MNAME;
    public static String LNAME;
    public static String ADDRESS;
    public static String DOB;
    public static String COUNTRY = "";
    public static String CITY;
    public static String STATE;
    public static String PADDRESS;
    public static String PCITY;
    public static String PZIPCODE;
    public static String ZIPCODE;
    public static String GCM = "";
    public static String ID;
    public static String PHONE;
    /**
     * Bitmap of a newly picked profile picture, set in onActivityResult and reset to null after a
     * successful profile update.
     */
    public static Bitmap PROFILE_IMG;
    public static Bitmap SELECTED_IMAGE;
    /**
     * Seeded once in initVars and updated with each day picked, so the date picker reopens on the
     * last chosen day.
     */
    protected Calendar dateandtime;
    private static final String requestCustomerUpdate = "json_customer_update_tag";
    private static final String request_driver_update = "json_diver_update_tag";
    public final int MY_REQUEST_CODE = 1002;
    private CustomCheckBox checkSameAs;
    private LinearLayout vehicleHolder;
    private CustomTextView vehicleInfo;
    private List<VehicleInfoHelper> totalVehicleList;
    /**
     * Holds the vehicle whose row was tapped and is set just before VehicleDetailActivity starts,
     * since that intent carries no extras; initVars resets it to an empty helper.
     */
    public static VehicleInfoHelper SelectedVehicleInfo = null;
    private FloatingActionButton addButton;
    private ToggleButton status;
    private RelativeLayout statusHolder;
    private static final String fetch_cityTag = "json_fetch_city_tag";
    private static final String request_driver_vehicle_tag = "json_request_driver_vehicle_tag";
    public static String PCOUNTRY = "";
    /**
     * City list for the permanent state, filled by fetchCity type 2 or shared from localCityArray
     * when the same-as-local box is ticked.
     */
    private JSONArray permanentCityArray;
    /**
     * Kept in a field, unlike the local-state watcher, so onCheckedChanged can detach it while
     * copying the local address into the permanent fields.
     */
    private TextWatcher txtWatcherPstate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Order matters here. initVars must run first because every later step uses the views, the
	// progress dialog and the image loader it creates. setListners comes last, so the text written
	// by setDataOnField does not fire the state watchers, which would reset city text and start
	// city requests. It also keeps the initial status toggle value from sending a status update.
	rootView = inflater.inflate(R.layout.fragment_profile, container, false);
	setHasOptionsMenu(true);
	initVars();
	universalization();
	setDataOnField();
	try {
	    // Starts the chain of state list, then local cities (type 4), then permanent cities (type
	    // 2). The catch covers only failures while building or queueing the request, not error
	    // replies from the server.
	    fetchState();
	} catch (Exception e) {
	    ErrorIndicator.showError(errorText,
		    LoadingTempoErrorMessage.SERVER_ERROR, 0);
	}
	// Drivers get the vehicle list and lose the password row; for everyone else the vehicle list,
	// add button and online-status toggle are hidden.
	if (MySharePreference.fetchLoginType(getActivity()) == 2) {

	    try {
		password.setVisibility(View.GONE);
		fetchVehicleAdded();
	    } catch (Exception e) {
	    }
	} else {
	    vehicleHolder.setVisibility(View.GONE);
	    vehicleInfo.setVisibility(View.GONE);
	    addButton.setVisibility(View.GONE);
	    statusHolder.setVisibility(View.GONE);
	}
	setListners();
	return rootView;
    }

    /**
     * Requests the driver's vehicles. A success also refreshes the stored driver record and login
     * type, then rebuilds one row per vehicle. Fail code "1" shows the server message, "100"
     * offers the app update dialog, and "500" shows the message and logs the user out.
     */
    private void fetchVehicleAdded() {
	Response.Listener<String> responseListener = new Response.Listener<String>() {

	    @Override
	    public void onResponse(String jsonObject) {
		progressDialog.dismiss();
		// the user has left this screen
		if (!isAdded()) {
			return;
		}
		try {
		    JSONObject myObject = new JSONObject(jsonObject);
		    // getString throws JSONException when the key is absent, so a reply without the
		    // success key goes straight to the catch, where it is only printed and nothing is
		    // shown.
		    if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			JSONArray jsonArray = myObject.getJSONArray("data"); // vehicle
			JSONArray object = myObject.getJSONArray("driver");

			// The driver record is the first element of the "driver" array, stored together with
			// the top-level service area and city strings.
			MySharePreference.saveDriverInfo(getActivity(),
				object.getJSONObject(0),
				myObject.getString("service_areas"),
				myObject.getString("service_city"));
			MySharePreference.saveLoginType(getActivity(), 2);


			// Clearing the container first keeps rows from doubling on screen, since this runs
			// from onCreateView and again from every onResume.
			vehicleHolder.removeAllViews();
			// Each field is copied as a string except "isprimary", which is read as an int. A
			// missing key aborts the loop at that vehicle, and the rows already added stay on
			// screen.
			for (int i = 0; i < jsonArray.length(); i++) {
			    VehicleInfoHelper vehicleInfoHelper = new VehicleInfoHelper();
			    vehicleInfoHelper.fitnessImage = jsonArray
				    .getJSONObject(i).getString(
					    "fitness_certificate_image");
			    vehicleInfoHelper.fitnessNo = jsonArray
				    .getJSONObject(i).getString(
					    "fitness_certificate_number");
			    vehicleInfoHelper.id = jsonArray.getJSONObject(i)
				    .getString("id");

			    vehicleInfoHelper.insCompany = jsonArray
				    .getJSONObject(i).getString(
					    "insurance_company");
			    vehicleInfoHelper.insImage = jsonArray
				    .getJSONObject(i)
				    .getString("insurance_image");
			    vehicleInfoHelper.insPolicy = jsonArray
				    .getJSONObject(i).getString(
					    "insurance_policy");
			    vehicleInfoHelper.isPrimary = jsonArray
				    .getJSONObject(i).getInt("isprimary");
			    vehicleInfoHelper.licImage = jsonArray
				    .getJSONObject(i).getString(
					    "license_image");
			    vehicleInfoHelper.licNo = jsonArray.getJSONObject(i)
				    .getString("licence_number");
			    vehicleInfoHelper.loadingService = jsonArray
				    .getJSONObject(i).getString(
					    "loading_service");
			    vehicleInfoHelper.makeId = jsonArray
				    .getJSONObject(i).getString("vehicleid");
			    vehicleInfoHelper.maxWeight = jsonArray
				    .getJSONObject(i).getString("max_weight");
			    vehicleInfoHelper.name = jsonArray
				    .getJSONObject(i).getString("vehiclename");
			    vehicleInfoHelper.policeVerification = jsonArray
				    .getJSONObject(i).getString(
					    "police_verification");
			    vehicleInfoHelper.policeVerificationImage = jsonArray
				    .getJSONObject(i).getString(
					    "police_verification_image");
			    vehicleInfoHelper.pollutionImage = jsonArray
				    .getJSONObject(i).getString(
					    "polution_certificate_image");
			    vehicleInfoHelper.pollutionNo = jsonArray
				    .getJSONObject(i).getString(
					    "polution_certificate_number");
			    vehicleInfoHelper.regImage = jsonArray
				    .getJSONObject(i).getString(
					    "registration_image");
			    vehicleInfoHelper.regNo = jsonArray
				    .getJSONObject(i).getString(
					    "registration_number");
			    vehicleInfoHelper.serviceArea = jsonArray
				    .getJSONObject(i).getString(
					    "service_areas");
			    vehicleInfoHelper.serviceCity = jsonArray
				    .getJSONObject(i).getString(
					    "service_city");

			    totalVehicleList.add(vehicleInfoHelper);
			    addVechicleUI(vehicleInfoHelper);
			}
		    } else if (myObject.getString(URLHolder.JSON_FAIL)
			    .equals("1")) {
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
		    } else if (myObject.getString(URLHolder.JSON_FAIL).equals(
			    "100")) {
			new PlayStoreDialog().showNewVersion(getActivity(),
				myObject.has(URLHolder.ERROR_MESSAGE) ? myObject
					.getString(URLHolder.ERROR_MESSAGE)
					: "New version available. Please update your app");
		    } else if (myObject.getString(URLHolder.JSON_FAIL).equals(
			    "500")) {
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
			new SystemMethod().logOutMe(getActivity(), progressDialog);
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
		new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
	    }
	};
	new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		.fetchDriverVehicle(getActivity()), responseListener,
		errorListener, URLHolder.LOADING_TEMPO_URL,
		request_driver_vehicle_tag, true);
    }

    /**
     * Inflates one vehicle row with a null parent, fills in name, registration number and licence
     * number, and appends it to vehicleHolder in the order the server sent the vehicles.
     */
    protected void addVechicleUI(final VehicleInfoHelper vehicleInfoHelper) {
	LayoutInflater inflater = (LayoutInflater) getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	View v = inflater.inflate(R.layout.item_vehicle_info, null);
	CustomTextView name = (CustomTextView) v.findViewById(R.id.vName);
	CustomTextView regNo = (CustomTextView) v.findViewById(R.id.vRegNO);
	CustomTextView vLicNo = (CustomTextView) v.findViewById(R.id.vLicNo);
	name.setText(vehicleInfoHelper.name);
	regNo.setText(vehicleInfoHelper.regNo);
	vLicNo.setText(vehicleInfoHelper.licNo);
	vehicleHolder.addView(v);
	v.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The detail screen is started with no extras, so the chosen vehicle reaches it only
		// through this static field.
		SelectedVehicleInfo = vehicleInfoHelper;
		Intent intent = new Intent(getActivity(),
			VehicleDetailActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
			R.anim.slide_out_left);
	    }
	});
    }

    /**
     * Every control that should reach onClick or onCheckedChanged must be registered here; the
     * text watchers are added at the end.
     */
    private void setListners() {
	email.setOnClickListener(this);
	name.setOnClickListener(this);
	mname.setOnClickListener(this);
	lname.setOnClickListener(this);
	password.setOnClickListener(this);
	dob.setOnClickListener(this);
	checkSameAs.setOnCheckedChangeListener(this);
	localState.setOnClickListener(this);
	permanentState.setOnClickListener(this);
	localCity.setOnClickListener(this);
	permanentCity.setOnClickListener(this);
	localZipCode.setOnClickListener(this);
	permanentZipcode.setOnClickListener(this);
	localStreet.setOnClickListener(this);
	permanentStreet.setOnClickListener(this);
	profileImage.setOnClickListener(this);
	addButton.setOnClickListener(this);
	status.setOnCheckedChangeListener(this);
	setTextListeners();
    }

    private void setTextListeners() {
	// Local-state watcher: whenever the text changes, for example from the state picker, it looks
	// up the state id and unticks same-as-local if the two states now differ, ignoring case. It
	// then resets the local city to the placeholder and refetches local cities.
	localState.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		try {
		    // getPosition returns 0 for an unknown name, so an unmatched state resolves to the
		    // first state's id instead of failing.
		    ConstantHolder.SELECTED_STATE = stateArray
			    .getJSONObject(
				    getPosition(localState.getText().toString()))
			    .getString("StateId");
		    if (!s.toString().equalsIgnoreCase(
			    permanentState.getText().toString()))
			checkSameAs.setChecked(false);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		// validData rejects this placeholder text as "Invalid Local City", so the user must pick a
		// city in the new state before saving.
		localCity.setText("Select City");
		fetchCity(1);
	    }
	});
	// Permanent-state watcher: it does the same id lookup, city reset and refetch as the local
	// one, using type 2, but never touches the same-as-local box.
	txtWatcherPstate =new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		try {
		    ConstantHolder.SELECTED_STATE = stateArray
			    .getJSONObject(
				    getPosition(permanentState.getText()
					    .toString())).getString("StateId");

		} catch (JSONException e) {
		    e.printStackTrace();
		}
		permanentCity.setText("Select City");
		fetchCity(2);
	    }
	};
	// Detached and reattached around the copy in onCheckedChanged; otherwise setting the permanent
	// state there would reset the copied permanent city to the placeholder and start a new city
	// request.
	permanentState.addTextChangedListener(txtWatcherPstate);

    }

    /**
     * Sizes views from the device dimensions. The profile picture is a square 30% of screen width,
     * with top and bottom margins of 2% and 1% of screen height. The status toggle is 7% of width
     * tall and 1.64 times that wide.
     */
    private void universalization() {
	DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
		.calculateSizeOfDevice(getActivity());
	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) profileImage
		.getLayoutParams();
	// Integer arithmetic truncates: on a screen 1080 px wide the picture becomes 1080*30/100 = 324
	// px square.
	layoutParams.height = dimensionsOfDevice.width * 30 / 100;
	layoutParams.width = dimensionsOfDevice.width * 30 / 100;
	layoutParams.setMargins(0, dimensionsOfDevice.height * 2 / 100, 0,
		dimensionsOfDevice.height * 1 / 100);

	profileImage.setLayoutParams(layoutParams);
	
	RelativeLayout.LayoutParams toggleParams = (RelativeLayout.LayoutParams) status.getLayoutParams();
	toggleParams.height = dimensionsOfDevice.width * 7/100;
	// Evaluated in double from the left: for width 1080, 1.64*1080*7/100 = 123.98, cast down to
	// 123 px, beside a height of 1080*7/100 = 75 px.
	toggleParams.width = (int) (1.64*dimensionsOfDevice.width * 7/100);
	status.setLayoutParams(toggleParams);
    }

    /**
     * Permanent state id, filled by validData like the statics declared above.
     */
    public static String PSTATE;
    // /////////////////DATA SETTING/////////////////////////
    private void setDataOnField() {
	// Login type 1 reads the stored customer record; type 2 reads the driver record and also sets
	// the status toggle and the shared OTP zip code. Any other type fills nothing.
	if (MySharePreference.fetchLoginType(getActivity()) == 1) {
	    CustomerHelper customerWrrapper = MySharePreference
		    .fetchCustomerInfo(getActivity());

	    name.setText("");
	    name.setText(customerWrrapper.name);
	    mname.setText(customerWrrapper.mName);
	    lname.setText(customerWrrapper.LName);
	    // For a customer, an empty stored value shows a hint instead of text, so the field stays
	    // empty and validation still treats it as missing.
	    if (customerWrrapper.email.length() == 0)
		email.setHint("Email Id");
	    else
		email.setText(customerWrrapper.email);
	    // "00-00-0000" means no birth date: the field is left empty with a hint, so validData2
	    // would reject it for a driver.
	    if (customerWrrapper.dateOfBirth.equalsIgnoreCase("00-00-0000")) {
		dob.setText("");
		dob.setHint("Date Of Birth");
	    } else
		dob.setText(customerWrrapper.dateOfBirth);
	    if (customerWrrapper.Laddress.length() == 0)
		localStreet.setHint("Enter Address");
	    else
		localStreet.setText(customerWrrapper.Laddress);
	    if (customerWrrapper.Paddress.length() == 0)
		permanentStreet.setHint("Enter Address");
	    else
		permanentStreet.setText(customerWrrapper.Paddress);

	    // City and state may be stored as the literal string "null" as well as empty; both count
	    // as missing and show the picker hint.
	    if (customerWrrapper.LCity.equalsIgnoreCase("null")
		    || customerWrrapper.LCity.length() == 0)
		localCity.setHint("Select City");
	    else
		localCity.setText(customerWrrapper.LCity);

	    if (customerWrrapper.PCity.equalsIgnoreCase("null")
		    || customerWrrapper.PCity.length() == 0)
		permanentCity.setHint("Select City");
	    else
		permanentCity.setText(customerWrrapper.PCity);

	    if (customerWrrapper.LState.equalsIgnoreCase("null")
		    || customerWrrapper.LState.length() == 0)
		localState.setHint("Select State");
	    else
		localState.setText(customerWrrapper.LState);

	    if (customerWrrapper.PState.equalsIgnoreCase("null")
		    || customerWrrapper.PState.length() == 0)
		permanentState.setHint("Select State");
	    else
		permanentState.setText(customerWrrapper.PState);

	    if (customerWrrapper.PZipCode.length() == 0)
		permanentZipcode.setHint("Enter Zip Code");
	    else
		permanentZipcode.setText("" + customerWrrapper.PZipCode);

	    if (customerWrrapper.LZipCode.length() == 0)
		localZipCode.setHint("Enter Zip Code");
	    else
		localZipCode.setText("" + customerWrrapper.LZipCode);

	    ID = customerWrrapper.id;
	    phone.setText("");
	    phone.setText(customerWrrapper.phone);

	    // Loads the picture from IMAGE_URL plus the stored file name. The options from initVars
	    // show icon_no_image while loading and for an empty URI. A fade animation runs once
	    // loading completes, and any failure inside it is swallowed.
	    imageLoader.displayImage(
		    URLHolder.IMAGE_URL + customerWrrapper.image, profileImage,
		    options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    try {

				Animation anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.abc_fade_out);
				profileImage.setAnimation(anim);
				anim.start();

			    } catch (Exception e) {
			    }

			}
		    });
	} else if (MySharePreference.fetchLoginType(getActivity()) == 2) {
	    // Kept in a field because onClick and setStatusOnServer read the driver's id and document
	    // image names from it.
	    driverWrraper = MySharePreference.fetchDriverInfo(getActivity());
	    ID = driverWrraper.id;
	    status.setChecked(driverWrraper.status);
	    ConstantHolder.OTP_ZIP_CODE = driverWrraper.LZipCode;
	    email.setText("");
	    email.setText(driverWrraper.email);
	    name.setText("");
	    name.setText(driverWrraper.name);
	    mname.setText("" + driverWrraper.mName);
	    lname.setText("" + driverWrraper.LName);
	    localState.setText("" + driverWrraper.LState);
	    permanentState.setText("" + driverWrraper.PState);
	    localCity.setText("" + driverWrraper.LCity);

	    permanentCity.setText("" + driverWrraper.PCity);
	    localZipCode.setText("" + driverWrraper.LZipCode);
	    permanentZipcode.setText("" + driverWrraper.PZipCode);
	    phone.setText("");
	    phone.setText(driverWrraper.phone);
	    localStreet.setText("");
	    localStreet.setText(driverWrraper.Laddress);
	    permanentStreet.setText("" + driverWrraper.Paddress);
	    if (driverWrraper.dateOfBirth.equalsIgnoreCase("00-00-0000")) {
		dob.setText("");
		dob.setHint("Date Of Birth");
	    } else
		dob.setText(driverWrraper.dateOfBirth);
	    // Same loading and fade as the customer branch, through setImages.
	    setImages(URLHolder.IMAGE_URL + driverWrraper.image, profileImage);
	}
    }

    /**
     * Displays url in imagview with the shared options and fades it in on completion. Exceptions
     * from starting the load and from the animation are both swallowed, so this method never
     * throws.
     */
    private void setImages(String url, final ImageView imagview) {
	try {
	    imageLoader.displayImage(url, imagview, options,
		    new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    try {

				Animation anim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.abc_fade_out);
				imagview.setAnimation(anim);
				anim.start();

			    } catch (Exception e) {
			    }

			}
		    });
	} catch (Exception e) {
	}
    }

    /**
     * Requests the state list. On success it stores the array, builds the picker labels and calls
     * fetchCity(4), which fetches local cities and then permanent cities. Fail code "1" shows the
     * server message and "100" offers the app update dialog; this reply has no "500" logout
     * branch.
     */
    private void fetchState() {
	Response.Listener<String> responseListener = new Response.Listener<String>() {

	    @Override
	    public void onResponse(String jsonObject) {
		progressDialog.dismiss();
		// the user has left this screen
		if (!isAdded()) {
			return;
		}
		try {
		    JSONObject myObject = new JSONObject(jsonObject);
		    // Reset before the success check, so any non-success reply leaves an empty array and
		    // the state fields show a toast instead of a picker.
		    stateArray = new JSONArray();
		    if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			stateArray = myObject.getJSONArray("data");
			setDataOnStateSpinner();
			try {
			    fetchCity(4);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    } else if (myObject.getString(URLHolder.JSON_FAIL)
			    .equals("1")) {
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
		    } else if (myObject.getString(URLHolder.JSON_FAIL).equals(
			    "100")) {
			new PlayStoreDialog().showNewVersion(getActivity(),
				myObject.has(URLHolder.ERROR_MESSAGE) ? myObject
					.getString(URLHolder.ERROR_MESSAGE)
					: "New version available. Please update your app");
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
		new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
	    }
	};
	new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		.fetchStateVolley(), responseListener, errorListener,
		URLHolder.LOADING_TEMPO_URL, request_fetch_state_tag, true);
    }

    /**
     * Declared after its first use; a static final String constant is fixed when the class is
     * initialized, so its place in the file does not matter.
     */
    private static final String request_fetch_state_tag = "json_fetch_state_tag";

    /**
     * Builds picker labels from "StateName" in server order and skips an entry that fails to
     * parse. Ids are looked up later by name through getPosition, not by list index.
     */
    private void setDataOnStateSpinner() {
	stateList = new ArrayList<String>();
	for (int i = 0; i < stateArray.length(); i++) {
	    try {
		stateList.add(stateArray.getJSONObject(i)
			.getString("StateName"));
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }

    // //////////////////////////INITIALIZE/////////////////////////////////

    private ImageLoader imageLoader; 
	/**
	 * Display options shared by both picture loads, built in initVars with icon_no_image as the
	 * stub and empty-URI image.
	 */
	private DisplayImageOptions options;
    /**
     * City list for the local state, filled by fetchCity types 1 and 4; the local city picker and
     * validData's name-to-id lookup read it.
     */
    protected JSONArray localCityArray;
    /**
     * Set only for login type 2 in setDataOnField. setStatusOnServer reads its id, and the status
     * toggle that triggers that method is hidden for other users.
     */
    DriverHelper driverWrraper;

    private void initVars() {
	// The dialog cannot be dismissed by back or an outside touch, so it stays until a request
	// listener dismisses it.
	progressDialog = new ProgressDialog(getActivity());
	progressDialog.setCancelable(false);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setMessage("Please wait...");
	errorText = (CustomTextView) rootView.findViewById(R.id.request_erro);
	email = (CustomTextView) rootView.findViewById(R.id.profile_email);
	password = (CustomTextView) rootView.findViewById(R.id.profile_password);
	name = (CustomTextView) rootView.findViewById(R.id.profile_name);
	mname = (CustomTextView) rootView.findViewById(R.id.profile_mname);
	lname = (CustomTextView) rootView.findViewById(R.id.profile_lname);
	phone = (CustomTextView) rootView.findViewById(R.id.profile_phone);
	profileImage = (RoundedImageView) rootView
		.findViewById(R.id.profileImageView);

	// ImageLoader.getInstance returns a process-wide singleton, initialized here with the default
	// configuration before setDataOnField uses it.
	imageLoader = ImageLoader.getInstance();
	imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
	options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.icon_no_image)
	.showImageForEmptyUri(R.drawable.icon_no_image)
	.build();
	dob = (CustomTextView) rootView.findViewById(R.id.registerDOB);
	localStreet = (CustomTextView) rootView
		.findViewById(R.id.profile_address);
	localCity = (CustomTextView) rootView
		.findViewById(R.id.registerLocalCity);
	localState = (CustomTextView) rootView
		.findViewById(R.id.registerLocalState);
	localZipCode = (CustomTextView) rootView.findViewById(R.id.local_zip);
	permanentStreet = (CustomTextView) rootView
		.findViewById(R.id.profile_paddress);
	permanentCity = (CustomTextView) rootView
		.findViewById(R.id.registerPermanentCity);
	permanentState = (CustomTextView) rootView
		.findViewById(R.id.registerpermanentState);
	permanentZipcode = (CustomTextView) rootView
		.findViewById(R.id.permanent_zip);
	dateandtime = Calendar.getInstance();
	checkSameAs = (CustomCheckBox) rootView.findViewById(R.id.address_check);
	vehicleInfo = (CustomTextView) rootView
		.findViewById(R.id.profile_vehicleInfo);
	vehicleHolder = (LinearLayout) rootView
		.findViewById(R.id.myVehicleHolder);
	// A fresh list is made on each view creation, and the static selected vehicle is reset at the
	// same time.
	totalVehicleList = new ArrayList<VehicleInfoHelper>();
	SelectedVehicleInfo = new VehicleInfoHelper();
	addButton = (FloatingActionButton) rootView
		.findViewById(R.id.addNewVehicle);
	statusHolder = (RelativeLayout) rootView.findViewById(R.id.statusHolder);
	status = (ToggleButton) rootView.findViewById(R.id.statusToggle);

    }

    /**
     * Dispatches taps by view id. Document image ids open a full-screen viewer of that
     * driverWrraper image under IMAGE_URL. Text fields open DialogProfileEdit with a per-field
     * number: 20 for names, 10 for phone, 30 for email, 100 for streets and 6 for zip codes,
     * matching the phone and zip lengths validData demands.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.registerVehicleRegImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.regImage).show();
	    break;
	case R.id.registerVehicleDLImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.licImage).show();
	    break;
	case R.id.registerVehicleFitCerImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.fitnessImage).show();
	    break;
	case R.id.registerVehiclePollCerImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.pollutionCertificateImage).show();
	    break;
	case R.id.registerVehiclePoliceVeriImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.policeVerificationImage).show();
	    break;
	case R.id.registerVehicleInsPolImage:
	    new MyFullImageDialog(getActivity(), URLHolder.IMAGE_URL
		    + driverWrraper.insImage).show();
	    break;
	case R.id.profileImageView:
	    // Passes PROFILE_IMAGE_CODE as the request code so onActivityResult can recognise the
	    // picture result.
	    selectImage(getActivity(), PROFILE_IMAGE_CODE);
	    break;

	case R.id.profile_name:
	    new DialogProfileEdit(getActivity(), "Edit First Name", name, 20)
		    .show();
	    break;
	case R.id.profile_mname:
	    new DialogProfileEdit(getActivity(), "Edit Middle Name", mname, 20)
		    .show();
	    break;
	case R.id.profile_lname:
	    new DialogProfileEdit(getActivity(), "Edit Last Name", lname, 20)
		    .show();
	    break;
	case R.id.profile_phone:
	    new DialogProfileEdit(getActivity(), "Edit Phone Number", phone, 10)
		    .show();
	    break;
	case R.id.profile_password:
	    Intent intent = new Intent(getActivity(), ChangePassword.class);
	    getActivity().startActivity(intent);
	    getActivity().overridePendingTransition(R.anim.slide_in_right,
		    R.anim.slide_out_left);

	    break;
	case R.id.profile_email:
	    new DialogProfileEdit(getActivity(), "Edit E-mail", email, 30)
		    .show();
	    break;
	case R.id.registerDOB:
	    chooseDOB();
	    break;

	case R.id.profile_address:
	    new DialogProfileEdit(getActivity(), "Edit Local Street",
		    localStreet, 100).show();
	    break;

	case R.id.registerLocalState:
	    // The state and city arrays are filled only by successful fetches, so a null or empty
	    // array means the request failed and a toast replaces the picker.
	    if (stateArray == null || stateArray.length() == 0)
		Toast.makeText(getActivity(),
			"No internet connection. Try again!", Toast.LENGTH_LONG)
			.show();
	    else
		showStateDialog(localState);
	    break;

	// City pickers take 0 for local and 1 for permanent, unlike fetchCity, which uses 1 and 2 for
	// the same pair.
	case R.id.registerLocalCity:
	    if (localCityArray == null || localCityArray.length() == 0)
		Toast.makeText(getActivity(),
			"No internet connection. Try again!", Toast.LENGTH_LONG)
			.show();
	    else
		showCityDialog(0);
	    break;

	case R.id.local_zip:
	    new DialogProfileEdit(getActivity(), "Edit Local Zipcode",
		    localZipCode, 6).show();
	    break;

	case R.id.profile_paddress:
	    new DialogProfileEdit(getActivity(), "Edit Permanent Street",
		    permanentStreet, 100).show();
	    break;
	case R.id.registerpermanentState:
	    if (stateArray == null || stateArray.length() == 0)
		Toast.makeText(getActivity(),
			"No internet connection. Try again!", Toast.LENGTH_LONG)
			.show();
	    else
		showStateDialog(permanentState);
	    break;
	case R.id.registerPermanentCity:
	    if (permanentCityArray == null || permanentCityArray.length() == 0)
		Toast.makeText(getActivity(),
			"No internet connection. Try again!", Toast.LENGTH_LONG)
			.show();
	    else
		showCityDialog(1);
	    break;
	case R.id.permanent_zip:
	    new DialogProfileEdit(getActivity(), "Edit Permanent Zipcode",
		    permanentZipcode, 6).show();
	    break;
	case R.id.addNewVehicle:
	    Intent addintent = new Intent(getActivity(), AddVehicleActivity.class);
	    startActivity(addintent);
	    getActivity().overridePendingTransition(R.anim.slide_in_right,
		    R.anim.slide_out_left);
	    break;

	}
    }

    /**
     * Lists stateList in a dialog and writes the chosen name into the given field; that text
     * change fires the field's watcher, which resolves the id and refetches cities.
     */
    private void showStateDialog(final CustomTextView state) {
	d = new Dialog(getActivity());
	d.setContentView(R.layout.address_dialog);
	d.setTitle("Select State");
	ListView list = (ListView) d.findViewById(R.id.dialoglistview);
	ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
		getActivity(), android.R.layout.simple_list_item_1, stateList);
	list.setAdapter(itemsAdapter);
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		state.setText("" + stateList.get(position));

		d.dismiss();
	    }
	});
	d.show();
    }

    /**
     * Rebuilds cityList on each opening from the local array for type 0 or the permanent array for
     * any other type, so it reflects the latest fetch. Entries that fail to parse are skipped.
     */
    private void showCityDialog(final int cityType) {
	cityList = new ArrayList<String>();

	if (cityType == 0) {
	    for (int i = 0; i < localCityArray.length(); i++) {
		try {
		    cityList.add(localCityArray.getJSONObject(i).getString(
			    "DistrictName"));
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	} else {
	    for (int i = 0; i < permanentCityArray.length(); i++) {
		try {
		    cityList.add(permanentCityArray.getJSONObject(i).getString(
			    "DistrictName"));
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}

	d = new Dialog(getActivity());
	d.setContentView(R.layout.address_dialog);
	d.setTitle("Select City");
	ListView list = (ListView) d.findViewById(R.id.dialoglistview);
	ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
		getActivity(), android.R.layout.simple_list_item_1, cityList);
	list.setAdapter(itemsAdapter);
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// Any manual city pick unticks same-as-local, since the two addresses may no longer match.
		if (cityType == 0) {
		    localCity.setText("" + cityList.get(position));
		    checkSameAs.setChecked(false);
		} else {
		    permanentCity.setText("" + cityList.get(position));
		    checkSameAs.setChecked(false);
		}
		d.dismiss();
	    }
	});
	d.show();
    }

    /**
     * Opens the date picker seeded with dateandtime and writes an accepted date as MM-dd-yyyy, the
     * layout that validData2 splits on "-".
     */
    private void chooseDOB() {
	DatePickerDailog dp = new DatePickerDailog(getActivity(),
		dateandtime, new DatePickerDailog.DatePickerListner() {
		    @Override
		    public void OnDoneButton(Dialog datedialog, Calendar c) {

			// The picked day is stored even when it is rejected below, so the picker reopens on
			// it.
			dateandtime.set(Calendar.YEAR, c.get(Calendar.YEAR));
			dateandtime.set(Calendar.MONTH, c.get(Calendar.MONTH));
			dateandtime.set(Calendar.DAY_OF_MONTH,
				c.get(Calendar.DAY_OF_MONTH));

			Calendar calendar = Calendar.getInstance();
			String format = "yyyy-MM-dd";
			// Both dates are formatted as zero-padded yyyy-MM-dd, whose string order matches date
			// order, so compareTo < 0 means the picked day is after today and is refused.
			String enddateString = new SimpleDateFormat(format)
				.format(calendar.getTime());
			String selectedDateText = new SimpleDateFormat(format)
				.format(c.getTime());

			if (enddateString.compareTo(selectedDateText) < 0) {
			    Toast.makeText(getActivity(),
				    "Invalid date of birth", Toast.LENGTH_LONG)
				    .show();
			} else {
			    String pattern = "MM-dd-yyyy";
			    String date = new SimpleDateFormat(pattern)
				    .format(c.getTime());
			    dob.setText(date);
			}

			datedialog.dismiss();
		    }

		    @Override
		    public void OnCancelButton(Dialog datedialog) {
			datedialog.dismiss();
		    }
		});
	dp.show();
    }

    /**
     * Confirms logout. "Yes" clears stored login data, finishes the host activity, opens
     * LoginActivity and slides back; "No" just closes the dialog.
     */
    void showMyDialog() {
	AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
	dBuilder.setTitle("Logout Now");
	dBuilder.setMessage("Are you sure to logout ?");
	dBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		MySharePreference.logOut(getActivity());
		((AppCompatActivity) getActivity()).finish();
		getActivity().startActivity(
			new Intent(getActivity(), LoginActivity.class));
		getActivity().overridePendingTransition(R.anim.slide_in_left,
			R.anim.slide_out_right);

	    }
	});
	dBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    }
	});

	dBuilder.show();
    }

    /**
     * Saves only for the save item and only after validData passes, which also fills the public
     * statics. Type 1 sends a customer update and any other type a driver update, each after a
     * connectivity check. The result of super is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == R.id.action_save && validData()) {
	    if (MySharePreference.fetchLoginType(getActivity()) == 1) {
		if (new CheckInternetConnection(getActivity())
			.isConnectingToInternet())
		    try {
			updateProfileCustomer();
		    } catch (Exception e) {
			ErrorIndicator.showError(errorText,
				"Error in updating profile. Try again", 0);
		    }
		else
		    Toast.makeText(getActivity(), "NO internet connection",
			    Toast.LENGTH_LONG).show();
	    } else {
		if (new CheckInternetConnection(getActivity())
			.isConnectingToInternet())
		    try {
			updateProfileDriver();
		    } catch (Exception e) {
			e.printStackTrace();
			ErrorIndicator.showError(errorText,
				"Error in updating profile. Try again", 0);
		    }
		else
		    Toast.makeText(getActivity(), "NO internet connection",
			    Toast.LENGTH_LONG).show();
	    }

	}

	return super.onOptionsItemSelected(item);
    }

    private void updateProfileDriver() {
	// Drivers must also pass the age check in validData2 before anything is sent.
	if (validData2()) {
	    Response.Listener<String> responseListner = new Response.Listener<String>() {

		@Override
		public void onResponse(String jsonObject) {
		    try {
			progressDialog.dismiss();
			// the user has left this screen
			if (!isAdded()) {
				return;
			}
			JSONObject myObject = new JSONObject(jsonObject);
			if (myObject.getString(URLHolder.JSON_SUCCESS).equals(
				"1")) {

			    ErrorIndicator.showError(errorText, myObject
				    .getString(URLHolder.SUCCESS_MESSAGE), 1);
			    // Unlike the vehicle and status replies, the driver update reply carries "data" as
			    // a single object rather than an array.
			    MySharePreference.saveDriverInfo(getActivity(),
				    myObject.getJSONObject("data"),
				    myObject.getString("service_areas"),
				    myObject.getString("service_city"));
			    MySharePreference.saveLoginType(getActivity(), 2);

			    // The picked picture is cleared only after the server confirms the update.
			    ProfileFragment.PROFILE_IMG = null;
			} else if (myObject.getString(URLHolder.JSON_FAIL)
				.equals("1")) {
			    ErrorIndicator.showError(errorText, myObject
				    .getString(URLHolder.ERROR_MESSAGE), 0);
			} else if (myObject.getString(URLHolder.JSON_FAIL)
				.equals("500")) {
			    ErrorIndicator.showError(errorText, myObject
				    .getString(URLHolder.ERROR_MESSAGE), 0);
			    new SystemMethod().logOutMe(getActivity(),
				    progressDialog);
			}

		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    };
	    progressDialog.show();
	    Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
		    progressDialog.dismiss();
		    new SystemMethod().handleVollyErrorResponse(getActivity(),
			    arg0);
		}
	    };
	    new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		    .updateDriverVolley(getActivity()), responseListner,
		    errorListener, URLHolder.LOADING_TEMPO_URL,
		    request_driver_update, true);
	}

    }

    /**
     * Parses the MM-dd-yyyy birth date and requires an age of at least 21; an empty date also
     * fails. The length check comes first, so an empty field never passes the null entries of the
     * fresh array to parseInt. A date in any other layout makes parseInt or the index throw, which
     * onOptionsItemSelected catches and reports as an update error.
     */
    private boolean validData2() {
	boolean isValidData = false;

	String[] dateArray = new String[3];
	if (dob.getText().toString().length() > 0)
	    dateArray = dob.getText().toString().split("-");
	// date of birth is MM-dd-yyyy; Calendar months are zero-based
	if (dob.getText().toString().length() == 0
		|| getAge(Integer.parseInt(dateArray[2]),
			Integer.parseInt(dateArray[0]) - 1,
			Integer.parseInt(dateArray[1])) < 21) {
	    ErrorIndicator
		    .showError(
			    errorText,
			    "Please enter valid date of birth. You must be 21 years of age for this service.",
			    0);
	} else
	    isValidData = true;

	return isValidData;
    }

    /**
     * Checks fields in a fixed order and shows only the first failure. It checks email only when
     * longer than one character, a 10-character phone, first and last names against
     * NAME_VALIDATOR, and the middle name when present. It then requires a local street, a city
     * and state that are neither empty nor placeholders, a 6-character local zip, and the same for
     * the permanent address.
     */
    private boolean validData() {
	boolean valid = false;
	if (email.getText().toString().trim().length() > 1
		&& !new EmailValidator().validate(email.getText().toString())) {
	    ErrorIndicator.showError(errorText, "Invalid Email Id", 0);
	} else if (phone.getText().toString().trim().length() != 10)
	    ErrorIndicator.showError(errorText, "Invalid Mobile No", 0);
	else if (name.getText().toString().trim().length() == 0
		|| !name.getText().toString()
			.matches(MyValidationStringPatteren.NAME_VALIDATOR))
	    ErrorIndicator.showError(errorText, "Invalid First Name", 0);
	else if (mname.getText().toString().trim().length() > 1
		&& !mname.getText().toString()
			.matches(MyValidationStringPatteren.NAME_VALIDATOR))
	    ErrorIndicator.showError(errorText, "Invalid Middle Name", 0);
	else if (lname.getText().toString().trim().length() == 0
		|| !lname.getText().toString()
			.matches(MyValidationStringPatteren.NAME_VALIDATOR))
	    ErrorIndicator.showError(errorText, "Invalid Last Name", 0);
	else if (localStreet.getText().toString().trim().length() == 0)
	    ErrorIndicator.showError(errorText, "Invalid Local Adrress", 0);
	else if (localCity.getText().toString().length() == 0
		|| localCity.getText().toString()
			.equalsIgnoreCase("Select City"))
	    ErrorIndicator.showError(errorText, "Invalid Local City", 0);
	else if (localState.getText().toString().length() == 0
		|| localState.getText().toString()
			.equalsIgnoreCase("Select State"))
	    ErrorIndicator.showError(errorText, "Invalid Local State", 0);
	else if (localZipCode.getText().toString().trim().length() == 6)
	    if (permanentStreet.getText().toString().trim().length() == 0)
		ErrorIndicator
			.showError(errorText, "Invalid Permanent Adrress", 0);
	    else if (permanentCity.getText().toString().length() == 0
		    || permanentCity.getText().toString()
			    .equalsIgnoreCase("Select City"))
		ErrorIndicator
			.showError(errorText, "Invalid Permanent City", 0);
	    else if (permanentState.getText().toString().length() == 0
		    || permanentState.getText().toString()
			    .equalsIgnoreCase("Select State"))
		ErrorIndicator
			.showError(errorText, "Invalid Permanent State", 0);
	    else if (permanentZipcode.getText().toString().trim().length() != 6)
		ErrorIndicator
			.showError(errorText, "Invalid Permanent ZipCode", 0);
	    else {
		// Reached only when every check passes; the field texts are copied as shown, untrimmed.
		valid = true;
		EMAIL = email.getText().toString();
		FNAME = name.getText().toString();
		MNAME = mname.getText().toString();
		LNAME = lname.getText().toString();
		DOB = dob.getText().toString();
		ADDRESS = localStreet.getText().toString();
		PADDRESS = permanentStreet.getText().toString();
		PHONE = phone.getText().toString();

		try {
		    // A linear scan by exact name: if two districts share a name the later id wins, and if
		    // none matches or the array is null, CITY keeps its previous value.
		    if (localCityArray != null)
			for (int i = 0; i < localCityArray.length(); i++) {
			    if (localCityArray
				    .getJSONObject(i)
				    .getString("DistrictName")
				    .equals(localCity.getText().toString()))
				CITY = localCityArray.getJSONObject(i)
					.getString("DistrictId");
			}
		    if (stateArray != null)
			STATE = stateArray.getJSONObject(
				getPosition(localState.getText().toString()))
				.getString("StateId");
		    if (permanentCityArray != null)
			for (int i = 0; i < permanentCityArray.length(); i++) {
			    if (permanentCityArray
				    .getJSONObject(i)
				    .getString("DistrictName")
				    .equals(permanentCity.getText().toString()))
				PCITY = permanentCityArray.getJSONObject(i)
					.getString("DistrictId");
			}
		    if (stateArray != null)
			PSTATE = stateArray
				.getJSONObject(
					getPosition(permanentState.getText()
						.toString()))
				.getString("StateId");
		} catch (JSONException e) {
		    // A JSON error stops the mapping midway and leaves later ids at their old values,
		    // while valid stays true.
		    e.printStackTrace();
		}

		PZIPCODE = permanentZipcode.getText().toString();
		ZIPCODE = localZipCode.getText().toString();

	    }
	else
	    ErrorIndicator.showError(errorText, "Invalid Local ZipCode", 0);
	// valid stays false on every failure branch, including the trailing else, which pairs with the
	// local zip check and reports "Invalid Local ZipCode" when the trimmed zip is not 6 characters
	// long.
	return valid;
    }

    /**
     * Sends the customer update. A success reply shows the success message, stores the first
     * element of "data" as the customer record and saves login type 1 again. Any other reply shows
     * the server's error message; no update or logout codes are handled here.
     */
    private void updateProfileCustomer() {
	Response.Listener<String> responseListner = new Response.Listener<String>() {

	    @Override
	    public void onResponse(String jsonObject) {

		try {
		    progressDialog.dismiss();
		    // the user has left this screen
		    if (!isAdded()) {
		    	return;
		    }
		    JSONObject myObject = new JSONObject(jsonObject);
		    if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			ErrorIndicator.showError(errorText, myObject
				.getString(URLHolder.SUCCESS_MESSAGE), 1);
			MySharePreference.saveCustomerInfo(getActivity(), myObject
				.getJSONArray("data").getJSONObject(0));
			MySharePreference.saveLoginType(getActivity(), 1);

			ProfileFragment.PROFILE_IMG = null;
		    } else
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	};
	progressDialog.show();
	Response.ErrorListener errorListener = new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError arg0) {
		progressDialog.dismiss();
		new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
	    }
	};
	new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		.updateCustomerVolley(), responseListner, errorListener,
		URLHolder.LOADING_TEMPO_URL, requestCustomerUpdate, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// Dispatches on button id: each change of the status toggle goes to the server, and ticking
	// the address box copies the local address.
	switch (buttonView.getId()) {

	case R.id.statusToggle:
	    // Runs for changes made after setListners; the value set in setDataOnField comes earlier,
	    // so loading the profile sends nothing.
	    setStatusOnServer();
	    break;

	case R.id.address_check:
	    // Unticking does nothing, leaving any copied permanent fields in place. The copy requires
	    // a non-empty street, city and state, a city other than the placeholder, and a 6-character
	    // zip. Otherwise the box is unticked again, which re-enters with false and does nothing,
	    // and a toast is shown.
	    if (isChecked)
		if ((localStreet.getText().toString().trim().length() > 0
			&& localCity.getText().toString().length() != 0
			&& localState.getText().toString().length() != 0 && localZipCode
			.getText().toString().trim().length() == 6)
			&& !localCity.getText().toString()
				.equalsIgnoreCase("Select City")) {
		    // The permanent city list becomes the local one, so the permanent city picker offers
		    // the cities of the copied state.
		    permanentCityArray = localCityArray;
		    permanentState.removeTextChangedListener(txtWatcherPstate);
		    permanentStreet.setText(localStreet.getText().toString());
		    permanentCity.setText(""
			    + localCity.getText().toString());
		    permanentState.setText(""
			    + localState.getText().toString());
		    permanentZipcode.setText(localZipCode.getText().toString());
		   
		    
		    permanentState.addTextChangedListener(txtWatcherPstate);
		} else {
		    checkSameAs.setChecked(false);
		    Toast.makeText(
			    getActivity(),
			    "Invalid Local Address",
			    Toast.LENGTH_LONG).show();
		}
	    break;

	default:
	    break;
	}

    }

    /**
     * Sends the toggle's current value with the driver id; a success shows the message and stores
     * the first "data" element as the driver record.
     */
    private void setStatusOnServer() {
	Response.Listener<String> responseListner = new Response.Listener<String>() {

	    @Override
	    public void onResponse(String jsonObject) {

		try {
		    progressDialog.dismiss();
		    // the user has left this screen
		    if (!isAdded()) {
		    	return;
		    }
		    JSONObject myObject = new JSONObject(jsonObject);
		    if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			ErrorIndicator.showError(errorText, myObject
				.getString(URLHolder.SUCCESS_MESSAGE), 1);
			MySharePreference.saveDriverInfo(getActivity(), myObject
				.getJSONArray("data").getJSONObject(0),
				myObject.getString("service_areas"),
				myObject.getString("service_city"));
			MySharePreference.saveLoginType(getActivity(), 2);

		    } else {
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError arg0) {
		progressDialog.dismiss();
		new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
	    }
	};

	progressDialog.show();
	new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		.setStatusOnServer(status.isChecked(), driverWrraper.id),
		responseListner, errorListener, URLHolder.LOADING_TEMPO_URL,
		requestCustomerUpdate, true);

    }

    /**
     * Fetches cities for the state chosen by cityType: 1 and 4 use the local state and 2 the
     * permanent state, written to ConstantHolder.SELECTED_STATE before the request is built. On
     * success, 1 fills localCityArray, 2 permanentCityArray and 3 cityArray. Type 4 fills
     * localCityArray and then calls fetchCity(2), completing the startup chain.
     */
    protected void fetchCity(final int cityType) {

	switch (cityType) {
	case 1:
	case 4:
	    try {
		// Lookup failures are swallowed, including a null stateArray before any state list has
		// arrived, leaving SELECTED_STATE at its previous value.
		ConstantHolder.SELECTED_STATE = stateArray.getJSONObject(
			getPosition(localState.getText().toString()))
			.getString("StateId");
	    } catch (Exception e) {

	    }
	    break;
	case 2:
	    try {
		ConstantHolder.SELECTED_STATE = stateArray.getJSONObject(
			getPosition(permanentState.getText().toString()))
			.getString("StateId");
	    } catch (Exception e) {
		
	    }
	    break;

	default:
	    break;
	}
	Response.Listener<String> responseListner = new Response.Listener<String>() {

	    @Override
	    public void onResponse(String jsonObject) {
		progressDialog.dismiss();
		// the user has left this screen
		if (!isAdded()) {
			return;
		}
		try {
		    JSONObject myObject = new JSONObject(jsonObject);
		    if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			if (cityType == 1)
			    localCityArray = myObject.getJSONArray("data");
			else if (cityType == 2) {

			    // Writes the permanent state id into the shared field again on arrival, overriding
			    // any value a local fetch stored while this request was in flight.
			    ConstantHolder.SELECTED_STATE = stateArray
				    .getJSONObject(
					    getPosition(permanentState.getText()
						    .toString())).getString(
					    "StateId");
			    permanentCityArray = myObject.getJSONArray("data");
			} else if (cityType == 3)
			    cityArray = myObject.getJSONArray("data");
			else if (cityType == 4) {
			    localCityArray = myObject.getJSONArray("data");
			    // Started only after the local reply arrives, so the two startup city requests
			    // never overlap.
			    fetchCity(2);
			}

		    } else if (myObject.getString(URLHolder.JSON_FAIL).equals(
			    "1")) {
			ErrorIndicator.showError(errorText,
				myObject.getString(URLHolder.ERROR_MESSAGE), 0);
		    } else if (myObject.getString(URLHolder.JSON_FAIL).equals(
			    "100")) {
			new PlayStoreDialog().showNewVersion(getActivity(),
				myObject.has(URLHolder.ERROR_MESSAGE) ? myObject
					.getString(URLHolder.ERROR_MESSAGE)
					: "New version available. Please update your app");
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
		new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
	    }
	};
	new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
		.fetchCityVolley(), responseListner, errorListener,
		URLHolder.LOADING_TEMPO_URL, fetch_cityTag, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// action_save must already be in the menu passed in, since the result of findItem is used
	// without a null check.
	menu.findItem(R.id.action_save).setVisible(true);
	super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the index of the first state whose "StateName" equals statename exactly,
     * case-sensitive. It returns 0 when the array is null, nothing matches or an entry fails to
     * parse, so callers get the first state's id for an unknown name.
     */
    private int getPosition(String statename) {
	try {
	    if (stateArray != null)
		for (int i = 0; i < stateArray.length(); i++) {
		    if (stateArray.getJSONObject(i).getString("StateName")
			    .equals(statename))
			return i;
		}
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return 0;

    }

    /**
     * A constant variable (final, with a constant initializer), which lets it serve as a case
     * label in onActivityResult.
     */
    private final int PROFILE_IMAGE_CODE = 2007;
    /**
     * Set by selectImage just before launching the camera or the gallery, and read in
     * onActivityResult to tell which kind of result arrived; starts as true.
     */
    private boolean fromGallery = true;

    /**
     * Handles only RESULT_OK. Both sources go through ImageCompressionAsyncTask, whose callback
     * handles PROFILE_IMAGE_CODE and ignores other codes. For that code it decodes the returned
     * path with ImageLoadingUtils, shows it in profileImage and keeps the bitmap in PROFILE_IMG.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
	    Intent imageReturnedIntent) {
	super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	if (resultCode == Activity.RESULT_OK) {
	    AsycTaskComplete asycTaskComplete = new AsycTaskComplete() {

		@Override
		public void onTaskComplete(String imagePath) {
		    ImageLoadingUtils utils = new ImageLoadingUtils(
			    getActivity());

		    switch (requestCode) {

		    case PROFILE_IMAGE_CODE:

			profileImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
			// Read back from the view's drawable, so PROFILE_IMG is the decoded bitmap just set.
			PROFILE_IMG = ((BitmapDrawable) profileImage
				.getDrawable()).getBitmap();

			break;
		    default:
			break;
		    }
		}
	    };
	    if (!fromGallery) {
		// The camera intent was sent without an output target, so the result carries the picture
		// as a Bitmap in the "data" extra. It is saved through ImageChooserForAll to get a URI
		// string for the compression task.
		Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get(
			"data");
		Uri tempUri = ImageChooserForAll.getImageUri(getActivity(),
			photo);
		// Recycled only after getImageUri has used it; recycling earlier would leave nothing to
		// save.
		if (photo != null) {
		    photo.recycle();
		}
		new ImageCompressionAsyncTask(getActivity(), asycTaskComplete)
			.execute(tempUri.toString());
	    } else {
		// A gallery pick returns the chosen image's content URI as the intent's data string.
		new ImageCompressionAsyncTask(getActivity(), asycTaskComplete)
			.execute(imageReturnedIntent.getDataString());
	    }
	}
    }

    /**
     * Offers camera, gallery or cancel, matching the choice by its label text, so renaming an
     * option means changing the comparison too. Inside this method the local options array hides
     * the DisplayImageOptions field of the same name.
     */
    public void selectImage(Context context, final int requestCode) {
	final CharSequence[] options = { "Take Photo", "Choose from Gallery",
		"Cancel" };

	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setTitle("Add Photo!");
	builder.setItems(options, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int item) {

		if (options[item].equals("Take Photo")) {
		    Intent takePicture = new Intent(
			    MediaStore.ACTION_IMAGE_CAPTURE);
		    fromGallery = false;
		    startActivityForResult(takePicture, requestCode);
		} else if (options[item].equals("Choose from Gallery")) {
		    Intent intent = new Intent(Intent.ACTION_PICK,
			    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    fromGallery = true;
		    startActivityForResult(intent, requestCode);
		} else if (options[item].equals("Cancel")) {
		    dialog.dismiss();
		}
	    }
	});
	builder.show();
    }

    /**
     * Age in whole years as of today: the year difference, less one if this year's birthday is
     * still ahead. _month is zero-based, as Calendar expects. For example, a year difference of 21
     * with the birthday one day later in the year than today gives 20, which fails the check in
     * validData2.
     */
    public int getAge(int _year, int _month, int _day) {

	GregorianCalendar cal = new GregorianCalendar();
	int y, m, d, a;

	y = cal.get(Calendar.YEAR);
	m = cal.get(Calendar.MONTH);
	d = cal.get(Calendar.DAY_OF_MONTH);
	// The same calendar is reused, so today's parts are read into y, m and d first, because set
	// overwrites them with the birth date.
	cal.set(_year, _month, _day);
	a = y - cal.get(Calendar.YEAR);
	if ((m < cal.get(Calendar.MONTH))
		|| ((m == cal.get(Calendar.MONTH)) && (d < cal
			.get(Calendar.DAY_OF_MONTH)))) {
	    --a;
	}
	return a;
    }

    /**
     * Refetches vehicles each time the fragment resumes, so a vehicle added in AddVehicleActivity
     * shows up on return. Other users get the vehicle views hidden again.
     */
    @Override
    public void onResume() {
	super.onResume();
	if (MySharePreference.fetchLoginType(getActivity()) == 2) {

	    try {
		fetchVehicleAdded();
	    } catch (Exception e) {
	    }
	} else {
	    vehicleHolder.setVisibility(View.GONE);
	    vehicleInfo.setVisibility(View.GONE);
	    addButton.setVisibility(View.GONE);
	}

    }
}
