/*
 * Checked exception carrying an optional detail message; callers must catch or declare it.
 */
package com.app.loadingTempo.ImageOperations;

public class ImageResizerException extends Exception {

	private static final long serialVersionUID = 1262011614025164641L;

	public ImageResizerException(String detailMessage) {
		super(detailMessage);
	}

	public ImageResizerException() {
	}

	
}
