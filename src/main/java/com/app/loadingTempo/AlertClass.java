/*
 * Creates an activity that sets its layout and then shows a dialog holding an editable text field
 * and two buttons that both use the platform "cancel" label and have no click listener. Both
 * buttons are recoloured green with white text.
 */
package com.app.loadingTempo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

public class AlertClass extends  Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);

		logInDialog();
	}

	public void logInDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		editText.setText("Your hint here");
		builder.setNeutralButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.cancel, null);
		builder.setView(editText);
		AlertDialog dialog = builder.create();
		// The dialog must be shown before getButton is called, because the buttons do not exist
		// until then and getButton would return null.
		dialog.show();
		Button neutral_button=dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		Button positive_button=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (neutral_button!=null) {
			neutral_button.setBackgroundColor(ContextCompat.getColor(this,R.color.green));
			neutral_button.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		}
		if (positive_button!=null) {
			positive_button.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
			positive_button.setTextColor(ContextCompat.getColor(this, android.R.color.white));
		}
	}

}
