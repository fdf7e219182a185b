/*
 * Collects optional extra booking details in a dialog: pick-up and drop-off contact numbers and
 * landmarks, plus a preferred driver phone. The driver phone starts filled with the number given
 * to the constructor. On submit, each of the three phone fields must be empty or exactly ten
 * characters after trimming. If they pass, all five texts go to the host activity through
 * DialogAdditionalInfoListener and the dialog closes. Otherwise the keyboard is hidden and a toast
 * names the first failing field. The host activity must implement the listener, because
 * getActivity() is cast to it.
 */
package com.app.loadingTempo.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.loadingTempo.R;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.customizeWidget.CustomButton;
import com.app.loadingTempo.customizeWidget.CustomEditText;

public class DialogAdditionalInfo extends DialogFragment {
    /**
     * The title is static, so setDialogTitle on any instance sets it for all of them. It is read
     * in onCreateView, so it must be set before the dialog is shown.
     */
    static String DialogboxTitle;
    private CustomEditText pickUpContact, dropOffContact, pickUpLandMark, dropOffLandMark, prefferedDriver;
    private CustomButton submit, cancel;
    private String driverNO;

    /**
     * For the system's re-creation, after which the fields get back their own texts.
     */
    public DialogAdditionalInfo() {
    }

    /**
     * The number is held until onCreateView copies it into the preferred-driver field.
     */
    public DialogAdditionalInfo(String prefferedNO) {
        driverNO = prefferedNO;
    }

    // A Public Interface that parent activity will use to communicate with this fragment
    public interface DialogAdditionalInfoListener {
        /**
         * The arguments are the untrimmed field texts, and an empty string means the field was
         * left blank.
         */
        void onFinishInputDialog(String pickUpContact, String DropOffData, String pickUpLandMark, String dropOffLandMark, String preferredDriverMobNo);
    }

    public void setDialogTitle(String Title) {
        DialogboxTitle = Title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {


        View view = inflater.inflate(R.layout.item_additional_info, container);
        submit = (CustomButton) view.findViewById(R.id.dialogSubmit);
        pickUpContact = (CustomEditText) view.findViewById(R.id.pickUpContactDetail);
        dropOffContact = (CustomEditText) view.findViewById(R.id.dropOffContactDetail);
        pickUpLandMark = (CustomEditText) view.findViewById(R.id.pickupLandMark);
        dropOffLandMark = (CustomEditText) view.findViewById(R.id.dropOffLandMark);
        prefferedDriver = (CustomEditText) view.findViewById(R.id.prefferedDriverPhone);
        prefferedDriver.setText(driverNO);
        cancel = (CustomButton) view.findViewById(R.id.dialogCancel);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Landmarks are never checked. Example: a ten-digit pick-up number, a blank
                // drop-off and a driver text of " 12345 " (five characters after trim) fail this
                // test. The chain below then reports the driver field, because the first two
                // fields are valid.
                if ((pickUpContact.getText().toString().trim().length() == 10
                        || pickUpContact.getText().toString().trim().length() == 0) &&
                        (dropOffContact.getText().toString().trim().length() == 10
                                || dropOffContact.getText().toString().trim().length() == 0) &&
                        (prefferedDriver.getText().toString().trim().length() == 10
                                || prefferedDriver.getText().toString().trim().length() == 0)) {

                    // Return input text back to activity through the implemented listener
                    DialogAdditionalInfoListener listener = (DialogAdditionalInfoListener) getActivity();
                    // Untrimmed text is sent, so a value that passed the length check may still
                    // carry surrounding spaces.
                    listener.onFinishInputDialog(pickUpContact.getText().toString(), dropOffContact.getText().toString(), pickUpLandMark.getText().toString(), dropOffLandMark.getText().toString(), prefferedDriver.getText().toString());

                    // Close the dialog and return back to the parent activity
                    dismiss();
                } else if (pickUpContact.getText().toString().trim().length() != 10 && pickUpContact.getText().toString().trim().length() != 0) {
                    SystemMethod.hideKeyboard(getActivity());
                    Toast.makeText(getActivity(), "Invalid pickup contact no", Toast.LENGTH_LONG).show();

                } else if (dropOffContact.getText().toString().trim().length() != 10 && dropOffContact.getText().toString().trim().length() != 0) {

                    SystemMethod.hideKeyboard(getActivity());
                    Toast.makeText(getActivity(), "Invalid Drop-Off contact no", Toast.LENGTH_LONG).show();
                } else if (prefferedDriver.getText().toString().trim().length() != 10 && prefferedDriver.getText().toString().trim().length() != 0) {

                    SystemMethod.hideKeyboard(getActivity());
                    Toast.makeText(getActivity(), "Invalid preffered driver contact no", Toast.LENGTH_LONG).show();

                }
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });

        // Show soft keyboard automatically and request focus to field
        pickUpContact.requestFocus();
        // getDialog() is non-null only when the fragment is shown as a dialog, so it must not be
        // embedded as an ordinary fragment.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle(DialogboxTitle);
        return view;
    }
}
