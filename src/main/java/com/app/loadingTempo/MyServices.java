/*
 * Loads the customer's bookings from the server and, once a success reply arrives, shows them in
 * four tabs: upcoming, active, completed and cancelled. The whole reply is kept in the public
 * static MY_SERVICE_JSON, which init resets to an empty object before the first request. A fetch
 * is sent from onCreate and again from every onResume, each time behind a progress dialog that
 * cannot be cancelled. Each success rebuilds the pager adapter. Failure codes produce a toast or
 * an update prompt, and leaving the screen plays a slide animation.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.adapter.MyTabAdapter;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.fragment.ActiveFragment;
import com.app.loadingTempo.fragment.CancelBookingFragment;
import com.app.loadingTempo.fragment.CompletedBookingFragment;
import com.app.loadingTempo.fragment.UpcomingBookingServices;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServices extends AppCompatActivity {
    /**
     * Being static, it outlives this activity instance and is reachable from other classes by
     * name. It holds the last success reply until the next success or the next init.
     */
    public static JSONObject MY_SERVICE_JSON;
    private static final String requestFetchServiceTag = "json_fetch_service_tag";
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();
        init();
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    progressDialog.dismiss();
                    JSONObject object = new JSONObject(jsonObject);
                    // The reply is checked in the same order as on the credit screen: success flag
                    // first, then fail codes 1 and 100. A missing key makes getString throw and
                    // falls to the catch, leaving the tabs as they were.
                    if (object.getString(URLHolder.JSON_SUCCESS).equals("1")) {
                        MY_SERVICE_JSON = new JSONObject();
                        MY_SERVICE_JSON = object;
                        // The tabs are built only here, after MY_SERVICE_JSON holds the reply, so
                        // the pager never gets an adapter before a successful fetch.
                        viewPager = (ViewPager) findViewById(R.id.bookingViewPager);
                        setupViewPager(viewPager);
                        tabLayout = (TabLayout) findViewById(R.id.bookingTabs);
                        tabLayout.setupWithViewPager(viewPager);
                    } else if (object.getString(URLHolder.JSON_FAIL).equals("1")) {

                        // An empty message suppresses the toast, so this failure can end with
                        // nothing shown to the user.
                        if (object.getString(URLHolder.ERROR_MESSAGE).length() != 0) {
                            Toast.makeText(MyServices.this, object.getString(URLHolder.ERROR_MESSAGE) + "", Toast.LENGTH_LONG).show();
                        }
                    } else if (object.getString(URLHolder.JSON_FAIL).equals("100")) {
                        PlayStoreDialog dialog = new PlayStoreDialog();
                        String msg = "New version available. Please update your app";
                        // The server's message replaces the default update text only when the
                        // error key is present.
                        if (object.has(URLHolder.ERROR_MESSAGE))
                            msg = object.getString(URLHolder.ERROR_MESSAGE);
                        dialog.showNewVersion(MyServices.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Only the dialog display, the error listener and the request dispatch are inside this
        // try. The reply listener above runs later and handles its own JSONException.
        try {
            progressDialog.show();
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    new SystemMethod().handleVollyErrorResponse(MyServices.this, volleyError);
                }
            };
            // Same call shape as on the credit screen, using what fetchMyServiceVolley builds for
            // this activity and this screen's own tag string.
            new VolleyDataAccess().makeVolleyRequest(new UserFunctions().fetchMyServiceVolley(MyServices.this), responseListener, errorListener, URLHolder.LOADING_TEMPO_URL, requestFetchServiceTag, true);
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(MyServices.this, LoadingTempoErrorMessage.SERVICE_FETCHING, Toast.LENGTH_LONG).show();
        }
    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");
        viewPager = (ViewPager) findViewById(R.id.bookingViewPager);
        tabLayout = (TabLayout) findViewById(R.id.bookingTabs);
        // Resets the static reply on every creation, so a previous instance's data is replaced by
        // an empty object until this instance's first success.
        MY_SERVICE_JSON = new JSONObject();
    }

    private void setupViewPager(ViewPager viewPager) {
        // A new adapter with four new fragment instances is set on each call, so every successful
        // fetch, including those from onResume, replaces the tabs. Adding order gives the tabs
        // positions 0 to 3.
        MyTabAdapter mAdapter = new MyTabAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new UpcomingBookingServices(), "Upcoming");
        mAdapter.addFragment(new ActiveFragment(), "Active");
        mAdapter.addFragment(new CompletedBookingFragment(), "Completed");
        mAdapter.addFragment(new CancelBookingFragment(), "Cancelled");
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate is handled exactly like the back key.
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
        // Applied after super.onBackPressed so the closing activity slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchDataFromServer();
    }
}
