/*
 * Shows the jobs in DriverHome.jsonArray that belong to the signed-in driver and have status
 * "Confirmed", and opens ServiceInformation for a tapped one. It relies on DriverHome having
 * filled its static array before this child's view is created. DriverHome builds a new pager after
 * every successful fetch, which recreates this fragment and runs the filter again. When this
 * driver has no confirmed job, it stops LoadingUnloadingTimeCounterService.
 */
package com.app.loadingTempo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.loadingTempo.Model.ListOfService;
import com.app.loadingTempo.R;
import com.app.loadingTempo.ServiceInformation;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.adapter.ListServiceAdapter;
import com.app.loadingTempo.service.LoadingUnloadingTimeCounterService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfirmedDriverFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private View rootView;
	private TextView service_heading;
	private ArrayList<ListOfService> list;
	private ListOfService service_list;
	private JSONArray jsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.sevice_list, container, false);
		initVars();
		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		list = new ArrayList<ListOfService>();
		// Before DriverHome's first successful fetch, no adapter is set, jsonArray stays null and
		// only the empty view shows.
		if (DriverHome.jsonArray != null)
		{
			jsonArray = new JSONArray();
			for (int i = 0; i < DriverHome.jsonArray.length(); i++)
			{
				service_list = new ListOfService();
				try
				{
					// Both comparisons ignore case. The driver id is read from MySharePreference
					// on every pass. A JSONException is caught per entry, so a bad entry skips
					// only itself.
					if (DriverHome.jsonArray.getJSONObject(i)
							.getString("driver_id")
							.equalsIgnoreCase(MySharePreference.fetchDriverInfo(getActivity()).id)
							&& DriverHome.jsonArray.getJSONObject(i)
									.getString("service_status")
									.equalsIgnoreCase("Confirmed"))
					{
						try
						{
							service_list.L_DATE = DriverHome.jsonArray.getJSONObject(i)
									.getString("pickup_date");
							service_list.L_DROP = DriverHome.jsonArray.getJSONObject(i)
									.getString("delivery_location");
							service_list.L_PICK = DriverHome.jsonArray.getJSONObject(i)
									.getString("pickup_location");
							service_list.SERVICE_STATUS = DriverHome.jsonArray.getJSONObject(i)
									.getString("service_status");
							// list and jsonArray grow together, so adapter position p maps to
							// jsonArray index p in onItemClick.
							list.add(service_list);
							jsonArray.put(DriverHome.jsonArray.getJSONObject(i));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// With no confirmed job for this driver, the timer service is stopped each time this
			// view is built; a non-empty list leaves the service as it is.
			if(list.size() == 0)
			{
				getActivity().stopService(new Intent(getActivity(),LoadingUnloadingTimeCounterService.class));
			}
			ListServiceAdapter adapter = new ListServiceAdapter(getActivity(),
					R.layout.listview_layout, list);
			listView.setAdapter(adapter);
		}
		return rootView;
	}

	private void initVars()
	{
		listView = (ListView) rootView.findViewById(R.id.service_list);
		service_heading = (TextView) rootView.findViewById(R.id.service_heading);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		try
		{
			// The full JSON of the tapped job is passed as a string, with BUTTON_STATUS 3, where
			// CompletedBookingFragment passes 1.
			bundle.putString("MY_SERVICE", jsonArray.getJSONObject(position).toString());
			bundle.putInt("BUTTON_STATUS", 3);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), ServiceInformation.class);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
