/*
 * Carries pickup and drop-off details, vehicle, pricing, distance and timing for one request as
 * public fields, almost all Strings. Implementing Serializable lets a whole instance pass through
 * Java serialization; each field is serialized as is, with no checks.
 */
package com.app.loadingTempo.Model;

import java.io.Serializable;

public class ServiceRequestHelper implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible field
     * changes; changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public String pickUpName;
    public String pickUpPinCode;
    public String pickUpAddress;
    public String pickUpCity;
    public String pickUpState;
    public String durationText;
    /**
     * The only boolean field; it defaults to false when not set.
     */
    public boolean isPreferred;
    public String prefferedMobileNo;
    public String pickUpNo;
    public String dropOffName;
    public String dropOffNo;
    public String pickUpLandMark;
    public String dropOffAddress;
    public String dropOffLandMark;
    public String dropOffCity;
    public String dropOffState;
    public String dropOffPinCode;
    public String vehicleId;
    public String distanceText;
    public String immediateSupport;
    public String distance ;
    public String duration;
    public String pickUpDate;
    public String pickUpTime;
    public String servicePrice;
    public String priceDetail;
    public String pickUpFullAddress;
    public String dropOffFullAddress;
    public String vehicleName;
    public String pickUpLAt;
    public String pickUpLong;
    public String dropOffLAt;
    public String dropOffLong;
    public String driverPrice;
    public String randValue;
    public String creditApplied;
}
