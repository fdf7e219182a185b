/*
 * Callback receiving the string result when a background task finishes.
 */
package com.app.loadingTempo.Interfaces;

public interface AsycTaskComplete {
	
	public void onTaskComplete(String result);
}
