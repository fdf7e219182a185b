/*
 * Runs the driver sign-up screen: a form whose fields get a right or wrong icon as the user types,
 * a profile photo taken from the camera or gallery, and a sign-up button. On the button,
 * callForRegistration checks the fields in order and shows the first failure. If all pass, it
 * fetches a GCM id, copies the form into the public static REGISTER_* fields, shows a progress
 * dialog and sends a Volley request. A success reply hands the mobile number to SMSVerification
 * and finishes the host LoginActivity. The photo goes from chooseImage to onActivityResult and
 * then to an async compression task, whose callback fills SELECTED_IMAGE for callForRegistration
 * to read later.
 */
package com.app.loadingTempo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.ImageOperations.ImageChooserForAll;
import com.app.loadingTempo.ImageOperations.ImageLoadingUtils;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.ImageCompressionAsyncTask;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.LoginActivity;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SMSVerification;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.EmailValidator;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private ImageView background, profilePic;
	private RelativeLayout parent;
	private CustomEditText email, mobile, password, repPassword, name, lName;
	private ProgressDialog progressDialog;
	private View rootView;
	private CustomButton btnSignUp;
	/**
	 * Set by chooseImage before the picker starts, so onActivityResult, which gets the same
	 * request code for both sources, knows whether to read a camera thumbnail or a gallery Uri.
	 */
	private boolean fromGallery = true;
	private CustomTextView errorText;
	/**
	 * Passed on as ConstantHolder.OTP_TYPE when registration succeeds.
	 */
	public static int REGISTER_TYPE=1;
	public final int MY_REQUEST_CODE=1002;
	/**
	 * Holds the compressed photo once compression finishes; it stays null if no photo was picked,
	 * and then a default icon is sent instead.
	 */
	private Bitmap SELECTED_IMAGE;
	public static String REF_CODE="";
	private TextInputLayout refHolder;
	
	/**
	 * These final fields are always empty strings; callForRegistration fills only the non-final
	 * REGISTER_* fields.
	 */
	public static final String REGISTER_DOB = "";
	public static String REGISTER_EMAIL, REGISTER_MOBILE, REGISTER_PASSWORD, REGISTER_NAME, REGISTER_L_NAME,SMART_PHONE;
	public static final String REGISTER_M_NAME = "";
	public static final String REGISTER_PER_STREET = "", REGISTER_PER_CITY = "", REGISTER_PER_STATE = "", REGISTER_PER_ZIPCODE = "";
	public static final String REGISTER_LOCAL_STREET = "", REGISTER_LOCAL_CITY = "", REGISTER_LOCAL_STATE = "", REGISTER_LOCAL_ZIPCODE = "";
	public static String REGISTER_GCM_ID;
	public static Bitmap REGISTER_BITMAP;
	private static final String register_driver_tag = "register_driver_tag";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_register, null);
		// initVars must run first because universalized and setOnCheckChangedListner both use the
		// view fields it assigns.
		initVars();
		universalized();
		// setAlpha(int) takes 0 to 255, so 127 draws the banner at about half opacity.
		background.setAlpha(127);
		setOnCheckChangedListner();
		return rootView;
	}

	private void setOnCheckChangedListner() {

		// one watcher for all fields; the changed field is the one whose Editable is the text
		final TextWatcher myWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (s == email.getText()) {
					// An empty email also gets the right icon because email is optional; on submit
					// an empty field is accepted and sent as "".
					if (new EmailValidator().validate(email.getText().toString()) || (email.getText().toString() != null && email.getText().toString().length() == 0)) {
						ErrorIndicator.setRightIcon(email);
					} else {
						ErrorIndicator.setWrongIcon(email);
					}
				} else if (s == mobile.getText()) {
					// Only the length is checked while typing: once the first match of
					// REPLACE_FIRST_ZERO is removed and the rest trimmed, exactly 10 characters
					// gets the right icon, and 9 or 11 gets the wrong one.
					if (mobile.getText().toString().replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, "").trim().length() == 10) {
						ErrorIndicator.setRightIcon(mobile);
					} else {
						ErrorIndicator.setWrongIcon(mobile);
					}
				} else if (s == password.getText()) {

					// The live range is 6 to 16 trimmed characters, e.g. "abc12" (5) is wrong and
					// "abcdef" (6) is right; callForRegistration itself checks only the lower
					// bound and that both entries match.
					if (6 <= password.getText().toString().trim().length()
							&& password.getText().toString().trim().length() <= 16) {
						ErrorIndicator.setRightIcon(password);
					} else {
						ErrorIndicator.setWrongIcon(password);
					}
				} else if (s == repPassword.getText()) {

					if (6 <= repPassword.getText().toString().trim().length()
							&& repPassword.getText().toString().trim().length() <= 16) {
						ErrorIndicator.setRightIcon(repPassword);
					} else {
						ErrorIndicator.setWrongIcon(repPassword);
					}
				} else if (s == name.getText()) {

					if (name.getText().toString().matches(MyValidationStringPatteren.NAME_VALIDATOR)) {
						ErrorIndicator.setRightIcon(name);
					} else {
						ErrorIndicator.setWrongIcon(name);
					}
				} else if (s == lName.getText()) {

					if (lName.getText().toString().matches(MyValidationStringPatteren.NAME_VALIDATOR)) {
						ErrorIndicator.setRightIcon(lName);
					} else {
						ErrorIndicator.setWrongIcon(lName);
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		};
		email.addTextChangedListener(myWatcher);
		mobile.addTextChangedListener(myWatcher);
		password.addTextChangedListener(myWatcher);
		repPassword.addTextChangedListener(myWatcher);
		name.addTextChangedListener(myWatcher);
		lName.addTextChangedListener(myWatcher);
	}

	private void universalized() {
		DimensionsOfDevice dime = new SystemMethod().calculateSizeOfDevice(getActivity());
		// Padding is 2% of screen height on every side, e.g. a height of 1920 gives 38 pixels
		// because integer division drops the fraction.
		parent.setPadding((dime.height * 2 / 100), (dime.height * 2 / 100), (dime.height * 2 / 100), (dime.height * 2 / 100));
		RelativeLayout.LayoutParams aceParam = (RelativeLayout.LayoutParams) background.getLayoutParams();
		// The banner is 95% of screen width, with its height at that width divided by 2.27; a
		// width of 1080 gives 1026 by 451, since the int cast truncates 451.98.
		aceParam.height = (int) ((dime.width * 95 / 100) / 2.27f);
		aceParam.width = dime.width * 95 / 100;
		background.setLayoutParams(aceParam);

		LinearLayout.LayoutParams ppParam = (android.widget.LinearLayout.LayoutParams) profilePic.getLayoutParams();
		// The profile photo is a square 20% of screen width, e.g. 216 by 216 on a screen 1080
		// wide.
		ppParam.width = dime.width * 20 / 100;
		ppParam.height = dime.width * 20 / 100;
		profilePic.setLayoutParams(ppParam);
	}

	private void initVars() {
		// Built once per view and not cancelable, so only the response and error listeners in
		// callForRegistration close it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		background = (ImageView) rootView.findViewById(R.id.registerAce);
		parent = (RelativeLayout) rootView.findViewById(R.id.registerParent);
		email = (CustomEditText) rootView.findViewById(R.id.registerEmail);
		mobile = (CustomEditText) rootView.findViewById(R.id.registerPhone);
		password = (CustomEditText) rootView.findViewById(R.id.registerPassword);
		repPassword = (CustomEditText) rootView.findViewById(R.id.registerRepPassword);
		name = (CustomEditText) rootView.findViewById(R.id.registerName);
		lName = (CustomEditText) rootView.findViewById(R.id.registerLastName);
		profilePic = (ImageView) rootView.findViewById(R.id.registerProfilePic);
		btnSignUp = (CustomButton) rootView.findViewById(R.id.registerButton);
		profilePic.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		errorText = (CustomTextView) rootView.findViewById(R.id.registration_error_txt);
		refHolder=(TextInputLayout)rootView.findViewById(R.id.refHolder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerProfilePic:
			// An exception while building or showing the chooser dialog is shown as an image error
			// instead of crashing the screen.
			try {
				chooseImage();
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
			}
			break;
		case R.id.registerButton:
			SystemMethod.hideKeyboard(getActivity());
			// An exception thrown while validating or starting the request shows a generic error;
			// failures in the network reply go to the listeners instead.
			try {
				callForRegistration();
			} catch (Exception e) {
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.REGISTRATION_ERROR, 0);
			}
			break;
		default:
			break;
		}
	}

	private void callForRegistration() {
		// Checks run top to bottom and stop at the first failure, so only one message shows at a
		// time; email is checked only when it is not empty.
		if ((email.getText().toString().trim().length() > 0 && !new EmailValidator().validate(email.getText().toString()))) {
			ErrorIndicator.showError(errorText, "Invalid Email Id", 0);
		}
		
		else if (mobile.getText().toString().replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, "").trim().length() != 10) {
			ErrorIndicator.showError(errorText, "Invalid Mobile No", 0);
		} else if (!(password.getText().toString().trim().length() >= 6)) {
			ErrorIndicator.showError(errorText, "Invalid Password", 0);
		} else if (!repPassword.getText().toString().trim().equals(password.getText().toString().trim())) {
			ErrorIndicator.showError(errorText, "Repeat Password Doesn't Match With Password", 0);
		} else if (!(name.getText().toString().trim().length() != 0 && name.getText().toString().matches(MyValidationStringPatteren.NAME_VALIDATOR))) {
			ErrorIndicator.showError(errorText, "Invalid First Name", 0);
		} else if (!(lName.getText().toString().trim().length() != 0 && lName.getText().toString().matches(MyValidationStringPatteren.NAME_VALIDATOR))) {
			ErrorIndicator.showError(errorText, "Invalid Last Name", 0);
		} else {

			// //////////////////////////////////////////registering device with GCM
			String regId = "";
			try {
			GCMRegistrar.checkDevice(getActivity());
			GCMRegistrar.checkManifest(getActivity());
			regId = GCMRegistrar.getRegistrationId(getActivity());
			// If no id is stored yet, registration is requested and the id read again; if it is
			// still empty, REGISTER_GCM_ID becomes "" and sign-up continues.
			if (regId.equals("")) {
				GCMRegistrar.register(getActivity(), ConstantHolder.SENDER_ID);
				regId = GCMRegistrar.getRegistrationId(getActivity());
			}
			} catch (UnsupportedOperationException e) {
				// a device without the push services signs up without a push id
				e.printStackTrace();
			}
			REGISTER_GCM_ID = regId;
			// ////////////////////////////////////////ending registering device with GCM
			if (email.getText().toString().length() > 0 && new EmailValidator().validate(email.getText().toString())) {
				REGISTER_EMAIL = email.getText().toString().trim();
			} else {
				REGISTER_EMAIL = "";
			}
			// The stored number is the same form the length checks used, and SMSVerification later
			// gets it through OTP_PHONE.
			REGISTER_MOBILE = mobile.getText().toString().replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, "").trim();
			REGISTER_PASSWORD = password.getText().toString().trim();
			REGISTER_NAME = name.getText().toString().trim();
			REGISTER_L_NAME = lName.getText().toString().trim();
			SMART_PHONE = "Y";
			// The referral code is optional and not validated; an empty box gives "".
			REF_CODE = refHolder.getEditText().getText().toString().trim();

			// image checking
			if (SELECTED_IMAGE == null) {
				// Without a picked photo, the no-image drawable is decoded so that REGISTER_BITMAP
				// still gets a bitmap.
				REGISTER_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_image);
			} else {
				REGISTER_BITMAP = SELECTED_IMAGE;
			}
				
			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// Dismissed before the isAdded check so the dialog closes even when the
						// user has left.
						progressDialog.dismiss();
						// the user has left this screen
						if (!isAdded()) {
							return;
						}
						JSONObject jsonObject = new JSONObject(response);
						// Keys are read in the order success, then fail; getString throws
						// JSONException when a key is absent, so a reply without success, or
						// without fail when success is not "1", ends in the catch below with
						// nothing shown.
						if (jsonObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							Intent myIntent=new Intent(getActivity(),SMSVerification.class);
							ConstantHolder.OTP_PHONE=REGISTER_MOBILE;
							ConstantHolder.OTP_TYPE=REGISTER_TYPE;
							// Cleared once the request has succeeded because the photo is no
							// longer needed here.
							REGISTER_BITMAP=null;
							
							startActivity(myIntent);
							((LoginActivity) getActivity()).finish();
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} else if (jsonObject.getString(URLHolder.JSON_FAIL).equals("1")) {
							ErrorIndicator.showError(errorText, jsonObject.getString(URLHolder.ERROR_MESSAGE), 0);
						} else if (jsonObject.getString(URLHolder.JSON_FAIL).equals("100")) {
							PlayStoreDialog pStoreDialog = new PlayStoreDialog();
							String message = jsonObject.has(URLHolder.ERROR_MESSAGE) ? jsonObject.getString(URLHolder.ERROR_MESSAGE)
									: "New version available. Please update your app";
							pStoreDialog.showNewVersion(getActivity(), message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// Shown just before the request, so success, fail and network error each end with a
			// dismiss in a listener.
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					// Network and HTTP failures are handed to SystemMethod to report.
					new SystemMethod().handleVollyErrorResponse(getActivity(), error);
				}
			};
			// The request body comes from driverRegisterStep1Volley, called with no arguments
			// after all the static REGISTER_* fields above are set.
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().driverRegisterStep1Volley(),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL, register_driver_tag, false);
		}
	}
	
	private void chooseImage() {
		final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Options are matched by their label text, so renaming an entry in options also
				// means changing these comparisons.
				if (options[item].equals("Take Photo")) {
					// The camera intent carries no output Uri, so the result brings back only a
					// small bitmap in the extras under "data".
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					fromGallery = false;
					startActivityForResult(intent, MY_REQUEST_CODE);

				} else if (options[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					fromGallery = true;
					startActivityForResult(intent, MY_REQUEST_CODE);

				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case MY_REQUEST_CODE:
			// A cancelled picker returns a result other than RESULT_OK and leaves the current
			// photo unchanged.
			if (resultCode == Activity.RESULT_OK) {
				// /////////////////////////////////////////////////image processing and saving as bitmap
				try {
					AsycTaskComplete compressionComplete = new AsycTaskComplete() {
						@Override
						public void onTaskComplete(String result) {
							ImageLoadingUtils utils = new ImageLoadingUtils(getActivity());
							profilePic.setImageBitmap(utils.decodeBitmapFromPath(result));
							SELECTED_IMAGE = ((BitmapDrawable) profilePic.getDrawable()).getBitmap();

						}
					};
					if (!fromGallery) {
						Bitmap imagebitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
						// The camera thumbnail is written out to a Uri first, so both sources
						// reach the compression task as a Uri string.
						Uri tempUri = ImageChooserForAll.getImageUri(getActivity(), imagebitmap);
						if (imagebitmap != null) {
							// Recycled right after getImageUri returns, since from here on only
							// the Uri is used.
							imagebitmap.recycle();
						}
						new ImageCompressionAsyncTask(getActivity(), compressionComplete).execute(tempUri.toString());
					} else {
						new ImageCompressionAsyncTask(getActivity(), compressionComplete).execute(imageReturnedIntent.getDataString());
					}

					// /////////////////////////////////////////////////image processing and saving as bitmap
				} catch (Exception e) {
					// A missing intent or missing extras, e.g. a null imageReturnedIntent, lands
					// here and shows the image error.
					ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.IMAGE_ERROR, 0);
				}
			}
			break;
		default:
			break;
		}
	}
}
