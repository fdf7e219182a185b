/*
 * Collects a driver's new-vehicle details and uploads them to the server. The activity builds its
 * form, loads vehicle types from the server into a spinner, and lets the user attach six document
 * photos, each kept as a Bitmap field once compressed. On submit, validData checks the fields in a
 * fixed order, then addNewVehicle flattens the form, the chosen city and any attached images into
 * a parameter map for a Volley request. On success the form is cleared and the screen closes.
 * Selection handlers write shared state that the submit path reads: the selected city goes into
 * ConstantHolder.SELECTED_CITY, and maxWeight is filled from the chosen vehicle type.
 */
package com.app.loadingTempo;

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
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.ImageOperations.ImageChooserForAll;
import com.app.loadingTempo.ImageOperations.ImageLoadingUtils;
import com.app.loadingTempo.ImageOperations.ImageOperation;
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
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{

	/**
	 * Request codes passed to the image chooser and matched again in onActivityResult, so each
	 * returned photo reaches the right ImageView and Bitmap field; the six values must stay
	 * distinct.
	 */
	private final int DL_IMAGE_CODE=3000;
	private final int FITNESS_IMAGE_CODE=3001;
	private final int INC_IMAGE_CODE=3002;
	private final int POLICE_IMAGE_CODE=3003;
	private final int POLL_IMAGE_CODE=3004;
	private final int REG_IMAGE_CODE=3005;
	
	//register vehicle make
	private Spinner vehicleMake;
		
		
	private CustomEditText registrationNo;
	private CustomEditText drivingLicenceNo;
	private CustomEditText fitnessNo;
	private CustomEditText pollutionNo;
		
	private CustomEditText insuranceCompanyName;
	private CustomEditText insurancePolicyNo;
		
	//register service area
	private Spinner serviceCity;
	private CustomTextView serviceArea;
	private CustomEditText maxWeight;
		

	//register image
	private ImageView registrationImage;
	private ImageView drivingLicImage;
	private ImageView fitnessImage;
	private ImageView pollutionImage;
	private ImageView policeVerImage;
	private ImageView insImage;
		

	
	
	private CustomCheckBox policeVerification;
	private CustomCheckBox ServiceLoading;
	private CustomTextView errorText;
	private LinearLayout parent;
	private CustomButton btnComplete;
	
	
	//image holder
	protected Bitmap DL_IMAGE;
	/**
	 * Along with DL_IMAGE above, these hold the compressed document photos. They stay null until a
	 * photo is chosen, and addNewVehicle only sends the ones that are non-null.
	 */
	protected Bitmap FITNESS_IMAGE;
	protected Bitmap POLLUTION_IMAGE;
	protected Bitmap POLICE_VER_IMAGE;
	protected Bitmap INS_IMAGE;
	protected Bitmap REGISTRATION_IMAGE;
	
	
	/**
	 * Tags given to VolleyDataAccess: this one for the add-vehicle submit, the next one for the
	 * vehicle-type fetch.
	 */
	private static final String requestAddVechicleTag = "json_add_vehicle";
	private static final String requestTag="json_set_vehicle_data";

	/**
	 * A single non-cancellable dialog shared by both network calls. It is shown before each
	 * request and dismissed in both the success and error listeners.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The last vehicle-type array from the server. Its index i matches spinner position i+1,
	 * because position 0 holds the placeholder.
	 */
	private JSONArray myVechicleArray;

	
	/**
	 * Order matters here: initVars must bind the views and build progressDialog before any
	 * listener, layout or network code touches them. The two data loaders run last inside one try
	 * block, so an exception from either is swallowed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registartion_step2);
		setCustomActionBar();
		initVars();
		// Copies the stored driver's zip code into a global for other screens. Nothing else in
		// this activity reads it.
		ConstantHolder.OTP_ZIP_CODE=	MySharePreference.fetchDriverInfo(this).LZipCode;
		setOnTextChangeListner();
		setListnerOnWidget();
		UniversalizeData();
		try
		{
			setServiceCityData();
			setVehicleTypeDataFromServer();
		}
		catch (Exception e) {
		}
	}
	
	
	/**
	 * One shared watcher serves all seven edit texts. It flips each field's indicator between a
	 * right and a wrong icon depending on whether the trimmed text is empty.
	 */
	private void setOnTextChangeListner()
	{
		
		
		
		
		TextWatcher textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Finds which field fired by comparing the changed text with each field's
				// Editable; only that field is updated.
				if(s == registrationNo.getText())
				{
					if(registrationNo.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(registrationNo);
					}
					else
					{
						ErrorIndicator.setWrongIcon(registrationNo);
					}
				}
				else if(s == drivingLicenceNo.getText())
				{
					if(drivingLicenceNo.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(drivingLicenceNo);
					}
					else
					{
						ErrorIndicator.setWrongIcon(drivingLicenceNo);
					}
				}
				else if(s == fitnessNo.getText())
				{
					if(fitnessNo.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(fitnessNo);
					}
					else
					{
						ErrorIndicator.setWrongIcon(fitnessNo);
					}
				}
				else if(s == pollutionNo.getText())
				{
					if(pollutionNo.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(pollutionNo);
					}
					else
					{
						ErrorIndicator.setWrongIcon(pollutionNo);
					}
				}
				
				else if(s == insuranceCompanyName.getText())
				{
					if(insuranceCompanyName.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(insuranceCompanyName);
					}
					else
					{
						ErrorIndicator.setWrongIcon(insuranceCompanyName);
					}
				}
				else if(s == insurancePolicyNo.getText())
				{
					if(insurancePolicyNo.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(insurancePolicyNo);
					}
					else
					{
						ErrorIndicator.setWrongIcon(insurancePolicyNo);
					}
				}
				else if(s == maxWeight.getText())
				{
					if(maxWeight.getText().toString().trim().length()>0)
					{
						ErrorIndicator.setRightIcon(maxWeight);
					}
					else
					{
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
		
		registrationNo.addTextChangedListener(textWatcher);
		drivingLicenceNo.addTextChangedListener(textWatcher);
		fitnessNo.addTextChangedListener(textWatcher);
		pollutionNo.addTextChangedListener(textWatcher);
		insuranceCompanyName.addTextChangedListener(textWatcher);
		insurancePolicyNo.addTextChangedListener(textWatcher);
		maxWeight.addTextChangedListener(textWatcher);
	}


	/**
	 * Fills the city spinner with a fixed list whose position 0 is a placeholder. validData
	 * rejects position 0, and onItemSelected turns positions 1 and 2 into city codes.
	 */
	private void setServiceCityData()
	{
		List<String> cityList=new ArrayList<String>();
		cityList.add("Select City");
		cityList.add("Jaipur");
		cityList.add("Banglore");
		
		ArrayAdapter<String>  cityAdapter = new  ArrayAdapter<String>(this, R.layout.item_spinner, cityList);
		serviceCity.setAdapter(cityAdapter);
		serviceCity.setSelection(0);
		// This activity is also registered as the selection listener, so city choices reach
		// onItemSelected alongside vehicle-type choices.
		serviceCity.setFocusable(false);
		serviceCity.setOnItemSelectedListener(this);
	}
	
	/**
	 * Asks the server for vehicle types and, when the reply succeeds, passes its "data" array to
	 * setVehicleData. Failure replies show a message, and an outdated-app reply opens the update
	 * dialog.
	 */
	private void setVehicleTypeDataFromServer()
	{
		try
		{
			Response.Listener<String> stringListener = new Response.Listener<String>() 
			{
	            @Override
	            public void onResponse(String response) 
	            {

	                try 
	                {
	                	 // The dialog is dismissed before parsing, so a malformed reply still
	                	 // leaves the screen usable.
	                	 progressDialog.dismiss();
	                	 JSONObject myObject = new JSONObject(response);
	                	 // The JSON_FAIL checks are only reached when JSON_SUCCESS is not "1". If
	                	 // a key is missing, getString throws a JSONException, which lands in the
	                	 // catch below and only prints.
	                	 if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							 JSONArray VehicleTypeArray = new JSONArray();
								 VehicleTypeArray= myObject.getJSONArray("data");
								 setVehicleData(VehicleTypeArray);
	 					 }
						 else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
	 						 ErrorIndicator.showError(errorText, myObject.getString(URLHolder.ERROR_MESSAGE), 0);
	 					 }
	 					 else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")){
							 // A JSON_FAIL value of "100" means the app version was refused. The
							 // server's message is used if one is present, otherwise a default
							 // prompt.
							 PlayStoreDialog playStoreDialog=new PlayStoreDialog();
							 String message;
							 if(myObject.has(URLHolder.ERROR_MESSAGE))
								 message=myObject.getString(URLHolder.ERROR_MESSAGE);
							 else {
								 message="New version available. Please update your app";
							 }

							 playStoreDialog.showNewVersion(AddVehicleActivity.this,message);
	 					 }
	                	
					} catch (JSONException e) {
						e.printStackTrace();
					} 
	            }

	        };
	        
	       
	        
	        // Shown before the request is queued, so the listeners above always have a visible
	        // dialog to dismiss.
	        progressDialog.show();
	        
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	        	@Override
	        	public void onErrorResponse(VolleyError error) {
	        		progressDialog.dismiss();
	        		new SystemMethod().handleVollyErrorResponse(AddVehicleActivity.this, error);
	        	}
	        };
	    	
	        VolleyDataAccess volleyDataAccess=new VolleyDataAccess();
			volleyDataAccess.makeVolleyRequest(new UserFunctions().fetchVehicleVolley(), stringListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestTag, true);
			
		}
		catch(Exception networkError)
		{
			progressDialog.dismiss();
			ErrorIndicator.showError(errorText,LoadingTempoErrorMessage.VEHICLE_ERROR, 0);
		}
	}


	/**
	 * Stores the array in myVechicleArray for later lookups by position, then builds the spinner
	 * entries from each object's "vehiclename", after the placeholder.
	 */
	protected void setVehicleData(JSONArray vehicleTypeArray) {
		
		List<String> vehicleMakerList=new ArrayList<String>();
		vehicleMakerList.add("Select Vehicle Type");
		
		myVechicleArray=new JSONArray();
		myVechicleArray=vehicleTypeArray;
		
		ArrayAdapter<String> vechicleAdapter=null;
		
		try {
			for (int i = 0; i < vehicleTypeArray.length(); i++) {
				// Entry i of the array becomes spinner position i+1. For example, the third
				// object, at index 2, shows at position 3.
				vehicleMakerList.add(vehicleTypeArray.getJSONObject(i).getString("vehiclename"));
			
				vechicleAdapter= new  ArrayAdapter<String>(this, R.layout.item_spinner,
						vehicleMakerList);
			}
			vehicleMake.setAdapter(vechicleAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns on the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected.
	 */
	private void setCustomActionBar()
	{
		ActionBar actionBar= getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	
	/**
	 * Sizes all six image slots as squares, each side 10% of the device height, and pads the
	 * parent by 2% on every side. For a height of 1920, each side is 1920*10/100 = 192 and the
	 * padding is 1920*2/100 = 38 after integer division.
	 */
	private void UniversalizeData()
	{
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)registrationImage.getLayoutParams();
		DimensionsOfDevice dimesion=new SystemMethod().calculateSizeOfDevice(this);
		layoutParams.height=(dimesion.height*10)/100;
		layoutParams.width=(dimesion.height*10)/100;
		registrationImage.setLayoutParams(layoutParams);
		// One LayoutParams object is shared by all six views, so changing it later affects every
		// image slot at once.
		drivingLicImage.setLayoutParams(layoutParams);
		fitnessImage.setLayoutParams(layoutParams);
		pollutionImage.setLayoutParams(layoutParams);
		policeVerImage.setLayoutParams(layoutParams);
		insImage.setLayoutParams(layoutParams);
		
		DimensionsOfDevice myDimension=new SystemMethod().calculateSizeOfDevice(this);
		parent.setPadding((myDimension.height*2)/100, (myDimension.height*2)/100, (myDimension.height*2)/100, (myDimension.height*2)/100);
		
	}
	/**
	 * The activity handles clicks on the six image slots, the submit button and the service-area
	 * view itself. Vehicle-type selection is routed to onItemSelected.
	 */
	private void setListnerOnWidget()
	{
		registrationImage.setOnClickListener(this);
		drivingLicImage.setOnClickListener(this);
		fitnessImage.setOnClickListener(this);
		pollutionImage.setOnClickListener(this);
		policeVerImage.setOnClickListener(this);
		insImage.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		serviceArea.setOnClickListener(this);
		vehicleMake.setOnItemSelectedListener(this);
	}


	

	/**
	 * Must run before every other setup method, because they all dereference the fields bound
	 * here.
	 */
	private void initVars()
	{
		
		progressDialog = new ProgressDialog(this);
		// Not cancellable, so the user cannot leave the spinner running while a request is still
		// in flight.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		
		
		//register vehicle make
		vehicleMake=(Spinner)findViewById(R.id.registerVehicleMake);
		
		serviceCity=(Spinner)findViewById(R.id.registerServiceCity);
		serviceArea=(CustomTextView)findViewById(R.id.registerServiceArea);
		
		registrationNo=(CustomEditText)findViewById(R.id.registerVehicleRegNo);
		drivingLicenceNo=(CustomEditText)findViewById(R.id.registerVehicleDLNo);
		fitnessNo=(CustomEditText)findViewById(R.id.registerVehicleFitCerNo);
		pollutionNo=(CustomEditText)findViewById(R.id.registerVehiclePollCerNo);
		
		insuranceCompanyName=(CustomEditText)findViewById(R.id.registerVehicleInsComName);
		insurancePolicyNo=(CustomEditText)findViewById(R.id.registerVehicleInsPolNo);
		maxWeight=(CustomEditText)findViewById(R.id.registerMaxWeight);
		

		
		//register image
		registrationImage=(ImageView)findViewById(R.id.registerVehicleRegImage);
		drivingLicImage=(ImageView)findViewById(R.id.registerVehicleDLImage);
		fitnessImage=(ImageView)findViewById(R.id.registerVehicleFitCerImage);
		pollutionImage=(ImageView)findViewById(R.id.registerVehiclePollCerImage);
		policeVerImage=(ImageView)findViewById(R.id.registerVehiclePoliceVeriImage);
		insImage=(ImageView)findViewById(R.id.registerVehicleInsPolImage);

		
		policeVerification=(CustomCheckBox)findViewById(R.id.registerPoliceVerification);
		ServiceLoading=(CustomCheckBox)findViewById(R.id.registerProvideLoading);
		
		errorText=(CustomTextView)findViewById(R.id.registration2_error_txt);
		parent=(LinearLayout)findViewById(R.id.register2Parent);
		btnComplete=(CustomButton)findViewById(R.id.register2Button);
		btnComplete.setText("Add Vehcile");
		// The service-area picker is hidden, so its click handler is never reachable from the UI.
		serviceArea.setVisibility(View.GONE);

		
	}
	
	
	/**
	 * Handles both spinners by view id. Vehicle-type position p reads myVechicleArray index p-1.
	 * At position 0 that index is -1, getJSONObject throws, and the catch leaves maxWeight
	 * unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View arg1,
			int selectedPosition, long arg3) {
		switch(parentView.getId())
		{
		case R.id.registerVehicleMake:
			try {
				// Pre-fills max weight from the chosen type. The user can still edit it before
				// submitting.
				maxWeight.setText(myVechicleArray.getJSONObject(selectedPosition-1).getString("maxweight"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.registerServiceCity:
			// Maps the city position to a code string kept in ConstantHolder.SELECTED_CITY, which
			// addNewVehicle sends as "service_city". Position 0 leaves the previous value in
			// place.
			switch (selectedPosition) {
			case 0:
				break;
			case 1:
				ConstantHolder.SELECTED_CITY="493";
				break;
			case 2:
				ConstantHolder.SELECTED_CITY="692";
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * Each image slot opens the chooser with its own request code, and any exception shows the
	 * image error. The submit button validates first, then posts the add-vehicle request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.registerVehicleRegImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, REG_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleDLImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, DL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleFitCerImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, FITNESS_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehiclePollCerImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, POLL_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehiclePoliceVeriImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, POLICE_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;

		case R.id.registerVehicleInsPolImage:
			try {
				ImageChooserForAll.selectImage(AddVehicleActivity.this, INC_IMAGE_CODE);
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		
		case R.id.register2Button:
			// Nothing is sent unless validData passes. It has already shown the reason for any
			// failure in errorText.
			if(validData())
			{
				try
				{
					Response.Listener<String> stringListener = new Response.Listener<String>() {

			            @Override
			            public void onResponse(String response) {

			                try {
			                	 progressDialog.dismiss();
			                	 JSONObject myObject = new JSONObject(response);
			                 	 // On success the server's message is shown, the form is reset,
			                 	 // and the activity is left with its slide-back animation.
			                 	 if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
			                 		 ErrorIndicator.showError(errorText, myObject.getString(URLHolder.SUCCESS_MESSAGE), 1);
			                 		 clearData();
			                 		 onBackPressed();
			 					 }
			 					 else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
			 						 ErrorIndicator.showError(errorText, myObject.getString(URLHolder.ERROR_MESSAGE), 0);
			 					 }
			 					 else if (myObject.getString(URLHolder.JSON_FAIL).equals("100"))
			 					 {
									 PlayStoreDialog playStoreDialog=new PlayStoreDialog();
									 String message;
									 if(myObject.has(URLHolder.ERROR_MESSAGE))
										 message=myObject.getString(URLHolder.ERROR_MESSAGE);
									 else {
										 message="New version available. Please update your app";
									 }
									 playStoreDialog.showNewVersion(AddVehicleActivity.this,message);
			 					 }

							} catch (JSONException e) {
								e.printStackTrace();
							}
			            }

			        };
			        
			        progressDialog.show();
			        
			        Response.ErrorListener errorListener = new Response.ErrorListener() {
			        	@Override
			        	public void onErrorResponse(VolleyError error) {
			        		progressDialog.dismiss();
			        		new SystemMethod().handleVollyErrorResponse(AddVehicleActivity.this, error);
			        	}
			        };
					
					VolleyDataAccess volleyDataAccess=new VolleyDataAccess();
					// addNewVehicle is evaluated here, after the dialog is shown. An exception
					// while building the map reaches the catch below, which dismisses the dialog.
					volleyDataAccess.makeVolleyRequest(addNewVehicle(), stringListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestAddVechicleTag, false);
				}
				catch(Exception networkError)
				{
					progressDialog.dismiss();
					ErrorIndicator.showError(errorText,LoadingTempoErrorMessage.REG_STEP2_COMPLETION, 0);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the form to its starting state: both spinners at their placeholder, every text
	 * emptied, both checkboxes off, the stored bitmaps dropped and every slot back to the
	 * attachment icon.
	 */
	protected void clearData() {
		
		vehicleMake.setSelection(0);
		
		serviceCity.setSelection(0);

		// Emptying these fields fires the shared watcher, so each field switches to the wrong
		// icon.
		registrationNo.setText("");
		drivingLicenceNo.setText("");
		fitnessNo.setText("");
		pollutionNo.setText("");
		
		insuranceCompanyName.setText("");
		insurancePolicyNo.setText("");

		maxWeight.setText("");
		policeVerification.setChecked(false);
		ServiceLoading.setChecked(false);
		
		

		
		 DL_IMAGE=null;
		 FITNESS_IMAGE=null;
		 POLLUTION_IMAGE=null;
		 POLICE_VER_IMAGE=null;
		 INS_IMAGE=null;
		 REGISTRATION_IMAGE=null;
		
		 registrationImage.setImageResource(R.drawable.icon_attachment);
		 drivingLicImage.setImageResource(R.drawable.icon_attachment);
		 fitnessImage.setImageResource(R.drawable.icon_attachment);
		 pollutionImage.setImageResource(R.drawable.icon_attachment);
		 policeVerImage.setImageResource(R.drawable.icon_attachment);
		 insImage.setImageResource(R.drawable.icon_attachment);
	}


	/**
	 * Builds the form parameters for the add-vehicle request. Texts are trimmed, the checkboxes
	 * become "Y" or "N", and the vehicle type is sent by its server "id".
	 */
	private Map<String,String> addNewVehicle() {
		
		Map<String,String> map=new HashMap<String,String>();
		map.put(URLHolder.TAG_TEMPO_TAG, "vehicle_add");
		map.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
		map.put(URLHolder.TAG_TEMPO_AREA, "vehicle");
		// The driver id comes from the profile stored in shared preferences, not from the form.
		map.put("driver_id", MySharePreference.fetchDriverInfo(this).id);
		map.put("licence_number", drivingLicenceNo.getText().toString().trim());
		map.put("fitness_certificate_number" ,fitnessNo.getText().toString().trim());
		map.put("polution_certificate_number", pollutionNo.getText().toString().trim());
		
		
		if(policeVerification.isChecked())
		{
			map.put("police_verification", "Y");
		}
		else
		{
			map.put("police_verification", "N");
		}
		
		if(ServiceLoading.isChecked())
		{
			map.put("loading_service", "Y");
		}
		else
		{
			map.put("loading_service", "N");
		}
		
		try {
			// Uses position minus one to skip the placeholder. Selecting position 3 sends the "id"
			// of array index 2.
			map.put("vehicle_make", myVechicleArray.getJSONObject(vehicleMake.getSelectedItemPosition()-1).getString("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		map.put("insurance_company",insuranceCompanyName.getText().toString().trim());
		map.put("insurance_policy" ,insurancePolicyNo.getText().toString().trim());
		map.put("max_weight", maxWeight.getText().toString().trim());
		// Reads the global set in onItemSelected. If no city was picked in this session, whatever
		// value it already held is sent.
		map.put("service_city", ConstantHolder.SELECTED_CITY);
		// The registration number is not trimmed like the other fields. Every match of
		// FETCH_ALPHANUMERIC is removed from it instead.
		map.put("registration_number", registrationNo.getText().toString().replaceAll(MyValidationStringPatteren.FETCH_ALPHANUMERIC, ""));
		
		
		List<String> mySelectedArea=new  ArrayList<String>();
		try {
			JSONObject serviceJson=new JSONObject();
			for (int i = 0; i < mySelectedArea.size(); i++) {
				serviceJson.put(i+"", mySelectedArea.get(i).toString());
			}
			map.put("service_area", serviceJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		//uploading images
		if(REGISTRATION_IMAGE!=null)
		{
			map.put("VRP" ,ImageOperation.bitmapToString(REGISTRATION_IMAGE));
		}

		if(DL_IMAGE!=null)
		{
			map.put("DLN" ,ImageOperation.bitmapToString(DL_IMAGE));
		}
		if(FITNESS_IMAGE!=null)
		{
			map.put("VFC" ,ImageOperation.bitmapToString(FITNESS_IMAGE));
		}
		if(INS_IMAGE!=null)
		{
			map.put("INS" ,ImageOperation.bitmapToString(INS_IMAGE));
		}
		if(POLICE_VER_IMAGE!=null)
		{
			map.put("DPV" ,ImageOperation.bitmapToString(POLICE_VER_IMAGE));
		}
		if(POLLUTION_IMAGE!=null)
		{
			map.put("VPC" ,ImageOperation.bitmapToString(POLLUTION_IMAGE));
		}

		 // The app version goes with every request, which lets the server answer with the "100"
		 // update reply.
		 map.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
		
		
		return map;
	}
	
	
	
	/**
	 * Checks run in a fixed order and only the first failure is shown. Attached images, the
	 * checkboxes and the hidden service area are never required. The result is true only when
	 * every check passes.
	 */
	private boolean validData() {
		boolean isValidData=false;
		
		if (vehicleMake.getSelectedItemPosition() == 0) {
			ErrorIndicator.showError(errorText, "Please select vehicle type",0);
		}
		else if(isInvalidLength(registrationNo))
		{
			ErrorIndicator.showError(errorText, "Invalid registration number",0);
		}
		else if(isInvalidLength(drivingLicenceNo))
		{
			ErrorIndicator.showError(errorText, "Invalid driver licence number",0);
		}
		else if(isInvalidLength(fitnessNo))
		{
			ErrorIndicator.showError(errorText, "Invalid vehicle fitness certificate number",0);
		}
		else if(isInvalidLength(pollutionNo))
		{
			ErrorIndicator.showError(errorText, "Invalid vehicle pollution certificate number",0);
		}
		
		else if(isInvalidLength(insuranceCompanyName))
		{
			ErrorIndicator.showError(errorText, "Invalid insurance company name",0);
		}
		else if(isInvalidLength(insurancePolicyNo))
		{
			ErrorIndicator.showError(errorText, "Invalid insurance policy number",0);
		}
		else if(serviceCity.getSelectedItemPosition() == 0)
		{
			ErrorIndicator.showError(errorText, "Please select service city",0);
		}
		
		else if(isInvalidLength(maxWeight))
		{
			ErrorIndicator.showError(errorText, "Invalid maximum weight",0);
		}
		else
		{
			isValidData=true;
		}
		return isValidData;
	}

	
	/**
	 * A field counts as invalid only when it is empty after trimming. Any non-blank text passes.
	 */
	private boolean isInvalidLength(CustomEditText edittext)
	{
		boolean inValid=false;
		if(edittext.getText().toString().trim().length()==0)
		{
			inValid=true;
		}
		
		return inValid;
	}
	

	/**
	 * requestCode is final so the callback below can use it to pick the slot. Nothing happens
	 * unless the result is RESULT_OK.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (resultCode == RESULT_OK) {
			
		  // Runs after compression. It decodes the compressed file into the slot's ImageView, then
		  // reads the bitmap back from the drawable into the matching field that addNewVehicle
		  // uploads.
		  AsycTaskComplete asycTaskComplete=new AsycTaskComplete() {
			
			@Override
			public void onTaskComplete(String imagePath) {
				ImageLoadingUtils utils = new ImageLoadingUtils(AddVehicleActivity.this);
				
				
				switch (requestCode) {
					case DL_IMAGE_CODE:
						drivingLicImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						DL_IMAGE=((BitmapDrawable)drivingLicImage.getDrawable()).getBitmap();
						break;

					case FITNESS_IMAGE_CODE:
						fitnessImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						FITNESS_IMAGE=((BitmapDrawable)fitnessImage.getDrawable()).getBitmap();
						break;

					case POLL_IMAGE_CODE:
						pollutionImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						POLLUTION_IMAGE=((BitmapDrawable)pollutionImage.getDrawable()).getBitmap();
						break;

					case POLICE_IMAGE_CODE:
						policeVerImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						POLICE_VER_IMAGE=((BitmapDrawable)policeVerImage.getDrawable()).getBitmap();
						break;

					case INC_IMAGE_CODE:
						insImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						INS_IMAGE=((BitmapDrawable)insImage.getDrawable()).getBitmap();
						break;

					case REG_IMAGE_CODE:
						registrationImage.setImageBitmap(utils.decodeBitmapFromPath(imagePath));
						REGISTRATION_IMAGE=((BitmapDrawable)registrationImage.getDrawable()).getBitmap();
						break;
				default:
					break;
				}
				
			}
		};
			
		 // ImageChooserForAll.isGallery tells the two sources apart. A camera result carries a
		 // bitmap under the "data" extra, which is turned into a Uri first. A gallery result
		 // already carries a data string.
		 if(!ImageChooserForAll.isGallery)
		 {
			Bitmap photo=(Bitmap)imageReturnedIntent.getExtras().get("data");
			Uri uri=ImageChooserForAll.getImageUri(AddVehicleActivity.this, photo);
			if (photo != null) 
			{
				photo.recycle();
	        }
			// Both branches hand a Uri string to the same compression task, so the callback
			// handles both sources the same way.
			new ImageCompressionAsyncTask(AddVehicleActivity.this,asycTaskComplete).execute(uri.toString());
		 }
		 else
		 {
			 new ImageCompressionAsyncTask(AddVehicleActivity.this,asycTaskComplete).execute(imageReturnedIntent.getDataString());
		 }
		}
	}

	/**
	 * The up arrow is routed through onBackPressed so it gets the same slide animation. The
	 * superclass handler still runs afterwards.
	 */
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
	
	/**
	 * The animation override is applied after super.onBackPressed, so the closing transition
	 * slides in from the left and out to the right.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
}
