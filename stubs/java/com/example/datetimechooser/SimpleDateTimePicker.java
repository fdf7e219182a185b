/*
 * Stand-in for the datetimechooser module's SimpleDateTimePicker: builds the DateTimePicker dialog
 * and shows it on the given support FragmentManager.
 */
package com.example.datetimechooser;

import android.support.v4.app.FragmentManager;

import java.util.Date;

public class SimpleDateTimePicker {
    private static final String TAG = "SimpleDateTimePicker";

    private final DateTimePicker picker = new DateTimePicker();
    private final FragmentManager fragmentManager;

    private SimpleDateTimePicker(String title, Date initialDate, DateTimePicker.OnDateTimeSetListener listener,
                                 FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        picker.setUp(title, initialDate, listener);
    }

    public static SimpleDateTimePicker make(String title, Date initialDate,
                                            DateTimePicker.OnDateTimeSetListener listener,
                                            FragmentManager fragmentManager) {
        return new SimpleDateTimePicker(title, initialDate, listener, fragmentManager);
    }

    public void show() {
        picker.show(fragmentManager, TAG);
    }
}
