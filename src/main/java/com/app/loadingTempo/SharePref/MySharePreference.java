/*
 * Persists the logged-in user's profile, login type, current trip-tracking state and a first-run
 * flag in private SharedPreferences files, and rebuilds model objects from them. Save methods take
 * server JSON or a helper object, clear the target file, queue the keys and commit synchronously.
 * Fetch methods read the same keys back with fixed defaults, so a missing key never yields null.
 * Each method reopens its file and overwrites the shared sharePref and editor fields before using
 * them. logOut empties the login-type, driver, customer and track files together but leaves the
 * first-run file untouched.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.Model.CustomerTrackHelper;
import com.app.loadingTempo.Model.DriverHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static utility: callers pass a Context on every call, and each method gets its SharedPreferences
 * from that Context rather than caching one per file.
 */
public class MySharePreference {
    /**
     * Shared by all methods and reassigned at the start of each one, so no value left here by an
     * earlier call is read by a later one; mode 0 in every getSharedPreferences call is
     * Context.MODE_PRIVATE.
     */
    private static SharedPreferences sharePref;
    private static SharedPreferences.Editor editor;

    // shared-preference file names.
    private static String pref_customer = "customer_info";
    /**
     * Driver profile file, kept apart from pref_customer so that saving one role's profile, which
     * clears its own file first, does not erase the other.
     */
    private static String pref_driver = "driver_info";
    /**
     * File holding only the integer loginType written by saveLoginType and read by fetchLoginType.
     */
    private static String pref_Type = "driver_type";

    /**
     * Keys inside the customer file. The L-prefixed group is filled from the plain address fields
     * of the JSON, and the P-prefixed group from the p-prefixed ones such as paddress and pcity.
     */
    private static String CustomerId = "customerId";
    private static String CustomerName = "customerName";
    private static String CustomerMName = "customerMName";
    private static String CustomerLName = "customerLName";
    private static String CustomerDOB = "customerDOB";
    private static String CustomerLAddress = "customerLAddress";
    private static String CustomerLCity = "customerLCity";
    private static String CustomerLState = "customerLState";
    private static String CustomerLCountry = "customerLCountry";
    private static String CustomerLZipCode = "customerLZipCode";
    private static String CustomerPAddress = "customerPAddress";
    private static String CustomerPCity = "customerPCity";
    private static String CustomerPState = "customerPState";
    private static String CustomerPCountry = "customerPCountry";
    private static String CustomerPZipCode = "customerPZipCode";
    private static String CustomerEmail = "customerEmail";
    private static String CustomerPhone = "customerPhone";
    private static String CustomerImage = "customerImage";
    private static String CustomerRegistrationDate = "customerRegistrationDate";
    private static String CustomerStatus = "customerStatus";
    private static String CustomerREFER_CODE = "customerReferalCode";

    /**
     * Keys inside the driver file; they mirror the customer keys for shared profile fields and add
     * vehicle, document, insurance and coverage data. DriverStatus is stored as a boolean, and
     * every other driver key as a string.
     */
    private static String DriverId = "driverId";
    private static String DriverName = "driverName";
    private static String DriverMName = "driverMName";
    private static String DriverLName = "driverLName";
    private static String DriverDOB = "driverDOB";
    private static String DriverLAddress = "driverLAddress";
    private static String DriverLCity = "driverLCity";
    private static String DriverLState = "driverLState";
    private static String DriverLCountry = "driverLCountry";
    private static String DriverLZipCode = "driverLZipCode";
    private static String DriverPAddress = "driverPAddress";
    private static String DriverPCity = "driverPCity";
    private static String DriverPState = "driverPState";
    private static String DriverPCountry = "driverPCountry";
    private static String DriverPZipCode = "driverPZipCode";
    private static String DriverEmail = "driverEmail";
    private static String DriverPhone = "driverPhone";
    private static String DriverImage = "driverImage";
    private static String DriverRegistrationDate = "driverRegistrationDate";
    private static String DriverStatus = "driverStatus";
    private static String DriverVMake = "driverVMake";
    private static String DriverVType = "driverVType";
    private static String DriverRegNo = "driverRegNo";
    private static String DriverRegImage = "driverRegImage";

