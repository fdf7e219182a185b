/*
 * Hosts the driver's four job tabs, shares the device location with the server and shows a
 * notification badge with a popup list. Fetched jobs are kept in the static jsonArray, which tab
 * fragments such as ConfirmedDriverFragment read when their views are built. Each successful fetch
 * stores the new array and calls initVars, which makes a new pager adapter with fresh tabs that
 * read it again. Fetches run on creation, on every resume and from the refresh menu item, all
 * under one request tag; each DISPLAY_MESSAGE_DRIVER broadcast starts BroadcastService, whose
 * fetch answer comes back on its BROADCAST_ACTION.
 */
package com.app.loadingTempo.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.loadingTempo.JsonFetcher.UserFunctions;
import com.app.loadingTempo.JsonFetcher.VolleyDataAccess;
import com.app.loadingTempo.MainActivity;
import com.app.loadingTempo.Model.DimensionsOfDevice;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.R;
import com.app.loadingTempo.SharePref.DriverNotificationManager;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.Validation.LoadingTempoErrorMessage;
import com.app.loadingTempo.adapter.MyTabAdapter;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.dialog.PlayStoreDialog;
import com.app.loadingTempo.dialog.PopUpOnClickListner;
import com.app.loadingTempo.service.BroadcastService;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverHome extends Fragment implements TabLayout.OnTabSelectedListener,
		View.OnClickListener
{
	private View rootView;
	private MyTabAdapter mAdapter;
	/**
	 * Shared with the tab fragments. It is null until the first successful fetch and is replaced
	 * whole by each later one.
	 */
	public static JSONArray jsonArray;
	private PopupWindow popupWindow;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private FloatingActionButton shareLocationButton;
	protected ProgressDialog progressDialog;
	private static final String requestShareLocationTag = "json_share_location_tag";
	/**
	 * Both the foreground and the background fetch use this tag, so either one cancels a pending
	 * request of the other before sending.
	 */
	private static final String requestFetchServiceTag = "json_driver_service_tag";
	private TextView notifCount;
	/**
	 * Badge count; onCreateOptionsMenu hides the badge when it is 0.
	 */
	private int mNotifCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_driver_home, null);
		initVars();
		// Background fetch with no progress dialog; setNotifCount then invalidates the menu so the
		// badge matches the stored notifications.
		refreshServiceInBackground();
		setNotifCount();
		getActivity().registerReceiver(mHandleMessageReceiver,
				new IntentFilter(ConstantHolder.DISPLAY_MESSAGE_DRIVER));
		getActivity().registerReceiver(mFetchServiceReceiver,
				new IntentFilter(BroadcastService.BROADCAST_ACTION));
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Fetches again so the tabs reflect changes made while the fragment was not visible.
		refreshServiceInBackground();
	}

	/**
	 * Parses a fetch response. If the JSON_SUCCESS field is "1", the "data" array becomes
	 * jsonArray and the pager is rebuilt. Otherwise, JSON_FAIL "1" shows the server's message only
	 * when it is non-empty, and JSON_FAIL "500" shows the message and logs the driver out. Any
	 * other code does nothing. A response without a JSON_FAIL key throws JSONException, which is
	 * only printed.
	 */
	private void updateUI(String services)
	{
		try
		{
			JSONObject object = new JSONObject(services);
			if (object.getString(URLHolder.JSON_SUCCESS).equals("1"))
			{
				jsonArray = object.getJSONArray("data");
				// Builds new tab fragments so they read the new array.
				initVars();
			} else if (object.getString(URLHolder.JSON_FAIL).equals("1"))
			{
				if (object.getString(URLHolder.ERROR_MESSAGE).length() > 0)
				{
					Toast.makeText(getActivity(),
							object.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG)
							.show();
				}
			} else if (object.getString(URLHolder.JSON_FAIL).equals("500"))
			{
				Toast.makeText(getActivity(),
						object.getString(URLHolder.ERROR_MESSAGE), Toast.LENGTH_LONG)
						.show();
				new SystemMethod().logOutMe(getActivity(), progressDialog);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void checkForUpdatedrofile()
	{
		DriverHelper driverWrraper = MySharePreference.fetchDriverInfo(getActivity());
		// An empty licNo triggers the prompt, which is posted through runOnUiThread so the dialog
		// is shown on the main thread.
		if (driverWrraper.licNo.equalsIgnoreCase(""))
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage("You must complete your profile for QHAUL.com to award any delivery job to you.\nComplete mandatory information ?");
					dialog.setPositiveButton("Update", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt)
						{
						}
					});

					dialog.setNegativeButton("Later", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt)
						{
						}
					});
					dialog.show();
				}
			});
		}
	}

	/**
	 * Looks up and wires the pager, tabs and share button, and creates the non-cancellable progress
	 * dialog once. It runs at creation and after every successful fetch, so each call drops the
	 * previous adapter but keeps the dialog that a pending request will dismiss.
	 */
	private void initVars()
	{
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		shareLocationButton = (FloatingActionButton) rootView.findViewById(R.id.shareMyLocation);
		setUpViewPager();
		// Comes after setUpViewPager so the tabs are built from the adapter's pages.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// adding onTabSelected listner
		tabLayout.setOnTabSelectedListener(this);
		shareLocationButton.setOnClickListener(this);
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void setUpViewPager()
	{
		// Uses the child fragment manager because the tabs are fragments nested in this one. Pages
		// are in order 0 Incoming, 1 Accepted, 2 Confirmed, 3 Served.
		mAdapter = new MyTabAdapter(getChildFragmentManager());
		mAdapter.addFragment(new IncomingDriverFragment(), "Incoming");
		mAdapter.addFragment(new AcceptedDriverFragment(), "Accepted");
		mAdapter.addFragment(new ConfirmedDriverFragment(), "Confirmed");
		mAdapter.addFragment(new ServedDriverFragment(), "Served");
		viewPager.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mHandleMessageReceiver != null)
		{
			getActivity().unregisterReceiver(mHandleMessageReceiver);
			getActivity().unregisterReceiver(mFetchServiceReceiver);
		}
	}

	/**
	 * Every broadcast on the registered action triggers a silent background fetch and a badge
	 * recount; any exception is swallowed.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intentBroadCAst)
		{
			try
			{
				getActivity().startService(new Intent(getActivity(), BroadcastService.class));
				setNotifCount();
			} catch (Exception e)
			{
			}
		}
	};

	/** BroadcastService's FetchDriverRequests answer, in its "counter" extra. */
	private final BroadcastReceiver mFetchServiceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateUI(intent.getStringExtra("counter"));
		}
	};

	@Override
	public void onTabReselected(TabLayout.Tab arg0)
	{
	}

	@Override
	public void onTabSelected(TabLayout.Tab arg0)
	{
		// Keeps the pager in step with the tapped tab.
		viewPager.setCurrentItem(arg0.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab arg0)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.shareMyLocation:
			shareMyLocation();
			break;

		default:
			break;
		}
	}

	/**
	 * Reverse-geocodes MainActivity.mLastLocation to one address and sends the coordinates and the
	 * address text through UserFunctions.shareDriverLocation. For the response, JSON_SUCCESS "1"
	 * shows the success message and JSON_FAIL "1" shows the error. JSON_FAIL "100" opens a
	 * PlayStoreDialog with the server message or a default text, and "500" shows the message and
	 * logs out. Without a last location, only a toast appears.
	 */
	private void shareMyLocation()
	{
		com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(String jsonObject)
			{
				progressDialog.dismiss();
				// the user has left this screen
				if (!isAdded())
				{
					return;
				}
				try
				{
					JSONObject myObject = new JSONObject(jsonObject);
					if (myObject.getString(URLHolder.JSON_SUCCESS).equals("1"))
					{
						Toast.makeText(getActivity(),
								myObject.getString(URLHolder.SUCCESS_MESSAGE),
								Toast.LENGTH_LONG).show();
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals("1"))
					{
						Toast.makeText(getActivity(),
								myObject.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals("100"))
					{
						PlayStoreDialog dialog = new PlayStoreDialog();
						String message;
						if (myObject.has(URLHolder.ERROR_MESSAGE))
						{
							message = myObject.getString(URLHolder.ERROR_MESSAGE);
						} else
						{
							message = "New version available. Please update your app";
						}
						dialog.showNewVersion(getActivity(), message);
					} else if (myObject.getString(URLHolder.JSON_FAIL).equals("500"))
					{
						Toast.makeText(getActivity(),
								myObject.getString(URLHolder.ERROR_MESSAGE),
								Toast.LENGTH_LONG).show();
						new SystemMethod().logOutMe(getActivity(), progressDialog);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		};
		try
		{
			// Any exception in this block, such as a failed cast or geocoder error, reaches the
			// outer catch, which dismisses the progress dialog and tells the driver.
			MainActivity mainActivity = (MainActivity) getActivity();
			Location location = mainActivity.mLastLocation;
			if (location != null)
			{
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(latLng.latitude,
						latLng.longitude, 1);
				// An empty geocoder result makes get(0) throw, which also ends in the outer catch.
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				// Joins every address line with a trailing comma; lines "A" and "B" give "A,B,".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
				{
					sb.append(address.getAddressLine(i)).append(",");
				}
				String address_source_locality = addresses.get(0).getLocality();
				String address_source_administrative_area = addresses.get(0).getAdminArea();
				String address_source_country = addresses.get(0).getCountryName();
				String address_source_postal_code = addresses.get(0).getPostalCode();
				String address_source_google_address = addresses.get(0).getFeatureName();
				// The dialog is shown only once a location exists, so the no-location branch has
				// nothing to dismiss.
				progressDialog.show();
				com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError arg0)
					{
						progressDialog.dismiss();
						new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
					}
				};
				new VolleyDataAccess().makeVolleyRequest(
						new UserFunctions().shareDriverLocation(latLng, getActivity(),
								sb.toString()), responseListener, errorListener,
						URLHolder.LOADING_TEMPO_URL, requestShareLocationTag, true);
			} else
			{
				Toast.makeText(getActivity(), "Unable to share your location",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e)
		{
			progressDialog.dismiss();
			Toast.makeText(getActivity(), "Unable to share your location",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Shows refreshService and hides action_my_services on this screen. The badge item gets a
		// custom action view whose hotlist_hot text carries the count. This runs again after each
		// supportInvalidateOptionsMenu call from setNotifCount.
		MenuItem itemRefresh = menu.findItem(R.id.refreshService);
		itemRefresh.setVisible(true);
		MenuItem myServiceItem = menu.findItem(R.id.action_my_services);
		myServiceItem.setVisible(false);
		MenuItem item2 = menu.findItem(R.id.badge);
		MenuItemCompat.setActionView(item2, R.layout.feed_update_count);
		View view = MenuItemCompat.getActionView(item2);
		notifCount = (TextView) view.findViewById(R.id.hotlist_hot);
		// Closes an open popup whenever the menu is rebuilt, since the rebuild inflates a new
		// badge view.
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPopUpWindow(v);
			}
		});
		if (mNotifCount == 0)
		{
			item2.setVisible(false);
		} else
		{
			item2.setVisible(true);
			notifCount.setText(String.valueOf(mNotifCount));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected void setPopUpWindow(View v)
	{
		// Popup rows are read fresh from DriverNotificationManager on every badge tap.
		ArrayList<String> list = new DriverNotificationManager().getNotifications(getActivity());
		popupWindow = notificationPopupWindow(list);
		// Drops the popup below the badge, shifted 5 px to the left.
		popupWindow.showAsDropDown(v, -5, 0);
	}

	public PopupWindow notificationPopupWindow(ArrayList<String> popUpContents)
	{
		PopupWindow popupWindow = new PopupWindow(getActivity());
		ListView notificationListView = new ListView(getActivity());
		notificationListView.setAdapter(notificationAdapter(popUpContents));
		notificationListView.setOnItemClickListener(new PopUpOnClickListner(popupWindow));
		DimensionsOfDevice device = new SystemMethod().calculateSizeOfDevice(getActivity());
		popupWindow.setFocusable(true);
		// Half the width from SystemMethod.calculateSizeOfDevice; for example, 1080 px gives 540
		// px. The height wraps the list.
		popupWindow.setWidth(device.width / 2);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(notificationListView);
		return popupWindow;
	}

	private ArrayAdapter<String> notificationAdapter(ArrayList<String> itemsList)
	{
		List<String> itemArray = itemsList;
		// Reverses the caller's list in place, since itemArray is the same object, so rows appear
		// in the opposite order from storage.
		Collections.reverse(itemArray);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, itemArray)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				String text = getItem(position);
				// Builds a new small white TextView with 10 px padding for every row without using
				// convertView, and stores the row position as its tag.
				TextView listItem = new TextView(getActivity());
				listItem.setText(text);
				listItem.setTag(Integer.valueOf(position));
				listItem.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};
		return adapter;
	}

	private void setNotifCount()
	{
		ArrayList<String> arrayList = new DriverNotificationManager().getNotifications(getActivity());
		// A null list and an empty list both give a count of 0, which hides the badge.
		if (arrayList != null && arrayList.size() != 0)
		{
			mNotifCount = arrayList.size();
		} else
		{
			mNotifCount = 0;
		}
		// Makes onCreateOptionsMenu run again so the badge reads the new mNotifCount.
		getActivity().supportInvalidateOptionsMenu();
	}

	public void closePOpUp()
	{
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refreshService:
			// The manual refresh uses the foreground fetch with the blocking dialog; the result of
			// super is still returned.
			refreshService();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshService()
	{
		com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(String jsonObject)
			{
				try
				{
					progressDialog.dismiss();
					// the user has left this screen
					if (!isAdded())
					{
						return;
					}
					updateUI(jsonObject);
				} catch (Exception e)
				{
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		};
		try
		{
			com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError arg0)
				{
					progressDialog.dismiss();
					new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
				}
			};
			// Cancels any pending fetch under the shared tag from either refresh path before
			// issuing this one. The last argument is true here and false in the background fetch.
			new VolleyDataAccess().cancelAllRequest(requestFetchServiceTag);
			progressDialog.show();
			new VolleyDataAccess().makeVolleyRequest(
					new UserFunctions().fetchMyServiceVolley(getActivity()), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL, requestFetchServiceTag,
					true);
		} catch (Exception e)
		{
			progressDialog.dismiss();
			Toast.makeText(getActivity(), LoadingTempoErrorMessage.SERVICE_FETCHING,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same fetch as refreshService but without showing the dialog. The error listener still
	 * dismisses the dialog and reports through handleVollyErrorResponse when an error object is
	 * present.
	 */
	private void refreshServiceInBackground()
	{
		com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(String jsonObject)
			{
				try
				{
					updateUI(jsonObject);
				} catch (Exception e)
				{
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		};
		try
		{
			com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError arg0)
				{
					progressDialog.dismiss();
					if (arg0 != null)
					{
						new SystemMethod().handleVollyErrorResponse(getActivity(), arg0);
					}
				}
			};
			// A pending manual refresh is cancelled here and this fetch answers it, so its
			// dialog closes now.
			progressDialog.dismiss();
			new VolleyDataAccess().cancelAllRequest(requestFetchServiceTag);
			new VolleyDataAccess().makeVolleyRequest(
					new UserFunctions().fetchMyServiceVolley(getActivity()), responseListener,
					errorListener, URLHolder.LOADING_TEMPO_URL, requestFetchServiceTag,
					false);
		} catch (Exception e)
		{
			// Reached only if building or queuing the request throws; the driver then sees
			// LoadingTempoErrorMessage.SERVICE_FETCHING.
			Toast.makeText(getActivity(), LoadingTempoErrorMessage.SERVICE_FETCHING,
					Toast.LENGTH_LONG).show();
		}
	}
}
