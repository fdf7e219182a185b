/*
 * Lets a driver sign in by mobile number. Tapping submit checks the number locally, then posts a
 * login request through VolleyDataAccess and acts on the JSON reply. A success opens
 * DriverOtpVerifier with the number. Failure codes show the server message, open the update dialog
 * or log the user out. Fail replies, unreadable replies and errors while building the request all
 * feed one counter, and every third such failure mails the admin before the counter starts over. A
 * progress dialog that cannot be cancelled covers the screen while the request runs.
 */
package com.app.loadingTempo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.DriverOtpVerifier;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSignInFragment extends Fragment implements
		View.OnClickListener {

	private CustomEditText driverMobile;
	private Button driverSignUp;

	private View driverSignUpView;
	private RelativeLayout viewHolder;
	private ProgressDialog progressDialog;
	private static final String requestDriverLoginTag = "json_driver_login";
	/**
	 * Failure count shared by three paths: the fail reply, the JSON error and the request-building
	 * error. The third failure brings it to 3, which sends the admin mail and resets it to 0. A
	 * success never resets it, and a new fragment instance starts at 0.
	 */
	private int maxTry;
	/**
	 * Intent extra key that carries the typed mobile number to DriverOtpVerifier.
	 */
	public static final String DRIVER_MOBILE_NO = "mobile_no";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		driverSignUpView = inflater.inflate(R.layout.driver_signup, null);
		// Must run first, since the listener and sizing steps use the fields it sets.
		initVars();
		setListnerOnWidget();
		universalizeTheView();
		return driverSignUpView;
	}

	private void setListnerOnWidget() {
		driverSignUp.setOnClickListener(this);
	}

	private void universalizeTheView() {
		DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
				.calculateSizeOfDevice(getActivity());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder
				.getLayoutParams();
		// Integer division, so a 1920-pixel-tall device gives 640. The cast above needs the
		// holder's parent to supply FrameLayout params.
		params.height = dimensionsOfDevice.height / 3;
		viewHolder.setLayoutParams(params);
	}

	private void initVars() {

		driverMobile = (CustomEditText) driverSignUpView
				.findViewById(R.id.driverSignUpMobile);
		driverSignUp = (Button) driverSignUpView
				.findViewById(R.id.driverSignUp);
		driverSignUp.setText("Submit");

		viewHolder = (RelativeLayout) driverSignUpView
				.findViewById(R.id.signUpHolder);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait...");
		// With back and outside taps blocked, only the listeners or the catch block below close
		// the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driverSignUp:
			// The check runs on a copy with the first REPLACE_FIRST_ZERO match removed and the
			// ends trimmed, and exactly 10 characters must remain. The request itself sends the
			// field text unchanged.
			if (driverMobile
					.getText()
					.toString()
					.replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO,
							"").trim().length() == 10) {
				sendLoginRequestToserver();
			} else {
				Toast.makeText(getActivity(), "Invalid Mobile No",
						Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	private void sendLoginRequestToserver() {
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				// The dialog is dismissed before the isAdded check so it never outlives a detached
				// fragment, whose getActivity() would return null below.
				progressDialog.dismiss();
				// the driver has left this screen
				if (!isAdded()) {
					return;
				}
				JSONObject myObject = null;
				try {
					myObject = new JSONObject(jsonString);
					// getString throws JSONException when a key is missing. A reply that lacks
					// success "1" and also lacks the fail key therefore ends in the catch and
					// counts as a failure.
					if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						Intent intent = new Intent(getActivity(),
								DriverOtpVerifier.class);
						intent.putExtra(DRIVER_MOBILE_NO, driverMobile
								.getText().toString());
						startActivity(intent);
						// The field is cleared only after its text has been copied into the
						// intent.
						driverMobile.setText("");
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals(
							"1")) {
						Toast.makeText(
								getActivity(),
								new StringBuilder().append(
										myObject.getString(URLHolder.ERROR_MESSAGE))
										.toString(), Toast.LENGTH_LONG).show();
						// report to admin after repeated failures
						maxTry++;
						// For example, three failures take maxTry to 1, 2, then 3, and only the
						// third sends the mail.
						if (maxTry > 2) {
							new SystemMethod().sendMailToAdmin(
									driverMobile.getText().toString(), "",
									"driver", "", getActivity());
							maxTry = 0;
						}
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals(
							"100")) {
						// Uses the server's error text when the reply has one, otherwise a
						// built-in update message.
						new PlayStoreDialog().showNewVersion(
								getActivity(),
								myObject.has(URLHolder.ERROR_MESSAGE) ? myObject
										.getString(URLHolder.ERROR_MESSAGE)
										: "New version available. Please update your app");
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals(
							"500")) {
						Toast.makeText(
								getActivity(),
								new StringBuilder().append(
										myObject.getString(URLHolder.ERROR_MESSAGE))
										.toString(), Toast.LENGTH_LONG).show();
						// Receives the progress dialog, which was already dismissed at the top of
						// onResponse.
						new SystemMethod().logOutMe(getActivity(),
								progressDialog);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable reply counts toward the same threshold, and its exception
					// message goes into the mail.
					maxTry++;
					if (maxTry > 2) {
						new SystemMethod().sendMailToAdmin(
								driverMobile.getText().toString(), "", "driver",
								e.getMessage(), getActivity());
						maxTry = 0;
					}
				}
			}
		};
		try {
			String regID = new SystemMethod().getGCMIdOfSystem(getActivity());
			if (regID == null) {
				// A missing registration id is sent as an empty string, not null.
				regID = "";
			}
			// Shown before the request is queued. The response, error and catch paths each dismiss
			// it.
			progressDialog.show();
			SystemMethod.hideKeyboard(getActivity());
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(getActivity(),
							error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.newDriverLogin(regID, driverMobile.getText().toString(),
							"", getActivity()), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL,
					requestDriverLoginTag, true);
		} catch (Exception e1) {
			// Reached if reading the id or building or queuing the request throws. No listener
			// will run, so the dialog is closed here.
			progressDialog.dismiss();
			maxTry++;
			if (maxTry > 2) {
				new SystemMethod().sendMailToAdmin(
						driverMobile.getText().toString(), "", "driver",
						e1.getMessage(), getActivity());
				maxTry = 0;
			}
		}
	}

}
