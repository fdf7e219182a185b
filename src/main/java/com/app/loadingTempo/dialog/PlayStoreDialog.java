/*
 * Tells the user that a newer version of the app is required and opens its store page.
 */
package com.app.loadingTempo.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows an update dialog that cannot be dismissed by back or by an outside touch. Its single
 * button opens the app's store listing.
 */
public class PlayStoreDialog {

	public void showNewVersion(final Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("New version");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openStorePage(context);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The listing is looked up by this app's own package name.
	 */
	private void openStorePage(Context context) {
		String packageName = context.getPackageName();
		try {
			// Tries the store app's market link first. If no activity handles it, the same listing
			// opens through the web address, which a browser can take.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
