/*
 * Plain mutable record of a vehicle type's details, all held as strings.
 */
package com.app.loadingTempo.helper;

public class VehicleHelper {
public String id;
public String name;
public String dimension;
public String maxWeight;
public String laborCharge;
public String registerDate;
public String status;
}
