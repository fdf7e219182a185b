/*
 * The "Add Photo!" chooser (camera or gallery) shared by the document screens, and a helper that
 * saves a camera bitmap to a file so it can go through the same compression as gallery picks.
 */
package com.app.loadingTempo.ImageOperations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageChooserForAll {

	/** Whether the last chooser pick was the gallery (true) or the camera (false). */
	public static boolean isGallery;

	public static void selectImage(final Activity activity, final int requestCode) {
		final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {
					Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					isGallery = false;
					activity.startActivityForResult(takePicture, requestCode);
				} else if (options[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					isGallery = true;
					activity.startActivityForResult(intent, requestCode);
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/** Writes the bitmap as a JPEG into the cache folder; the caller may recycle it afterwards. */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), "CAM_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Uri.fromFile(file);
	}
}
