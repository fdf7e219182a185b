/*
 * Second step of driver login. It shows the mobile number passed as the "mobile_no" extra, accepts
 * a four-digit OTP and sends it with the GCM id through UserFunctions.newDriverLogin. The same
 * request with an empty code asks the server to resend. An SMS_RECEIVED receiver and a screen-off
 * receiver are registered during onCreate and unregistered in onDestroy, and updateEditText lets
 * outside code fill in the code. A successful login saves the driver data and login type 2, then
 * replaces this screen with MainActivity. Failures are counted in maxTry, and every third one
 * triggers sendMailToAdmin.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.TempoBroadCastReceiver.MessageReaderBroadcast;
import com.app.loadingTempo.TempoBroadCastReceiver.ScreenOffReceiver;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverOtpVerifier extends AppCompatActivity implements View.OnClickListener {
	private CustomEditText otp;
	private CardView otpCardView;
	private CustomTextView otpHeading, otpSubHeading, resendCode;
	private CustomButton submitButton;
	private ProgressDialog progressDialog;
	private static final String requestDriverLoginTag="driver_login_tag";
	private MessageReaderBroadcast messageReaderBroadcast;
	/**
	 * Counts failures from three paths: server rejections, unparseable replies and request setup
	 * errors. It is reset to 0 after each admin mail, so a mail goes out on every third failure.
	 */
	private int maxTry;
	private BroadcastReceiver offReceiver;
	private String mobileNO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_otp_verifier);
		// The launching intent must carry extras with "mobile_no", or getExtras() returns null and
		// onCreate crashes.
		mobileNO= getIntent().getExtras().getString("mobile_no");
		setCustomActionBar();
		// initVars must run before the sizing and text steps that follow, since they dereference
		// the views it looks up. It also registers the screen-off receiver.
		initVars();
		universalizeCardView();
		setListnerOnView();
		setDataOnWidget();
		setAutoVerification();
	}

	private void setAutoVerification() {
		messageReaderBroadcast=new MessageReaderBroadcast();
		// Listens for the system broadcast of incoming SMS. The receiver is unregistered
		// unconditionally in onDestroy, so this registration must always happen first.
		IntentFilter intentFilter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(messageReaderBroadcast,intentFilter);
	}

	private void setDataOnWidget() {
			otpSubHeading.setText(getResources().getString(R.string.sent_sms_info)+" : "+mobileNO);
	}

	private void setListnerOnView() {
		submitButton.setOnClickListener(this);
		resendCode.setOnClickListener(this);
	}

	private void universalizeCardView() {
		DimensionsOfDevice dimension=new SystemMethod().calculateSizeOfDevice(this);
		RelativeLayout.LayoutParams cardLayoutParams=(RelativeLayout.LayoutParams) otpCardView.getLayoutParams();
		// Card height is 40% of the screen height; for example, 1920 / 2.5 = 768 px. The OTP field
		// is half the screen width, so 1080 gives 540 px.
		cardLayoutParams.height= (int)(dimension.height/2.5);
		otpCardView.setLayoutParams(cardLayoutParams);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)otp.getLayoutParams();
		params.width=dimension.width/2;
		otp.setLayoutParams(params);
	}

	private void initVars() {
		otp = (CustomEditText) findViewById(R.id.driverOTP);
		otpCardView = (CardView) findViewById(R.id.otpCardView);
		otpHeading= (CustomTextView) findViewById(R.id.otpVerifierHeading);
		otpSubHeading= (CustomTextView) findViewById(R.id.otpVerifierSubHeading);
		submitButton= (CustomButton) findViewById(R.id.otpSubmitButton);
		resendCode= (CustomTextView) findViewById(R.id.otpResend);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		offReceiver = new ScreenOffReceiver();
		registerStateLockReceiver();
	}

	private void setCustomActionBar() {
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=false;
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				flag=true;
				break;
			default:
				flag= super.onOptionsItemSelected(item);
		}
		return flag;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.otpSubmitButton:
				// Only a code of exactly four characters is sent; anything else shows a toast and
				// makes no request.
				if (otp.getText().toString().length() != 4) {
					Toast.makeText(getApplicationContext(), "Invalid OTP",Toast.LENGTH_LONG).show();
				}else {
					sendRequestToserver(otp.getText().toString());
				}
				break;
			case R.id.otpResend:
				// An empty code asks for a resend. The response handler uses otpCode.isEmpty() to
				// tell a resend from a login.
				sendRequestToserver("");
				break;
		}

	}

	private void sendRequestToserver(final String otpCode) {
		Response.Listener<String> responseListener=new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				progressDialog.dismiss();
				JSONObject myObject;
				try {
					myObject = new JSONObject(jsonString);
					if(myObject.getString(URLHolder.JSON_SUCCESS).equals("1"))
					{
						// A successful resend only shows the server message and stays on this
						// screen.
						if (otpCode.isEmpty()){
							Toast.makeText(getApplicationContext(),myObject.getString(URLHolder.SUCCESS_MESSAGE),Toast.LENGTH_LONG).show();

						}else {
							// The reply must contain a "data" array with at least one object, plus
							// "service_areas" and "service_city" strings. If any is missing,
							// JSONException is raised and counted as a failure.
							MySharePreference.saveDriverInfo(DriverOtpVerifier.this,myObject.getJSONArray("data").getJSONObject(0),
									myObject.getString("service_areas"),myObject.getString("service_city"));
							MySharePreference.saveLoginType(DriverOtpVerifier.this,2);
							Intent intent=new Intent(DriverOtpVerifier.this,MainActivity.class);
							startActivity(intent);
							// Finishing here removes the OTP screen, so Back from MainActivity
							// does not return to it.
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							// Any analytics failure is only printed, because navigation has
							// already happened.
							try{
								MainActivity.sendToMixpanel(DriverOtpVerifier.this);
							}
							catch(Exception e){   e.printStackTrace(); }
						}
					}
					else if(myObject.getString(URLHolder.JSON_FAIL).equals("1"))
					{
						Toast.makeText(DriverOtpVerifier.this, myObject.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG).show();
						maxTry++;
						if (maxTry > 2){
							// Reports the current text of the OTP field, which after a resend is
							// whatever the user last typed.
							new SystemMethod().sendMailToAdmin(mobileNO,otp.getText().toString(),"driver","",
									DriverOtpVerifier.this);
							maxTry=0;
						}
					}else if(myObject.getString(URLHolder.JSON_FAIL).equals("100"))
					{
						PlayStoreDialog dialog= new PlayStoreDialog();
						String msg;
						if(myObject.has(URLHolder.ERROR_MESSAGE)){
							msg=myObject.getString(URLHolder.ERROR_MESSAGE);
						}else  {
							msg="New version available. Please update your app";
						}
						dialog.showNewVersion(DriverOtpVerifier.this,msg);
					}else if (myObject.getString(URLHolder.JSON_FAIL).equals("500")){
						// A JSON_FAIL value of "500" logs the user out, and the progress dialog is
						// handed to logOutMe.
						new SystemMethod().logOutMe(DriverOtpVerifier.this,progressDialog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					maxTry++;
					if (maxTry > 2){
						new SystemMethod().sendMailToAdmin(mobileNO,otp.getText().toString(),"driver",e.getMessage(),
								DriverOtpVerifier.this);
						maxTry=0;
					}
				}
			}
		};
		try {
			progressDialog.show();
			SystemMethod.hideKeyboard(this);
			// The device's GCM registration id is sent with every login or resend request.
			String regID=new SystemMethod().getGCMIdOfSystem(this);
			Response.ErrorListener errorListener=new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(DriverOtpVerifier.this, error);
				}
			};

			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().newDriverLogin(regID,mobileNO,otpCode,this), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL,requestDriverLoginTag,true);
		} catch (Exception e) {
			// An exception while building or queuing the request dismisses the dialog and counts
			// as a failed try, with the exception message going into the admin mail.
			progressDialog.dismiss();
			maxTry++;
			if (maxTry > 2){
				new SystemMethod().sendMailToAdmin(mobileNO,otp.getText().toString(),"driver","Failed To Login To Driver " + e.getMessage(),
						DriverOtpVerifier.this);
				maxTry=0;
			}
		}
	}

	/**
	 * Puts the cursor after the inserted code so the user can keep editing at the end.
	 */
	public void updateEditText(String optCode) {
		otp.setText(optCode);
		otp.setSelection(otp.getText().length());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReaderBroadcast);
		unregisterStateLockReceiver();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	private void registerStateLockReceiver() {
		registerReceiver(offReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	private void unregisterStateLockReceiver() {
		// Skips unregistering when the screen-off receiver was never created.
		if(offReceiver!=null)
			unregisterReceiver(offReceiver);
	}
}
