/*
 * Lists the bookings in the shared MyServices.MY_SERVICE_JSON "data" array whose status is
 * "served" or "complete", and opens ServiceInformation for a tapped row. onCreateView looks up the
 * views, wires the empty view and the click listener, then fills the list. setListData builds two
 * parallel collections, one of display rows and one of the raw JSON objects, so a row's position
 * also indexes its source object on click.
 */
package com.app.loadingTempo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.loadingTempo.Model.ListOfService;
import com.app.loadingTempo.MyServices;
import com.app.loadingTempo.R;
import com.app.loadingTempo.ServiceInformation;
import com.app.loadingTempo.adapter.ListServiceAdapter;
import com.app.loadingTempo.customizeWidget.CustomTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CompletedBookingFragment extends Fragment implements AdapterView.OnItemClickListener{
	private AdapterView<ListAdapter> listView;
	private ArrayList<ListOfService> listOfServices;
	private CustomTextView service_heading;
	private JSONArray serviceArray;
	private View view;
	private JSONArray completedArray;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sevice_list, null);
		initVars();
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		setListData();
		return view;
	}
	private void setListData() {
		try {
			// Read from a static held by MyServices, so the list shows whatever that JSON held
			// when this view was built.
			serviceArray = MyServices.MY_SERVICE_JSON.getJSONArray("data");
			listOfServices = new ArrayList<ListOfService>();
			completedArray = new JSONArray();
			for(int i =0; i<serviceArray.length(); i++)
			{
				// The match ignores case, so "Served" or "COMPLETE" are kept and any other status
				// is skipped. A missing field throws JSONException, which ends the loop before any
				// adapter is set.
				if(serviceArray.getJSONObject(i).getString("service_status").equalsIgnoreCase("served") || serviceArray.getJSONObject(i).getString("service_status").equalsIgnoreCase("complete"))
				{
					ListOfService myService = new ListOfService();
					myService.L_PICK = serviceArray.getJSONObject(i).getString("pickup_location");
					myService.L_DROP = serviceArray.getJSONObject(i).getString("delivery_location");
					myService.L_DATE = serviceArray.getJSONObject(i).getString("datetime");
					myService.SERVICE_STATUS = serviceArray.getJSONObject(i).getString("service_status");
					listOfServices.add(myService);
					// Added in the same step as the display row, keeping adapter index i equal to
					// completedArray index i for onItemClick.
					completedArray.put(serviceArray.getJSONObject(i));
				}
			}
			ListServiceAdapter adapter = new ListServiceAdapter(getActivity(), R.layout.listview_layout, listOfServices);
			((ListView)listView).setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initVars() {
		listView = (ListView) view.findViewById(R.id.service_list);
		service_heading = (CustomTextView) view.findViewById(R.id.service_heading);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ServiceInformation.class);
		Bundle bundle = new Bundle();
		try {
			// The tapped position is used directly as the completedArray index; BUTTON_STATUS is 1
			// here and 3 in ConfirmedDriverFragment.
			bundle.putString("MY_SERVICE", completedArray.getJSONObject(position).toString());
			bundle.putInt("BUTTON_STATUS", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Placed right after startActivity so the slide animation applies to that transition.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
