/*
 * Lists bookings whose status is "Cancelled" or "Driver Not Found" from the "data" array of the
 * static MyServices.MY_SERVICE_JSON and opens ServiceInformation for a tapped row. setListData
 * builds adapter rows and, at matching indexes, a filtered JSON array that onItemClick reads by
 * position.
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

import com.app.loadingTempo.Model.ListOfService;
import com.app.loadingTempo.MyServices;
import com.app.loadingTempo.R;
import com.app.loadingTempo.ServiceInformation;
import com.app.loadingTempo.adapter.ListServiceAdapter;
import com.app.loadingTempo.customizeWidget.CustomTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CancelBookingFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private View view;
	private CustomTextView service_heading;
	private ArrayList<ListOfService> listOfServices;
	private JSONArray cancelledArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sevice_list, null);
		initVars();
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		setListData();
		return view;
	}

	private void setListData() {
		// One try covers the whole build: a missing "data" array, or a missing field in any
		// matching entry, aborts before setAdapter and leaves the list without an adapter.
		try {
			JSONArray serviceArray = MyServices.MY_SERVICE_JSON
					.getJSONArray("data");
			listOfServices = new ArrayList<ListOfService>();
			cancelledArray = new JSONArray();

			for (int i = 0; i < serviceArray.length(); i++) {

				// Either status qualifies, and each is compared ignoring case, so "cancelled"
				// matches as well.
				if (serviceArray.getJSONObject(i).getString("service_status")
						.equalsIgnoreCase("Cancelled")||serviceArray.getJSONObject(i).getString("service_status")
								.equalsIgnoreCase("Driver Not Found")) {
					ListOfService myService = new ListOfService();
					myService.L_PICK = serviceArray.getJSONObject(i).getString(
							"pickup_location");
					myService.L_DROP = serviceArray.getJSONObject(i).getString(
							"delivery_location");
					// The shown date comes from the "datetime" key.
					myService.L_DATE = serviceArray.getJSONObject(i).getString(
							"datetime");
					myService.SERVICE_STATUS = serviceArray.getJSONObject(i)
							.getString("service_status");
					listOfServices.add(myService);

					// The JSON is put right after its row is added, so each index in
					// cancelledArray equals the row's list position.
					cancelledArray.put(serviceArray.getJSONObject(i));
				}
			}

			ListServiceAdapter adapter = new ListServiceAdapter(getActivity(),
					R.layout.listview_layout, listOfServices);
			listView.setAdapter(adapter);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void initVars() {
		listView = (ListView) view.findViewById(R.id.service_list);
		service_heading = (CustomTextView) view.findViewById(R.id.service_heading);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ServiceInformation.class);
		Bundle bundle = new Bundle();
		try {
			// E.g. with statuses [Confirmed, Driver Not Found], tapping row 0 reads cancelledArray
			// index 0, which is the second source entry.
			bundle.putString("MY_SERVICE", cancelledArray.getJSONObject(position)
					.toString());
			// Sends button status 11, the same value the accepted list sends.
			bundle.putInt("BUTTON_STATUS", 11);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

	}
}
