/*
 * Shows booking details from a ServiceRequestHelper plus a service id, with an OK button that
 * notifies the host activity through ServiceDetailInfoListener and dismisses. Both values come in
 * through the two-argument constructor. They are saved to and restored from the instance state,
 * because re-creation goes through the empty constructor. The title is a static field shared by
 * every instance.
 */
package com.app.loadingTempo.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.loadingTempo.Model.ServiceRequestHelper;
import com.app.loadingTempo.R;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomTextView;

public class ServiceDetailDialog extends DialogFragment {
	private ServiceRequestHelper helper;
	private String serviceId;
	private CustomButton submit;
	private CustomTextView orderId, pickUpPoint, dropOffPoint, vehicle,dateTime, estimatedDistance, estimatedFare, extraCharges;
	
	public interface ServiceDetailInfoListener {
		void onFinishDetailDialog();
	}
	

	static String DialogboxTitle;

	public ServiceDetailDialog() {
	}

	@SuppressLint("ValidFragment")
	public ServiceDetailDialog(ServiceRequestHelper helper, String serviceId) {
		this.helper = helper;
		this.serviceId = serviceId;
	}

	public void setDialogTitle(String title) {
		DialogboxTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system with the no-argument constructor: the booking comes back from
		// the saved state.
		if (savedInstanceState != null) {
			// Relies on ServiceRequestHelper being Serializable, matching putSerializable below;
			// with no saved state, helper keeps the value set by the constructor.
			helper = (ServiceRequestHelper) savedInstanceState.getSerializable("helper");
			serviceId = savedInstanceState.getString("serviceId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("helper", helper);
		outState.putString("serviceId", serviceId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.item_service_detail, container);

		// instances defined
		submit = (CustomButton) view.findViewById(R.id.service_Ok);
		orderId = (CustomTextView) view.findViewById(R.id.serviceId);
		pickUpPoint = (CustomTextView) view.findViewById(R.id.pickUp);
		dropOffPoint = (CustomTextView) view.findViewById(R.id.dropOff);
		vehicle = (CustomTextView) view.findViewById(R.id.Vehicle);
		dateTime = (CustomTextView) view.findViewById(R.id.dateTime);
		estimatedDistance = (CustomTextView) view.findViewById(R.id.estimatedDistance);
		estimatedFare = (CustomTextView) view.findViewById(R.id.estimatedFare);
		extraCharges = (CustomTextView) view.findViewById(R.id.tollCharges);
		// The toll-charge text and the price warning are joined with a blank line between them.
		extraCharges.setText(getActivity().getResources().getString(R.string.toll_charges) + "\n\n" + getActivity().getResources().getString(R.string.price_warning));
		
		orderId.setText(serviceId);
		// helper must be non-null here; a dialog built with the empty constructor and no saved
		// state throws NullPointerException on these reads.
		pickUpPoint.setText(helper.pickUpFullAddress);
		dropOffPoint.setText(helper.dropOffFullAddress);
		vehicle.setText(helper.vehicleName);
		dateTime.setText(helper.pickUpTime);
		estimatedDistance.setText(helper.distanceText);
		// The currency string is joined straight to the price with no separator.
		estimatedFare.setText(getResources().getString(R.string.Rs) + helper.servicePrice);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must implement ServiceDetailInfoListener, or this cast throws
				// ClassCastException.
				ServiceDetailInfoListener activity = (ServiceDetailInfoListener) getActivity();
				activity.onFinishDetailDialog();
				// The listener runs before the dialog is dismissed.
				ServiceDetailDialog.this.dismiss();
			}
		});
		
		getDialog().setTitle(DialogboxTitle);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}
}
