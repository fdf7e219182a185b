/*
 * Plain data holder for one customer record: every field is a public String, null until assigned,
 * with no methods, validation or other behavior.
 */
package com.app.loadingTempo.Model;

public class CustomerHelper {
    public String id;
    public String name;
    public String mName;
    public String LName;
    public String phone;
    public String email;
    public String Paddress;
    public String Laddress;
    public String PCity;
    public String PState;
    public String PCountry;
    public String PZipCode;
    public String LCity;
    public String LState;
    public String LCountry;
    public String LZipCode;
    public String status;
    public String image;
    public String regDate;
    public String referalCode;
    public String dateOfBirth;
}
