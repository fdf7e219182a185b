/*
 * Plain mutable record of a service area: ids, name, pin code and an int ischeck field.
 */
package com.app.loadingTempo.helper;

public class ServiceAreaHelper {
public String cityId;
public String areaId;
public String name;
public String areaPinCode;
public int ischeck;
}
