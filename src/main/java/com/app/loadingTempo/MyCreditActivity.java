/*
 * Shows the signed-in customer's credit summary, fetched once when the screen is created. onCreate
 * enables the up arrow, and initVars binds the text views and builds a progress dialog that cannot
 * be cancelled. setCreditData shows that dialog, sends the request and leaves one of two listeners
 * to dismiss it. A success reply fills the views from the first entry of its data array, while
 * failure codes lead to a toast or an update prompt. Leaving by back key or up arrow plays a slide
 * animation.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCreditActivity extends AppCompatActivity {
    /**
     * These views are filled only by the success branch of the credit reply; until then they keep
     * whatever the layout gives them.
     */
    private CustomTextView currentCredit, referalCodeCount;
    private CustomTextView usedCredit, referalCode;
    private CustomTextView referalCodeInfo;
    private ProgressDialog progressDialog;
    private static final String requestGetMyCreditTag = "get_credit_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();
        initVars();
        setCreditData();
    }

    private void initVars() {
        currentCredit = (CustomTextView) findViewById(R.id.currentCredit);
        usedCredit = (CustomTextView) findViewById(R.id.usedCredit);
        referalCode = (CustomTextView) findViewById(R.id.referalCode);
        referalCodeInfo = (CustomTextView) findViewById(R.id.referalCodeInfo);
        referalCodeCount = (CustomTextView) findViewById(R.id.referalCodeCount);
        progressDialog = new ProgressDialog(MyCreditActivity.this);
        progressDialog.setMessage("Please wait...");
        // Neither the back key nor an outside touch can close the dialog, so only the response or
        // error listener ends it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void setCreditData() {
        try {
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonObject) {
                    progressDialog.dismiss();
                    JSONObject myObject;
                    try {
                        myObject = new JSONObject(jsonObject);
                        // getString throws JSONException when a key is missing. A reply without
                        // the success key, or a non-success reply without the fail key, therefore
                        // ends in the catch below with only a stack trace and the views left
                        // unfilled.
                        if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1")) {
                            currentCredit.setText("Current Credits : " + getResources().getString(R.string.Rs) + myObject.getJSONArray("data").getJSONObject(0).getString("credit_amount"));
                            // Used credit is derived as total_credit minus credit_amount from the
                            // same data entry, so total 500 and current 120 show 380. Both fields
                            // arrive as strings and are parsed as int.
                            usedCredit.setText("Credit Used : " + getResources().getString(R.string.Rs) + (Integer.parseInt(myObject.getJSONArray("data").getJSONObject(0).getString("total_credit")) - Integer.parseInt(myObject.getJSONArray("data").getJSONObject(0).getString("credit_amount"))));
                            // The referral code shown is the phone number from the locally stored
                            // customer record, not a value from this reply.
                            referalCode.setText(MySharePreference.fetchCustomerInfo(MyCreditActivity.this).phone);
                            referalCodeCount.setText("You have used referal code " + myObject.getJSONArray("data").getJSONObject(0).getString("ref_count") + " times");
                        } else if (myObject.getString(URLHolder.JSON_FAIL).equals("1")) {
                            Toast.makeText(MyCreditActivity.this, myObject.getString(URLHolder.ERROR_MESSAGE) + "", Toast.LENGTH_SHORT).show();
                        } else if (myObject.getString(URLHolder.JSON_FAIL).equals("100")) {
                            PlayStoreDialog dialog = new PlayStoreDialog();
                            String msg = "New version available. Please update your app";
                            if (myObject.has(URLHolder.ERROR_MESSAGE))
                                msg = myObject.getString(URLHolder.ERROR_MESSAGE);
                            dialog.showNewVersion(MyCreditActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The dialog is shown before the request is sent, and each listener dismisses it as
            // its first step.
            progressDialog.show();
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    new SystemMethod().handleVollyErrorResponse(MyCreditActivity.this, volleyError);
                }
            };
            // Hands what getMyCreditVolley builds for this activity, the two listeners, the app
            // URL and the tag to makeVolleyRequest. The listeners run later, after setCreditData
            // has returned.
            new VolleyDataAccess().makeVolleyRequest(new UserFunctions().getMyCreditVolley(MyCreditActivity.this), responseListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestGetMyCreditTag, true);

        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(MyCreditActivity.this, "Error in getting credit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated like
            // the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing activity leaves with a slide to the
        // right instead of the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
