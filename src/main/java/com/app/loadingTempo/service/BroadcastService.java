/*
 * Fetches the driver's services on request and hands the raw reply to receivers by broadcast. Each
 * start intent reaches onHandleIntent on the IntentService worker thread, which starts one more
 * thread for DisplayLoggingInfo and returns. That method checks connectivity, then issues a Volley
 * request whose response string is broadcast under counter with BROADCAST_ACTION. When there is no
 * connection or the request fails, a toast is shown instead.
 */
package com.app.loadingTempo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.URLHolder;

public class BroadcastService extends IntentService {
  private static final String TAG = "BroadcastService";

  public static final String BROADCAST_ACTION = "com.app.loadingTempo.fetchservice";
  private static final String fetch_driver_service_tag = "fetch_driver_service_tag";

  /**
   * Built once in onCreate and reused; each response overwrites its counter extra before the
   * broadcast.
   */
  Intent intent;

  public BroadcastService() {
    super("BroadcastService");
  } 

  @Override
  public void onCreate() {
    super.onCreate();
     intent = new Intent(BROADCAST_ACTION);
  }

  private Runnable sendUpdatesToUI = new Runnable() {
    public void run() {
      DisplayLoggingInfo();
    }
  };

  private void DisplayLoggingInfo() {
	  // Offline, no request is made and only a toast is shown.
	  if(new CheckInternetConnection(getApplicationContext()).isConnectingToInternet())
	  {
		  Response.Listener<String> mListener = new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	try {
			    		intent.putExtra("counter",
			    	    		response);	

			    	    	sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			};
			
			Response.ErrorListener eListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				  handleVollyErrorResponse(error);
				}
			};
			
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().fetchMyServiceVolley(getApplicationContext()), mListener, eListener, URLHolder.LOADING_TEMPO_URL, fetch_driver_service_tag, true);
	  }
	  else
	  {
		  showToastSms("no internet connection");
	  }
    
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Returns at once, so the IntentService may stop itself while the request thread still runs.
    Thread thread = new Thread(sendUpdatesToUI);
    thread.start();
  }
  
  @SuppressWarnings("deprecation")
  private void showToastSms(final String sms)
  {
  	// Toasts need a looper thread and the request thread has none, so the toast is posted to the
  	// main looper.
  	Handler h = new Handler(getApplicationContext().getMainLooper());

  	h.post(new Runnable() {

  	    @Override
  	    public void run() {
  	        Toast.makeText(getApplicationContext(), sms, Toast.LENGTH_LONG).show();
  	    }

  	});
  	
  }
  
	/**
	 * In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first to
	 * get its own message. Errors of any type not listed here show nothing.
	 */
	private  void handleVollyErrorResponse(VolleyError error)
	{
		   if (error instanceof TimeoutError) {
			   showToastSms(LoadingTempoErrorMessage.TIMEOUT_ERROR);
		    }else if (error instanceof NoConnectionError) {
		    	showToastSms(LoadingTempoErrorMessage.SLOW_SERVER_ERROR);
		    } else if (error instanceof AuthFailureError) {
		    	showToastSms(LoadingTempoErrorMessage.AUTHENTICATION_ERROR);
		    } else if (error instanceof ServerError) {
		    	showToastSms(LoadingTempoErrorMessage.SLOW_SERVER_ERROR);
		    } else if (error instanceof NetworkError) {
		    	showToastSms(LoadingTempoErrorMessage.SLOW_INTERNET_ERROR);
		    } else if (error instanceof ParseError) {
		    	showToastSms(LoadingTempoErrorMessage.PARSER_ERROR);
		    }
	}
}
