/*
 * Runs the second step of driver registration: it loads vehicle types and service areas from the
 * server, collects vehicle document numbers and photos, validates them and submits them. All three
 * server calls follow one pattern: show the shared progress dialog, send a Volley request, then
 * read the reply's success and fail codes to either fill the screen or show an error or an update
 * prompt. Entered values and picked bitmaps are copied into public static fields just before the
 * submit request is built. The JSON arrays kept from earlier replies turn spinner positions and
 * area names into server ids. On success the driver info is saved and MainActivity opens; back
 * leads to LoginActivity.
 */
package com.app.loadingTempo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.ImageOperations.ImageChooserForAll;
import com.app.loadingTempo.ImageOperations.ImageLoadingUtils;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.ImageCompressionAsyncTask;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.adapter.ServiceAreaListAdapter;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.fragment.RegisterFragment;
import com.app.loadingTempo.helper.ServiceAreaHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both spinners and for every clickable image, the service area label
 * and the submit button, so onItemSelected and onClick tell the sources apart by view id.
 */
public class RegistrationStep2 extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {
	private Spinner vehicleMake, serviceCity;
	private CustomEditText registrationNo, drivingLicenceNo, fitnessNo,
			pollutionNo, insuranceCompanyName, insurancePolicyNo, maxWeight;
	private CustomTextView serviceArea;
	private CustomCheckBox policeVerification, ServiceLoading;
	private ImageView registrationImage, drivingLicImage, fitnessImage,
			pollutionImage, policeVerImage, insImage;
	private LinearLayout parent;
	private CustomTextView errorText;
	private CustomButton btnComplete;
	private ProgressDialog progressDialog;

	/**
	 * Public static copies of the form values, written only when the submit button passes
	 * validation; the police verification and loading service flags hold "Y" or "N".
	 */
	public static String REG_NO, VEHICLE_MAKE, DL_NO, FITNESS_CER_NO,
			POLUTION_CER_NO, POLICE_VERIFICATION, INS_COMPANY_NAME, MAX_WEIGHT,
			INS_POLICY_NO, LOADING_SERVICE;
	/**
	 * Bitmaps read back from the image views after each photo is compressed and shown; all are set
	 * to null again after a successful submit, and the police one also when its checkbox is
	 * unchecked.
	 */
	public static Bitmap REGISTRATION_IMAGE, DL_IMAGE, FITNESS_IMAGE,
			POLLUTION_IMAGE, POLICE_VER_IMAGE, INS_IMAGE;
	/**
	 * Area ids collected at submit time by looking up each chosen area name with getPos.
	 */
	public static List<String> SERVICE_AREA = new ArrayList<String>();
	/**
	 * Names of the selected service areas. setAreaArray fills it from areas the server marks with
	 * select == 1, validData needs it to be non-empty, and the dialog's OK button joins it into
	 * the label. Being static, it outlives the activity, so onCreate clears it.
	 */
	public static ArrayList<String> allserviceAreas = new ArrayList<String>();
	private ListView servicelistView;
	private Dialog d;
	/**
	 * One entry per area from the last area reply, with its name and its server select flag; it is
	 * the unfiltered source for the area dialog.
	 */
	private ArrayList<ServiceAreaHelper> areaList;
	/**
	 * The list last produced by filterdata; showAreaDialog first points it at areaList itself.
	 */
	private ArrayList<ServiceAreaHelper> temp;
	
	/**
	 * Raw "data" arrays from the server replies; spinner positions and area names are mapped back
	 * to their ids through these arrays, so they must be loaded before the user submits.
	 */
	protected JSONArray vehicleArray;
	protected JSONArray cityArray;
	protected JSONArray areaArray;

	/**
	 * Request codes passed to the image chooser and matched again in onActivityResult to pick
	 * which image view and static bitmap receive the result; each must be distinct.
	 */
	private final int DL_IMAGE_CODE = 2001;
	private final int FITNESS_IMAGE_CODE = 2002;
	private final int POLL_IMAGE_CODE = 2003;
	private final int POLICE_IMAGE_CODE = 2004;
	private final int INC_IMAGE_CODE = 2005;
	private final int REG_IMAGE_CODE = 2006;
	/**
	 * Comma-joined area names from the last OK in the area dialog; setadapter uses it to pre-check
	 * list rows.
	 */
	private String areas = "";

