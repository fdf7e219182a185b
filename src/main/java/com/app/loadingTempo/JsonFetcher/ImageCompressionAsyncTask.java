/*
 * Turns a picked or captured image (a content:// or file:// Uri string) into a JPEG in the
 * cache folder: sampled down to about 1024 px on the long side and turned upright by its EXIF
 * orientation. The listener gets the file's absolute path on the UI thread; nothing is reported
 * when the image cannot be read.
 */
package com.app.loadingTempo.JsonFetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.app.loadingTempo.Interfaces.AsycTaskComplete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	private Context context;
	private AsycTaskComplete listener;

	public ImageCompressionAsyncTask(Context context, AsycTaskComplete listener) {
		// Holding the application context keeps the calling activity from being held by the
		// background work.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Only the first parameter is read.
			Uri uri = Uri.parse(params[0]);
			ContentResolver resolver = context.getContentResolver();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the bounds. The stream is opened again for the real decode
			// because this pass consumes it.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			// A stream that is not an image leaves the bounds unset. The task then returns null
			// and the listener is not called.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int longSide = Math.max(options.outWidth, options.outHeight);
			int sampleSize = 1;
			// Picks the largest power of two that keeps the long side at 1024 or more. For
			// example, 4000 gives 2 (4000 / 4 = 1000 is too small), so about 2000 px is decoded
			// and then scaled down below.
			while (longSide / (sampleSize * 2) >= MAX_SIDE) {
				sampleSize *= 2;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = resolver.openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				return null;
			}

			Matrix matrix = new Matrix();
			// The scale can only shrink: for example, 1024 / 2000 = 0.512. A bitmap already at
			// 1024 or smaller is left at its size.
			float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1f) {
				matrix.postScale(scale, scale);
			}
			int rotation = readRotation(resolver, uri);
			if (rotation != 0) {
				matrix.postRotate(rotation);
			}
			if (!matrix.isIdentity()) {
				Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				// Recycles the source only when a new bitmap came back, so the bitmap still in use
				// is never recycled.
				if (transformed != bitmap) {
					bitmap.recycle();
					bitmap = transformed;
				}
			}

			File file = new File(context.getCacheDir(),
					"IMG_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
				// Recycling in finally frees the bitmap even when writing fails.
				bitmap.recycle();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int readRotation(ContentResolver resolver, Uri uri) {
		try {
			ExifInterface exif;
			// File Uris are read by path. Other Uris need the stream constructor, which exists
			// only from API 24, so older devices get no rotation.
			if ("file".equals(uri.getScheme())) {
				exif = new ExifInterface(uri.getPath());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				InputStream in = resolver.openInputStream(uri);
				try {
					exif = new ExifInterface(in);
				} finally {
					in.close();
				}
			} else {
				return 0;
			}
			// Only the three pure rotations are applied. Flipped or transposed orientations give
			// 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null && listener != null) {
			listener.onTaskComplete(path);
		}
	}
}
