/*
 * Four resize modes as plain constants, with no attached behavior.
 */
package com.app.loadingTempo.ImageOperations;

public enum ResizeMode {
	 
	 AUTOMATIC,
	 FIT_TO_WIDTH,
	 FIT_TO_HEIGHT,
	 FIT_EXACT;
}
