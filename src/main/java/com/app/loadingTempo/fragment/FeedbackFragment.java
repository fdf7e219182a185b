/*
 * Shows a feedback form filled in with the signed-in customer's or driver's name, email and phone,
 * and posts the typed message through Volley when send is tapped. onCreateView runs its steps in a
 * fixed order: it binds the views, scales the padding, fills the contact fields, then attaches the
 * click listener, and each later step uses the views bound by initVars. On send, the message and
 * the newsletter choice are written into public static fields and a blocking progress dialog is
 * shown. The server's JSON reply then clears the form with a toast, shows an inline error for
 * three seconds, or offers an app update.
 */
package com.app.loadingTempo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomCheckBox;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;

	private CustomTextView heading, name, email, phone, errorText;

	private RelativeLayout parentLayout;

	private CustomButton send;

	private CustomCheckBox checkNews;

	private CustomEditText feedbackMsg;

	private RatingBar ratingBar;

	private ProgressDialog progressDialog;

	/**
	 * Values of the latest submission, shared statically. onClick writes them just before the
	 * request is built: NEWSLETTER is "Y" or "N" from the checkbox, and FORM_TYPE is always
	 * "feedback".
	 */
	public static String MY_FEEDBACK, FORM_TYPE, NEWSLETTER;


	/**
	 * Tag handed to VolleyDataAccess with the feedback request.
	 */
	private final static String requestGiveFeedTag = "json_give_feedback";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_feedback, container,
				false);

		initVars();

		universalize();

		setData();

		setListnerOnwidget();

		return rootView;
	}

	private void setData() {
		// Login type 1 fills the fields from the stored customer record and type 2 from the driver
		// record. Any other value leaves the texts from the layout. A customer's name joins first
		// and last name with a space, while a driver's uses the single name field.
		if (MySharePreference.fetchLoginType(getActivity()) == 1) {
			CustomerHelper customerWrrapper = MySharePreference.fetchCustomerInfo(getActivity());
			name.setText(customerWrrapper.name + " " + customerWrrapper.LName);
			email.setText(customerWrrapper.email);
			phone.setText(customerWrrapper.phone);
		} else if (MySharePreference.fetchLoginType(getActivity()) == 2) {
			DriverHelper driverWrraper = MySharePreference.fetchDriverInfo(getActivity());
			name.setText(driverWrraper.name);
			email.setText(driverWrraper.email);
			phone.setText(driverWrraper.phone);
		}
	
	}

	private void setListnerOnwidget() {
		send.setOnClickListener(this);
	}

	private void universalize() {
		DimensionsOfDevice dimensionsOfDevice = new SystemMethod()
				.calculateSizeOfDevice(getActivity());
		// Pads every side by 3% of the screen height using integer division, so a height of 1920
		// gives 1920 * 3 / 100 = 57 px on each side.
		parentLayout.setPadding(dimensionsOfDevice.height * 3 / 100,
				dimensionsOfDevice.height * 3 / 100,
				dimensionsOfDevice.height * 3 / 100,
				dimensionsOfDevice.height * 3 / 100);

	}

	private void initVars() {

		parentLayout = (RelativeLayout) rootView
				.findViewById(R.id.parentFeedback);

		// Back and outside touches cannot dismiss the dialog, so it stays up until a listener or
		// the catch block below dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		heading = (CustomTextView) rootView.findViewById(R.id.feedbackHeading);
		name = (CustomTextView) rootView.findViewById(R.id.feedback_name);
		email = (CustomTextView) rootView.findViewById(R.id.feedback_email);
		phone = (CustomTextView) rootView.findViewById(R.id.feedback_phone);
		feedbackMsg = (CustomEditText) rootView.findViewById(R.id.feedback_msg);
		errorText = (CustomTextView) rootView.findViewById(R.id.feedback_erro);
		checkNews = (CustomCheckBox) rootView
				.findViewById(R.id.feedback_check_box);
		ratingBar = (RatingBar) rootView.findViewById(R.id.feedback_rating);
		send = (CustomButton) rootView.findViewById(R.id.feedback_send);
	}

	private void showErrorMsg(String errorMsg) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(errorMsg);
		// The Handler is bound to the calling thread's looper, the main thread here. Each call
		// schedules its own hide, so a message shown 2 s after a previous one disappears after
		// about 1 s.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				errorText.setVisibility(View.GONE);
			}
		}, 3 * 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.feedback_send:
			// The text is trimmed first, so a whitespace-only message counts as empty: it shows
			// the inline error and sends nothing.
			if (feedbackMsg.getText().toString().trim().length() > 0) {

				FORM_TYPE = "feedback";
				MY_FEEDBACK = feedbackMsg.getText().toString().trim();
				if (checkNews.isChecked()) {
					NEWSLETTER = "Y";
				} else {
					NEWSLETTER = "N";
				}

				AsycTaskComplete tracker = new AsycTaskComplete() {
					@Override
					public void onTaskComplete(String jsonObject) {
						try {
							JSONObject myObject = new JSONObject(jsonObject);

							if (myObject.getString(URLHolder.JSON_SUCCESS)
									.equals("1")) {
								Toast.makeText(
										getActivity(),
										myObject.getString(
												URLHolder.SUCCESS_MESSAGE)
												+ "", Toast.LENGTH_LONG).show();

								feedbackMsg.setText("");
							} else if (myObject.getString(URLHolder.JSON_FAIL)
									.equals("1")) {
								
								showErrorMsg(myObject.getString(URLHolder.ERROR_MESSAGE));
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				};

				try {
					Response.Listener<String> responseListener = new Response.Listener<String>() {

						@Override
						public void onResponse(String jsonObject) {
							// The dialog is dismissed before the isAdded check, so it does not
							// stay up after the screen has been left.
							progressDialog.dismiss();
							// the user has left this screen
							if (!isAdded()) {
								return;
							}
							try {
								JSONObject myObject = new JSONObject(
										jsonObject);

								// The cases are tried in order: success "1", then failure "1",
								// then failure "100". getString throws when a key is absent, so a
								// reply that is not success "1" and lacks the fail key lands in
								// the catch and shows the generic feedback error. A body that is
								// not JSON does the same.
								if (myObject.getString(URLHolder.JSON_SUCCESS)
										.equals("1")) {
									Toast.makeText(
											getActivity(),
											myObject.getString(
													URLHolder.SUCCESS_MESSAGE)
													+ "",
											Toast.LENGTH_LONG).show();
									
									feedbackMsg.setText("");
									
								} else if (myObject.getString(
										URLHolder.JSON_FAIL).equals("1")) {
									showErrorMsg(myObject.getString(URLHolder.ERROR_MESSAGE));
								}else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")) {
									// server asks for an app update
									PlayStoreDialog dialog= new PlayStoreDialog();
									String message="New version available. Please update your app";
									// The server's message replaces the default only when the
									// reply carries one.
									if(myObject.has(URLHolder.ERROR_MESSAGE))
										message=myObject.getString(URLHolder.ERROR_MESSAGE);
									dialog.showNewVersion(getActivity(), message);
									
								}

							} catch (JSONException e) {
								e.printStackTrace();
								showErrorMsg(LoadingTempoErrorMessage.FEEDBACK_ERROR);
							}

						}
					};

					// Shown before the request is queued. The success listener, the error listener
					// and the catch below each dismiss it.
					progressDialog.show();
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							progressDialog.dismiss();

							// Reporting network or server failures is left to SystemMethod, and
							// the form is not cleared.
							new SystemMethod().handleVollyErrorResponse(
									getActivity(), arg0);

						}
					};
					VolleyDataAccess customerReqResponse = new VolleyDataAccess();
					customerReqResponse.makeVolleyRequest(new UserFunctions()
							.giveFeedbackVolley(getActivity()),
							responseListener, errorListener,
							URLHolder.LOADING_TEMPO_URL,
							requestGiveFeedTag, true);
				} catch (Exception e) {
					progressDialog.dismiss();
					showErrorMsg(LoadingTempoErrorMessage.FEEDBACK_ERROR);
				}

				

			}else{
				showErrorMsg("Please enter valid feedback.");
			}

			break;
		}
	}

}
