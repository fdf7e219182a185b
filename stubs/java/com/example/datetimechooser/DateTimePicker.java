/*
 * Stand-in for the datetimechooser module (a tutorial-style picker, served by no registry): a
 * dialog with a DatePicker and a TimePicker that hands the chosen Date to its listener.
 */
package com.example.datetimechooser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends DialogFragment {

    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    private String title;
    private Date initialDate;
    private OnDateTimeSetListener listener;

    void setUp(String title, Date initialDate, OnDateTimeSetListener listener) {
        this.title = title;
        this.initialDate = initialDate;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        if (listener != null) {
                            listener.DateTimeSet(chosen.getTime());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