	/**
	 * Tags given to each Volley request, one per kind of call.
	 */
	private static final String requestFetchVehicleTag = "json_fetch_vehicle_tag";
	private static final String requestFetchCityTag = "json_fetch_city_tag";
	private static final String requestFetchServiceAreaTag = "json_fetch_service_area_tag";
	private static final String requestDriverReg2Tag = "json_driver_reg2_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registartion_step2);

		// initVars must run first: it creates the progress dialog and finds the views that the
		// other steps use. Its call to setSpinnerData also starts the first area request.
		initVars();
		setCustomActionBar();
		universalize();
		// The static lists persist from any earlier run of this screen, so they are reset here.
		SERVICE_AREA.clear();
		allserviceAreas.clear();
		
		setDataOnVehcileMakerTyype();
		setOnCheckChange();
	}

	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}


	/**
	 * Requests the vehicle types. A success reply stores its "data" array and fills the vehicle
	 * spinner. A fail code of "1" shows the server's message, "100" shows an update prompt, and
	 * any other reply is ignored. A missing key makes getString throw JSONException, which is only
	 * printed. Any exception while building the request dismisses the dialog and shows the vehicle
	 * error text.
	 */
	private void setDataOnVehcileMakerTyype() {
		try {

			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String jsonObject) {

					try {
						progressDialog.dismiss();
						// The same parsing runs in every listener of this class: the success key
						// is read first, and the fail key only when success is not "1".
						JSONObject myObject = new JSONObject(jsonObject);
						if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							vehicleArray = new JSONArray();
							vehicleArray = myObject.getJSONArray("data");
							setVehicleData();
						}
						// Fail Count 1
						else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText,
									myObject.getString(URLHolder.ERROR_MESSAGE), 0);
						} else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							// Default update text, replaced by the server's error message when the
							// reply has one.
							String errorMessage = "New version available. Please update your app";
							if (myObject.has(URLHolder.ERROR_MESSAGE)) {
								errorMessage = myObject
										.getString(URLHolder.ERROR_MESSAGE);
							}
							dialog.showNewVersion(RegistrationStep2.this,
									errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			progressDialog.show();

			// Handles errors that occur due to Volley
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RegistrationStep2.this, error);
				}
			};

			// Creating request to be added to queue.
			VolleyDataAccess dataAccess = new VolleyDataAccess();
			dataAccess.makeVolleyRequest(
					new UserFunctions().fetchVehicleVolley(),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestFetchVehicleTag, true);

		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,
					LoadingTempoErrorMessage.VEHICLE_ERROR, 0);
		}

	}

	/**
	 * Builds the spinner list with a prompt at index 0, so spinner position p matches vehicleArray
	 * index p - 1; for example, position 3 shows the third vehicle, which is vehicleArray index 2.
	 * The adapter is recreated on each pass over the same list, and with an empty array it is
	 * never created, so null is set on the spinner.
	 */
	protected void setVehicleData() {
		List<String> vehicleMakerList = new ArrayList<String>();
		vehicleMakerList.add("Select Vehicle Type");
		ArrayAdapter<String> vehicleAdapter = null;
		try {
			for (int i = 0; i < vehicleArray.length(); i++) {
				vehicleMakerList.add(vehicleArray.getJSONObject(i).getString("vehiclename"));
				vehicleAdapter = new ArrayAdapter<String>(this,
						R.layout.item_spinner, vehicleMakerList);
			}
			vehicleMake.setAdapter(vehicleAdapter);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setOnCheckChange() {
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// One watcher serves all seven fields, so the field that changed is found by
				// comparing the changed text with each field's Editable; that field gets the tick
				// or cross icon.
				if (s == registrationNo.getText()) {
					if (registrationNo.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(registrationNo);
					} else {
						ErrorIndicator.setWrongIcon(registrationNo);
					}
				}

				else if (s == drivingLicenceNo.getText()) {
					if (drivingLicenceNo.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(drivingLicenceNo);
					} else {
						ErrorIndicator.setWrongIcon(drivingLicenceNo);
					}
				}

				else if (s == fitnessNo.getText()) {
					if (fitnessNo.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(fitnessNo);
					} else {
						ErrorIndicator.setWrongIcon(fitnessNo);
					}
				}

				else if (s == pollutionNo.getText()) {
					if (pollutionNo.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(pollutionNo);
					} else {
						ErrorIndicator.setWrongIcon(pollutionNo);
					}
				}

				else if (s == insuranceCompanyName.getText()) {
					if (insuranceCompanyName.getText().toString()
							.matches(MyValidationStringPatteren.NAME_VALIDATOR)) {
						ErrorIndicator.setRightIcon(insuranceCompanyName);
					} else {
						ErrorIndicator.setWrongIcon(insuranceCompanyName);
					}
				}

				else if (s == insurancePolicyNo.getText()) {
					if (insurancePolicyNo.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(insurancePolicyNo);
					} else {
						ErrorIndicator.setWrongIcon(insurancePolicyNo);
					}
				}

				else if (s == maxWeight.getText()) {
					if (maxWeight.getText().toString().trim().length() > 0) {
						ErrorIndicator.setRightIcon(maxWeight);
					} else {
						ErrorIndicator.setWrongIcon(maxWeight);
					}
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

		registrationNo.addTextChangedListener(watcher);
		drivingLicenceNo.addTextChangedListener(watcher);
		fitnessNo.addTextChangedListener(watcher);
		pollutionNo.addTextChangedListener(watcher);
		insuranceCompanyName.addTextChangedListener(watcher);
		insurancePolicyNo.addTextChangedListener(watcher);
		maxWeight.addTextChangedListener(watcher);
	}

	/**
	 * Requests the city list with the same reply handling as the vehicle request; on success it
	 * stores the array and calls setSpinnerData, which fills the city spinner from a fixed list
	 * rather than from cityArray.
	 */
	private void fetchCity() {
		try {

			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String jsonObject) {

					try {
						progressDialog.dismiss();
						JSONObject myObject = new JSONObject(jsonObject);

						if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							cityArray = new JSONArray();
							cityArray = myObject.getJSONArray("data");

							setSpinnerData();

						}
						// Fail Count 1
						else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText,
									myObject.getString(URLHolder.ERROR_MESSAGE), 0);
						} else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String errorMessage = "New version available. Please update your app";
							if (myObject.has(URLHolder.ERROR_MESSAGE)) {
								errorMessage = myObject
										.getString(URLHolder.ERROR_MESSAGE);
							}
							dialog.showNewVersion(RegistrationStep2.this,
									errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			progressDialog.show();

			// Handles errors that occur due to Volley
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RegistrationStep2.this, error);
				}
			};

			// Creating request to be added to queue.
			VolleyDataAccess dataAccess = new VolleyDataAccess();
			dataAccess.makeVolleyRequest(
					new UserFunctions().fetchCityVolley(), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL,
					requestFetchCityTag, true);

		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,
					LoadingTempoErrorMessage.CITY_ERROR, 0);
		}
	}

	/**
	 * Fills the city spinner with a single fixed entry and selects it. Since position 0 is the
	 * only one, onItemSelected never triggers a new area fetch for this spinner, so fetchArea is
	 * called directly at the end.
	 */
	private void setSpinnerData() {
		List<String> cityList = new ArrayList<String>();

		cityList.add("Jaipur");
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, cityList);

		serviceCity.setAdapter(cityAdapter);
		serviceCity.setSelection(0);
		// Registering the listener only after the adapter and selection are set keeps the city
		// case in onItemSelected in step with the single entry.
		serviceCity.setFocusable(false);

		serviceCity.setOnItemSelectedListener(this);

		// fetch area on first city
		fetchArea();
	}


	/**
	 * Sizes the six document images as squares of 10% of the device height and pads the parent by
	 * 2% on each side. For a height of 1920, each image is 192 by 192 and the padding is 3840 /
	 * 100 = 38 pixels after integer division. All six views share one LayoutParams object taken
	 * from the registration image.
	 */
	private void universalize() {
		DimensionsOfDevice dimensions = new SystemMethod()
				.calculateSizeOfDevice(this);

		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) registrationImage
				.getLayoutParams();

		params.height = (dimensions.height * 10) / 100;
		params.width = (dimensions.height * 10) / 100;

		registrationImage.setLayoutParams(params);
		drivingLicImage.setLayoutParams(params);
		fitnessImage.setLayoutParams(params);
		pollutionImage.setLayoutParams(params);
		policeVerImage.setLayoutParams(params);
		insImage.setLayoutParams(params);

		parent.setPadding((dimensions.height * 2) / 100,
				(dimensions.height * 2) / 100, (dimensions.height * 2) / 100,
				(dimensions.height * 2) / 100);
	}

	private void initVars() {
		// The dialog cannot be cancelled by back or by an outside touch; every request path has to
		// dismiss it itself in both its response and its error listener.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		vehicleMake = (Spinner) findViewById(R.id.registerVehicleMake);
		serviceCity = (Spinner) findViewById(R.id.registerServiceCity);
		serviceArea = (CustomTextView) findViewById(R.id.registerServiceArea);

		registrationNo = (CustomEditText) findViewById(R.id.registerVehicleRegNo);
		drivingLicenceNo = (CustomEditText) findViewById(R.id.registerVehicleDLNo);
		fitnessNo = (CustomEditText) findViewById(R.id.registerVehicleFitCerNo);
		pollutionNo = (CustomEditText) findViewById(R.id.registerVehiclePollCerNo);
		insuranceCompanyName = (CustomEditText) findViewById(R.id.registerVehicleInsComName);
		insurancePolicyNo = (CustomEditText) findViewById(R.id.registerVehicleInsPolNo);
		maxWeight = (CustomEditText) findViewById(R.id.registerMaxWeight);

		registrationImage = (ImageView) findViewById(R.id.registerVehicleRegImage);
		drivingLicImage = (ImageView) findViewById(R.id.registerVehicleDLImage);
		fitnessImage = (ImageView) findViewById(R.id.registerVehicleFitCerImage);
		pollutionImage = (ImageView) findViewById(R.id.registerVehiclePollCerImage);
		policeVerImage = (ImageView) findViewById(R.id.registerVehiclePoliceVeriImage);
		insImage = (ImageView) findViewById(R.id.registerVehicleInsPolImage);

		policeVerification = (CustomCheckBox) findViewById(R.id.registerPoliceVerification);
		ServiceLoading = (CustomCheckBox) findViewById(R.id.registerProvideLoading);

		errorText = (CustomTextView) findViewById(R.id.registration2_error_txt);
		parent = (LinearLayout) findViewById(R.id.register2Parent);
		btnComplete = (CustomButton) findViewById(R.id.register2Button);

		registrationImage.setOnClickListener(this);
		drivingLicImage.setOnClickListener(this);
		fitnessImage.setOnClickListener(this);
		pollutionImage.setOnClickListener(this);
		policeVerImage.setOnClickListener(this);
		insImage.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		serviceArea.setOnClickListener(this);
		vehicleMake.setOnItemSelectedListener(this);
		// Besides filling the city spinner, this starts the first service area request, so the
		// progress dialog must already exist at this point.
		setSpinnerData();
	}

	/**
	 * For the vehicle spinner, fills the maximum weight field from the chosen vehicle's
	 * "maxweight". At position 0, the prompt, the index -1 makes getJSONObject throw
	 * JSONException, which is caught, and the field keeps its text. For the city spinner, a new
	 * area fetch starts only for positions above 0.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View view,
			int position, long id) {
		switch (parentView.getId()) {
		case R.id.registerVehicleMake: //registerVehicleMake is selected
			try {
				maxWeight.setText(vehicleArray.getJSONObject(position-1).getString("maxweight"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.registerServiceCity: //registerServiceCity is selected
			if (position != 0) {
				fetchArea();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the shared selected city value to a fixed id, and the zip code to the stored driver's,
	 * before requesting the service areas. A success reply stores the array and builds the area
	 * list; fail codes are handled as in the other requests.
	 */
	private void fetchArea() {
		ConstantHolder.SELECTED_CITY = "493";
		ConstantHolder.OTP_ZIP_CODE = MySharePreference.fetchDriverInfo(this).LZipCode;

		try {
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String jsonObject) {
					try {
						progressDialog.dismiss();
						JSONObject myObject = new JSONObject(jsonObject);
						if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							areaArray = new JSONArray();
							areaArray = myObject.getJSONArray("data");
							setAreaArray();

						}
						// Fail Count 1
						else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
							
							ErrorIndicator.showError(errorText,
									myObject.getString(URLHolder.ERROR_MESSAGE), 0);
						} else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")) {
							PlayStoreDialog dialog = new PlayStoreDialog();
							String errorMessage = "New version available. Please update your app";
							if (myObject.has(URLHolder.ERROR_MESSAGE)) {
								errorMessage = myObject
										.getString(URLHolder.ERROR_MESSAGE);
							}
							dialog.showNewVersion(RegistrationStep2.this,
									errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			progressDialog.show();

			// Handles errors that occur due to Volley
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(
							RegistrationStep2.this, error);
				}
			};

			// Creating request to be added to queue.
			VolleyDataAccess dataAccess = new VolleyDataAccess();
			dataAccess.makeVolleyRequest(
					new UserFunctions().fetchServiceAreaVolley(),
					responseListener, errorListener,
					URLHolder.LOADING_TEMPO_URL, requestFetchServiceAreaTag,
					true);

		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,
					LoadingTempoErrorMessage.SERVICE_AREA_ERROR, 0);
		}
	}

	/**
	 * Turns areaArray into ServiceAreaHelper entries, copying each area's "select" flag. Areas
	 * with select == 1 are also appended to allserviceAreas, without clearing it first, and joined
	 * into the label. For selected areas A and B, myArea becomes ",A,B", and substring(1) shows
	 * "A,B". If none are selected, the label keeps its text. A JSON error skips only that entry.
	 */
	protected void setAreaArray() {
		areaList = new ArrayList<ServiceAreaHelper>();
		String myArea = "";
		for (int i = 0; i < areaArray.length(); i++) {
			try {
				ServiceAreaHelper areaHelper = new ServiceAreaHelper();
				areaHelper.name = areaArray.getJSONObject(i).getString("areaname");
				areaHelper.ischeck = areaArray.getJSONObject(i).getInt("select");
				areaList.add(areaHelper);

				if (areaArray.getJSONObject(i).getInt("select") == 1) {
					allserviceAreas.add(areaArray.getJSONObject(i).getString(
							"areaname"));
					myArea += "," + areaArray.getJSONObject(i).getString(
							"areaname") + "";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (myArea.length() > 0) {
			serviceArea.setText(myArea.substring(1));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	/**
	 * The six image views each open the image chooser with their own request code, the area label
	 * opens the area dialog, and the submit button validates the form, copies it to the static
	 * fields and sends it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerVehicleRegImage: // registerVehicleRegImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						REG_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleDLImage: // registerVehicleDLImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						DL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleFitCerImage: // registerVehicleFitCerImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						FITNESS_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehiclePollCerImage: // registerVehiclePollCerImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						POLL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehiclePoliceVeriImage:// registerVehiclePoliceVeriImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						POLICE_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleInsPolImage: //registerVehicleInsPolImage is selected
			try {
				ImageChooserForAll.selectImage(RegistrationStep2.this,
						INC_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText,
						LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerServiceArea: // registerServiceArea is selected
			showAreaDialog();
			break;

		case R.id.register2Button: // register2Button is selected
			if (validData()) {
				try {
					// The spinner prompt at position 0 is ruled out by validData, so position - 1
					// is a valid vehicleArray index when the array matches the spinner.
					VEHICLE_MAKE = vehicleArray.getJSONObject(vehicleMake.getSelectedItemPosition()-1).getString("id"); 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Every match of the alphanumeric-fetch pattern is removed from the entered
				// registration number before it is stored.
				REG_NO = registrationNo.getText().toString().replaceAll(MyValidationStringPatteren.FETCH_ALPHANUMERIC, "");
				DL_NO = drivingLicenceNo.getText().toString();
				FITNESS_CER_NO = fitnessNo.getText().toString();
				POLUTION_CER_NO = pollutionNo.getText().toString();

				if (policeVerification.isChecked()) {
					POLICE_VERIFICATION = "Y";
				} else {
					POLICE_VERIFICATION = "N";
				}

				INS_COMPANY_NAME = insuranceCompanyName.getText().toString();
				INS_POLICY_NO = insurancePolicyNo.getText().toString();

				if (ServiceLoading.isChecked()) {
					LOADING_SERVICE = "Y";
				} else {
					LOADING_SERVICE = "N";
				}

				MAX_WEIGHT = maxWeight.getText().toString();

				// Each selected area name is mapped to its "areaid" from areaArray; names with no
				// match give "" and are skipped. SERVICE_AREA is refilled on every submit.
				SERVICE_AREA.clear();
				for (int i = 0; i < allserviceAreas.size(); i++) {
					if (getPos(allserviceAreas.get(i)).length()!=0) {
						SERVICE_AREA.add(""+getPos(allserviceAreas.get(i)));
					}
				}

				ConstantHolder.SELECTED_CITY = ""+493;

				// Without police verification, no police image is kept, even if one was picked
				// earlier.
				if (!policeVerification.isChecked()) {
					POLICE_VER_IMAGE = null;
				}

				try {

					Response.Listener<String> responseListener = new Response.Listener<String>() {
						@Override
						public void onResponse(String jsonObject) {

							try {
								progressDialog.dismiss();
								JSONObject myObject = new JSONObject(jsonObject);
								if (myObject.getString(URLHolder.JSON_SUCCESS).equals(
										"1")) {

									// On success, the static bitmaps are dropped and the driver
									// and state values are reset. The OTP phone is taken from the
									// first registration step, and the first "data" object,
									// "service_areas" and "service_city" are saved before
									// MainActivity replaces this screen.
									clearImageData();

									Intent intent = new Intent(
											RegistrationStep2.this,
											MainActivity.class);
									ConstantHolder.DRIVER_ID = "";
									ConstantHolder.SELECTED_STATE = "";
									ConstantHolder.OTP_PHONE = RegisterFragment.REGISTER_MOBILE;
									ConstantHolder.OTP_TYPE = 2;

									MySharePreference.saveDriverInfo(
											RegistrationStep2.this, myObject
													.getJSONArray("data")
													.getJSONObject(0), myObject
													.getString("service_areas"),
											myObject.getString("service_city"));
									MySharePreference.saveLoginType(
											RegistrationStep2.this, 2);
									startActivity(intent);
									finish();
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
								// Fail Count 1
								else if (myObject.getString(URLHolder.JSON_FAIL).equals(
										"1")) {
									ErrorIndicator.showError(
											errorText,
											myObject.getString(URLHolder.ERROR_MESSAGE),
											0);
								} else if (myObject.getString(URLHolder.JSON_FAIL)
										.equals("100")) {
									PlayStoreDialog dialog = new PlayStoreDialog();
									String errorMessage = "New version available. Please update your app";
									if (myObject.has(URLHolder.ERROR_MESSAGE)) {
										errorMessage = myObject
												.getString(URLHolder.ERROR_MESSAGE);
									}
									dialog.showNewVersion(
											RegistrationStep2.this,
											errorMessage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};

					progressDialog.show();

					// Handles errors that occur due to Volley
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							new SystemMethod().handleVollyErrorResponse(
									RegistrationStep2.this, error);
						}
					};

					// Creating request to be added to queue.
					VolleyDataAccess dataAccess = new VolleyDataAccess();
					// The request body comes from the activity passed here; inside this method,
					// this is the activity, not a listener object.
					dataAccess.makeVolleyRequest(
							new UserFunctions()
									.driverRegisteration2Volley(this),
							responseListener, errorListener,
							URLHolder.LOADING_TEMPO_URL,
							requestDriverReg2Tag, false);

				} catch (Exception e) {
					progressDialog.dismiss();
					ErrorIndicator.showError(errorText,
							LoadingTempoErrorMessage.REG_STEP2_COMPLETION, 0);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Drops every static bitmap reference so they are not kept after registration ends.
	 */
	protected void clearImageData() {
		DL_IMAGE = null;
		FITNESS_IMAGE = null;
		POLLUTION_IMAGE = null;
		POLICE_VER_IMAGE = null;
		INS_IMAGE = null;
		REGISTRATION_IMAGE = null;
	}

	/**
	 * Finds the "areaid" of the area whose trimmed name equals the given name, ignoring case, and
	 * returns "" when no entry matches. The given name itself is not trimmed, so a name with
	 * spaces around it will not match.
	 */
	private String getPos(String serviceraea) {
		for (int i = 0; i < areaArray.length(); i++) {
			try {
				if (areaArray.getJSONObject(i).getString("areaname").trim().equalsIgnoreCase(serviceraea)) {
					return areaArray.getJSONObject(i).getString("areaid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Shows the area picker with a search box that re-filters the list after every edit. OK
	 * rebuilds the areas string and the label from allserviceAreas, which is public and static, so
	 * code outside this class can change it. If that list is empty, the label is left as it was,
	 * and areas stays "".
	 */
	private void showAreaDialog() {
		d = new Dialog(this);
		d.setContentView(R.layout.dialog_servicearea);
		d.setTitle("Select areas");
		servicelistView = (ListView) d.findViewById(R.id.dialoglistview);
		setadapter(areaList);

		CustomButton cancel = (CustomButton) d
				.findViewById(R.id.dialog_cancel);
		CustomButton ok = (CustomButton) d.findViewById(R.id.dialog_ok);

		CustomEditText text = (CustomEditText) d.findViewById(R.id.dialog_text);
		text.addTextChangedListener(new TextWatcher() {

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
				filterdata(s.toString());
			}
		});

		servicelistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// temp starts as the same list object as areaList; filterdata later replaces it with a new
		// filtered list and never changes areaList.
		temp = areaList;
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				areas = "";
				if (allserviceAreas.size() > 0) {
					for (int i = 0; i < allserviceAreas.size(); i++) {
						areas = areas + "," + allserviceAreas.get(i);
					}

					serviceArea.setText(areas.substring(1));

				}

				d.dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Sets a fresh adapter and checks each row whose toString text is one of the names in the
	 * areas string, so an item "B" is not checked when areas is ",A,BC".
	 * Before OK is first pressed, areas is "" and no row is checked. A null list leaves the view
	 * untouched.
	 */
	private void setadapter(ArrayList<ServiceAreaHelper> list) {
		if (list != null) {
			servicelistView.setAdapter(new ServiceAreaListAdapter(this,
					R.layout.service_area_listlayout, list));

			for (int i = 0; i < servicelistView.getAdapter().getCount(); i++) {

				if ((areas + ",")
						.contains("," + servicelistView.getItemAtPosition(i)
								.toString() + ",")) {
					servicelistView.setItemChecked(i, true);
				}

			}

		}

	}

	/**
	 * Keeps areas whose names start with the query, ignoring case; an empty query keeps every
	 * area, because every string starts with "".
	 */
	private void filterdata(String query) {
		temp = new ArrayList<ServiceAreaHelper>();
		for (int i = 0; i < areaList.size(); i++) {
			if (areaList.get(i).name.toString().toUpperCase()
					.startsWith(query.toUpperCase()))
				temp.add(areaList.get(i));
		}
		setadapter(temp);

	}

	/**
	 * Checks the fields in a fixed order and shows only the first failure, so the maximum weight
	 * is reported only after at least one service area is selected. Each text check only requires
	 * a non-blank value.
	 */
	private boolean validData() {
		boolean isValidData = false;

		if (vehicleMake.getSelectedItemPosition() == 0) {
			ErrorIndicator.showError(errorText,
					"Please select vehicle type", 0);
		} else if (isInvalidLength(registrationNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid registration number", 0);
		} else if (isInvalidLength(drivingLicenceNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid driver licence number", 0);
		} else if (isInvalidLength(fitnessNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid vehicle fitness certificate number", 0);
		} else if (isInvalidLength(pollutionNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid vehicle pollution certificate number", 0);
		} else if (isInvalidLength(insuranceCompanyName)) {
			ErrorIndicator.showError(errorText,
					"Invalid insurance company name", 0);
		} else if (isInvalidLength(insurancePolicyNo)) {
			ErrorIndicator.showError(errorText,
					"Invalid insurance policy number", 0);
		} else if (allserviceAreas.size() == 0) {
			ErrorIndicator.showError(errorText,
					"Please select atleast one service area", 0);
		} else if (isInvalidLength(maxWeight)) {
			ErrorIndicator.showError(errorText,
					"Invalid maximum weight", 0);
		} else {
			isValidData = true;
		}
		return isValidData;
	}

	/**
	 * True when the field is empty or only whitespace.
	 */
	private boolean isInvalidLength(CustomEditText edittext) {
		boolean val = false;
		if (edittext.getText().toString().trim().length() == 0)
			val = true;
		return val;
	}

	/**
	 * Runs only when the chooser returns RESULT_OK. Both branches pass a content string to
	 * ImageCompressionAsyncTask, and its callback decodes the resulting path into the image view
	 * chosen by requestCode. The bitmap is then read back from that view's drawable into the
	 * matching static field.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (resultCode == RESULT_OK) {

			AsycTaskComplete asycTaskComplete = new AsycTaskComplete() {

				@Override
				public void onTaskComplete(String picturePath) {
					ImageLoadingUtils imageLoadingUtils = new ImageLoadingUtils(
							RegistrationStep2.this);
					switch (requestCode) {
					case DL_IMAGE_CODE:
						drivingLicImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						DL_IMAGE = ((BitmapDrawable) (drivingLicImage
								.getDrawable())).getBitmap();
						break;
					case FITNESS_IMAGE_CODE:
						fitnessImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						FITNESS_IMAGE = ((BitmapDrawable) (fitnessImage
								.getDrawable())).getBitmap();
						break;
					case INC_IMAGE_CODE:
						insImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						INS_IMAGE = ((BitmapDrawable) (insImage.getDrawable()))
								.getBitmap();
						break;
					case POLICE_IMAGE_CODE:
						policeVerImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						POLICE_VER_IMAGE = ((BitmapDrawable) (policeVerImage
								.getDrawable())).getBitmap();
						break;
					case POLL_IMAGE_CODE:
						pollutionImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						POLLUTION_IMAGE = ((BitmapDrawable) (pollutionImage
								.getDrawable())).getBitmap();
						break;
					case REG_IMAGE_CODE:
						registrationImage.setImageBitmap(imageLoadingUtils
								.decodeBitmapFromPath(picturePath));
						REGISTRATION_IMAGE = ((BitmapDrawable) (registrationImage
								.getDrawable())).getBitmap();
						
						break;
					}
				}
			};
			// The static isGallery flag picks the source. For a camera result, the thumbnail
			// bitmap in the "data" extra is saved to a Uri and recycled only after getImageUri has
			// used it. For a gallery result, the returned data string is used directly.
			if (!ImageChooserForAll.isGallery) {
				Bitmap bmp = (Bitmap) imageReturnedIntent.getExtras().get(
						"data");

				Uri tempUri = ImageChooserForAll.getImageUri(
						RegistrationStep2.this, bmp);
				
				if(bmp != null){
					bmp.recycle();	
				}
				
				ImageCompressionAsyncTask imac = new ImageCompressionAsyncTask(
						this, asycTaskComplete);
				imac.execute(tempUri.toString());

			} else {

				ImageCompressionAsyncTask imac = new ImageCompressionAsyncTask(
						RegistrationStep2.this, asycTaskComplete);
				imac.execute(imageReturnedIntent.getDataString());
			}

		}
	}

	/**
	 * The up button goes through onBackPressed, so it leads to the login screen in the same way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			
			onBackPressed();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * After the default back handling, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP. The
	 * slide animations run in the opposite direction to the forward move into MainActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed() ;
		
		Intent intent =new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
		RegistrationStep2.this
				.overridePendingTransition(
						R.anim.slide_in_left,
						R.anim.slide_out_right);
		
	}
}
