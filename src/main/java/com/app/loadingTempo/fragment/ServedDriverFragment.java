/*
 * Lists the services from DriverHome.jsonArray whose service_status equals "Served", ignoring
 * case, and opens ServiceInformation for a tapped row. The loop builds two collections in step:
 * list feeds the adapter, and jsonArray keeps the matching raw objects, so row position i maps to
 * jsonArray entry i.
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
import com.app.loadingTempo.adapter.ListServiceAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ServedDriverFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private ListView listView;
	private JSONArray jsonArray;
	private ArrayList<ListOfService> list;
	private TextView service_heading;
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.sevice_list, container, false);
		initVars();
		// The ListView shows this empty view when it has no adapter or an empty one, which covers
		// the case where DriverHome.jsonArray is null.
		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		list = new ArrayList<ListOfService>();
		if (DriverHome.jsonArray != null) {
			
			jsonArray = new JSONArray();
			for (int i = 0; i < DriverHome.jsonArray.length(); i++) {
				ListOfService service_list = new ListOfService();
				try {
					if (DriverHome.jsonArray.getJSONObject(i).getString("service_status").equalsIgnoreCase("Served")) {
						try {
							service_list.L_DATE = DriverHome.jsonArray.getJSONObject(i).getString("datetime");
							service_list.L_DROP = DriverHome.jsonArray.getJSONObject(i).getString("delivery_location");
							service_list.L_PICK = DriverHome.jsonArray.getJSONObject(i).getString("pickup_location");
							service_list.SERVICE_STATUS = DriverHome.jsonArray.getJSONObject(i).getString("service_status");
							// Both adds happen only after all four reads succeed, so an entry
							// missing a key is skipped in both collections and the positions stay
							// aligned.
							list.add(service_list);
							jsonArray.put(DriverHome.jsonArray.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			listView.setAdapter(new ListServiceAdapter(getActivity(), R.layout.listview_layout, list));
		}

		return rootView;

	}

	private void initVars() {
		listView = (ListView) rootView.findViewById(R.id.service_list);
		service_heading= (TextView)rootView.findViewById(R.id.service_heading);
	}



	
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		Bundle bundle=new Bundle();
		try {
			// The raw service JSON is passed as a string, and ServiceInformation gets
			// BUTTON_STATUS 0 for served entries.
			bundle.putString("MY_SERVICE", jsonArray.getJSONObject(position).toString());
			bundle.putInt("BUTTON_STATUS", 0);
			} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent=new Intent(getActivity(),ServiceInformation.class);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
		
	

		
	}

}
