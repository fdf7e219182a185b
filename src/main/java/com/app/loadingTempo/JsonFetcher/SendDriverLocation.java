/*
 * Calls UserFunctions.sendDriverLocation off the main thread when a connection is available, then
 * hands the callback a status string on the main thread.
 */
package com.app.loadingTempo.JsonFetcher;

import android.content.Context;
import android.os.AsyncTask;

import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.Validation.CheckInternetConnection;

public class SendDriverLocation extends AsyncTask<String, String, String>{
	
	private Context context; 
	private AsycTaskComplete asycTaskComplete;

	public SendDriverLocation(Context context, AsycTaskComplete asycTaskComplete)
	{
		this.context = context;
		this.asycTaskComplete = asycTaskComplete;
	}

	@Override
	protected String doInBackground(String... params) {
		
		String resultString = "";
		if(new CheckInternetConnection(context).isConnectingToInternet()){
			
			UserFunctions userFunctions = new UserFunctions();
			// The reply is discarded, so the callback only learns whether the call ran: "" when
			// online, the offline message when not.
			userFunctions.sendDriverLocation(context);
		}
		else
			resultString = "No Internet Connection.";

		return resultString;
	}
	 
	  
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		asycTaskComplete.onTaskComplete(result);
	}
}
