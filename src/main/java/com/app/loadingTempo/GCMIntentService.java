/*
 * Handles GCM push messages, choosing what to do from the "action" extra. Action 1 stores the
 * customer's tracked job and a fresh notification list. Action 2 clears both. Actions 3 to 7
 * record a driver job operation and switch the sound to the job tone. Actions 101 to 105 append a
 * customer notification. Each branch broadcasts the message to the open screens with either
 * DISPLAY_MESSAGE_ACTION or DISPLAY_MESSAGE_DRIVER. Every message, including unrecognised actions,
 * ends by posting a system notification that opens MainActivity.
 */
package com.app.loadingTempo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.app.loadingTempo.Model.CustomerTrackHelper;
import com.app.loadingTempo.Model.NotificationHelper;
import com.app.loadingTempo.SharePref.DriverManager;
import com.app.loadingTempo.SharePref.DriverNotificationManager;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.SharePref.NotificationSharePref;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

/**GCMIntentService receives the GCM messages and turns them into notifications
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// Passes the sender id to GCMBaseIntentService, which uses it for registration.
		super(ConstantHolder.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		/**getting extras from the notification*/
		String message = intent.getExtras().getString("message");
		// The "action" extra is required. If it is null, the equalsIgnoreCase calls below throw
		// before any notification is posted.
		String nStatus = intent.getExtras().getString("action");
		// The default notification sound. Only the driver branch replaces it.
		Uri uri=Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.call);
		if (nStatus.equalsIgnoreCase("1")) {
			CustomerTrackHelper customerTrackHelper=new CustomerTrackHelper();
			customerTrackHelper.dLat=intent.getExtras().getString("dropoff_lat");
			customerTrackHelper.dLon=intent.getExtras().getString("dropoff_long");
			customerTrackHelper.pLat=intent.getExtras().getString("pickup_lat");
			customerTrackHelper.pLon=intent.getExtras().getString("pickup_long");
			customerTrackHelper.dId=intent.getExtras().getString("driver_id");
			customerTrackHelper.sId=intent.getExtras().getString("sid");
			customerTrackHelper.track_status=intent.getExtras().getString("current_track_status");
			customerTrackHelper.id=intent.getExtras().getString("id");
			MySharePreference.saveCustomerTrack(context,customerTrackHelper);

			ArrayList<NotificationHelper> list=new ArrayList<NotificationHelper>();
			NotificationHelper helper = new NotificationHelper() ;
			// "sid" must be a numeric string. Otherwise Integer.parseInt throws
			// NumberFormatException and onMessage stops before the notification.
			helper.setId(Integer.parseInt(intent.getExtras().getString("sid")));
			helper.setMessage(message);
			helper.setStatus(intent.getExtras().getString("current_track_status"));
			list.add(helper);
			NotificationSharePref notificationSharePref=new NotificationSharePref();
			// Saves a new list holding only this update, unlike actions 101 to 105, which pass a
			// single helper to addNotification.
			notificationSharePref.saveNotifications(context, list);

			displayMessage(context, message);
		}
		// action 2: the customer's tracked job is cleared
		else if (nStatus.equalsIgnoreCase("2")) {
			/**here we are removing the tracked job of the customer*/
			MySharePreference.clearCustomerTrack(context);
			/***here we are removing the tracking notifications of the customer*/
			NotificationSharePref notificationSharePref=new NotificationSharePref();
			notificationSharePref.clearNotifications(context);

			/*** here we are mentioning the display message on activity*/
			displayMessage(context, message);
		}
		// driver side actions 3,4,5,6,7
		else if (nStatus.equalsIgnoreCase("3") || nStatus.equalsIgnoreCase("4") || nStatus.equalsIgnoreCase("5") || nStatus.equalsIgnoreCase("6")
				|| nStatus.equalsIgnoreCase("7")) {
			/**here we are saving the job operation for the driver*/
			DriverManager driverManager=new DriverManager(context);
			// parseInt cannot fail here, because only the strings 3 to 7 reach this branch; for
			// example, "5" is stored as 5.
			driverManager.saveDriverOperation(message,Integer.parseInt(nStatus),intent.getExtras().getString("serviceid"));
			uri=Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.jobnotification);
			DriverNotificationManager notificationSharePref=new DriverNotificationManager();
			notificationSharePref.addNotification(context,message);
			displayDriverMessage(context,message);
		}
		// customer side actions 101,102,103,104,105
		else if (nStatus.equalsIgnoreCase("101") || nStatus.equalsIgnoreCase("102") || nStatus.equalsIgnoreCase("103") || nStatus.equalsIgnoreCase("104")
				|| nStatus.equalsIgnoreCase("105")) {

			NotificationHelper helper = new NotificationHelper() ;
			helper.setId(Integer.parseInt(intent.getExtras().getString("sid")));
			helper.setMessage(message);
			helper.setStatus(intent.getExtras().getString("current_track_status"));
			NotificationSharePref notificationSharePref=new NotificationSharePref();
			notificationSharePref.addNotification(context, helper);
			displayMessage(context, message);
		}
		// Runs after every branch and also for actions that match none, so an unknown action still
		// shows the message.
		generateNotification(context, message,uri);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	private void displayMessage(Context context, String message) {
		Intent intent = new Intent(ConstantHolder.DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
	private void displayDriverMessage(Context context, String message) {
		Intent intent = new Intent(ConstantHolder.DISPLAY_MESSAGE_DRIVER);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	private static void generateNotification(Context context, String message,Uri uri) {

			NotificationManager mNotificationManager;


			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			NotificationCompat.Builder mBuilder;
			String title = context.getString(R.string.app_name);
			// The id is always 1, so each new notification replaces the previous one instead of
			// stacking.
			int mNotificationId=1;

			Intent notificationIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and clears any
			// activities above it, rather than starting another copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent and
			// creates a new one for this notification.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder = new NotificationCompat.Builder(context);

			Notification notification = mBuilder
					.setSmallIcon(icon).setTicker(title).setWhen(when)
					.setAutoCancel(true).setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentIntent(resultPendingIntent)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setContentText(message).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The sound is set on the built notification. The defaults add lights and vibration
			// but not DEFAULT_SOUND, so this URI is the sound that plays.
			notification.sound=uri;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(mNotificationId, notification);

		}
	}