    private static String DriverLICNumber = "driverLicNo";
    private static String DriverLicImage = "driverLicImage";

    private static String DriverFitNo = "driverFitnessNo";
    private static String DriverFitnessImage = "driverFitnessImage";

    private static String DriverPolutionCerImage = "driverPollutionCerImage";
    private static String DriverPollutionNo = "driverPollutionNo";

    private static String DriverPoliceVerification = "driverPoliceVerification";
    private static String DriverPoliceVerificationImage = "driverPoliceVerificationImage";

    private static String DriverInsCompanyName = "driverInsCompanyName";
    private static String DriverInsPolicy = "driverInsPolicy";
    private static String DriverInsImage = "driverInsImage";

    private static String DriverLoadingService = "driverLoadingService";
    private static String DriverMaxWeight = "driverMaxWeight";


    /**
     * Numbered coverage zip codes; saveDriverInfo and fetchDriverInfo map zip_code1 to zip_code15
     * one-to-one onto the first fifteen of these slots.
     */
    private static String DriverZipcode1 = "driverZipCode1";
    private static String DriverZipcode2 = "driverZipCode2";
    private static String DriverZipcode3 = "driverZipCode3";
    private static String DriverZipcode4 = "driverZipCode4";
    private static String DriverZipcode5 = "driverZipCode5";
    private static String DriverZipcode6 = "driverZipCode6";
    private static String DriverZipcode7 = "driverZipCode7";
    private static String DriverZipcode8 = "driverZipCode8";
    private static String DriverZipcode9 = "driverZipCode9";
    private static String DriverZipcode10 = "driverZipCode10";
    private static String DriverZipcode11 = "driverZipCode11";
    private static String DriverZipcode12 = "driverZipCode12";
    private static String DriverZipcode13 = "driverZipCode13";
    private static String DriverZipcode14 = "driverZipCode14";
    private static String DriverZipcode15 = "driverZipCode15";
    private static String DriverZipcode16 = "driverZipCode16";
    private static String DriverZipcode17 = "driverZipCode17";
    private static String DriverZipcode18 = "driverZipCode18";
    private static String DriverZipcode19 = "driverZipCode19";
    private static String DriverZipcode20 = "driverZipCode20";

    /**
     * Service area and city take their values from saveDriverInfo's parameters rather than from
     * the JSON.
     */
    private static String ServiceArea = "driverservicearea";
    private static String ServiceCity = "driverservicecity";


    // common key of logintype
    private static String loginType = "loginType";

    /**
     * Trip-tracking file and its keys, written as one unit by saveCustomerTrack and read back by
     * fetchDriverLocation.
     */
    private static String pref_customer_track = "customer_track";
    private static String pick_lat = "pLat";
    private static String pick_lon = "pLon";
    private static String drop_lat = "dLat";
    private static String drop_lon = "dLon";
    private static String serId = "s_id";
    private static String track_status = "track_status";
    /**
     * Used as a file name, not a key: saveFirstTimeFlag and isFirstTime open a file with this name
     * and store the flag under FTIME inside it.
     */
    private static String first_time = "first_time";
    /**
     * Key in the track file only; it is a different string from DriverId and lives in a different
     * file, so the two never collide despite the similar field names.
     */
    private static String driverId = "driver_id";
    /**
     * Key for the tracking record's own id, read back into CustomerTrackHelper.id.
     */
    private static String track_id = "id";

