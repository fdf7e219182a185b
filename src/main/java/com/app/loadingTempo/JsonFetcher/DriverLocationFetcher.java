/*
 * Runs a UserFunctions location query off the main thread when a connection is available, then
 * passes the reply string to the callback on the main thread. When offline it shows a long toast
 * with a message instead, and the callback is not called.
 */
package com.app.loadingTempo.JsonFetcher;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.app.loadingTempo.Interfaces.AsycTaskComplete;
import com.app.loadingTempo.Validation.CheckInternetConnection;

public class DriverLocationFetcher extends AsyncTask<String, String, String>{
	
	private Context context; 
	/**
	 * Cleared in doInBackground when offline; onPostExecute reads it to choose between the
	 * callback and the toast.
	 */
	private boolean FLAG=true;
	private AsycTaskComplete asycTaskComplete;
	String resultString = "";

	public DriverLocationFetcher(AsycTaskComplete asycTaskComplete, Context context){
		this.asycTaskComplete = asycTaskComplete;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		if(new CheckInternetConnection(context).isConnectingToInternet()){
			
			UserFunctions userFunctions = new UserFunctions();
			resultString = userFunctions.getdriverLocation(context).toString();
		}
		else{
			
			resultString = "No Internet Connection.";
			FLAG = false;
		}
		
		return resultString;
	}
	 
	  
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
			if(FLAG)
				asycTaskComplete.onTaskComplete(result);
			else
				Toast.makeText(context,result,Toast.LENGTH_LONG).show();
	}
}
