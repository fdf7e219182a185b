/*
 * Public String fields only; service_status and SERVICE_STATUS are distinct fields because Java
 * names are case-sensitive.
 */
package com.app.loadingTempo.Model;

public class ListOfService {
    public String SERVICE_ID;
    public String service_status;
    public String SERVICE_STATUS;
    public String L_DROP;
    public String L_PICK;
    public String L_DATE;
}
