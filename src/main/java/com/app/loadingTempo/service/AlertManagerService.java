/*
 * Watches one job step and alerts when the driver seems to have missed pressing its button. For
 * action values 1 and 3, a handler timer ticks each second and fires once more whole minutes than
 * limitTime have passed since the last reset. For 2 and 4, each location update fires once the
 * distance from the start-intent location exceeds limitDistance. Firing posts an alert to the
 * server and broadcasts a dialog message. myStatus then blocks repeats until a failed send sets it
 * back, and a successful send stops the service.
 */
package com.app.loadingTempo.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertManagerService extends Service implements
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	// LogCat tag
	private static final String TAG = AlertManagerService.class.getSimpleName();

	private static final String request_get_limit = "get_limit_value_tag";
	private static final String request_send_alert = "send_alert_tag";
	/**
	 * True while an alert may still fire; doYourAction clears it, and only a failed alert send
	 * sets it again.
	 */
	private boolean myStatus = true;
	/**
	 * Step code from the start intent. The timer checks 1 and 3, location updates check 2 and 4,
	 * and any other value never alerts.
	 */
	private int actionValue;
	
	public static final String BROADCAST_DIALOG = "com.loadingTempo.DialogReceiver";
	public static final String BROADCAST_DIALOG_MESSAGE = "dialog_message";
	private Handler customHandler = new Handler();
	private long startTime = 0L;
	/**
	 * Reference point from the start intent; the distance check measures from here, and missing
	 * extras read as 0.0.
	 */
	private LatLng locationValue;
	private String service_id;
	
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	protected int mins;

	/**
	 * Counted in minutes and used until a successful server reply replaces it. The timer alerts
	 * only once mins is strictly greater, so the default first fires at 16 minutes.
	 */
	private int limitTime = 15;
	/**
	 * Compared with the distance helper's result, and used until a successful server reply
	 * replaces it.
	 */
	private double limitDistance = .5 ;
	private  LatLng myPreviousLAtLAng = null ,myCurrentLAtLng = null;

	/**
	 * Re-posts itself every 1000 ms on customHandler, so it keeps running until removeCallbacks in
	 * onStartCommand or onDestroy.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run() {

			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			// For example, 965000 ms gives secs 965, then mins 16 and secs 5; 16 is above the
			// default limit of 15.
			int secs = (int) (updatedTime / 1000);
			int hours = secs / 3600;
			mins = (secs % 3600) / 60;
			secs = (secs % 3600) % 60;
			
			int milliseconds = (int) (updatedTime % 1000);
			
			if(actionValue == 1 || actionValue == 3)
			{
				if(myStatus)
				{
				if(mins > limitTime)
				{
					doYourAction();
				}
				}
			}
			customHandler.postDelayed(this, 1000);
		}

		

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start replaces the step, service id and reference point and restarts the clock. A start
	 * without extras stops the service, and keys missing from the extras read as 0 or 0.0.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			if(intent.getExtras() != null)
			{
				actionValue = intent.getExtras().getInt("action_value");
				service_id = intent.getExtras().getString("service_id");
				double locationLat = intent.getExtras().getDouble("action_location_lat");
				double locationLon = intent.getExtras().getDouble("action_location_lon");

				locationValue = new LatLng(locationLat,locationLon);
				startTime = SystemClock.uptimeMillis();
				// one timer loop, however often the service is started
				customHandler.removeCallbacks(updateTimerThread);
				customHandler.postDelayed(updateTimerThread, 0);
				getLimitValueFromServer();
				startLocationUpdate();
			}else{
				stopSelf();
			}
		}
		else
		{
			stopSelf();
		}
		// After a kill, the system may restart the service with a null intent, which takes the
		// stopSelf branch above.
		return START_STICKY;
	}
	
	
	/**
	 * Fetches both limits asynchronously. The old values stay in effect until a reply with success
	 * 1 arrives, and failures or malformed replies leave them unchanged.
	 */
	private void getLimitValueFromServer()
	{
		Response.Listener<String> responseListener =new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject myObject = new JSONObject(response);
					if(myObject.getString(URLHolder.JSON_SUCCESS).equals("1"))
					{
						limitDistance = myObject.getDouble("alert_waited_delivery_complete_distance");
						limitTime = myObject.getInt("alert_waited_loading_unloading_tiime");
					}else
					{
						if(myObject.getString(URLHolder.JSON_FAIL).equals("1"))
						{
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		try {
			Response.ErrorListener eLListener =new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(error instanceof NoConnectionError)
					{
						
					}else if(error instanceof TimeoutError)
					{
						
					}else if(error instanceof NetworkError)
					{
						
					}
					
				}
			};
			
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().getLimitValue(), responseListener, eLListener, URLHolder.LOADING_TEMPO_URL, request_get_limit, true);
		} catch (Exception e) {
			
		}
	}


	/**
	 * Removing the callbacks ends the timer loop. Location updates are removed before
	 * disconnecting, because stopLocationUpdates acts only while the client is still connected.
	 */
	@Override
	public void onDestroy() {
		timeSwapBuff += timeInMilliseconds;
		customHandler.removeCallbacks(updateTimerThread);
		stopLocationUpdates();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}
	
	private GoogleApiClient mGoogleApiClient;

	// Location updates intervals
	private static int UPDATE_INTERVAL = 0;
	private static int FATEST_INTERVAL = 0;
	/**
	 * Updates have no interval limit but need at least 500 metres of movement, so a driver who
	 * stays put gets no location callbacks.
	 */
	private static int DISPLACEMENT = 500;

	private LocationRequest mLocationRequest;

	/**
	 * Builds the client once and reuses it across starts, while the request is rebuilt each time.
	 * Connecting leads to onConnected, which requests updates; without Play services only the
	 * timer works.
	 */
	private void startLocationUpdate()
	{
		if (checkPlayServices()) {
			// Building the GoogleApi client, once for all starts
			if (mGoogleApiClient == null) {
				buildGoogleApiClient();
			}
			createLocationRequest();
			if (mGoogleApiClient != null) {
				if(!mGoogleApiClient.isConnected())
					mGoogleApiClient.connect();
			}
		}
		
	}

	/**
	 * Creating google api client object
	 * */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API).build();
	}

	/**
	 * Creating location request object
	 * */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	/**
	 * Method to verify google play services on the device
	 * */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// a service has no activity for the dialog: the notification leads to the fix
				GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());
			} else {
				Toast.makeText(getApplicationContext(),"This device is not supported.", Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		if(mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}
	protected void startLocationUpdates() {
		if (mGoogleApiClient != null) {
			if(!mGoogleApiClient.isConnected())
				mGoogleApiClient.connect();
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			} catch (SecurityException e) {
				// no location permission: only the waiting time is watched
				e.printStackTrace();
			}
		}
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Every fix resets the clock, so the waiting timer counts time since the last reported move.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Assign the new location
		if(location != null)
		{
			myPreviousLAtLAng = myCurrentLAtLng;
			myCurrentLAtLng = new LatLng(location.getLatitude(), location.getLongitude());
			resetCounter();
			
			if(myStatus)
			{
			if(actionValue == 2 || actionValue == 4)
			{
				if(locationValue != null)
				{
					// For example, with the default limit of 0.5, a result of 0.7 from the helper
					// fires an alert.
					if(new SystemMethod().calculateDistanceByLocationAPI(locationValue, new LatLng(location.getLatitude(), location.getLongitude())) > limitDistance)
					{
						doYourAction();
					}
				}
			}
			}
		}
	}
	
	/**
	 * Each of the four step values sends the alert, broadcasts its own message and clears
	 * myStatus; any other value does nothing.
	 */
	private void doYourAction()
	{
		Intent intent = new Intent(BROADCAST_DIALOG);
		switch (actionValue) {
		case 1:
			sendAlertToServer();
			intent.putExtra(BROADCAST_DIALOG_MESSAGE, "You might forgot to press the Start Loading Button");
			sendBroadcast(intent);
			myStatus = false;
			break;
		case 2:
			
			sendAlertToServer();
			intent.putExtra(BROADCAST_DIALOG_MESSAGE, "You might forgot to press the Start To Delivery Button");
			sendBroadcast(intent);
			myStatus = false;
			break;
		case 3:
			
			sendAlertToServer();
			intent.putExtra(BROADCAST_DIALOG_MESSAGE, "You might forgot to press the Start Unloading Button");
			sendBroadcast(intent);
			myStatus = false;
			break;
		case 4:
			
			sendAlertToServer();
			intent.putExtra(BROADCAST_DIALOG_MESSAGE, "You might forgot to press the Complete Delivery Button");
			sendBroadcast(intent);
			myStatus = false;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reports the driver id read from shared preferences, the service id, the step value as text
	 * and 0. A reply with success 1 stops the service, and onDestroy then ends the timer and the
	 * location updates.
	 */
	private void sendAlertToServer()
	{
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject myObject;

				try {
					myObject = new JSONObject(response);
					if(myObject.getString(URLHolder.JSON_SUCCESS).equals("1"))
					{
						stopSelf();
					}else
					{
						if(myObject.getString(URLHolder.JSON_FAIL).equals("1"))
						{
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		
		try {
			Response.ErrorListener eListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// not delivered: the next trigger, a full wait or move later, sends it again
					myStatus = true;
					resetCounter();
					if(error instanceof NoConnectionError)
					{
						
					}else if(error instanceof TimeoutError)
					{
						
					}else if(error instanceof NetworkError)
					{
						
					}
					
				}

			};
			
			new VolleyDataAccess().makeVolleyRequest(new UserFunctions().sendAlertToAdmin(MySharePreference.fetchDriverInfo(getApplicationContext()).id, service_id, actionValue+"", 0), listener, eListener, URLHolder.LOADING_TEMPO_URL, request_send_alert, true);
		} catch (Exception e) {
			
		}
	}
	

	/**
	 * Sets startTime to now and zeroes the counted time, so the next tick measures from this
	 * moment.
	 */
	private void resetCounter()
	{
		startTime = 0L;
		timeInMilliseconds = 0L;
		timeSwapBuff = 0L;
		updatedTime = 0L;
		startTime = SystemClock.uptimeMillis();
	}

}
