/*
 * Holds a String field and a boolean flag, haveTrip, which defaults to false.
 */
package com.app.loadingTempo.Model;

public class TrackTripHelper {
    public String trackSid;
    public boolean haveTrip;
}
