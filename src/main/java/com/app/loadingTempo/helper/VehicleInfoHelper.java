/*
 * Plain mutable record of one vehicle's details: ids, service city and area, document numbers and
 * image references. The int isPrimary is the only field that is not a string.
 */
package com.app.loadingTempo.helper;

public class VehicleInfoHelper {
public String id;
public String makeId;
public String name;
public String loadingService;
public String maxWeight;
public String serviceCity;
public String serviceArea;
public int isPrimary;
public String insPolicy;
public String insCompany;
public String policeVerification;
public String regImage;
public String insImage;
public String licImage;
public String policeVerificationImage;
public String fitnessImage;
public String pollutionImage;
public String regNo;
public String licNo;
public String fitnessNo;
public String pollutionNo;
}
