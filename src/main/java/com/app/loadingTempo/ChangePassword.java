/*
 * Lets the user type a new password twice, checks it locally, then sends a change-password request
 * through VolleyDataAccess and acts on the JSON reply. Just before the request is built, the typed
 * value is published through the static NEW_PASSWORD, and the request comes from
 * UserFunctions.changePasswordVolley(this). The progress dialog is shown before sending and
 * dismissed on every outcome. Local and server errors both go to showErrorMsg, which shows
 * error_txt for three seconds.
 */
package com.app.loadingTempo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;
import com.app.loadingTempo.customizeWidget.CustomTextView;
import com.app.loadingTempo.dialog.PlayStoreDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
	private CustomEditText new_password_edt, re_type_pass_edt;
	private CustomButton create_btn;
	private CustomTextView error_txt;
	private ProgressDialog progressDialog;
	private static final String requestChangePassTag="json_change_pass";
	/**
	 * Public and static, and overwritten on every valid submit, so it holds the last attempted
	 * password whether or not the server accepted it.
	 */
	public static String NEW_PASSWORD;
	private String error_str;
	LinearLayout layoutParent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_password_chg);
		setCustomActionBar();
		init();
	}

	private void init() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		error_txt = (CustomTextView) findViewById(R.id.cust_pass_chg_error_txt);
		new_password_edt = (CustomEditText) findViewById(R.id.cust_pass_chg_pass);
		re_type_pass_edt = (CustomEditText) findViewById(R.id.cust_pass_chg_re_pass);
		create_btn = (CustomButton) findViewById(R.id.cust_pass_chg_btn);
		layoutParent= (LinearLayout) findViewById(R.id.chng_password_parent);
		create_btn.setOnClickListener(this);
		DimensionsOfDevice dimension=new SystemMethod().calculateSizeOfDevice(this);
		// Uses 3% of the device height as padding on all four sides, with integer division; for
		// example, a height of 1920 gives 5760/100 = 57 px.
		layoutParent.setPadding(((dimension.height*3)/100), ((dimension.height*3)/100),
				((dimension.height*3)/100), ((dimension.height*3)/100));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cust_pass_chg_btn:
			// checkForError returns true when the input passes validation. When it returns false,
			// error_str has already been set to the reason.
			if (checkForError()) {
				callServiceForChange();
			} else {
				showErrorMsg(error_str);
			}
			break;
		}

	}

	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();

	}

	private void callServiceForChange() {
		// Read from the field before the request is built, while the field still holds the
		// submitted text.
		NEW_PASSWORD=new_password_edt.getText().toString();
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonObject) {
				progressDialog.dismiss();
				JSONObject myObject;
				try {
					myObject = new JSONObject(jsonObject);
					// getString throws JSONException if a key is missing. A reply without
					// JSON_SUCCESS therefore lands in the catch below, which shows the change
					// password error.
					if(myObject.getString(URLHolder.JSON_SUCCESS).equals("1"))
					{
						Toast.makeText(ChangePassword.this, myObject.getString(URLHolder.SUCCESS_MESSAGE), Toast.LENGTH_LONG).show();
						onBackPressed();
					}
					else if(myObject.getString(URLHolder.JSON_FAIL).equals("1"))
					{
						// A JSON_FAIL value of "1" is an ordinary server rejection, and its
						// message is shown inline.
						showErrorMsg(myObject.getString(URLHolder.ERROR_MESSAGE));
					}
					else if(myObject.getString(URLHolder.JSON_FAIL).equals("100"))
					{
						// A JSON_FAIL value of "100" asks the user to update the app. The server's
						// message is used when present, otherwise the fixed text.
						PlayStoreDialog dialog=new PlayStoreDialog();
						String msg;
						if(myObject.has(URLHolder.ERROR_MESSAGE)){
							msg= myObject.getString(URLHolder.ERROR_MESSAGE);
						}else {
							msg="New version available. Please update your app";
						}
						dialog.showNewVersion(ChangePassword.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorMsg(LoadingTempoErrorMessage.CHANGE_PASSWORD);
				}
			}
		};
		try {
			// Shown before the request starts. If setting up the request throws, the catch
			// dismisses it so the screen is not left blocked.
			progressDialog.show();
			Response.ErrorListener errorListener=new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(ChangePassword.this, error);
				}
			};
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().changePasswordVolley(this), responseListener, errorListener,URLHolder.LOADING_TEMPO_URL,requestChangePassTag,true);
		} catch (Exception e) {
			// Any exception while building or queuing the request ends here and shows the generic
			// change-password error.
			progressDialog.dismiss();
			showErrorMsg(LoadingTempoErrorMessage.CHANGE_PASSWORD);
		}
	}

	private boolean checkForError() {
		boolean flag = false;
		// Fewer than six characters is rejected; exactly six passes to the match check.
		if (new_password_edt.getText().toString().length() < 6) {
			error_str = "New Password should be greater than 6";
		} else if (!new_password_edt.getText().toString()
				.equals(re_type_pass_edt.getText().toString())) {
			error_str = "New Password & Repeat password are not same.";
		} else {
			flag = true;
		}
		return flag;
	}
	private void showErrorMsg(String error) {
		error_txt.setVisibility(View.VISIBLE);
		error_txt.setText(error);
		// Each call posts its own 3000 ms hide. If a second error appears within that time, the
		// first timer hides it early.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				error_txt.setVisibility(View.GONE);
			}
		}, 3000);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animation is applied after the activity finishes, so it also runs after a
		// successful change, which calls onBackPressed.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// The home item calls onBackPressed and still falls through to super, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
}
