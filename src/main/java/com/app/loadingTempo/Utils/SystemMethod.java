/*
 * Device, session and network helpers shared by the screens: screen size, keyboard, Volley error
 * toasts, logout, wake lock, location state, device identity and the admin mail request.
 */
package com.app.loadingTempo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.app.loadingTempo.LoginActivity;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SharePref.DriverManager;
import com.app.loadingTempo.SharePref.DriverNotificationManager;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.SharePref.NotificationSharePref;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLng;

/**
 * No method uses instance fields, so any instance behaves the same; the static locationDialog is
 * the one piece of state shared across instances.
 */
public class SystemMethod {

	/**
	 * These are the Volley tags for the logout and admin-mail requests, and
	 * LoadingTempoApplication.cancelPendingRequests can cancel by them.
	 */
	private static final String logout_tag = "logout_tag";
	private static final String login_failed_email_tag = "login_failed_email";

	/**
	 * The dialog is static so that checkLocationEnabled, called from any instance, does not stack
	 * a second dialog while one is still showing.
	 */
	private static AlertDialog locationDialog;

	/**
	 * Width and height come from the display metrics in raw pixels, not dp.
	 */
	public DimensionsOfDevice calculateSizeOfDevice(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DimensionsOfDevice dimensions = new DimensionsOfDevice();
		dimensions.width = metrics.widthPixels;
		dimensions.height = metrics.heightPixels;
		return dimensions;
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// The window token comes from the focused view; with nothing focused there is no token, so
		// the keyboard is left as it is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void handleVollyErrorResponse(Context context, VolleyError error) {
		// a screen the user has already left has no context to report on
		if (context == null) {
			return;
		}
		// In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
		// NetworkError or it would get the slow-internet message instead.
		if (error instanceof TimeoutError) {
			showToast(context, LoadingTempoErrorMessage.TIMEOUT_ERROR);
		} else if (error instanceof NoConnectionError) {
			showToast(context, LoadingTempoErrorMessage.SLOW_SERVER_ERROR);
		} else if (error instanceof AuthFailureError) {
			showToast(context, LoadingTempoErrorMessage.AUTHENTICATION_ERROR);
		} else if (error instanceof ServerError) {
			showToast(context, LoadingTempoErrorMessage.SLOW_SERVER_ERROR);
		} else if (error instanceof NetworkError) {
			showToast(context, LoadingTempoErrorMessage.SLOW_INTERNET_ERROR);
		} else if (error instanceof ParseError) {
			// Any other VolleyError type, including a bare VolleyError, shows no toast.
			showToast(context, LoadingTempoErrorMessage.PARSER_ERROR);
		}
	}

	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Success and failure of the logout request both end the local session the same way, so the
	 * user is logged out even when the server cannot be reached.
	 */
	public void logOutMe(final Context context, final ProgressDialog progressDialog) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				clearSessionAndOpenLogin(context, progressDialog);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clearSessionAndOpenLogin(context, progressDialog);
			}
		};
		// The progress dialog is shown only if it is not already showing, so a repeated call does
		// not show it twice.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		new VolleyDataAccess().makeVolleyRequest(new UserFunctions().logoutMe(context),
				listener, errorListener, URLHolder.LOADING_TEMPO_URL, logout_tag, true);
	}

	/**
	 * Clears the login preferences, the driver operation, and the customer and driver notification
	 * lists before opening LoginActivity.
	 */
	private void clearSessionAndOpenLogin(Context context, ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		MySharePreference.logOut(context);
		new DriverManager(context).clearDriverOperation();
		new NotificationSharePref().clearNotifications(context);
		new DriverNotificationManager().clearNotifications(context);

		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so Back from login cannot
		// return to a signed-in screen. NEW_TASK also allows the start from a non-Activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// finish and the slide animation apply only when the context is an Activity; any other
		// context just starts the login screen.
		if (context instanceof Activity) {
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen may turn off. It is acquired with
	 * no timeout, so it stays held until the same object is passed to releaseWakelock.
	 */
	public PowerManager.WakeLock acquirewakeLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "LoadingTempo:driver");
		wakeLock.acquire();
		return wakeLock;
	}

	public void releaseWakelock(PowerManager.WakeLock wakeLock) {
		// The isHeld check prevents release from throwing on a lock that is not held, so a second
		// release call does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/** Straight-line distance between two points, in kilometres. */
	public double calculateDistanceByLocationAPI(LatLng from, LatLng to) {
		// distanceBetween writes metres into results[0], and dividing by 1000 turns, for example,
		// 2500 m into 2.5 km.
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude,
				results);
		return results[0] / 1000.0;
	}

	public boolean checkLocationEnabled(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		// Each provider is queried in its own try block, so a failure on one still lets the other
		// be read; a failing query counts as disabled.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog is raised only when both providers are off, the context is an Activity that
		// is not finishing, and no earlier dialog is still showing.
		if (!gpsEnabled && !networkEnabled && context instanceof Activity
				&& !((Activity) context).isFinishing()
				&& (locationDialog == null || !locationDialog.isShowing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Location disabled");
			builder.setMessage("Location services are turned off. Please enable them to continue.");
			builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			builder.setNegativeButton("Cancel", null);
			locationDialog = builder.show();
		}
		// The return value reflects provider state at the time of the call, whether or not the
		// dialog was shown.
		return gpsEnabled || networkEnabled;
	}

	/**
	 * Only the GPS provider is checked, so network-only location still reads "off", and a failing
	 * query also gives "off".
	 */
	public String getActualState(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return "on";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "off";
	}

	@SuppressWarnings("deprecation")
	public String getLocationMode(Context context) {
		// From API 19 the single LOCATION_MODE setting is read; earlier releases derive the same
		// four labels from the allowed-providers list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int mode = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			switch (mode) {
			case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
				return "high_accuracy";
			case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
				return "battery_saving";
			case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
				return "sensors_only";
			default:
				return "off";
			}
		}
		String providers = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (providers == null) {
			return "off";
		}
		// These are substring checks on the provider list: a list holding both gps and network
		// gives high_accuracy, network alone gives battery_saving, and gps alone gives
		// sensors_only.
		boolean gps = providers.contains(LocationManager.GPS_PROVIDER);
		boolean network = providers.contains(LocationManager.NETWORK_PROVIDER);
		if (gps && network) {
			return "high_accuracy";
		} else if (network) {
			return "battery_saving";
		} else if (gps) {
			return "sensors_only";
		}
		return "off";
	}

	/**
	 * Maps SDK_INT to a release name and appends the number, so 21 gives "Lollipop 21". Above 28
	 * the name is built from Build.VERSION.RELEASE, and below 14 the result is plain "Android",
	 * e.g. "Android 13".
	 */
	public String getApiName() {
		int api = Build.VERSION.SDK_INT;
		String name;
		switch (api) {
		case 14:
		case 15:
			name = "Ice Cream Sandwich";
			break;
		case 16:
		case 17:
		case 18:
			name = "Jelly Bean";
			break;
		case 19:
		case 20:
			name = "KitKat";
			break;
		case 21:
		case 22:
			name = "Lollipop";
			break;
		case 23:
			name = "Marshmallow";
			break;
		case 24:
		case 25:
			name = "Nougat";
			break;
		case 26:
		case 27:
			name = "Oreo";
			break;
		case 28:
			name = "Pie";
			break;
		default:
			name = api > 28 ? "Android " + Build.VERSION.RELEASE : "Android";
			break;
		}
		return name + " " + api;
	}

	public String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An empty string stands in when ANDROID_ID is unavailable, so this method never returns
		// null.
		return deviceId != null ? deviceId : "";
	}

	public String getGCMIdOfSystem(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/**
	 * Both listeners are empty, so the caller learns nothing of success or failure and no toast
	 * appears.
	 */
	public void sendMailToAdmin(String phone, String otp, String loginType, String message,
			Context context) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		new VolleyDataAccess().makeVolleyRequest(
				new UserFunctions().sendMailToAdmin(phone, otp, loginType, message),
				listener, errorListener, URLHolder.LOADING_TEMPO_URL, login_failed_email_tag, true);
	}
}
