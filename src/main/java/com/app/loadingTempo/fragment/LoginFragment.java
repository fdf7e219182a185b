/*
 * Password login for a customer (LOGIN_TYPE 1) or a driver (LOGIN_TYPE 2), shown inside
 * NewLoginScreen. The statics are read by UserFunctions.loginVolley and forgotPasswordVolley.
 */
package com.app.loadingTempo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.MainActivity;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.ErrorIndicator;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.Validation.MyValidationStringPatteren;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates the typed mobile number and password, copies them into the statics, then sends a
 * Volley request and waits for it behind a progress dialog. On a success flag of "1" it saves the
 * profile for the type this instance was created with and opens MainActivity; otherwise
 * handleFailure shows what the server reported.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * NewLoginScreen.showMode writes this just before creating an instance, and the request paths
	 * write it again from the instance's own loginType, so the value the request builders read
	 * matches the screen that sends.
	 */
	public static int LOGIN_TYPE = 1;
	/**
	 * These are filled only once validation passes. The forgot-password path sets LOGIN_TYPE and
	 * LOGIN_NAME only, so LOGIN_PASSWORD and LOGIN_GCM_ID keep whatever an earlier login attempt
	 * stored.
	 */
	public static String LOGIN_NAME, LOGIN_PASSWORD, LOGIN_GCM_ID;

	private static final String requestLoginTag = "json_login";
	private static final String requestForgotPasswordTag = "json_forgot_password";
	private static final String STATE_LOGIN_TYPE = "login_type";

	// taken when the fragment is created, so each instance keeps the type it was shown for
	private int loginType = LOGIN_TYPE;
	private View rootView;
	private CustomEditText mobile, password;
	private CustomButton btnLogin;
	private CustomTextView errorText, forgotPassword;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the field initializer would copy the static again, which another instance
		// may have changed since, so the saved type takes precedence. If the key is missing, the
		// value already copied stays.
		if (savedInstanceState != null) {
			loginType = savedInstanceState.getInt(STATE_LOGIN_TYPE, loginType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		initVars();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_LOGIN_TYPE, loginType);
	}

	private void initVars() {
		// The dialog cannot be dismissed by back or by an outside touch; only the response and
		// error listeners, or a synchronous failure in onClick, close it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		errorText = (CustomTextView) rootView.findViewById(R.id.login_error_txt);
		mobile = (CustomEditText) rootView.findViewById(R.id.loginPhone);
		password = (CustomEditText) rootView.findViewById(R.id.loginPassword);
		btnLogin = (CustomButton) rootView.findViewById(R.id.loginButton);
		forgotPassword = (CustomTextView) rootView.findViewById(R.id.loginForgotPassword);
		btnLogin.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			SystemMethod.hideKeyboard(getActivity());
			// Only exceptions thrown while validating or building the request are caught here. The
			// listeners run later, outside this try.
			try {
				callForLogin();
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.LOGIN_ERROR, 0);
			}
			break;
		case R.id.loginForgotPassword:
			SystemMethod.hideKeyboard(getActivity());
			try {
				callForForgotPassword();
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorIndicator.showError(errorText, LoadingTempoErrorMessage.FORGOT_PASSWORD_ERROR, 0);
			}
			break;
		default:
			break;
		}
	}

	private String getMobileNo() {
		// Removes the first match of REPLACE_FIRST_ZERO and then trims, and the validation checks
		// the result. Because trimming comes after the replacement, surrounding spaces can affect
		// whether the pattern matches.
		return mobile.getText().toString().replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, "").trim();
	}

	private void callForLogin() {
		// The password is trimmed before its length is checked, and both bounds are inclusive:
		// "abcde" (5) is rejected, while a 6- or 16-character password passes and 17 is rejected.
		if (getMobileNo().length() != 10) {
			ErrorIndicator.showError(errorText, "Invalid Mobile No", 0);
		} else if (!(6 <= password.getText().toString().trim().length()
				&& password.getText().toString().trim().length() <= 16)) {
			ErrorIndicator.showError(errorText, "Invalid Password", 0);
		} else {
			String regId = new SystemMethod().getGCMIdOfSystem(getActivity());
			// A missing push id is sent as an empty string, so LOGIN_GCM_ID is never null after a
			// login attempt.
			if (regId == null) {
				regId = "";
			}
			// These must be set before loginVolley builds the request below, because that builder
			// reads them.
			LOGIN_TYPE = loginType;
			LOGIN_NAME = getMobileNo();
			LOGIN_PASSWORD = password.getText().toString().trim();
			LOGIN_GCM_ID = regId;

			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// The dialog is dismissed before anything else, so it closes even when the
						// fragment is detached or the JSON fails to parse.
						progressDialog.dismiss();
						// the user has left this screen
						if (!isAdded()) {
							return;
						}
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							// Only the first element of "data" is used. A driver response must
							// also carry top-level "service_areas" and "service_city"; if either
							// is missing, a JSONException ends in the catch below, which only
							// prints it, leaving the user on this screen with no message.
							JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
							// Uses the instance field rather than the static, which another
							// instance may have overwritten while the request was in flight.
							if (loginType == 2) {
								MySharePreference.saveDriverInfo(getActivity(), data,
										jsonObject.getString("service_areas"), jsonObject.getString("service_city"));
								MySharePreference.saveLoginType(getActivity(), 2);
							} else {
								MySharePreference.saveCustomerInfo(getActivity(), data);
								MySharePreference.saveLoginType(getActivity(), 1);
							}
							// An analytics failure is printed and ignored so that it cannot block
							// the move to MainActivity.
							try {
								MainActivity.sendToMixpanel(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The host activity is finished so that back does not return to login.
							// The transition is overridden right after finish to slide the new
							// screen in from the right.
							startActivity(new Intent(getActivity(), MainActivity.class));
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} else {
							handleFailure(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// Shown just before the request is queued. Each listener dismisses it on its own path.
			progressDialog.show();
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(getActivity(), error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().loginVolley(getActivity()),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestLoginTag, true);
		}
	}

	/**
	 * The forgot-password path only needs a valid mobile number: no password check, and no push
	 * id.
	 */
	private void callForForgotPassword() {
		if (getMobileNo().length() != 10) {
			ErrorIndicator.showError(errorText, "Enter your registered 10 digit mobile no to reset your password", 0);
			mobile.requestFocus();
		} else {
			LOGIN_TYPE = loginType;
			LOGIN_NAME = getMobileNo();

			Response.Listener<String> responseListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						progressDialog.dismiss();
						// the user has left this screen
						if (!isAdded()) {
							return;
						}
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
							// On success the server's message is shown as a toast, and the user
							// stays on this screen.
							Toast.makeText(getActivity(), jsonObject.getString(URLHolder.SUCCESS_MESSAGE),
									Toast.LENGTH_LONG).show();
						} else {
							handleFailure(jsonObject);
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
					new SystemMethod().handleVollyErrorResponse(getActivity(), error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().forgotPasswordVolley(),
					responseListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestForgotPasswordTag, true);
		}
	}

	/**
	 * Branches on JSON_FAIL: "1" shows the server error inline, "100" offers an app update, and
	 * "500" shows a toast and logs the user out. Any other value shows nothing. A missing
	 * JSON_FAIL key throws to the caller's JSONException catch.
	 */
	private void handleFailure(JSONObject jsonObject) throws JSONException {
		if (jsonObject.getString(URLHolder.JSON_FAIL).equals("1")) {
			ErrorIndicator.showError(errorText, jsonObject.getString(URLHolder.ERROR_MESSAGE), 0);
		} else if (jsonObject.getString(URLHolder.JSON_FAIL).equals("100")) {
			// Falls back to a default update text when the response has no error message.
			new PlayStoreDialog().showNewVersion(getActivity(),
					jsonObject.has(URLHolder.ERROR_MESSAGE) ? jsonObject.getString(URLHolder.ERROR_MESSAGE)
							: "New version available. Please update your app");
		} else if (jsonObject.getString(URLHolder.JSON_FAIL).equals("500")) {
			Toast.makeText(getActivity(), jsonObject.getString(URLHolder.ERROR_MESSAGE),
					Toast.LENGTH_LONG).show();
			new SystemMethod().logOutMe(getActivity(), progressDialog);
		}
	}
}
