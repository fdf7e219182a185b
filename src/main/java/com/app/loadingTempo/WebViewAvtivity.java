/*
 * Online payment page: loads the payment trigger URL (extra "MY_URL", or rebuilt from
 * RequestQuoteActivity's statics when the extra is absent) in a WebView. Back or Up leaves for
 * MyServices.
 */
package com.app.loadingTempo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.loadingTempo.constantHolder.URLHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Works with or without a ready URL. Without one, it reads the payment fields from
 * RequestQuoteActivity's static values, so those must be set before this screen starts.
 */
public class WebViewAvtivity extends AppCompatActivity {

	/**
	 * Key of the intent extra that holds a ready-made URL; PAYMENT_METHOD fills both the
	 * payment_method and the discount_type parameters.
	 */
	private static final String MY_URL = "MY_URL";
	private static final String PAYMENT_METHOD = "online";

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setCustomActionBar();
		initVars();
		String url = getIntent().getStringExtra(MY_URL);
		// A blank or whitespace-only extra is treated the same as a missing one.
		if (url == null || url.trim().length() == 0) {
			url = buildPaymentUrl();
		}
		webView.loadUrl(url);
	}

	private void setCustomActionBar() {
		// Requires a theme that supplies an action bar, since the bar is used without a null
		// check.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Payment");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initVars() {
		webView = (WebView) findViewById(R.id.paymentWebView);
		progressBar = (ProgressBar) findViewById(R.id.paymentProgress);
		// JavaScript is enabled for the payment page. Setting a WebViewClient keeps links loading
		// inside this WebView instead of handing them to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar shows for each page the WebView starts and hides when that page
				// finishes.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private String buildPaymentUrl() {
		String url = URLHolder.LOADING_TEMPO_URL + "Main_Function/paywithpayu/u_trigger/payment_trigger.php?";
		try {
			// There are two query shapes. With a non-blank ONLINE_PRICE_INFO, the online price and
			// its info are sent. Otherwise SERVICE_PRICE is sent and price_info is left empty.
			// Both shapes send the same discount and invoice fields.
			if (RequestQuoteActivity.ONLINE_PRICE_INFO != null && RequestQuoteActivity.ONLINE_PRICE_INFO.trim().length() != 0) {
				url += "ID_customer=" + encodeParam(RequestQuoteActivity.CUSTOMER_ID) + "&SERVICE_ID="
						+ encodeParam(RequestQuoteActivity.SERVICE_ID) + "&payment_method=" + PAYMENT_METHOD
						+ "&service_price=" + encodeParam(RequestQuoteActivity.ONLINE_PRICE)
						+ "&price_info=" + encodeParam(RequestQuoteActivity.ONLINE_PRICE_INFO)
						+ "&discount_type=" + PAYMENT_METHOD
						+ "&discount_price=" + encodeParam(RequestQuoteActivity.ONLINE_PRICE_AFTERDISC)
						+ "&invoice_no=" + encodeParam(RequestQuoteActivity.INVOICE_NO);
			} else {
				url += "ID_customer=" + encodeParam(RequestQuoteActivity.CUSTOMER_ID) + "&SERVICE_ID="
						+ encodeParam(RequestQuoteActivity.SERVICE_ID) + "&payment_method=" + PAYMENT_METHOD
						+ "&service_price=" + encodeParam(RequestQuoteActivity.SERVICE_PRICE)
						+ "&price_info="
						+ "&discount_type=" + PAYMENT_METHOD
						+ "&discount_price=" + encodeParam(RequestQuoteActivity.ONLINE_PRICE_AFTERDISC)
						+ "&invoice_no=" + encodeParam(RequestQuoteActivity.INVOICE_NO);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Values are form-encoded as UTF-8, so a space becomes '+' and '&' becomes %26, which keeps
	 * one value from splitting the query.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back always opens MyServices and closes this page, whether or not the payment finished,
		// and the Up button is routed here as well.
		startActivity(new Intent(this, MyServices.class));
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
