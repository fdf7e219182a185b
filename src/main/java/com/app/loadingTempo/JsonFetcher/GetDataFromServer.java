/*
 * Runs one of many server operations off the main thread, chosen by the integer passed to execute,
 * while a blocking progress dialog is shown. onPreExecute creates the dialog, doInBackground picks
 * a UserFunctions call by code and returns its JSON as a string, and onPostExecute hands that
 * string to the callback, then dismisses the dialog. Without a connection a long toast replaces
 * the callback. Code 22 builds a payment URL from static fields of RequestQuoteActivity.
 */
package com.app.loadingTempo.JsonFetcher;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.RequestQuoteActivity;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GetDataFromServer extends AsyncTask<Integer, Void, String> {

	private ProgressDialog progressDialog;
	private int MY_STATUS;
	/**
	 * Starts at 1 and is set to 0 only when the connection check fails; onPostExecute reads it to
	 * choose callback or toast.
	 */
	private int MY_INTERNET_STATUS = 1;
	private Context context;
	AsycTaskComplete asycTaskComplete;

	public GetDataFromServer(Context context,
			AsycTaskComplete asycTaskComplete) {
		this.context = context;
		this.asycTaskComplete = asycTaskComplete;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (MY_INTERNET_STATUS == 1) {
			asycTaskComplete.onTaskComplete(result);
		} else
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();

		// Dismissed after the callback or toast, so the dialog from onPreExecute stays up until
		// the result has been handled.
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(context);
		// Neither the back button nor an outside touch closes it, so the user waits for the task.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		progressDialog.show();
	}

	@SuppressWarnings("static-access")
	@Override
	protected String doInBackground(Integer... params) {

		// Only the first argument is read; it selects the operation below.
		MY_STATUS = params[0];
		String jsonString = null;

		if (new CheckInternetConnection(context).isConnectingToInternet()) {

			// Unlisted codes such as 3 or 10 match no case, leaving jsonString null, which
			// onPostExecute then hands to the callback.
			switch (MY_STATUS) {
			case 1:
				jsonString = new UserFunctions().fetchState().toString();
				break;

			case 2:

				jsonString = new UserFunctions().fetchCity().toString();
				break;
			case 4:
				jsonString = new UserFunctions().login().toString();
				break;
			case 5:

				jsonString = new UserFunctions().fetchVehicle().toString();
				break;
			case 6:

				jsonString = new UserFunctions().fetchServiceArea().toString();
				break;
			case 7:

				jsonString = new UserFunctions().driverRegisteration2(context).toString();
				break;
			case 8:

				// The code being verified is read from the shared ConstantHolder.OTP_CODE field,
				// so it must be set before execute.
				jsonString = new UserFunctions().verfyOtp(ConstantHolder.OTP_CODE,context).toString();
				break;
			case 9:

				jsonString = new UserFunctions().fetchCategory().toString();
				break;
			case 11:

				jsonString = new UserFunctions().makeServiceRequest(context).toString();
				break;
			case 12:

				jsonString = new UserFunctions().fetchMyService(context).toString();
				break;
				
			case 13:
				jsonString = new UserFunctions().endTrip(context).toString();
				break;
				
			case 14:
				jsonString = new UserFunctions().forgotPassword().toString();
				break;
				
			case 15:
				jsonString = new UserFunctions().updateCustomer().toString();
				break;
				
			case 16:
				jsonString = new UserFunctions().updateDriver().toString();
				break;
				
			case 17:
				jsonString = new UserFunctions().findDiscount().toString();
				break;
				
			case 18:
				jsonString = new UserFunctions().changePassword(context).toString();
				break;
			case 19:
				jsonString = new UserFunctions().giveFeedback(context).toString();
				break;
				
			case 20:
				jsonString = new UserFunctions().giveFeedbackOnService().toString();
				break;
			case 21:
				jsonString = new UserFunctions().resendCode().toString();
				break;
			case 22:
				
				String url=URLHolder.LOADING_TEMPO_URL + "Main_Function/paywithpayu/u_trigger/payment_trigger.php?";
				try{
					// A non-blank COD_PRICE_INFO selects the discounted form, sending COD_PRICE as
					// service_price and a URL-encoded price_info; otherwise SERVICE_PRICE goes
					// with an empty price_info.
					if(RequestQuoteActivity.COD_PRICE_INFO!=null && RequestQuoteActivity.COD_PRICE_INFO.trim().length()!=0){


						String PAYMENT_METHOD = RequestQuoteActivity.PAY_METHOD;
						String SERVICE_PRICE = RequestQuoteActivity.COD_PRICE;
						String PRICE_INFO = RequestQuoteActivity.COD_PRICE_INFO;

						url=url+"ID_customer="+RequestQuoteActivity.CUSTOMER_ID+"&SERVICE_ID="+RequestQuoteActivity.SERVICE_ID+"&payment_method="
								+PAYMENT_METHOD+"&service_price="+SERVICE_PRICE+"&price_info="+URLEncoder.encode(PRICE_INFO)+"&discount_type="+PAYMENT_METHOD+"&discount_price="+RequestQuoteActivity.COD_PRICE_AFTERDISC
								+"&invoice_no="+RequestQuoteActivity.INVOICE_NO;

					}else{

						url=url+"ID_customer="+RequestQuoteActivity.CUSTOMER_ID+"&SERVICE_ID="+RequestQuoteActivity.SERVICE_ID+"&payment_method="
								+RequestQuoteActivity.PAY_METHOD+"&service_price="+RequestQuoteActivity.SERVICE_PRICE+"&price_info="+
								""+"&discount_type="+RequestQuoteActivity.PAY_METHOD+"&discount_price="+RequestQuoteActivity.COD_PRICE_AFTERDISC
								+"&invoice_no="+RequestQuoteActivity.INVOICE_NO;
					}
				}catch(Exception ex){
					// An exception while evaluating either string leaves url at the base path,
					// because the assignment never completes, so the plain form is appended only
					// once.
					ex.printStackTrace();


					url=url+"ID_customer="+RequestQuoteActivity.CUSTOMER_ID+"&SERVICE_ID="+RequestQuoteActivity.SERVICE_ID+"&payment_method="
							+RequestQuoteActivity.PAY_METHOD+"&service_price="+RequestQuoteActivity.SERVICE_PRICE+"&price_info="+
							""+"&discount_type="+RequestQuoteActivity.PAY_METHOD+"&discount_price="+RequestQuoteActivity.COD_PRICE_AFTERDISC
							+"&invoice_no="+RequestQuoteActivity.INVOICE_NO;
				}

				final  Uri myUri = Uri.parse(url);

				JSONObject json = new UserFunctions().submitPayType(myUri.toString());

				// A null reply from submitPayType becomes an empty string, so for this code the
				// callback gets "" rather than null.
				if(json!=null){
					jsonString = json.toString();
				}
				else
					jsonString = "";
				break;
			}
		} else {
			// onPostExecute shows this text as a toast instead of passing it to the callback.
			jsonString = "No Internet Connection.";
			MY_INTERNET_STATUS = 0;
		}

		return jsonString;
	}
}
