/*
 * A date picker in a plain Dialog with Done and Cancel buttons. Both buttons only report to the
 * listener, which decides when to dismiss the dialog.
 */
package com.app.loadingTempo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.app.loadingTempo.customizeWidget.CustomButton;

import java.util.Calendar;

/**
 * Builds the picker and the button row in code, seeded from a copy of the given calendar, or from
 * now when none is given. Done copies that seed, writes the picked year, month and day into the
 * copy and hands it to the listener. Cancel hands over only the dialog.
 */
public class DatePickerDailog extends Dialog {

	public interface DatePickerListner {
		void OnDoneButton(Dialog dialog, Calendar c);

		void OnCancelButton(Dialog dialog);
	}

	private final Calendar initial;
	private final DatePickerListner listener;
	private DatePicker datePicker;

	public DatePickerDailog(Context context, Calendar initial, DatePickerListner listener) {
		super(context);
		// Cloned, so later edits by the caller do not move the picker's start date, and the result
		// never changes the caller's calendar.
		this.initial = initial != null ? (Calendar) initial.clone() : Calendar.getInstance();
		this.listener = listener;
		setTitle("Select date");
		setContentView(buildContent(context));
	}

	@SuppressWarnings("deprecation")
	private View buildContent(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(context);
		// This deprecated calendar-view switch is why buildContent suppresses deprecation
		// warnings.
		datePicker.setCalendarViewShown(false);
		datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
				initial.get(Calendar.DAY_OF_MONTH), null);
		root.addView(datePicker, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);

		CustomButton cancelButton = new CustomButton(context);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so one must be given to the
				// constructor.
				listener.OnCancelButton(DatePickerDailog.this);
			}
		});

		CustomButton doneButton = new CustomButton(context);
		doneButton.setText("Done");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus makes a value still being typed into the picker commit before the
				// year, month and day are read.
				datePicker.clearFocus();
				// Starting from the clone keeps its time of day and time zone; only year, month
				// and day are replaced. Both DatePicker and Calendar count months from zero.
				Calendar picked = (Calendar) initial.clone();
				picked.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				listener.OnDoneButton(DatePickerDailog.this, picked);
			}
		});

		// Zero width with weight 1 splits the row evenly between the two buttons. The Done button
		// gets its own copy of these parameters.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		buttons.addView(cancelButton, buttonParams);
		buttons.addView(doneButton, new LinearLayout.LayoutParams(buttonParams));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}
}
