/*
 * Holds three public String fields; each is null until assigned.
 */
package com.app.loadingTempo.Model;

public class VehicleNameHelper {
    public String name;
    public String id;
    public String url;

}
