/*
 * Decodes an image file into a bitmap sampled down to fit about 612 x 816 pixels.
 */
package com.app.loadingTempo.ImageOperations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageLoadingUtils {

	private static final int MAX_WIDTH = 612;
	private static final int MAX_HEIGHT = 816;

	private Context context;

	public ImageLoadingUtils(Context context) {
		this.context = context;
	}

	/**
	 * Decodes in two passes: the first reads only the size, and the second decodes with the sample
	 * size worked out from it. The result is null when the file cannot be decoded.
	 */
	public Bitmap decodeBitmapFromPath(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Doubles the sample size while halving both sides again would still reach 612 x 816. For
	 * example, 3264 x 2448 gives 2, because 2448 / 4 = 612 is below 816. A failed size read (0 x
	 * 0) gives 1.
	 */
	private int calculateInSampleSize(int width, int height) {
		int inSampleSize = 1;
		while (width / (inSampleSize * 2) >= MAX_WIDTH
				&& height / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