    /**
     * Replaces the stored customer profile with the fields of a server JSON object. Because
     * clear() is queued first, keys absent from the new JSON do not survive from an earlier save.
     * optString with a null fallback turns a missing field into putString(key, null), which
     * removes that key, so fetchCustomerInfo then returns its default for it.
     */
    public static void saveCustomerInfo(Context context, JSONObject jsonObject) {
        sharePref = context.getSharedPreferences(pref_customer, 0);
        editor = sharePref.edit();
        editor.clear();
        try {
            // id is the only required field: getString throws JSONException when it is missing,
            // and that happens before any put. The catch then falls through to commit with only
            // the clear pending, so the customer file ends up empty.
            editor.putString(CustomerId, jsonObject.getString("id"));
            editor.putString(CustomerDOB, jsonObject.optString("birth_date", null));
            editor.putString(CustomerEmail, jsonObject.optString("email", null));
            editor.putString(CustomerImage, jsonObject.optString("image", null));
            editor.putString(CustomerLAddress, jsonObject.optString("address", null));
            editor.putString(CustomerLCity, jsonObject.optString("city", null));
            editor.putString(CustomerLCountry, jsonObject.optString("country", null));
            editor.putString(CustomerLName, jsonObject.optString("last_name", null));
            editor.putString(CustomerLState, jsonObject.optString("state", null));
            editor.putString(CustomerLZipCode, jsonObject.optString("zip_code", null));
            editor.putString(CustomerMName, jsonObject.optString("middle_name", null));
            editor.putString(CustomerName, jsonObject.optString("name", null));
            editor.putString(CustomerPAddress, jsonObject.optString("paddress", null));
            editor.putString(CustomerPCity, jsonObject.optString("pcity", null));
            editor.putString(CustomerPCountry, jsonObject.optString("pcountry", null));
            editor.putString(CustomerPhone, jsonObject.optString("phone", null));
            editor.putString(CustomerPState, jsonObject.optString("pstate", null));
            editor.putString(CustomerPZipCode, jsonObject.optString("pzip_code", null));
            editor.putString(CustomerRegistrationDate, jsonObject.optString("reg_date", null));
            editor.putString(CustomerStatus, jsonObject.optString("status", null));
            editor.putString(CustomerREFER_CODE, jsonObject.optString("ref_code", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so whatever was queued up to the failing line,
        // including the clear, is written; commit blocks until the write finishes, and its boolean
        // result is ignored.
        editor.commit();
    }


    /**
     * Builds a CustomerHelper from the customer file. Every field gets a non-null default when its
     * key is absent, as before the first save or after logOut. Most defaults are the empty string,
     * so an empty id means no profile with an id has been saved since the file was last cleared.
     */
    public static CustomerHelper fetchCustomerInfo(Context context) {
        sharePref = context.getSharedPreferences(pref_customer, 0);
        CustomerHelper customerHelper = new CustomerHelper();
        // The date-of-birth default is 00-00-0000, unlike the 0000-00-00 used for drivers, so code
        // comparing against the placeholder has to use the matching form.
        customerHelper.dateOfBirth = sharePref.getString(CustomerDOB, "00-00-0000");
        customerHelper.email = sharePref.getString(CustomerEmail, "");
        customerHelper.id = sharePref.getString(CustomerId, "");
        customerHelper.image = sharePref.getString(CustomerImage, "");
        customerHelper.Laddress = sharePref.getString(CustomerLAddress, "");
        customerHelper.LCity = sharePref.getString(CustomerLCity, "");
        customerHelper.LCountry = sharePref.getString(CustomerLCountry, "");
        customerHelper.LName = sharePref.getString(CustomerLName, "");
        customerHelper.LState = sharePref.getString(CustomerLState, "");
        customerHelper.LZipCode = sharePref.getString(CustomerLZipCode, "");
        customerHelper.mName = sharePref.getString(CustomerMName, "");
        customerHelper.name = sharePref.getString(CustomerName, "");
        customerHelper.phone = sharePref.getString(CustomerPhone, "");
        customerHelper.Paddress = sharePref.getString(CustomerPAddress, "");
        customerHelper.PCity = sharePref.getString(CustomerPCity, "");
        customerHelper.PCountry = sharePref.getString(CustomerPCountry, "");
        customerHelper.PState = sharePref.getString(CustomerPState, "");
        customerHelper.PZipCode = sharePref.getString(CustomerPZipCode, "");
        customerHelper.regDate = sharePref.getString(CustomerRegistrationDate, "");
        customerHelper.status = sharePref.getString(CustomerStatus, "");
        // Referral code falls back to NA instead of the empty string.
        customerHelper.referalCode = sharePref.getString(CustomerREFER_CODE, "NA");
        return customerHelper;
    }

    /**
     * Replaces the stored driver profile with the server JSON plus the service area and city
     * supplied by the caller. As with customers, the file is cleared first, and a missing optional
     * field removes its key. JSON field names are read exactly as written here, including
     * first_name, driver_image, licence_number and the polution_ spellings, so any change on the
     * JSON side must match them.
     */
    public static void saveDriverInfo(Context context, JSONObject jsonObject, String servicearea, String servicecity) {

        sharePref = context.getSharedPreferences(pref_driver, 0);
        editor = sharePref.edit();
        editor.clear();

        try {
            editor.putString(DriverDOB, jsonObject.optString("birth_date", null));
            editor.putString(DriverEmail, jsonObject.optString("email", null));
            // Unlike the customer save, id is read third. If it is missing, the birth_date and
            // email puts already queued are kept and everything after this line is skipped, so
            // after the commit the file holds only those two values.
            editor.putString(DriverId, jsonObject.getString("id"));
            editor.putString(DriverImage, jsonObject.optString("driver_image", null));
            editor.putString(DriverLName, jsonObject.optString("last_name", null));
            editor.putString(DriverMName, jsonObject.optString("middle_name", null));
            editor.putString(DriverName, jsonObject.optString("first_name", null));
            editor.putString(DriverPhone, jsonObject.optString("phone", null));
            editor.putString(DriverLAddress, jsonObject.optString("address", null));
            editor.putString(DriverLCity, jsonObject.optString("city", null));
            editor.putString(DriverLCountry, jsonObject.optString("country", null));
            editor.putString(DriverLState, jsonObject.optString("state", null));
            editor.putString(DriverLZipCode, jsonObject.optString("zip_code", null));
            editor.putString(DriverFitnessImage, jsonObject.optString("fitness_certificate_image", null));
            editor.putString(DriverFitNo, jsonObject.optString("fitness_certificate_number", null));
            editor.putString(DriverInsCompanyName, jsonObject.optString("insurance_company", null));
            editor.putString(DriverInsImage, jsonObject.optString("insurance_image", null));
            editor.putString(DriverInsPolicy, jsonObject.optString("insurance_policy", null));
            editor.putString(DriverPAddress, jsonObject.optString("paddress", null));
            editor.putString(DriverPCity, jsonObject.optString("pcity", null));
            editor.putString(DriverPCountry, jsonObject.optString("pcountry", null));
            editor.putString(DriverPState, jsonObject.optString("pstate", null));
            editor.putString(DriverPZipCode, jsonObject.optString("pzip_code", null));
            editor.putString(DriverLicImage, jsonObject.optString("license_image", null));
            editor.putString(DriverLICNumber, jsonObject.optString("licence_number", null));
            editor.putString(DriverLoadingService, jsonObject.optString("loading_service", null));
            editor.putString(DriverMaxWeight, jsonObject.optString("max_weight", null));
            editor.putString(DriverPoliceVerification, jsonObject.optString("police_verification", null));
            editor.putString(DriverPoliceVerificationImage, jsonObject.optString("police_verification_image", null));

            editor.putString(DriverPollutionNo, jsonObject.optString("polution_certificate_number", null));
            editor.putString(DriverPolutionCerImage, jsonObject.optString("polution_certificate_image", null));

            editor.putString(DriverRegImage, jsonObject.optString("registration_image", null));
            editor.putString(DriverRegistrationDate, jsonObject.optString("reg_date", null));
            editor.putString(DriverRegNo, jsonObject.optString("registration_number", null));
            // Availability is a boolean: optBoolean yields true when isavailable is missing or is
            // neither a boolean nor a true/false string, and fetchDriverInfo uses the same true
            // default.
            editor.putBoolean(DriverStatus, jsonObject.optBoolean("isavailable", true));
            editor.putString(DriverVMake, jsonObject.optString("vehicle_make", null));
            editor.putString(DriverVType, jsonObject.optString("vehicle_type", null));


            // Caller-supplied values; a null argument removes the key, and fetchDriverInfo then
            // returns the empty string for it.
            editor.putString(ServiceArea, servicearea);
            editor.putString(ServiceCity, servicecity);


            // Each numbered zip slot is written independently, so gaps are allowed: if only
            // zip_code1 and zip_code3 are present, slot 2 is removed and reads back as empty.
            editor.putString(DriverZipcode1, jsonObject.optString("zip_code1", null));
            editor.putString(DriverZipcode2, jsonObject.optString("zip_code2", null));
            editor.putString(DriverZipcode3, jsonObject.optString("zip_code3", null));
            editor.putString(DriverZipcode4, jsonObject.optString("zip_code4", null));
            editor.putString(DriverZipcode5, jsonObject.optString("zip_code5", null));
            editor.putString(DriverZipcode6, jsonObject.optString("zip_code6", null));
            editor.putString(DriverZipcode7, jsonObject.optString("zip_code7", null));
            editor.putString(DriverZipcode8, jsonObject.optString("zip_code8", null));
            editor.putString(DriverZipcode9, jsonObject.optString("zip_code9", null));
            editor.putString(DriverZipcode10, jsonObject.optString("zip_code10", null));
            editor.putString(DriverZipcode11, jsonObject.optString("zip_code11", null));
            editor.putString(DriverZipcode12, jsonObject.optString("zip_code12", null));
            editor.putString(DriverZipcode13, jsonObject.optString("zip_code13", null));
            editor.putString(DriverZipcode14, jsonObject.optString("zip_code14", null));
            editor.putString(DriverZipcode15, jsonObject.optString("zip_code15", null));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Commits whatever was queued before any exception, including the clear, as in
        // saveCustomerInfo.
        editor.commit();
    }

    /**
     * Rebuilds a DriverHelper from the driver file, with empty-string defaults for text fields,
     * 0000-00-00 for date of birth and true for status. Keys are read with the same mapping
     * saveDriverInfo wrote, so a new field needs a key constant, a put there and a matching get
     * here.
     */
    public static DriverHelper fetchDriverInfo(Context context) {

        sharePref = context.getSharedPreferences(pref_driver, 0);
        DriverHelper driverHelper = new DriverHelper();

        driverHelper.dateOfBirth = sharePref.getString(DriverDOB, "0000-00-00");
        driverHelper.email = sharePref.getString(DriverEmail, "");
        driverHelper.id = sharePref.getString(DriverId, "");
        driverHelper.image = sharePref.getString(DriverImage, "");
        driverHelper.Laddress = sharePref.getString(DriverLAddress, "");
        driverHelper.LCity = sharePref.getString(DriverLCity, "");
        driverHelper.LCountry = sharePref.getString(DriverLCountry, "");
        driverHelper.LName = sharePref.getString(DriverLName, "");
        driverHelper.LState = sharePref.getString(DriverLState, "");
        driverHelper.LZipCode = sharePref.getString(DriverLZipCode, "");
        driverHelper.mName = sharePref.getString(DriverMName, "");
        driverHelper.name = sharePref.getString(DriverName, "");
        driverHelper.phone = sharePref.getString(DriverPhone, "");
        driverHelper.Paddress = sharePref.getString(DriverPAddress, "");
        driverHelper.PCity = sharePref.getString(DriverPCity, "");
        driverHelper.PCountry = sharePref.getString(DriverPCountry, "");
        driverHelper.PState = sharePref.getString(DriverPState, "");
        driverHelper.PZipCode = sharePref.getString(DriverPZipCode, "");
        driverHelper.regDate = sharePref.getString(DriverRegistrationDate, "");
        // Must be read with getBoolean because saveDriverInfo stored it with putBoolean; getString
        // on this key would throw ClassCastException.
        driverHelper.status = sharePref.getBoolean(DriverStatus, true);
        driverHelper.vMake = sharePref.getString(DriverVMake, "");
        driverHelper.vType = sharePref.getString(DriverVType, "");
        driverHelper.regNo = sharePref.getString(DriverRegNo, "");
        driverHelper.regImage = sharePref.getString(DriverRegImage, "");
        driverHelper.licNo = sharePref.getString(DriverLICNumber, "");
        driverHelper.licImage = sharePref.getString(DriverLicImage, "");

        driverHelper.fitnessNo = sharePref.getString(DriverFitNo, "");
        driverHelper.fitnessImage = sharePref.getString(DriverFitnessImage, "");

        driverHelper.pollutionCertificateImage = sharePref.getString(DriverPolutionCerImage, "");
        driverHelper.pollutionNo = sharePref.getString(DriverPollutionNo, "");

        driverHelper.policeVerification = sharePref.getString(DriverPoliceVerification, "");
        driverHelper.policeVerificationImage = sharePref.getString(DriverPoliceVerificationImage, "");

        driverHelper.insCompany = sharePref.getString(DriverInsCompanyName, "");
        driverHelper.insPolicy = sharePref.getString(DriverInsPolicy, "");
        driverHelper.insImage = sharePref.getString(DriverInsImage, "");

        driverHelper.loadingService = sharePref.getString(DriverLoadingService, "");
        driverHelper.maxWeight = sharePref.getString(DriverMaxWeight, "");


        // serviceArea and service_city carry the values passed to saveDriverInfo, not server data.
        driverHelper.serviceArea = sharePref.getString(ServiceArea, "");
        driverHelper.service_city = sharePref.getString(ServiceCity, "");


        driverHelper.zipCode1 = sharePref.getString(DriverZipcode1, "");
        driverHelper.zipCode2 = sharePref.getString(DriverZipcode2, "");
        driverHelper.zipCode3 = sharePref.getString(DriverZipcode3, "");
        driverHelper.zipCode4 = sharePref.getString(DriverZipcode4, "");
        driverHelper.zipCode5 = sharePref.getString(DriverZipcode5, "");
        driverHelper.zipCode6 = sharePref.getString(DriverZipcode6, "");
        driverHelper.zipCode7 = sharePref.getString(DriverZipcode7, "");
        driverHelper.zipCode8 = sharePref.getString(DriverZipcode8, "");
        driverHelper.zipCode9 = sharePref.getString(DriverZipcode9, "");
        driverHelper.zipCode10 = sharePref.getString(DriverZipcode10, "");
        driverHelper.zipCode11 = sharePref.getString(DriverZipcode11, "");
        driverHelper.zipCode12 = sharePref.getString(DriverZipcode12, "");
        driverHelper.zipCode13 = sharePref.getString(DriverZipcode13, "");
        driverHelper.zipCode14 = sharePref.getString(DriverZipcode14, "");
        driverHelper.zipCode15 = sharePref.getString(DriverZipcode15, "");

        return driverHelper;
    }

    /**
     * Empties the login-type, driver, customer and track files one after another, committing each.
     * Afterwards fetchLoginType returns 0 and the fetch methods return their defaults. The
     * first-run file is not cleared, so once the flag has been saved, isFirstTime keeps returning
     * N after a logout.
     */
    public static void logOut(Context context) {

        // remove login type.
        sharePref = context.getSharedPreferences(pref_Type, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.commit();


        // remove driver info
        sharePref = context.getSharedPreferences(pref_driver, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.commit();

        // remove customer info.
        sharePref = context.getSharedPreferences(pref_customer, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.commit();


        // remove customer track
        sharePref = context.getSharedPreferences(pref_customer_track, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.commit();


    }

    /**
     * Stores the login type as the only entry in its file. Callers decide what the int means, and
     * 0 is also what fetchLoginType returns when nothing is stored, so a saved 0 cannot be told
     * apart from no login.
     */
    public static void saveLoginType(Context context, int type) {
        sharePref = context.getSharedPreferences(pref_Type, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.putInt(loginType, type);
        editor.commit();
    }

    public static int fetchLoginType(Context context) {
        sharePref = context.getSharedPreferences(pref_Type, 0);
        // Defaults to 0 before saveLoginType has run and after logOut.
        int type = sharePref.getInt(loginType, 0);
        return type;
    }


    /**
     * Clears only the track file, the same step logOut performs for it, and leaves profiles and
     * login type intact.
     */
    public static void clearCustomerTrack(Context context) {
        sharePref = context.getSharedPreferences(pref_customer_track, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Overwrites the tracking state with the eight string fields of trackHelper. Because clear()
     * runs first and a null put removes its key, a field left null in the helper reads back as the
     * fetch default instead of a stale value.
     */
    public static void saveCustomerTrack(Context context, CustomerTrackHelper trackHelper) {
        sharePref = context.getSharedPreferences(pref_customer_track, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.putString(pick_lat, trackHelper.pLat);
        editor.putString(pick_lon, trackHelper.pLon);
        editor.putString(drop_lat, trackHelper.dLat);
        editor.putString(drop_lon, trackHelper.dLon);
        editor.putString(serId, trackHelper.sId);
        editor.putString(driverId, trackHelper.dId);
        editor.putString(track_status, trackHelper.track_status);
        editor.putString(track_id, trackHelper.id);
        editor.commit();
    }

    /**
     * Reads the tracking state saved by saveCustomerTrack and returns pickup and drop coordinates,
     * service id, driver id, status and record id from the track file.
     */
    public static CustomerTrackHelper fetchDriverLocation(Context context) {
        sharePref = context.getSharedPreferences(pref_customer_track, 0);
        CustomerTrackHelper helper = new CustomerTrackHelper();
        // Coordinates and both ids default to the string 0, while track_status and id default to
        // empty; an empty track_status is therefore what a cleared or never-saved track returns.
        helper.dLat = sharePref.getString(drop_lat, "0");
        helper.dLon = sharePref.getString(drop_lon, "0");
        helper.pLat = sharePref.getString(pick_lat, "0");
        helper.pLon = sharePref.getString(pick_lon, "0");
        helper.sId = sharePref.getString(serId, "0");
        helper.dId = sharePref.getString(driverId, "0");
        helper.track_status = sharePref.getString(track_status, "");
        helper.id = sharePref.getString(track_id, "");
        return helper;
    }


    /**
     * Marks the first run as done by storing N under FTIME; the clear() only affects this one-key
     * file.
     */
    public static void saveFirstTimeFlag(Context context) {
        sharePref = context.getSharedPreferences(first_time, 0);
        editor = sharePref.edit();
        editor.clear();
        editor.putString("FTIME", "N");
        editor.commit();
    }

    /**
     * Returns Y until saveFirstTimeFlag has run, then N. The value is a string rather than a
     * boolean, so callers compare it against Y or N.
     */
    public static String isFirstTime(Context context) {
        sharePref = context.getSharedPreferences(first_time, 0);
        return sharePref.getString("FTIME", "Y");
    }
}
