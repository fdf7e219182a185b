/*
 * Classifies dimensions as portrait or landscape; square images count as landscape.
 */
package com.app.loadingTempo.ImageOperations;

public enum ImageOrientation {
	
	 PORTRAIT,
	 LANDSCAPE;
	
	public static ImageOrientation getOrientation(int width, int height) {
		return width >= height ? LANDSCAPE : PORTRAIT;
	}
}
