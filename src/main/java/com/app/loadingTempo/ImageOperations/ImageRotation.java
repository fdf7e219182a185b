/*
 * Lists rotations and flips; inDegrees gives 90, 180 or 270 for turns, 0 for flips.
 */
package com.app.loadingTempo.ImageOperations;

public enum ImageRotation {
	
	 CW_90,
	 
	 CW_180,
	 
	 CW_270,
	 
	 FLIP_HORIZONTAL,
	 
	 FLIP_VERTICAL;
	
	public static int inDegrees(ImageRotation imageRotation) {
		return imageRotation == CW_90 ? 90
			 : imageRotation == CW_180 ? 180
			 : imageRotation == CW_270 ? 270
			 : 0;
	}
}
