/*
 * Shows a ride summary dialog filled from a JSONObject given to the constructor, or, after the
 * system re-creates the fragment, from the string saved under the "summary" key. onCreateView
 * fills each text view from a fixed JSON key. The OK button tells the host activity through
 * DriverSummaryDialogListener and then dismisses. The title is kept in a static field, so
 * setDialogTitle affects every instance and must run before the view is created.
 */
package com.app.loadingTempo.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomTextView;

import org.json.JSONObject;

public class DriverSummaryDialog extends DialogFragment {
	
	/**
	 * The host activity must implement this; the OK handler casts getActivity() to it, so any
	 * other host fails with ClassCastException on click.
	 */
	public interface DriverSummaryDialogListener {
		void onFinishInputDialog();
	}

	private CustomTextView serviceId, price, pickUpAddress, dropOffAddress, 
							freeLoadingUnloadingTime, loadingTime, unloadingTime,
							rideTime, distanceTravelled;
	private CustomButton ok;
	/**
	 * Static, so one title is shared by all instances and stays set after a dialog is gone.
	 */
	static String DialogboxTitle;
	private JSONObject jsonObject;

	public DriverSummaryDialog() {
	}

	public DriverSummaryDialog(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void setDialogTitle(String title) {
		DialogboxTitle = title;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system with the no-argument constructor: the summary comes back from
		// the saved state.
		if (savedInstanceState != null) {
			try {
				// Any failure here, such as a missing or malformed "summary" entry, is swallowed
				// and jsonObject stays null.
				jsonObject = new JSONObject(savedInstanceState.getString("summary"));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("summary", jsonObject.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.item_driver_summary, container);

		// instances defined
		serviceId = (CustomTextView) view.findViewById(R.id.summaryId);
		price = (CustomTextView) view.findViewById(R.id.summaryPrice);
		
		pickUpAddress = (CustomTextView) view.findViewById(R.id.summaryPickUpAddreess);
		dropOffAddress = (CustomTextView) view.findViewById(R.id.summaryDropOffAddreess);
		
		freeLoadingUnloadingTime = (CustomTextView) view.findViewById(R.id.summaryFreeUnloadingTime);
		loadingTime = (CustomTextView) view.findViewById(R.id.summaryLoadingTime);
		unloadingTime = (CustomTextView) view.findViewById(R.id.summaryUnloadingTime);
		rideTime = (CustomTextView) view.findViewById(R.id.summaryRideTime);
		distanceTravelled = (CustomTextView) view.findViewById(R.id.summaryDistanceTravelled);
		ok = (CustomButton) view.findViewById(R.id.summaryOk);

		// setting text to text views
		
			try {
				// Every fill shares one try block: the first missing key throws, and that view and
				// all views after it keep their layout text.
				serviceId.setText(jsonObject.getString("service_id"));
				// The currency string is joined straight to the price with no separator.
				price.setText(getActivity().getResources().getString(R.string.Rs) + jsonObject.getString("service_price"));
				
				// get data from json
				pickUpAddress.setText(jsonObject.getString("pickup_location"));
				dropOffAddress.setText(jsonObject.getString("delivery_location"));		
				
				// Each time line becomes label, colon and tab before the value, e.g. ride_time "25
				// min" shows as "Ride Time :\t25 min".
				freeLoadingUnloadingTime.setText("Free Loading Unloading Time :\t"+jsonObject.getString("loading_unloading_free_time"));
				loadingTime.setText("Loading Time :\t"+jsonObject.getString("loading_time"));
				unloadingTime.setText("Unloading Time :\t"+jsonObject.getString("unloading_time"));
				rideTime.setText("Ride Time :\t"+jsonObject.getString("ride_time"));
				distanceTravelled.setText("Distance Travelled :\t"+jsonObject.getString("distance_text"));
				
			} catch (Exception e) {
			}
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DriverSummaryDialogListener activity = (DriverSummaryDialogListener) getActivity();
				// The host is notified first and the dialog dismissed afterwards.
				activity.onFinishInputDialog();
				DriverSummaryDialog.this.dismiss();
				
			}
		});
				

		getDialog().setTitle(DialogboxTitle);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
}
