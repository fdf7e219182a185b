/*
 * Hosts a navigation drawer and swaps the main content between fragments. The drawer shows a
 * header row with the signed-in user's name and phone, followed by twelve entries. Its row
 * position is the number that displayView switches on, and options-menu items reuse the same
 * numbers. For a login type of 2, it also holds a wake lock, listens for driver broadcasts, and
 * runs a fused location client. Each location fix is posted to the server together with the
 * distance covered since the last fix the server accepted. Server replies from the accept/reject,
 * location and status requests are decoded the same way: a success flag, a fail code, a
 * version-update code and a forced-logout code. onDestroy undoes the receivers, location updates
 * and wake lock that onCreate set up.
 */
package com.app.loadingTempo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.Model.DriverOperation;
import com.app.loadingTempo.SharePref.DriverManager;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.TempoBroadCastReceiver.ScreenOffReceiver;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.CheckInternetConnection;
import com.app.loadingTempo.adapter.NavDrawerListAdapter;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.dialog.DialogAdditionalInfo;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.dialog.ServiceDetailDialog;
import com.app.loadingTempo.fragment.AboutUsFragment;
import com.app.loadingTempo.fragment.DriverHome;
import com.app.loadingTempo.fragment.FeaturesFragment;
import com.app.loadingTempo.fragment.FeedbackFragment;
import com.app.loadingTempo.fragment.HomeFragment;
import com.app.loadingTempo.fragment.HowItsWorksFragment;
import com.app.loadingTempo.fragment.LegalFragment;
import com.app.loadingTempo.fragment.ProfileFragment;
import com.app.loadingTempo.fragment.QuestionAnswerFragment;
import com.app.loadingTempo.helper.NavDrawerItem;
import com.app.loadingTempo.service.AlertManagerService;
import com.app.loadingTempo.service.LoadingUnloadingTimeCounterService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives play-services connection and location callbacks, and relays the two dialog listener
 * callbacks to the current HomeFragment.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		DialogAdditionalInfo.DialogAdditionalInfoListener, ServiceDetailDialog.ServiceDetailInfoListener
{

	/**
	 * Used as the log tag for connection failures.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	/**
	 * Tag passed to VolleyDataAccess with every location-update request.
	 */
	private static final String requestUpdateLocationTag = "location_update_tag";
	/**
	 * Tag passed to VolleyDataAccess with every accept/reject request.
	 */
	private static final String requestAcceptServiceTag = "accept_service_tag";
	/**
	 * Set only when onCreate sees login type 2. onDestroy uses it being non-null to decide whether
	 * to unregister the push receiver and shut down location.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Screen-off receiver; it is registered in onCreate for every login type and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver offReceiver;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Rebuilt on every setListData call, so it always reflects the current stored user info.
	 */
	private NavDrawerListAdapter adapter;

	/**
	 * Registered only for drivers, under ConstantHolder.DISPLAY_MESSAGE_DRIVER. Each matching
	 * broadcast shows whatever driver operation is currently stored.
	 */
	final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Any exception while showing the dialog is swallowed, so a bad stored operation
				// never crashes the receiver.
				showDialogToDriver();
			}
			catch (Exception e)
			{
			}
		}
	};
	
	

	/**
	 * Order matters here: the drawer views must exist before setListData and the toggle use them,
	 * and displayView needs navMenuTitles loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Both titles start as the activity title. mTitle then follows the selected page, while
		// mDrawerTitle is shown whenever the drawer is open.
		mTitle = mDrawerTitle = getTitle();
		// This shared dialog is handed to SystemMethod.logOutMe by the logout paths in
		// showMyDialog and sendStatusToAdmin.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		offReceiver = new ScreenOffReceiver();

		navMenuTitles = getResources().getStringArray(
				R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		// Sizes the drawer list before adapter rows are created.
		setDrawerList();
		// setListData obtains its own
		navMenuIcons.recycle();
		// Fills the drawer rows and attaches the adapter; onPrepareOptionsMenu calls it again on
		// every menu refresh.
		setListData();
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Swaps the action bar title between the page title and the drawer title, and refreshes
		// the options menu so onPrepareOptionsMenu can hide items while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name)
		{

			public void onDrawerClosed(View view)
			{
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView)
			{
				getSupportActionBar().setTitle(mDrawerTitle);
				SystemMethod.hideKeyboard(MainActivity.this);
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// On recreation the fragment manager restores the existing content fragment, so home is
		// only shown on a fresh start.
		if (savedInstanceState == null)
		{
			displayView(1);
		}
		// Login type 2 is the driver path; a type of 1 takes the customer branches elsewhere in
		// this class.
		if (MySharePreference.fetchLoginType(this) == 2)
		{
			// The wake lock is kept until onDestroy releases it.
			wakeLock = new SystemMethod().acquirewakeLock(this);
			startPushReceiving();
			DriverManager manager = new DriverManager(this);
			// A value of 0 means no pending operation. Any other value was stored while no dialog
			// could be shown, so it is displayed now.
			if (manager.fetchOperation().value != 0)
			{
				showDialogToDriver();
			}

			try
			{
				setLocationUpdater();
			}
			catch (Exception e)
			{

			}

		}
		// Registered after the driver setup, and for every login type.
		registerStateLockReceiver();
	}

	/**
	 * Must be paired with stopPushReceiving. onDestroy only calls that when wakeLock is set, which
	 * happens on the same driver branch.
	 */
	private void startPushReceiving()
	{
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				ConstantHolder.DISPLAY_MESSAGE_DRIVER));
	}

	/**
	 * Row 0 is the user header and rows 1 to 12 hold navMenuTitles[0] to [11]. Icon index i+1 goes
	 * with title i, so row n uses icon n. For example, row 5 shows navMenuTitles[4] with icon 5.
	 */
	private void setListData()
	{

		// A new list is built on each call, so rows never accumulate across repeated menu
		// refreshes.
		navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		// set userinfo
		if (MySharePreference.fetchLoginType(this) == 1)
		{
			CustomerHelper helper = MySharePreference.fetchCustomerInfo(this);
			// The header label is two lines, the name and then the phone, and it uses icon 0.
			navDrawerItems.add(new NavDrawerItem(helper.name + "\n" + helper.phone, navMenuIcons.getResourceId(0, -1)));
		}
		else if (MySharePreference.fetchLoginType(this) == 2)
		{
			DriverHelper helper = MySharePreference.fetchDriverInfo(this);
			navDrawerItems.add(new NavDrawerItem(helper.name + "\n" + helper.phone, navMenuIcons.getResourceId(0, -1)));
		}
	
		// Header row 0 is only added for login types 1 and 2.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(1, -1)));
		// About us
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(2, -1)));
		// Features us
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(3, -1)));
		// Howit works us
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(4, -1)));
		// FAQ
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(5, -1)));
		// Feedback us
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(6, -1)));
		// Share
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(7, -1)));
		// Help
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(8, -1)));
		// Terms
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(9, -1)));

		// app version
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],navMenuIcons.getResourceId(10, -1)));
		// LOGOUT
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10],
				navMenuIcons.getResourceId(11, -1)));
		// EXIT
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[11],
				navMenuIcons.getResourceId(12, -1)));

		// Recycle the typed array
		navMenuIcons.recycle();
		// The checked position is read before the adapter is replaced and reapplied afterwards, so
		// rebuilding the list keeps the highlighted entry.
		int pos = mDrawerList.getCheckedItemPosition();

		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		// If nothing was checked, the position read above is ListView.INVALID_POSITION, and that
		// value is passed back in.
		mDrawerList.setItemChecked(pos, true);
	}

	/**
	 * Reads the pending driver operation and clears it before showing anything, so each stored
	 * operation is displayed at most once even if a broadcast repeats.
	 */
	protected void showDialogToDriver()
	{
		DriverManager dManager = new DriverManager(this);
		final DriverOperation driverOperation = dManager.fetchOperation();
		// Clearing happens before the dialog, so a failure while showing it still drops the
		// operation.
		dManager.clearDriverOperation();
		// Value 3 is a new service offer needing a decision; every other value is shown as a plain
		// alert with its message.
		if (driverOperation.value == 3)
		{
			try
			{
				showAcceptRejectDialog(driverOperation);
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Some error occure " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			try
			{
				showDriverDialog(driverOperation.message, driverOperation.value);
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Some error occure " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The dialog holds the operation, so the button callbacks can send its id with the driver's
	 * answer.
	 */
	private void showAcceptRejectDialog(final DriverOperation driverOperation)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting Dialog Title
		alertDialog.setTitle("New Service");
		alertDialog.setMessage(driverOperation.message);
		// Tapping outside does not close it, forcing an explicit Accept or Reject. The back key is
		// not blocked.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				acceptNewRequest(driverOperation, "y");
				dialog.dismiss();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Reject", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				acceptNewRequest(driverOperation, "n");
				dialog.dismiss();

			}
		});
		alertDialog.show();
	}

	/**
	 * Sends the driver's answer, "y" or "n", for operation id. It uses its own progress dialog so
	 * it does not clash with the shared one.
	 */
	protected void acceptNewRequest(DriverOperation driverOperation, String myAction)
	{
		// Dismissed on reply, Volley error, JSON failure or a thrown exception, so it never stays
		// on screen after the request ends.
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setMessage("Please wait...");
		Response.Listener<String> listener = new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				try
				{
					// Reply codes are tried in order: success "1", fail "1", fail "100" (new app
					// version) and fail "500" (forced logout). JSONObject.getString throws when a
					// key is absent, and that lands in the catch below.
					JSONObject joLoginObject = new JSONObject(response);
					progressBar.dismiss();
					// Only the success branch reads JSON_SUCCESS. Every later branch needs
					// JSON_FAIL to be present.
					if (joLoginObject.getString(URLHolder.JSON_SUCCESS).equalsIgnoreCase("1"))
					{
						Toast.makeText(MainActivity.this, 
								joLoginObject.getString(URLHolder.SUCCESS_MESSAGE), Toast.LENGTH_LONG).show();

					}
					else if (joLoginObject.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("1"))
					{
						Toast.makeText(MainActivity.this, joLoginObject.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG).show();
					}
					else if (joLoginObject.getString(URLHolder.JSON_FAIL).equals("100"))
					{
						// Uses the server's message if there is one, otherwise a fixed update
						// prompt.
						PlayStoreDialog dialog = new PlayStoreDialog();
						String message;
						if (joLoginObject.has(URLHolder.ERROR_MESSAGE))
						{
							message = joLoginObject.getString(URLHolder.ERROR_MESSAGE);
						}
						else
						{
							message = "New version available. Please update your app";
						}

						dialog.showNewVersion(MainActivity.this, message);
					}
					else if (joLoginObject.getString(URLHolder.JSON_FAIL).equalsIgnoreCase("500"))
					{
						Toast.makeText(MainActivity.this,
								joLoginObject.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
						// Signs the user out, passing this request's progress dialog to logOutMe.
						new SystemMethod().logOutMe(MainActivity.this,progressBar);
						
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					progressBar.dismiss();
				}

			}
		};

		// With no connection, no request is sent and the answer is lost, because the operation was
		// already cleared in showDialogToDriver.
		if (new CheckInternetConnection(this).isConnectingToInternet())
		{
			try
			{
				progressBar.show();
				Response.ErrorListener errorListener = new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						progressBar.dismiss();
						new SystemMethod().handleVollyErrorResponse(MainActivity.this, error);
					}
				};
				// The request body comes from UserFunctions and is posted to
				// URLHolder.LOADING_TEMPO_URL.
				new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
						.acceptRejectService(driverOperation.id, this, myAction),
						listener, errorListener, URLHolder.LOADING_TEMPO_URL,
						requestAcceptServiceTag, true);
			}
			catch (Exception e)
			{
				progressBar.dismiss();
			}
		}
		else
		{
			Toast.makeText(this, "No internet Connection", Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Shows the message with a single OK button. The value parameter does not affect the dialog.
	 */
	private void showDriverDialog(String message, final int value)
	{

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * If play services are unavailable, nothing is built and no updates start; checkPlayServices
	 * has already shown a dialog or finished the activity.
	 */
	private void setLocationUpdater()
	{
		// First we need to check availability of play services
		if (checkPlayServices())
		{

			// Building the GoogleApi client
			buildGoogleApiClient();

			createLocationRequest();
			startLocationUpdates();
		}
	}

	// Location updates intervals in milliseconds
	private static int UPDATE_INTERVAL = 90000;
	/**
	 * Updates come no faster than every 45 s, against a requested 90 s interval.
	 */
	private static int FATEST_INTERVAL = 45000;
	/**
	 * A displacement of 0 m means updates are delivered whether or not the device moved.
	 */
	private static int DISPLACEMENT = 0;
	/**
	 * Holds the newest fix, whether it came from onLocationChanged or from getLastLocation in
	 * displayLocation.
	 */
	public Location mLastLocation;

	// Google client to interact with Google API
	private GoogleApiClient mGoogleApiClient;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_LOCATION = 3000;
	private LocationRequest mLocationRequest;
	/**
	 * Last position the server acknowledged. It is updated only on a success reply, so distance is
	 * measured from there.
	 */
	private LatLng previousLocation;

	/**
	 * Must run before startLocationUpdates, which passes mLocationRequest to the fused provider.
	 */
	protected void createLocationRequest()
	{
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Uses the static intervals and displacement above, with high-accuracy priority.
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	/**
	 * Registers this activity for both connection callbacks and adds only the location API. The
	 * client is created unconnected.
	 */
	protected synchronized void buildGoogleApiClient()
	{
		// build the google client
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API).build();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A recoverable error shows the play-services
	 * resolution dialog; any other error ends the activity.
	 */
	private boolean checkPlayServices()
	{// check that google play services are available and supported on this
		// device
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"This device is not supported.", Toast.LENGTH_LONG)
				.show();
				// The activity is finished, but false is still returned so the caller skips the
				// location setup.
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Widens the drawer to three quarters of the screen width reported by SystemMethod.
	 */
	private void setDrawerList()
	{
		DimensionsOfDevice dimensionsOfDevice = new SystemMethod().calculateSizeOfDevice(this);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList
				.getLayoutParams();
		// Integer arithmetic: a width of 1080 px gives 75 * 1080 / 100 = 810 px.
		params.width = (75 * dimensionsOfDevice.width) / 100;
		mDrawerList.setLayoutParams(params);
	}

	/**
	 * The clicked row index goes straight to displayView, so row positions and displayView cases
	 * must stay in step.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			displayView(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	/**
	 * The drawer toggle is asked first, so the home/up button opens or closes the drawer instead
	 * of reaching the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		// Each handled case returns true; unknown items fall through to the superclass.
		switch (item.getItemId())
		{

		case R.id.action_profile:
			displayView(0);
			return true;
		// Customers get the MyServices activity; every other login type is sent to the home page
		// instead.
		case R.id.action_my_services:
			if (MySharePreference.fetchLoginType(this) == 1)
			{
				Intent intent = new Intent(this, MyServices.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
			else
			{
				displayView(1);
			}

			return true;
		// Opens the credit screen for any login type.
		case R.id.action_my_credit:
			{
				Intent creditIntent = new Intent(this, MyCreditActivity.class);
				startActivity(creditIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called after each supportInvalidateOptionsMenu, for example when the drawer opens or closes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{// check if drawer opened then hide message menu
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		if (MySharePreference.fetchLoginType(this) == 1)
		{
			menu.findItem(R.id.action_my_services).setVisible(!drawerOpen);
		}
		else if (MySharePreference.fetchLoginType(this) == 2)
		{
			// For drivers already on the home row, the services item is always hidden, since
			// choosing it would just show home again.
			if (mDrawerList.getCheckedItemPosition() == 1)
			{
				menu.findItem(R.id.action_my_services).setVisible(false);
			}
			else
			{
				menu.findItem(R.id.action_my_services).setVisible(!drawerOpen);
			}
		}
		else
		{
			menu.findItem(R.id.action_my_services).setVisible(false);
		}
		// The drawer rows are rebuilt on every menu refresh, which picks up changes to the stored
		// name or phone.
		setListData();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Positions match the drawer rows: 0 profile, 1 home, 2 to 6 and 9 content pages, 7 share, 8
	 * call, 10 version, 11 logout, 12 exit. Only positions that create a fragment change the
	 * checked row, the title and the drawer.
	 */
	public void displayView(int position)
	{
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (position)
		{

		case 0:
			trackMessage("On Profile Page", this);
			fragment = new ProfileFragment();
			break;
		case 1:
			trackMessage("On Home Page", this);
			if (MySharePreference.fetchLoginType(this) == 1)
			{
				fragment = new HomeFragment();
			}
			else
			{
				// A driver whose stored vMake is null, empty or the text "null" gets a prompt
				// instead of DriverHome. Because fragment stays null, the screen does not change
				// until the prompt's OK opens the profile.
				if (MySharePreference.fetchDriverInfo(this).vMake == null
						|| MySharePreference.fetchDriverInfo(this).vMake
						.equalsIgnoreCase("")
						|| MySharePreference.fetchDriverInfo(this).vMake
						.equalsIgnoreCase("null"))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MainActivity.this);
					alertDialog
					.setMessage("You must complete your profile for Loading Tempo to award any delivery job to you.\nComplete mandatory information.");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt)
						{
							// Position 0 builds a ProfileFragment, so the profile is guaranteed to
							// open.
							MainActivity.this.displayView(0);
						}
					});
					alertDialog.show();

				}
				else
				{
					fragment = new DriverHome();
				}

			}
			break;
		case 2:
			trackMessage("On About us Page", this);
			fragment = new AboutUsFragment();
			break;
		case 3:
			trackMessage("On Features Page", this);
			fragment = new FeaturesFragment();
			break;
		case 4:
			trackMessage("On How it works page", this);
			fragment = new HowItsWorksFragment();
			break;
		case 5:
			trackMessage("On FAQ page", this);
			fragment = new QuestionAnswerFragment();
			break;
		case 6:
			trackMessage("On Feedback page", this);
			fragment = new FeedbackFragment();
			break;
		case 7:
			shareMyApp();
			break;
		case 8:
			showCallUsDialog();
			break;
		case 9:
			trackMessage("On terms & condition page", this);
			fragment = new LegalFragment();
			break;

		case 10:
			showAppVersion();			
			break;
		case 11:
			showMyDialog(1);
			break;
		case 12:
			showMyDialog(2);
			break;

		default:
			break;
		}

		// Positions 7, 8, 10, 11 and 12, and the incomplete-driver case, only show a dialog or
		// chooser and leave fragment null.
		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.frame_container, fragment).commit();

			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			// Row 0 is the user header and has no entry in navMenuTitles, so it gets a fixed
			// title.
			if (position == 0)
			{
				setTitle("Profile");
			}
			else
			{
				// Drawer row n holds navMenuTitles[n - 1] because of the header. For example,
				// position 9 gives the title navMenuTitles[8].
				setTitle(navMenuTitles[position - 1]);
			}

			mDrawerLayout.closeDrawer(mDrawerList);
		}
		else
		{
			// Reached both for positions that only show a dialog and for out-of-range positions.
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Shows the installed versionName and versionCode joined by a dot. If the package lookup
	 * fails, a fallback text is shown instead.
	 */
	private void showAppVersion()
	{
	
		String curr_version;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			int verCode = pInfo.versionCode;
			// For example, versionName "2.1" and versionCode 7 give "2.1.7".
			curr_version = "Your current app version is "+ version + "." + verCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			curr_version = "Unable to get current app version";
		}
	
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting Dialog Title
		alertDialog.setTitle("App Version");
		alertDialog.setMessage(curr_version);

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shares plain text through the system chooser. Customers get a referral text that uses their
	 * phone as the sign-up code; others get the generic download text.
	 */
	private void shareMyApp()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Download Loading Tempo app at https://play.google.com/store/apps/details?id=com.app.loadingTempo";

		// Only login type 1 replaces the default body.
		if (MySharePreference.fetchLoginType(this) == 1)
		{
			CustomerHelper helper = MySharePreference.fetchCustomerInfo(this);
			shareBody = "I have an coupon worth RS.200 for you. Sign up with my code "
					+ helper.phone
					+ " to avail the coupon. Download https://play.google.com/store/apps/details?id=com.app.loadingTempo";
		}
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Loading Tempo");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));

	}

	/**
	 * Lists one number; tapping it starts a call to that number.
	 */
	private void showCallUsDialog()
	{
		final CharSequence[] items =
		{ "+915550100000" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Call Us");
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// The tel: scheme lets the dialer or call handler take the selected entry as a
				// phone number.
				callIntent.setData(Uri.parse("tel:" + items[item]));
				try
				{
					startActivity(callIntent);
				}
				catch (SecurityException e)
				{
					// call permission not granted: the dialer takes the number instead
					startActivity(new Intent(Intent.ACTION_DIAL, callIntent.getData()));
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps mTitle in step, so onDrawerClosed restores the page title that was last set here.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * Syncs the drawer indicator with the drawer state once the activity, including any restored
	 * drawer state, is ready.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * Forwards configuration changes so the toggle can refresh its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * action 1 asks to log out and action 2 asks to exit. Any other value gives a dialog with no
	 * title or message, whose Yes does nothing.
	 */
	void showMyDialog(final int action)
	{
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
		if (action == 1)
		{
			dBuilder.setTitle("Logout Now");
			dBuilder.setMessage("Are you sure to logout ?");
		}
		else if (action == 2)
		{
			dBuilder.setTitle("Exit Now");
			dBuilder.setMessage("Are you sure to exit ?");
		}

		dBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				// The choice is re-checked inside the callback because the same listener serves
				// both dialogs.
				if (action == 1)
				{
					trackMessage("Log out", MainActivity.this);
					if (MySharePreference.fetchLoginType(MainActivity.this) == 2)
					{
						// Drivers have location updates and the two background services stopped
						// before the shared logout runs.
						stopLocationUpdates();
						stopService(new Intent(MainActivity.this,  AlertManagerService.class));
						stopService(new Intent(MainActivity.this, LoadingUnloadingTimeCounterService.class));
					}
					new SystemMethod().logOutMe(MainActivity.this,
							progressDialog);

				}
				else if (action == 2)
				{
					trackMessage("Exit", MainActivity.this);
					// finish ends this activity, and moveTaskToBack then sends the whole task to
					// the background.
					finish();
					moveTaskToBack(true);
				}

			}
		});
		dBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		dBuilder.show();
	}

	/**
	 * Copies the stored profile into Mixpanel people properties and registers the mobile number as
	 * a super property. Any failure, including a null SplashActivity.mMixpanel, is caught and
	 * printed.
	 */
	public static void sendToMixpanel(Context _Context)
	{
		try
		{
			MixpanelAPI.People people_track = SplashActivity.mMixpanel.getPeople();
			String mobile = "", fname = "", lname = "", user_type = "", email = "";
			if (MySharePreference.fetchLoginType(_Context) == 1)
			{
				CustomerHelper info = MySharePreference.fetchCustomerInfo(_Context);
				mobile = info.phone;
				fname = info.name;
				// For customers, the middle and last names are joined with no space between them.
				lname = info.mName + info.LName;
				user_type = "customer";
				email = info.email;
			}
			else if (MySharePreference.fetchLoginType(_Context) == 2)
			{
				DriverHelper info = MySharePreference.fetchDriverInfo(_Context);
				mobile = info.phone;
				fname = info.name;
				// For drivers, the middle and last names are joined with a single space.
				lname = info.mName + " " + info.LName;
				user_type = "driver";
				email = info.email;
			}
			people_track.set("$first_name", fname);
			people_track.set("$last_name", lname);
			people_track.set("$phone", mobile);
			people_track.set("$type", user_type);
			people_track.set("$email", email);
			// Adds 1 to the "Update Count" counter on each call.
			people_track.increment("Update Count", (double) 1);
			try
			{
				JSONObject properties = new JSONObject();
				properties.put("user domain", mobile);
				SplashActivity.mMixpanel.registerSuperProperties(properties);
			}
			catch (JSONException e)
			{
				// The outer catch catches this too, so the method never throws.
				throw new RuntimeException("Cannot write user phone domain as a super property");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sends one event named by string. A null string sends nothing, and tracking errors are only
	 * printed.
	 */
	public static void trackMessage(String string, Context _Context)
	{
		if (string != null)
		{
			try
			{
				SplashActivity.mMixpanel.track(string + "", null);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Back closes an open drawer first. On the home row it asks to exit; on any other page it
	 * returns to home.
	 */
	@Override
	public void onBackPressed()
	{
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		else if (mDrawerList.getCheckedItemPosition() == 1)
		{
			showMyDialog(2);
		}
		else
		{
			displayView(1);
		}
	}

	/**
	 * The whole cleanup sits in one try, so an exception in an early step skips the later steps,
	 * but super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			// wakeLock is set only on the driver path, so it marks that the push receiver was
			// registered.
			if (wakeLock != null)
			{
				stopPushReceiving();
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
				{
					try
					{
						mGoogleApiClient.stopAutoManage(this);
					}
					catch (IllegalStateException e)
					{
						// the client was built without auto-manage
					}
					// Updates are removed while the client is still connected, because
					// stopLocationUpdates does nothing once it is disconnected.
					stopLocationUpdates();
					mGoogleApiClient.disconnect();
				}
				if (wakeLock != null)
				{ // release wake lock is its not null
					new SystemMethod().releaseWakelock(wakeLock);
				}
			}

			// Runs for every login type, matching the registration at the end of onCreate.
			unregisterStateLockReceiver();
			SplashActivity.mMixpanel.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void stopPushReceiving()
	{
		unregisterReceiver(mHandleMessageReceiver);
	}

	/**
	 * Reports to the server why location updates are missing; provider is inserted into a fixed
	 * sentence. Success replies are ignored; fail codes are handled as in acceptNewRequest.
	 */
	private void sendStatusToAdmin(final String provider)
	{
		try
		{
			Response.Listener<String> listener = new Response.Listener<String>()
			{

				@Override
				public void onResponse(String response)
				{
					try
					{
						JSONObject joLoginObject = new JSONObject(response);
						// Fail code "500" logs the user out using the shared progressDialog.
						if (joLoginObject.getString(
								URLHolder.JSON_SUCCESS).equalsIgnoreCase("1"))
						{
							// do
							// nothing
						}
						else if (joLoginObject.getString(
								URLHolder.JSON_FAIL).equalsIgnoreCase("1"))
						{
							Toast.makeText(
									MainActivity.this,
									joLoginObject.getString(URLHolder.ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
						}
						else if (joLoginObject
								.getString(URLHolder.JSON_FAIL)
								.equals("100"))
						{
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message;
							if (joLoginObject.has(URLHolder.ERROR_MESSAGE))
							{
								message = joLoginObject
										.getString(URLHolder.ERROR_MESSAGE);
							}
							else
							{
								message = "New version available. Please update your app";
							}

							dialog.showNewVersion(MainActivity.this, message);
						}
						else if (joLoginObject
								.getString(URLHolder.JSON_FAIL)
								.equalsIgnoreCase("500"))
						{
							Toast.makeText(
									MainActivity.this,
									joLoginObject
											.getString(URLHolder.ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
							new SystemMethod().logOutMe(
									MainActivity.this, progressDialog);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			};

			if (new CheckInternetConnection(this).isConnectingToInternet())
			{
				Response.ErrorListener errorListener = new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						new SystemMethod().handleVollyErrorResponse(MainActivity.this,
								error);
					}
				};
				// The request goes to the same endpoint as the other calls, under its own tag.
				new VolleyDataAccess().makeVolleyRequest(new UserFunctions()
				.sendReasonToAdmin(this, "You are not getting the location update due to "
								+ provider + " unavailablity"), listener,
								errorListener, URLHolder.LOADING_TEMPO_URL,
								requestSendReasonTag, true);
			}
			else
			{
				Toast.makeText(this, "No internet Connection",
						Toast.LENGTH_LONG).show();

			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Tag passed to VolleyDataAccess with every status report.
	 */
	private static final String requestSendReasonTag = "send_reason_tag";

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates()
	{
		// Builds the client on first use. The connect call returns before the connection is made.
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.connect();
		}
		else
		{
			buildGoogleApiClient();
			mGoogleApiClient.connect();
		}
		// Until connected, onConnected asks for the updates.
		if (mGoogleApiClient.isConnected())
		{
			try
			{
				// On the first pass the client is usually not connected yet. onConnected then
				// calls this method again, and this branch runs.
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
			}
			catch (SecurityException e)
			{
				// no location permission: no updates
				e.printStackTrace();
			}
		}

	}

	/**
	 * Stopping location updates
	 */
	protected void stopLocationUpdates()
	{
		// Removing updates needs a connected client, so a null or disconnected client is left as
		// it is.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}
	

	/**
	 * Logs the error code and reports it to the server through sendStatusToAdmin.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		// The error code ends up inside the fixed sentence that sendStatusToAdmin builds.
		sendStatusToAdmin("Connection failed: ConnectionResult.getErrorCode() = "
						+ result.getErrorCode());
		if (!new SystemMethod().checkLocationEnabled(this))
		{

		}

	}

	/**
	 * Google api callback methods
	 */
	@Override
	public void onConnected(Bundle arg0)
	{

		// Once connected with google api, get the location
		startLocationUpdates();
		// Fetches the last known fix immediately, so the server gets a position without waiting
		// for the first scheduled update.
		displayLocation();
	}

	/**
	 * Reconnects the existing client, or builds one if it is missing, and then tries to post the
	 * last known location.
	 */
	@Override
	public void onConnectionSuspended(int arg0)
	{
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.connect();
			displayLocation();
		}
		else
		{
			buildGoogleApiClient();
			mGoogleApiClient.connect();
			displayLocation();
		}

	}

	/**
	 * Each delivered fix becomes mLastLocation and is posted to the server through
	 * displayLocation.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		// Assign the new location
		mLastLocation = location;
		displayLocation();

	}

	/**
	 * Picks a location, computes the distance from the last acknowledged point, and posts it with
	 * the speed. With no location, it warns the user and reports to the server.
	 */
	private void displayLocation()
	{
		if (mGoogleApiClient != null)
		{
			// Without fine-location permission, a request is raised and mLastLocation keeps its
			// previous value. The permission result then re-enters through onLocationChanged.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this,
						new String[]
						{ Manifest.permission.ACCESS_FINE_LOCATION },
						REQUEST_LOCATION);
			}
			else
			{
				mLastLocation = LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient);
			}
		}
		// A null location, when no fix is known yet, takes the warning branch at the end.
		if (mLastLocation != null)
		{
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			double distanceCoverd = 0;
			// The first fix, or any fix before the server has acknowledged one, reports a distance
			// of 0.
			if (previousLocation != null)
			{
				distanceCoverd = new SystemMethod().calculateDistanceByLocationAPI(
						previousLocation,
						new LatLng(mLastLocation.getLatitude(),
								mLastLocation.getLongitude()));

			}
			// Only a success reply advances previousLocation, so after failed sends the next
			// distance is measured from the last accepted point.
			Response.Listener<String> listener = new Response.Listener<String>()
			{

				@Override
				public void onResponse(String response)
				{
					try
					{
						JSONObject joLoginObject = new JSONObject(response);
						if (joLoginObject.getString(URLHolder.JSON_SUCCESS)
								.equalsIgnoreCase("1"))
						{
							// mLastLocation is read again when the reply arrives, so
							// previousLocation becomes the newest fix, which can be later than the
							// one sent.
							if (mLastLocation != null)
							{
								previousLocation = new LatLng(
										mLastLocation.getLatitude(),
										mLastLocation.getLongitude());
							}
						}
						else if (joLoginObject.getString(
								URLHolder.JSON_FAIL).equalsIgnoreCase("1"))
						{
							Toast.makeText(
									MainActivity.this,
									joLoginObject.getString(URLHolder.ERROR_MESSAGE),
									Toast.LENGTH_LONG).show();
						}
						else if (joLoginObject.getString(
								URLHolder.JSON_FAIL).equals("100"))
						{
							PlayStoreDialog dialog = new PlayStoreDialog();
							String message;
							if (joLoginObject.has(URLHolder.ERROR_MESSAGE))
							{
								message = joLoginObject.getString(URLHolder.ERROR_MESSAGE);
							}
							else
							{
								message = "New version available. Please update your app";
							}

							dialog.showNewVersion(MainActivity.this, message);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			};

			// Offline fixes are not queued, and previousLocation stays unchanged.
			if (new CheckInternetConnection(this).isConnectingToInternet())
			{
				try
				{
					Response.ErrorListener errorListener = new Response.ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							new SystemMethod().handleVollyErrorResponse(
									MainActivity.this, error);
						}
					};
					// Sends latitude, longitude, speed as a string, and distance, along with the
					// fixed arguments "N" and "".
					new VolleyDataAccess()
					.makeVolleyRequest(
							new UserFunctions()
							.updateDriverLocation(
									this,
									latitude,
									longitude,
									String.valueOf(mLastLocation
											.getSpeed()),
											distanceCoverd, "N", ""),
											listener, errorListener, URLHolder.LOADING_TEMPO_URL,
											requestUpdateLocationTag, true);
				}
				catch (Exception e)
				{

				}

			}
			else
			{
				Toast.makeText(this, "No internet Connection",
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{

			// Shown on every location callback that finds no fix, and each time it is also
			// reported to the server.
			Toast.makeText(getApplicationContext(),
					"Couldn't get the location. Make sure location is enabled on the device",
					Toast.LENGTH_LONG).show();
			sendStatusToAdmin("Couldn't get the location. Make sure location is enabled on the device");
			if (!new SystemMethod().checkLocationEnabled(this))
			{

			}

		}
	}

	/**
	 * Handles only REQUEST_LOCATION. A single granted result feeds the last known location through
	 * onLocationChanged; anything else shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_LOCATION)
		{
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// getLastLocation can return null here, and displayLocation then takes its
				// no-location branch.
				onLocationChanged(LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient));
			}
			else
			{
				// Permission was denied. Display an error message.
				Toast.makeText(this, "Please give permission to use the app",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Forwarded only when HomeFragment is the current content in frame_container; otherwise the
	 * values are dropped.
	 */
	@Override
	public void onFinishInputDialog(String pickUpContact, String dropOffContact, String pickUpLandMark,
			String dropOffLandMark, String preferredDriverMobNo)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if (fragment instanceof HomeFragment)
		{
			((HomeFragment) fragment).onFinishInputDialog(pickUpContact, dropOffContact,
					pickUpLandMark, dropOffLandMark, preferredDriverMobNo);
		}
	}

	/**
	 * Like onFinishInputDialog, this reaches only a HomeFragment currently in frame_container.
	 */
	@Override
	public void onFinishDetailDialog()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if (fragment instanceof HomeFragment)
		{
			((HomeFragment) fragment).onFinishDetailDialog();
		}
	}

	/**
	 * Listens for the system screen-off broadcast using the receiver created in onCreate.
	 */
	private void registerStateLockReceiver()
	{
		registerReceiver(offReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
	}

	/**
	 * offReceiver is created in onCreate before any registration, so this check only matters if
	 * that setup did not run.
	 */
	private void unregisterStateLockReceiver()
	{
		if (offReceiver != null)
		{
			unregisterReceiver(offReceiver);
		}
	}
}
