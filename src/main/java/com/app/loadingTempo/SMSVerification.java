/*
 * Runs the one-time-code step of sign-in. On creation it binds the views, sizes them from the
 * screen height and registers a receiver for incoming SMS broadcasts. The verify button sends the
 * typed code to the server. On success it stores customer or driver data and opens the next screen
 * chosen by ConstantHolder.OTP_TYPE. The resend link asks the server for a new code. Both requests
 * share one non-cancelable progress dialog that every outcome dismisses, and both read the same
 * success, fail and "100" response fields.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.TempoBroadCastReceiver.IncomingSmsReader;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSVerification extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by both requests: shown just before a request is built, and closed by the response
     * listener, the error listener or the catch block.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null from startAutoVerification until onPause, which unregisters it and nulls it so
     * onDestroy skips it; onResume registers a new one.
     */
    private IncomingSmsReader incomingSmsReader;
    private ImageView imageLogo;
    private CustomTextView textSitBack,mannualOTP,resendCode; 
    private CustomEditText otp;
    private CustomButton submit;
    /**
     * Tags handed to makeVolleyRequest, one for each kind of request this screen sends.
     */
    private static final String requestVerifyOTPTag = "json_verify_otp";
    private static final String requestResendCodeTag = "json_resend_tag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVars must run before universalize, because universalize reads the layout params of
        // the views that initVars looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        initVars();
        setCustomActionBar();
        universalize();
        startAutoVerification();
    }

    /**
     * Registration happens here, in onCreate and again in onResume after a pause removed it.
     */
    private void startAutoVerification() {

        // Listen for incoming SMS so the OTP can be filled in automatically
        incomingSmsReader = new IncomingSmsReader();
        // The system's SMS-received broadcast action; delivery also needs the SMS receive
        // permission to be granted to the app.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(incomingSmsReader, filter);
    }

    private void setCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Enabling Back navigation on Action Bar icon
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();

    }

    private void universalize() {
        DimensionsOfDevice dimensionsOfDevice =  new SystemMethod().calculateSizeOfDevice(this);
        // Each cast assumes the view's parent is a LinearLayout; any other parent makes the cast
        // throw ClassCastException.
        LinearLayout.LayoutParams paramslogo = (LinearLayout.LayoutParams) imageLogo.getLayoutParams();
        // Logo width is 20% of screen height, and its height is that width divided by 2.27; for a
        // 1920 px height that gives 384 by 169 px.
        paramslogo.width = (dimensionsOfDevice.height*20)/100;
        paramslogo.height = (int) ((dimensionsOfDevice.height * 20 / 100) / 2.27);
        imageLogo.setLayoutParams(paramslogo);

        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) textSitBack.getLayoutParams();
        // Top margin of 5% of screen height, 96 px on a 1920 px screen; the other views below get
        // 3%, which is 57 px.
        paramsText.setMargins(0, (dimensionsOfDevice.height * 5) / 100, 0, 0);
        textSitBack.setLayoutParams(paramsText);

        LinearLayout.LayoutParams paramsMannual = (LinearLayout.LayoutParams) mannualOTP.getLayoutParams();
        paramsMannual.setMargins(0, (dimensionsOfDevice.height * 3) / 100, 0, 0);
        mannualOTP.setLayoutParams(paramsMannual);

        LinearLayout.LayoutParams paramsSubmit = (LinearLayout.LayoutParams) submit.getLayoutParams();
        paramsSubmit.setMargins(0, (dimensionsOfDevice.height * 3) / 100, 0, 0);
        submit.setLayoutParams(paramsSubmit);

        LinearLayout.LayoutParams paramsOtp = (LinearLayout.LayoutParams) otp.getLayoutParams();
        paramsOtp.setMargins(0, (dimensionsOfDevice.height * 3) / 100, 0, 0);
        otp.setLayoutParams(paramsOtp); 
    }

    private void initVars(){
        progressDialog = new ProgressDialog(SMSVerification.this);
        // Not cancelable by back or outside taps, so only the request callbacks or the catch
        // blocks close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");
        imageLogo = (ImageView) findViewById(R.id.smsLogo);
        textSitBack = (CustomTextView) findViewById(R.id.smsSitBack);
        mannualOTP = (CustomTextView) findViewById(R.id.mannualOtp);
        otp = (CustomEditText) findViewById(R.id.inputOtp);
        submit = (CustomButton) findViewById(R.id.btn_verify_otp);
        resendCode = (CustomTextView) findViewById(R.id.resendCode);
        // Both clickables route to onClick, which tells them apart by view id.
        submit.setOnClickListener(this);  
        resendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_otp:
                // Whitespace-only input counts as empty and only shows the "Invalid OTP" toast.
                if(otp.getText().toString().trim().length()>0){
                    // The code is kept in the static ConstantHolder.OTP_CODE and passed from there
                    // into verfyOtpVolley.
                    ConstantHolder.OTP_CODE = otp.getText().toString();
                    try{
                        Response.Listener<String> listener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            // check for json response
                            try {
                                // Dismissed before parsing, so the dialog closes even when the
                                // JSON is malformed.
                                progressDialog.dismiss();
                                JSONObject json = new JSONObject(response);
                                Intent i = null;
                                // The fail field is read only when success is not "1"; a missing
                                // field throws JSONException, which is only printed, so no message
                                // reaches the user.
                                if (json.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")){
                                    // Type 1 saves the first "data" entry as a customer, sets
                                    // login type 1 and opens MainActivity; type 2 saves driver
                                    // info with service areas and city and opens
                                    // RegistrationStep2.
                                    if (ConstantHolder.OTP_TYPE == 1) {
                                        MySharePreference.saveCustomerInfo(
                                                SMSVerification.this, json.getJSONArray("data").getJSONObject(0));
                                        MySharePreference.saveLoginType(SMSVerification.this, 1);
                                        i = new Intent(SMSVerification.this, MainActivity.class);
                                    } else if (ConstantHolder.OTP_TYPE == 2) {
                                        MySharePreference.saveDriverInfo(
                                                SMSVerification.this, json.getJSONArray("data").
                                                        getJSONObject(0), json.getString("service_areas"),
                                                json.getString("service_city"));
                                        i = new Intent(SMSVerification.this, RegistrationStep2.class);
                                    }
                                    startActivity(i);
                                    // Finishing removes this screen, so back from the next screen
                                    // does not return here.
                                    finish();
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if(json.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("1")) {
                                    Toast.makeText(SMSVerification.this,
                                            json.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG).show();
                                } else if (json.getString(URLHolder.JSON_FAIL).equals("100")) {
                                    new PlayStoreDialog().showNewVersion(SMSVerification.this, json.has(
                                            URLHolder.ERROR_MESSAGE) ? json.getString(URLHolder.ERROR_MESSAGE) :
                                            "New version available. Please update your app");
                                }
                            } catch (JSONException e) {e.printStackTrace();}
                            }
                        };
                        // Shown before the request is built; if building it throws, the catch
                        // below closes the dialog again.
                        progressDialog.show();
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            // error in getting json
                            progressDialog.dismiss();
                            new SystemMethod().handleVollyErrorResponse(SMSVerification.this, error);
                            }
                        };
                        new VolleyDataAccess().makeVolleyRequest(
                                new UserFunctions().verfyOtpVolley(ConstantHolder.OTP_CODE, this), listener,
                                errorListener, URLHolder.LOADING_TEMPO_URL, requestVerifyOTPTag, true);
                        }catch(Exception exception){
                            // Any exception thrown while creating or queuing the request ends here
                            // with the generic OTP error toast.
                            progressDialog.dismiss();
                            Toast.makeText(this, LoadingTempoErrorMessage.OTP_ERROR, Toast.LENGTH_LONG).show();
                        }
                }else{
                    Toast.makeText(this, "Invalid OTP", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.resendCode:
                resendCodeToNo();
                break;
        }
    }

    /**
     * Requests a new code and uses the same response handling as verify, minus navigation: success
     * toasts the server's SUCCESS_MESSAGE.
     */
    private void resendCodeToNo() {
        try {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                // check for json response
                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    if (json.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1")) {
                        Toast.makeText(SMSVerification.this,
                                json.getString(URLHolder.SUCCESS_MESSAGE), Toast.LENGTH_LONG).show();
                    } else if(json.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("1")) {
                        Toast.makeText(SMSVerification.this,
                                json.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG).show();
                    } else if (json.getString(URLHolder.JSON_FAIL).equals("100")) {
                        new PlayStoreDialog().showNewVersion(SMSVerification.this, json.has(
                                URLHolder.ERROR_MESSAGE) ? json.getString(URLHolder.ERROR_MESSAGE) :
                                "New version available. Please update your app");
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
        };
        progressDialog.show();
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error in getting json
                progressDialog.dismiss();
                new SystemMethod().handleVollyErrorResponse(SMSVerification.this, error);
            }
        };
            // Passes false where verify passes true; resendCodeVolley takes no arguments, unlike
            // verfyOtpVolley.
            new VolleyDataAccess().makeVolleyRequest(
                    new UserFunctions().resendCodeVolley(), listener, errorListener, URLHolder.LOADING_TEMPO_URL,
                    requestResendCodeTag, false);
        } catch(Exception exception) {
            progressDialog.dismiss();
            Toast.makeText(this, LoadingTempoErrorMessage.RESEND_OTP_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows it so destruction continues.
        try{
            if (incomingSmsReader != null) {
                unregisterReceiver(incomingSmsReader);
            }

        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (incomingSmsReader == null) {
            startAutoVerification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            if (incomingSmsReader != null) {
                // Nulling the field after unregistering keeps onDestroy from unregistering the
                // same receiver a second time.
                unregisterReceiver(incomingSmsReader);
                incomingSmsReader = null;
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                break;
        }
        // Falls through to super even after handling home, so the returned value comes from the
        // parent class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh LoginActivity and finishes this one instead of popping the
        // stack, using the reverse slide animation.
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Public entry that overwrites the code field; it does not submit, so verify still has to be
     * tapped.
     */
    public void updateMyText(String myText){
        otp.setText(myText);
    }
}
