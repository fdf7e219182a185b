/*
 * Mutable data holder whose fields are all public Strings, with no behavior or validation.
 */
package com.app.loadingTempo.Model;

public class CustomerTrackHelper {
    public String id;
    public String sId;
    public String dId;
    public String track_status;
    public String pLat;
    public String pLon;
    public String dLat;
    public String dLon;

}
