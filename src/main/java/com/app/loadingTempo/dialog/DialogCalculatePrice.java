/*
 * Shows a read-only fare estimate for a service request. It displays the pick-up and drop-off
 * addresses, vehicle, pick-up time, distance and duration, and the price prefixed with the
 * R.string.Rs text. A fixed note joins the toll-charge and price-warning strings. Every value
 * comes from the ServiceRequestHelper passed to the constructor, and the OK button only dismisses
 * the dialog.
 */
package com.app.loadingTempo.dialog;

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

public class DialogCalculatePrice extends DialogFragment {
    private CustomTextView pickUpPoint, dropOffPoint, vehicle, dateTime, estimatedDistance, estimatedFare, estimatedTime, extraCharges;
    private ServiceRequestHelper helper;
    private CustomButton Ok;

    /**
     * onCreateView reads helper without a check, so the dialog must be built with the helper
     * constructor before it is shown.
     */
    public DialogCalculatePrice() {
        // Empty constructor required for DialogFragment
    }

    public DialogCalculatePrice(ServiceRequestHelper serviceRequestHelper) {
        helper = serviceRequestHelper;
    }

    /**
     * Static, so a title set through any instance applies to every instance shown afterwards.
     */
    static String DialogboxTitle;

    public void setDialogTitle(String Title) {
        DialogboxTitle = Title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {


        View view = inflater.inflate(R.layout.item_price_info, container);
        Ok = (CustomButton) view.findViewById(R.id.priceInfoOk);
        pickUpPoint = (CustomTextView) view.findViewById(R.id.priceInfoPickUp);
        dropOffPoint = (CustomTextView) view.findViewById(R.id.priceInfoDropOff);
        vehicle = (CustomTextView) view.findViewById(R.id.priceInfoVehicle);
        dateTime = (CustomTextView) view.findViewById(R.id.priceInfoDateTime);
        estimatedDistance = (CustomTextView) view.findViewById(R.id.priceInfoEstimatedDistance);
        estimatedFare = (CustomTextView) view.findViewById(R.id.priceInfoEstimatedFare);
        extraCharges = (CustomTextView) view.findViewById(R.id.priceInfotollCharges);
        estimatedTime = (CustomTextView) view.findViewById(R.id.priceInfoEstimatedTime);

        // The two resource strings are separated by a blank line.
        extraCharges.setText(getActivity().getResources().getString(R.string.toll_charges)+"\n\n"+getActivity().getResources().getString(R.string.price_warning));
        pickUpPoint.setText(helper.pickUpFullAddress);
        dropOffPoint.setText(helper.dropOffFullAddress);
        vehicle.setText(helper.vehicleName);
        dateTime.setText(helper.pickUpTime);
        estimatedDistance.setText(helper.distanceText);
        // Plain concatenation: servicePrice appears exactly as stored, with no number formatting.
        estimatedFare.setText(getResources().getString(R.string.Rs) + helper.servicePrice);
        estimatedTime.setText(helper.durationText);


        Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });
        getDialog().setTitle(DialogboxTitle);
        // requestFeature works only before the window content is set, which still holds while the
        // view is being created here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    // A Public Interface that parent activity will use to communicate with this fragment
    public interface ServiceDetailInfoListener {
        /**
         * Callback type a host activity can implement to react when the price dialog finishes.
         */
        void onFinishDetailDialog();
    }
}
