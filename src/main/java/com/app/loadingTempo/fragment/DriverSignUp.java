/*
 * Registers a new driver by mobile number. The submit button checks the number as the sign-in
 * screen does, then sends a sign-up request through VolleyDataAccess and reports the JSON reply. A
 * success shows the server's message and clears the field. A fail code of 1 shows the error, and
 * 100 opens the update dialog. There is no failure counter or logout branch here. JSON errors are
 * only printed, and a failure while building the request shows a fixed error toast.
 */
package com.app.loadingTempo.fragment;

import android.app.ProgressDialog;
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
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSignUp extends Fragment implements View.OnClickListener {

	private CustomEditText driverMobile;
	private Button driverSignUp;

	private View driverSignUpView;
	private RelativeLayout viewHolder;
	private ProgressDialog progressDialog;
	/**
	 * Tag passed with the sign-up request to VolleyDataAccess.
	 */
	private static final String requestDriverSignUpTag = "json_req_driver_signup_tag";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		driverSignUpView = inflater.inflate(R.layout.driver_signup, null);
		initVars();
		setListnerOnWidget();
		universalizeTheView();
		return driverSignUpView;
	}

	private void universalizeTheView() {
		DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
				.calculateSizeOfDevice(getActivity());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder
				.getLayoutParams();
		// One third of the device height, with integer division, so 1000 pixels gives 333.
		params.height = dimensionsOfDevice.height / 3;
		viewHolder.setLayoutParams(params);
	}

	private void setListnerOnWidget() {
		driverSignUp.setOnClickListener(this);
	}

	private void initVars() {
		driverMobile = (CustomEditText) driverSignUpView
				.findViewById(R.id.driverSignUpMobile);
		driverSignUp = (Button) driverSignUpView
				.findViewById(R.id.driverSignUp);
		viewHolder = (RelativeLayout) driverSignUpView
				.findViewById(R.id.signUpHolder);
		// The dialog cannot be cancelled, so it stays until a listener or the catch block closes
		// it.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driverSignUp:
			// Exactly 10 characters must remain after the first REPLACE_FIRST_ZERO match is
			// removed and the ends are trimmed. The raw field text is what gets sent.
			if (driverMobile
					.getText()
					.toString()
					.replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO,
							"").trim().length() == 10) {
				sendDataToServer();
			} else {
				Toast.makeText(getActivity(), "Invalid Mobile No",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	private void sendDataToServer() {
		// The keyboard is hidden before the progress dialog appears over the form.
		SystemMethod.hideKeyboard(getActivity());
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonObject) {
				// Dismissed first so a detached fragment never leaves the dialog showing.
				// getActivity() would be null after that, so the method returns early.
				progressDialog.dismiss();
				// the user has left this screen
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject myObject = new JSONObject(jsonObject);
					// A missing success or fail key makes getString throw, and the reply then goes
					// to the catch below.
					if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
						Toast.makeText(
								getActivity(),
								new StringBuilder()
										.append(myObject
												.getString(URLHolder.SUCCESS_MESSAGE))
										.toString(), Toast.LENGTH_LONG).show();
						driverMobile.setText("");
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals(
							"1")) {
						Toast.makeText(
								getActivity(),
								new StringBuilder().append(
										myObject.getString(URLHolder.ERROR_MESSAGE))
										.toString(), Toast.LENGTH_LONG).show();
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals(
							"100")) {
						new PlayStoreDialog().showNewVersion(
								getActivity(),
								myObject.has(URLHolder.ERROR_MESSAGE) ? myObject
										.getString(URLHolder.ERROR_MESSAGE)
										: "New version available. Please update your app");
					}
				} catch (JSONException e) {
					// Unreadable replies are only logged; the user sees nothing after the dialog
					// closes.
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
					new SystemMethod().handleVollyErrorResponse(getActivity(),
							error);
				}
			};

			// The last argument is false here, while sign-in passes true.
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
					.requestForDriverSignUp(driverMobile.getText().toString()),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL,
					requestDriverSignUpTag, false);
		} catch (Exception e1) {
			// Building or queuing the request failed, so no listener will close the dialog; it is
			// closed here before the fixed error message shows.
			progressDialog.dismiss();
			Toast.makeText(getActivity(),
					LoadingTempoErrorMessage.DRIVER_SIGN_UP_ERROR,
					Toast.LENGTH_LONG).show();
		}

	}

}
