/*
 * Builds the request parameters for the app's server calls and, for some of them, performs the
 * call. The methods come in two styles. The JSONObject-returning ones fill an ordered
 * NameValuePair list, post it through the shared JSONParser and return the parsed reply, or a
 * canned "No Internet" object when the parser yields null. The Map-returning ones only assemble a
 * String map and hand it back for the caller to send. Values are read at call time from static
 * fields on screens (registration, login, quote, profile, feedback, trip tracking), from user
 * records stored through MySharePreference, and from arguments, so those sources must be filled
 * before a method is called. Most requests carry the same tag, section and area routing keys plus
 * an app version.
 */
package com.app.loadingTempo.JsonFetcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.app.loadingTempo.ChangePassword;
import com.app.loadingTempo.DriverPathLocator;
import com.app.loadingTempo.ImageOperations.ImageOperation;
import com.app.loadingTempo.LocationTracking;
import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.Model.OfflineServiceHelper;
import com.app.loadingTempo.Model.ServiceRequestHelper;
import com.app.loadingTempo.RegistrationStep2;
import com.app.loadingTempo.RequestQuoteActivity;
import com.app.loadingTempo.ServiceInformation;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.SystemMethod;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.app.loadingTempo.fragment.FeedbackFragment;
import com.app.loadingTempo.fragment.LoginFragment;
import com.app.loadingTempo.fragment.ProfileFragment;
import com.app.loadingTempo.fragment.RegisterFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for getting all the String to web accross all the functions
 * all the functions that send or reuest the values to web is define in this clas
 */
public class UserFunctions
{
    /**
     * Created once in the constructor and reused by every blocking request method of this
     * instance. The Map-returning methods never touch it.
     */
    private JSONParser jsonParser;

    /**
     * Parameter names for the routing keys and the app version. The methods up to
     * newMakeServiceRequestVolley use these fields, while deleteService, acceptRejectService,
     * logoutMe and the other later builders use the same-purpose constants on URLHolder, so
     * renaming a key here leaves those later requests unchanged.
     */
    private String TAG_TEMPO_TAG = "tempo_tags";
    private String TAG_TEMPO_SECTION = "tempo_section";
    private String TAG_TEMPO_AREA = "tempo_area";
    private String TAG_APP_VERSION = "app_version";

    /**
     * Sent as app_version by every method that uses TAG_APP_VERSION. Methods that use
     * URLHolder.VERSION_NAME send that constant instead, and nothing shown ties the two values
     * together.
     */
    private String VERSION_NAME = "loading_tempo1.1.2";

    /**
     * Reply substituted when the parser returns null. It is built once per instance and returned
     * by reference, so a caller that edits it changes what later failed calls on the same instance
     * return.
     */
    private JSONObject myErrorMsg;

    /**
     * Creates the parser and fills the fallback reply with tag, section, success "0", error "1"
     * and an error message, all stored as strings rather than numbers.
     */
    public UserFunctions()
    {
        jsonParser = new JSONParser();
        myErrorMsg = new JSONObject();
        // JSONObject.put declares a checked JSONException, so the puts sit in a try. On failure
        // only the stack trace is printed, and the object keeps whatever keys were added before
        // the failing put.
        try
        {
            myErrorMsg.put("tag","No Internet");
            myErrorMsg.put("section","Common");
            myErrorMsg.put("success","0");
            myErrorMsg.put("error","1");
            myErrorMsg.put("error_msg","No Internet Connection");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests the state list for country id "1", a fixed value, and blocks until the parser
     * returns. A null result is swapped for myErrorMsg, so this method never returns null; an
     * exception thrown inside the parser would still propagate.
     */
    public JSONObject fetchState()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"state"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA, URLHolder.TEMPO_AREA));
        param.add(new BasicNameValuePair("Country_ID","1"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        // The trailing 1 is the mode argument that every call to LOADING_TEMPO_URL in this class
        // passes. submitPayType is the only caller here that passes 2, and it also uses a URL
        // supplied by its caller.
        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Holds the same five fields as fetchState, but performs no network access. A HashMap keeps
     * one value per key and no insertion order, unlike the ordered list the blocking methods
     * build.
     */
    public Map<String, String> fetchStateVolley()
    {
        // fetch the location state
        Map<String, String> myMap = new HashMap<String, String>();
        myMap.put(TAG_TEMPO_TAG, "state");
        myMap.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(TAG_TEMPO_AREA, URLHolder.TEMPO_AREA);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("Country_ID","1");

        return myMap;
    }

    /**
     * Reads ConstantHolder.SELECTED_STATE at the moment of the call, so a state must already be
     * stored there. If it is null, the pair still goes into the request with a null value. The tag
     * string is sent exactly as written.
     */
    public JSONObject fetchCity()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        // fetch the cities inside a state
        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"distirict"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,  URLHolder.TEMPO_AREA));
        param.add(new BasicNameValuePair("State_Id", ConstantHolder.SELECTED_STATE));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of fetchCity. It takes State_Id from the same ConstantHolder.SELECTED_STATE,
     * so the same precondition applies.
     */
    public Map<String, String> fetchCityVolley()
    {
        Map<String, String> myMap = new HashMap<String, String>();
        myMap.put(TAG_TEMPO_TAG, "distirict");
        myMap.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(TAG_TEMPO_AREA,  URLHolder.TEMPO_AREA);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("State_Id", ConstantHolder.SELECTED_STATE);
        return myMap;
    }

    // for customer or driver registration step 1 sending the html params
    public Map<String, String> driverRegisterStep1Volley()
    {
        // Every value except the fixed literals comes from RegisterFragment's static fields, so
        // that screen must fill them before this map is built.
        Map<String, String> params = new HashMap<>();

        // REGISTER_TYPE 1 builds a customer registration that carries the referral code.
        // REGISTER_TYPE 2 builds a driver step-one insert that carries the smartphone flag. Any
        // other value adds neither section nor tag, and the map then holds only the shared fields
        // below.
        if (RegisterFragment.REGISTER_TYPE == 1)
        {
            params.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER);
            params.put(TAG_TEMPO_TAG, "cust_register");
            params.put("ref_code", RegisterFragment.REF_CODE);

        } else if (RegisterFragment.REGISTER_TYPE == 2)
        {
            params.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
            params.put(TAG_TEMPO_TAG, "drive_register_step1_insert");
            params.put("smartphone", RegisterFragment.SMART_PHONE);
        }

        // Fields the form does not collect are still sent as empty strings, and both country
        // fields are fixed to "1", so every key is present whatever the user entered.
        params.put(TAG_TEMPO_AREA, "sigin");
        params.put("service_source", "Android");
        params.put("gcm_id", RegisterFragment.REGISTER_GCM_ID);
        params.put("email", RegisterFragment.REGISTER_EMAIL);
        params.put("password", RegisterFragment.REGISTER_PASSWORD);
        params.put("first_name", RegisterFragment.REGISTER_NAME);
        params.put("middle_name", "");
        params.put("last_name", RegisterFragment.REGISTER_L_NAME);
        params.put("birth_date", "");
        params.put("address", "");
        params.put("city", "");
        params.put("state", "");
        params.put("country", "1");
        params.put("zip_code", "");
        params.put("phone", RegisterFragment.REGISTER_MOBILE);
        params.put("paddress", "");
        params.put("pcity", "");
        params.put("pzip_code", "");
        params.put("pstate", "");
        params.put("pcountry", "1");
        params.put(TAG_APP_VERSION,VERSION_NAME);
        // DP carries the registration bitmap converted to text by ImageOperation.bitmapToString.
        params.put("DP", ImageOperation.bitmapToString(RegisterFragment.
                REGISTER_BITMAP));
        return params;
    }

    /**
     * Blocking login using credentials held in LoginFragment's statics. LOGIN_TYPE 1 selects the
     * customer section and tag, 2 selects the driver ones, and any other value sends the request
     * without section or tag.
     */
    public JSONObject login()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        if (LoginFragment.LOGIN_TYPE == 1)
        {
            param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER));
            param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"cust_login"));
        } else if (LoginFragment.LOGIN_TYPE == 2)
        {
            param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER));
            param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"driver_login"));
        }

        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"login"));
        // LOGIN_NAME is what the server receives under the phone key.
        param.add(new BasicNameValuePair("phone", LoginFragment.LOGIN_NAME));
        param.add(new BasicNameValuePair("password", LoginFragment.LOGIN_PASSWORD));
        param.add(new BasicNameValuePair("gcm_id", LoginFragment.LOGIN_GCM_ID));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map form of login. It also adds a device id from SystemMethod and handset build details that
     * the blocking login does not send. The context argument is used only to obtain that device
     * id.
     */
    public Map<String, String> loginVolley(Context context)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        if (LoginFragment.LOGIN_TYPE == 1)
        {
            myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER);
            myMap.put(TAG_TEMPO_TAG, "cust_login");
        } else if (LoginFragment.LOGIN_TYPE == 2)
        {
            myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
            myMap.put(TAG_TEMPO_TAG, "driver_login");
        }

        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("device_id", new SystemMethod().getDeviceId(context));
        myMap.put(TAG_TEMPO_AREA, "login");
        myMap.put("phone", LoginFragment.LOGIN_NAME);
        myMap.put("password", LoginFragment.LOGIN_PASSWORD);
        myMap.put("gcm_id", LoginFragment.LOGIN_GCM_ID);

        // Joins the os.version system property with the build's incremental value in parentheses.
        // For example, "3.18.71" and "G9650" give "3.18.71(G9650)". A missing property would
        // appear as the text "null" through string concatenation.
        String os_version =System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        myMap.put("os_version",os_version);
        myMap.put("os_api_level",new SystemMethod().getApiName());
        myMap.put("device",Build.DEVICE);
        myMap.put("model",Build.MODEL);
        myMap.put("product",Build.PRODUCT);

        return myMap;
    }

    /**
     * Fetches the vehicle dropdown list. It uses only fixed tag, section and area values plus the
     * app version, with no user input.
     */
    public JSONObject fetchVehicle()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        //fetch the vehicle list
        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"vehicle"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"dropanddown"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of fetchVehicle with identical keys and values.
     */
    public Map<String, String> fetchVehicleVolley()
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG, "vehicle");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(TAG_TEMPO_AREA, "dropanddown");
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        return myMap;
    }

    /**
     * Lists the service areas for the city stored in ConstantHolder.SELECTED_CITY, which the
     * request sends under the key DistrictId. A city must therefore be selected before the call.
     */
    public JSONObject fetchServiceArea()
    {
        //fetch driver service area within a city
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"distirict_area"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"dropanddown"));
        param.add(new BasicNameValuePair("DistrictId", ConstantHolder.SELECTED_CITY));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of fetchServiceArea. It also sends zip_code from
     * ConstantHolder.OTP_ZIP_CODE, which the blocking version omits.
     */
    public Map<String, String> fetchServiceAreaVolley()
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG, "distirict_area");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(TAG_TEMPO_AREA,"dropanddown");
        myMap.put("DistrictId", ConstantHolder.SELECTED_CITY);
        myMap.put("zip_code", ConstantHolder.OTP_ZIP_CODE);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        return myMap;
    }

    /**
     * Blocking second driver-registration step. It sends the document images and vehicle details
     * collected on RegistrationStep2, together with the driver id read from MySharePreference.
     * Driver info must therefore already be stored, because fetchDriverInfo(context).id is
     * dereferenced directly.
     */
    public JSONObject driverRegisteration2(Context context)
    {

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"drive_register_step2_insert"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"sigin"));

        // Each document image is added only when its bitmap is non-null, so the request carries
        // just the images actually set. A missing image means its key is absent rather than empty.
        if(RegistrationStep2.REGISTRATION_IMAGE != null)
        param.add(new BasicNameValuePair("VRP", ImageOperation.bitmapToString(RegistrationStep2
                .REGISTRATION_IMAGE)));

        if(RegistrationStep2.DL_IMAGE != null)
            param.add(new BasicNameValuePair("DLN", ImageOperation.bitmapToString(RegistrationStep2
                    .DL_IMAGE)));

        if(RegistrationStep2.POLLUTION_IMAGE != null)
            param.add(new BasicNameValuePair("VPC", ImageOperation.bitmapToString(RegistrationStep2
                    .POLLUTION_IMAGE)));

        if(RegistrationStep2.FITNESS_IMAGE != null)
            param.add(new BasicNameValuePair("VFC", ImageOperation.bitmapToString(RegistrationStep2
                    .FITNESS_IMAGE)));

        if(RegistrationStep2.INS_IMAGE != null)
            param.add(new BasicNameValuePair("INS", ImageOperation.bitmapToString(RegistrationStep2
                    .INS_IMAGE)));

        // The DPV image goes only when the bitmap exists and POLICE_VERIFICATION equals "y" in
        // either case. The null test comes first, so the string comparison is never evaluated when
        // no image is set.
        if(RegistrationStep2.POLICE_VER_IMAGE != null &&
                RegistrationStep2.POLICE_VERIFICATION.equalsIgnoreCase("y"))
            param.add(new BasicNameValuePair("DPV", ImageOperation.bitmapToString(RegistrationStep2
                    .POLICE_VER_IMAGE)));


        // Each selected area becomes a separate service_area[] pair, because a NameValuePair list
        // allows repeated names. For example, ["A","B"] sends service_area[]=A and then
        // service_area[]=B. An empty list sends no area pair at all.
        for(String i : RegistrationStep2.SERVICE_AREA)
        {
            param.add(new BasicNameValuePair("service_area[]",i));
        }
        param.add(new BasicNameValuePair("service_city", ConstantHolder.SELECTED_CITY));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));
        param.add(new BasicNameValuePair("vehicle_make",RegistrationStep2.VEHICLE_MAKE));
        // Strips every whitespace character from the registration number, so "AB 12 CD 3456"
        // becomes "AB12CD3456". REG_NO must be non-null, because replaceAll is called on it
        // directly.
        param.add(new BasicNameValuePair("registration_number",RegistrationStep2.REG_NO.
                replaceAll("\\s","")));
        param.add(new BasicNameValuePair("licence_number",RegistrationStep2.DL_NO));
        param.add(new BasicNameValuePair("fitness_certificate_number",RegistrationStep2.
                FITNESS_CER_NO));
        param.add(new BasicNameValuePair("polution_certificate_number",RegistrationStep2.
                POLUTION_CER_NO));
        param.add(new BasicNameValuePair("police_verification",RegistrationStep2.
                POLICE_VERIFICATION));
        param.add(new BasicNameValuePair("insurance_company",RegistrationStep2.
                INS_COMPANY_NAME));
        param.add(new BasicNameValuePair("insurance_policy",RegistrationStep2.INS_POLICY_NO));
        param.add(new BasicNameValuePair("loading_service",RegistrationStep2.LOADING_SERVICE));
        param.add(new BasicNameValuePair("max_weight",RegistrationStep2.MAX_WEIGHT));
        // The id is read from the stored driver record at call time, not from RegistrationStep2.
        param.add(new BasicNameValuePair("id",MySharePreference.
                fetchDriverInfo(context).id));


        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }


    /**
     * Map counterpart of driverRegisteration2 with the same image and police-verification rules. A
     * map keeps one value per key, so service areas cannot be sent as repeated keys and are packed
     * into a single JSON string instead.
     */
    public Map<String, String> driverRegisteration2Volley(Context context)
    {
        Map<String, String> param = new HashMap<>();
        param.put(TAG_TEMPO_TAG,"drive_register_step2_insert");
        param.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        param.put(TAG_TEMPO_AREA,"sigin");

        if(RegistrationStep2.REGISTRATION_IMAGE != null)
            param.put("VRP", ImageOperation.bitmapToString(RegistrationStep2
                    .REGISTRATION_IMAGE));

        if(RegistrationStep2.DL_IMAGE != null)
            param.put("DLN", ImageOperation.bitmapToString(RegistrationStep2
                    .DL_IMAGE));

        if(RegistrationStep2.POLLUTION_IMAGE != null)
            param.put("VPC", ImageOperation.bitmapToString(RegistrationStep2
                    .POLLUTION_IMAGE));

        if(RegistrationStep2.FITNESS_IMAGE != null)
            param.put("VFC", ImageOperation.bitmapToString(RegistrationStep2
                    .FITNESS_IMAGE));

        if(RegistrationStep2.INS_IMAGE != null)
            param.put("INS", ImageOperation.bitmapToString(RegistrationStep2
                    .INS_IMAGE));

        if(RegistrationStep2.POLICE_VER_IMAGE != null &&
                RegistrationStep2.POLICE_VERIFICATION.equalsIgnoreCase("y"))
            param.put("DPV", ImageOperation.bitmapToString(RegistrationStep2
                    .POLICE_VER_IMAGE));

        // service areas are sent as a JSON object keyed by index
        try
        {
            // Each key is the list index turned into a string and each value is the element's
            // toString. For example, ["A","B"] produces {"0":"A","1":"B"}, and an empty list
            // produces "{}".
            org.json.JSONObject jObject = new org.json.JSONObject();
            for (int i = 0; i < RegistrationStep2.SERVICE_AREA.size(); i++)
            {
                jObject.put("" + i, RegistrationStep2.SERVICE_AREA.get(i).
                        toString());
            }
            param.put("service_area", jObject.toString());
        }catch (JSONException jException)
        {
            // If building the object fails, the service_area key is left out of the map entirely,
            // while the remaining fields are still added and returned.
            jException.printStackTrace();
        }

        param.put("service_city", ConstantHolder.SELECTED_CITY);
        param.put("vehicle_make",RegistrationStep2.VEHICLE_MAKE);
        // Whitespace is removed from the registration number exactly as in the blocking version,
        // e.g. "AB 12" becomes "AB12".
        param.put("registration_number",RegistrationStep2.REG_NO.
                replaceAll("\\s",""));
        param.put("licence_number",RegistrationStep2.DL_NO);
        param.put("fitness_certificate_number",RegistrationStep2.
                FITNESS_CER_NO);
        param.put("polution_certificate_number",RegistrationStep2.
                POLUTION_CER_NO);
        param.put("police_verification",RegistrationStep2.
                POLICE_VERIFICATION);
        param.put(TAG_APP_VERSION,VERSION_NAME);
        param.put("insurance_company",RegistrationStep2.
                INS_COMPANY_NAME);
        param.put("insurance_policy",RegistrationStep2.INS_POLICY_NO);
        param.put("loading_service",RegistrationStep2.LOADING_SERVICE);
        param.put("max_weight",RegistrationStep2.MAX_WEIGHT);
        param.put("id",MySharePreference.
                fetchDriverInfo(context).id);

        return param;

    }

    /**
     * Sends the entered code with the phone in ConstantHolder.OTP_PHONE. OTP_TYPE 1 marks the
     * account as customer and 2 as driver. Any other value omits the on field altogether, while
     * the code and phone are still sent.
     */
    public JSONObject verfyOtp(String otpCode,Context context)
    {

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"activaion"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"activation"));
        param.add(new BasicNameValuePair("code",otpCode));
        param.add(new BasicNameValuePair("phone",ConstantHolder.OTP_PHONE));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));
        if(ConstantHolder.OTP_TYPE == 1)
            param.add(new BasicNameValuePair("on","customer"));
        else if(ConstantHolder.OTP_TYPE == 2)
            param.add(new BasicNameValuePair("on","driver"));
        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of verfyOtp. It adds the same handset build details as loginVolley,
     * including os_version built as kernel version plus incremental build in parentheses.
     */
    public Map<String, String> verfyOtpVolley(String otpCode,Context context)
    {
        Map<String, String> param = new HashMap<>();
        param.put(TAG_TEMPO_TAG,"activaion");
        param.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        param.put(TAG_TEMPO_AREA,"activation");
        param.put("code",otpCode);
        param.put("phone",ConstantHolder.OTP_PHONE);
        param.put(TAG_APP_VERSION,VERSION_NAME);
        if(ConstantHolder.OTP_TYPE == 1)
            param.put("on","customer");
        else if(ConstantHolder.OTP_TYPE == 2)
            param.put("on","driver");

        String os_version =System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        param.put("os_version",os_version);
        param.put("os_api_level",new SystemMethod().getApiName());
        param.put("device",Build.DEVICE);
        param.put("model",Build.MODEL);
        param.put("product",Build.PRODUCT);

        return param;
    }

    /**
     * Fetches the service category dropdown list using only fixed routing values and the app
     * version.
     */
    public JSONObject fetchCategory()
    {
        // fetch the category for service
        List<NameValuePair> param = new ArrayList<NameValuePair>();


        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"category"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"dropanddown"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of fetchCategory with the same four fixed entries.
     */
    public Map<String, String> fetchCategoryVolley()
    {
        // fetch the category for service
        Map<String, String> myMap = new HashMap<String, String>();


        myMap.put(TAG_TEMPO_TAG,"category");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(TAG_TEMPO_AREA,"dropanddown");
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        return myMap;
    }

    /**
     * Blocking service request built from RequestQuoteActivity's statics plus the stored customer
     * id. The quote screen must have set the fields read here, since each is taken exactly as it
     * stands at the moment of the call, with no validation or defaulting in this method.
     */
    public JSONObject makeServiceRequest(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"cust_service"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"set_services"));

        param.add(new BasicNameValuePair("customer_id",
                MySharePreference.fetchCustomerInfo(context).id));
        param.add(new BasicNameValuePair("immediate_support", RequestQuoteActivity.IMMEDIATE_SUPPORT));
        param.add(new BasicNameValuePair("pickup_time",RequestQuoteActivity.PICKUP_TIME));
        param.add(new BasicNameValuePair("pickup_date", RequestQuoteActivity.PICKUP_DATE));
        param.add(new BasicNameValuePair("p_address",RequestQuoteActivity.PICKUP_ADDRESS));
        param.add(new BasicNameValuePair("p_city", RequestQuoteActivity.PICKUP_CITY));
        param.add(new BasicNameValuePair("p_state", RequestQuoteActivity.PICKUP_STATE));
        param.add(new BasicNameValuePair("p_pin_code",RequestQuoteActivity.PICKUP_ZIPCODE));
        param.add(new BasicNameValuePair("d_address", RequestQuoteActivity.DROPOFF_ADDRESS));
        param.add(new BasicNameValuePair("d_city", RequestQuoteActivity.DROPOFF_CITY));
        param.add(new BasicNameValuePair("d_state", RequestQuoteActivity.DROPOFF_STATE));
        param.add(new BasicNameValuePair("d_pin_code", RequestQuoteActivity.DROPOFF_ZIPCODE));
        param.add(new BasicNameValuePair("d_name", RequestQuoteActivity.DROPOFF_NAME));
        param.add(new BasicNameValuePair("d_phone",RequestQuoteActivity.DROPOFF_NUMBER));
        param.add(new BasicNameValuePair("extras", RequestQuoteActivity.ADD_INFO));
        param.add(new BasicNameValuePair("category_id", RequestQuoteActivity.CATEGORY_ID));
        param.add(new BasicNameValuePair("labour", RequestQuoteActivity.NO_OF_LABOUR));
        param.add(new BasicNameValuePair("p_phone",RequestQuoteActivity.PICKUP_NUMBER));
        param.add(new BasicNameValuePair("p_name", RequestQuoteActivity.PICK_NAME));
        param.add(new BasicNameValuePair("referral_code",RequestQuoteActivity.REFER_ID));
        param.add(new BasicNameValuePair("r_registration_no",RequestQuoteActivity.REGISTRATION_NO));
        param.add(new BasicNameValuePair("price_quote",RequestQuoteActivity.PRICE_QUOTE));
        param.add(new BasicNameValuePair("price", RequestQuoteActivity.SERVICE_PRICE));
        param.add(new BasicNameValuePair("distance", RequestQuoteActivity.DISTANCE));
        param.add(new BasicNameValuePair("driver_price",RequestQuoteActivity.DRIVE_PRICE));
        param.add(new BasicNameValuePair("quote_driver",
                RequestQuoteActivity.DRIVER_QUOTE));
        param.add(new BasicNameValuePair("load_unload_check",
                RequestQuoteActivity.LOADING_SERVICE));

        // Coordinates are forwarded as the strings already held in RequestQuoteActivity; no
        // numeric conversion or formatting happens here.
        param.add(new BasicNameValuePair("pickup_lat",
                RequestQuoteActivity.PICKUP_LAT));
        param.add(new BasicNameValuePair("pickup_long",
                RequestQuoteActivity.PICKUP_LONG));
        param.add(new BasicNameValuePair("dropoff_lat",
                RequestQuoteActivity.DROPOFF_LAT));
        param.add(new BasicNameValuePair("dropoff_long",
                RequestQuoteActivity.DROPOFF_LONG));
        param.add(new BasicNameValuePair("driver_id",
                RequestQuoteActivity.DRIVER_ID));
        param.add(new BasicNameValuePair("referral_type",
                RequestQuoteActivity.REF_TYPE));
        param.add(new BasicNameValuePair("distance_text",
                RequestQuoteActivity.DIST_TEXT));
        param.add(new BasicNameValuePair("driver_bonus",
                RequestQuoteActivity.DRIVER_BONUS));
        param.add(new BasicNameValuePair("merchant_bonus",
                RequestQuoteActivity.MERCHANT_BONUS));

        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of makeServiceRequest with the same keys. It also adds price_cals from
     * RequestQuoteActivity.PRICE_DETAIL, which the blocking version does not send.
     */
    public Map<String, String> makeServiceRequestVolley(Context context)
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"cust_service");
        param.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER);
        param.put(TAG_TEMPO_AREA,"set_services");

        param.put("customer_id",
                MySharePreference.fetchCustomerInfo(context).id);
        param.put("immediate_support", RequestQuoteActivity.IMMEDIATE_SUPPORT);
        param.put("pickup_time", RequestQuoteActivity.PICKUP_TIME);
        param.put("pickup_date", RequestQuoteActivity.PICKUP_DATE);
        param.put("p_address", RequestQuoteActivity.PICKUP_ADDRESS);
        param.put("p_city", RequestQuoteActivity.PICKUP_CITY);
        param.put("p_state", RequestQuoteActivity.PICKUP_STATE);
        param.put("p_pin_code", RequestQuoteActivity.PICKUP_ZIPCODE);
        param.put("d_address", RequestQuoteActivity.DROPOFF_ADDRESS);
        param.put("d_city", RequestQuoteActivity.DROPOFF_CITY);
        param.put("d_state", RequestQuoteActivity.DROPOFF_STATE);
        param.put("d_pin_code", RequestQuoteActivity.DROPOFF_ZIPCODE);
        param.put("d_name", RequestQuoteActivity.DROPOFF_NAME);
        param.put("d_phone",RequestQuoteActivity.DROPOFF_NUMBER);
        param.put("extras", RequestQuoteActivity.ADD_INFO);
        param.put("category_id", RequestQuoteActivity.CATEGORY_ID);
        param.put("labour", RequestQuoteActivity.NO_OF_LABOUR);
        param.put("p_phone",RequestQuoteActivity.PICKUP_NUMBER);
        param.put("p_name", RequestQuoteActivity.PICK_NAME);
        param.put("referral_code",RequestQuoteActivity.REFER_ID);
        param.put("r_registration_no",RequestQuoteActivity.REGISTRATION_NO);
        param.put("price_quote",RequestQuoteActivity.PRICE_QUOTE);
        param.put("price", RequestQuoteActivity.SERVICE_PRICE);
        param.put("distance", RequestQuoteActivity.DISTANCE);
        param.put("driver_price",RequestQuoteActivity.DRIVE_PRICE);
        param.put("quote_driver",
                RequestQuoteActivity.DRIVER_QUOTE);
        param.put("load_unload_check",
                RequestQuoteActivity.LOADING_SERVICE);
        param.put("price_cals",
                RequestQuoteActivity.PRICE_DETAIL);

        param.put("pickup_lat",
                RequestQuoteActivity.PICKUP_LAT);
        param.put("pickup_long",
                RequestQuoteActivity.PICKUP_LONG);
        param.put("dropoff_lat",
                RequestQuoteActivity.DROPOFF_LAT);
        param.put("dropoff_long",
                RequestQuoteActivity.DROPOFF_LONG);
        param.put("driver_id", RequestQuoteActivity.DRIVER_ID);
        param.put("referral_type",
                RequestQuoteActivity.REF_TYPE);
        param.put("distance_text",
                RequestQuoteActivity.DIST_TEXT);
        param.put("driver_bonus",
                RequestQuoteActivity.DRIVER_BONUS);
        param.put("merchant_bonus",
                RequestQuoteActivity.MERCHANT_BONUS);

        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;

    }

    /**
     * Lists the requests of the logged-in user. Stored login type 1 sends the customer id, and
     * type 2 sends the driver id plus the device id. With any other type only area and version go.
     * fetchLoginType is read once per test, so both reads must agree for a branch to be taken.
     */
    public JSONObject fetchMyService(Context context)
    {
         List<NameValuePair> param = new ArrayList<NameValuePair>();

        if(MySharePreference.fetchLoginType(context) == 1)
        {
            param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"FetchCustomerRequests"));
            param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.
                    TEMPO_SECTION_CUSTOMER));
            param.add(new BasicNameValuePair("customer_id",MySharePreference.
                    fetchCustomerInfo(context).id));
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"FetchDriverRequests"));
            param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.
                    TEMPO_SECTION_DRIVER));
            param.add(new BasicNameValuePair("driver_id",MySharePreference.fetchDriverInfo(
                    context).id));
            param.add(new BasicNameValuePair("device_id",new SystemMethod().getDeviceId(context)));
        }

        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"get_services"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of fetchMyService. In the driver branch it also reports the installed app
     * version as version_code.
     */
    public Map<String, String> fetchMyServiceVolley(Context context)
    {
        Map<String, String> param = new HashMap<>();

        if(MySharePreference.fetchLoginType(context) == 1)
        {
            param.put(TAG_TEMPO_TAG,"FetchCustomerRequests");
            param.put(TAG_TEMPO_SECTION,URLHolder.
                    TEMPO_SECTION_CUSTOMER);
            param.put("customer_id", MySharePreference.
                    fetchCustomerInfo(context).id);
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.put(TAG_TEMPO_TAG,"FetchDriverRequests");
            param.put(TAG_TEMPO_SECTION,URLHolder.
                    TEMPO_SECTION_DRIVER);
            param.put("driver_id", MySharePreference.fetchDriverInfo(
                    context).id);
            param.put("device_id", new SystemMethod().getDeviceId(context));
            // Becomes versionName, a dot, then versionCode; for example "2.3" and 15 give
            // "2.3.15". If the package lookup throws NameNotFoundException, the value stays "" and
            // is still put into the map.
            String versionCode = "";

            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                int verCode = pInfo.versionCode;
                versionCode = version+"."+verCode;

            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            param.put("version_code",versionCode);
        }

        param.put(TAG_APP_VERSION,VERSION_NAME);
        param.put(TAG_TEMPO_AREA,"get_services");

        return param;
    }

    /**
     * Posts the driver's current position for the trip in LocationTracking.MY_S_ID. DRIVER_LATLAN
     * is dereferenced directly, so it must be non-null or a NullPointerException is thrown before
     * any request is made.
     */
    public JSONObject sendDriverLocation(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"start_my_trip"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair("driver_id",
                MySharePreference.fetchDriverInfo(context).id));
        param.add(new BasicNameValuePair("id",LocationTracking.MY_S_ID));
        // Double.toString gives the plain decimal form of each coordinate, for example 19.076
        // becomes "19.076".
        param.add(new BasicNameValuePair("driver_lat",
                Double.toString(LocationTracking.DRIVER_LATLAN.latitude)));
        param.add(new BasicNameValuePair("driver_long",
                Double.toString(LocationTracking.DRIVER_LATLAN.longitude)));
        param.add(new BasicNameValuePair("customer_id",LocationTracking.MY_C_ID));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"trip"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);

        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Asks for the driver's location on trip LocationTracking.MY_S_ID, identifying the caller by
     * the stored customer id.
     */
    public JSONObject getdriverLocation(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"get_location"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair("customer_id",
                MySharePreference.fetchCustomerInfo(context).id));
        param.add(new BasicNameValuePair("id",LocationTracking.MY_S_ID));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"trip"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);

        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Blocking trip completion that sends the stored driver id with the trip and customer ids held
     * in LocationTracking.
     */
    public JSONObject endTrip(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        // services completion
        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"end_my_trip"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"trip"));
        param.add(new BasicNameValuePair("driver_id", MySharePreference.fetchDriverInfo(context).id));
        param.add(new BasicNameValuePair("id",LocationTracking.MY_S_ID));
        param.add(new BasicNameValuePair("customer_id",LocationTracking.MY_C_ID));
        param.add(new BasicNameValuePair(TAG_APP_VERSION, VERSION_NAME));

         JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map form of ending a trip. Unlike endTrip, it takes the trip and customer ids from
     * DriverPathLocator rather than LocationTracking, so the caller must fill those fields. It
     * also adds the failure counter and the position passed in.
     */
    public Map<String, String> endTripVolley(Context context,LatLng driverLatLng,int failCounter)
    {
        Map<String, String> param = new HashMap<>();

        // services completion
        param.put(TAG_TEMPO_TAG,"end_my_trip");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        param.put(TAG_TEMPO_AREA,"trip");
        param.put("driver_id", MySharePreference.fetchDriverInfo(context).id);
        param.put("id",DriverPathLocator.MY_S_ID);
        param.put("customer_id",DriverPathLocator.MY_C_ID);

        // String concatenation turns the numbers into text: a failCounter of 3 becomes "3", and a
        // latitude of 19.0 becomes "19.0". driverLatLng must be non-null.
        param.put("server_not_response_counter",""+ failCounter);
        param.put("lat", ""+ driverLatLng.latitude);
        param.put("long", "" + driverLatLng.longitude);

        // device_id is added only when the stored login type is 2; for any other type the key is
        // absent.
        if(MySharePreference.fetchLoginType(context) == 2)
            param.put("device_id", new SystemMethod().getDeviceId(context));

        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;

    }

    /**
     * Blocking customer profile update using ProfileFragment's statics. The area key is written as
     * the literal "tempo_area", which is the same text as TAG_TEMPO_AREA, so the request shape
     * matches the other methods.
     */
    public JSONObject updateCustomer()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"customer_update"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER));
        param.add(new BasicNameValuePair("tempo_area","update"));

        param.add(new BasicNameValuePair("email", ProfileFragment.EMAIL));
        param.add(new BasicNameValuePair("id",ProfileFragment.ID));
        param.add(new BasicNameValuePair("password",ProfileFragment.PASSWORD));
        param.add(new BasicNameValuePair("first_name",ProfileFragment.FNAME));
        param.add(new BasicNameValuePair("middle_name",ProfileFragment.MNAME));
        param.add(new BasicNameValuePair("last_name",ProfileFragment.LNAME));
        param.add(new BasicNameValuePair("birth_date",ProfileFragment.DOB));
        param.add(new BasicNameValuePair("address",ProfileFragment.ADDRESS));
        param.add(new BasicNameValuePair("city",ProfileFragment.CITY));
        param.add(new BasicNameValuePair("state",ProfileFragment.STATE));
        param.add(new BasicNameValuePair("country",ProfileFragment.COUNTRY));
        param.add(new BasicNameValuePair("zip_code",ProfileFragment.ZIPCODE));
        param.add(new BasicNameValuePair("gcm_id",ProfileFragment.GCM));
        param.add(new BasicNameValuePair("paddress",ProfileFragment.PADDRESS));
        param.add(new BasicNameValuePair("pcity",ProfileFragment.PCITY));
        param.add(new BasicNameValuePair("pcountry", ProfileFragment.PCOUNTRY));
        param.add(new BasicNameValuePair("pzip_code",ProfileFragment.PZIPCODE));
        param.add(new BasicNameValuePair("pstate",ProfileFragment.PSTATE));
        param.add(new BasicNameValuePair("phone",ProfileFragment.PHONE));

        // DP is added only when PROFILE_IMG is non-null, so an update without a picture carries no
        // DP key at all.
        if(ProfileFragment.PROFILE_IMG != null)
        param.add(new BasicNameValuePair("DP",ImageOperation.bitmapToString(ProfileFragment.
                PROFILE_IMG)));

        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of updateCustomer with the same fields and the same conditional DP.
     */
    public Map<String, String> updateCustomerVolley()
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"customer_update");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER);
        param.put("tempo_area","update");

        param.put("email", ProfileFragment.EMAIL);
        param.put("id",ProfileFragment.ID);
        param.put("password",ProfileFragment.PASSWORD);
        param.put("first_name",ProfileFragment.FNAME);
        param.put("middle_name",ProfileFragment.MNAME);
        param.put("last_name",ProfileFragment.LNAME);
        param.put("birth_date",ProfileFragment.DOB);
        param.put("address",ProfileFragment.ADDRESS);
        param.put("city",ProfileFragment.CITY);
        param.put("state",ProfileFragment.STATE);
        param.put("country",ProfileFragment.COUNTRY);
        param.put("zip_code",ProfileFragment.ZIPCODE);
        param.put("gcm_id",ProfileFragment.GCM);
        param.put("paddress",ProfileFragment.PADDRESS);
        param.put("pcity",ProfileFragment.PCITY);
        param.put("pcountry", ProfileFragment.PCOUNTRY);
        param.put("pzip_code",ProfileFragment.PZIPCODE);
        param.put("pstate",ProfileFragment.PSTATE);
        param.put("phone",ProfileFragment.PHONE);

        if(ProfileFragment.PROFILE_IMG != null)
            param.put("DP",ImageOperation.bitmapToString(ProfileFragment.
                    PROFILE_IMG));

        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;

    }

    /**
     * Blocking driver profile update. Unlike updateCustomer, it sends no password or gcm_id, and
     * both country fields are fixed to "1" instead of read from ProfileFragment.
     */
    public JSONObject updateDriver()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"driver_update"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER));
        param.add(new BasicNameValuePair("tempo_area","update"));
        param.add(new BasicNameValuePair("id",ProfileFragment.ID));
        param.add(new BasicNameValuePair("email", ProfileFragment.EMAIL));
        param.add(new BasicNameValuePair("first_name",ProfileFragment.FNAME));
        param.add(new BasicNameValuePair("middle_name",ProfileFragment.MNAME));
        param.add(new BasicNameValuePair("last_name",ProfileFragment.LNAME));
        param.add(new BasicNameValuePair("birth_date",ProfileFragment.DOB));
        param.add(new BasicNameValuePair("address",ProfileFragment.ADDRESS));
        param.add(new BasicNameValuePair("city",ProfileFragment.CITY));
        param.add(new BasicNameValuePair("state",ProfileFragment.STATE));
        param.add(new BasicNameValuePair("zip_code",ProfileFragment.ZIPCODE));
        param.add(new BasicNameValuePair("paddress",ProfileFragment.PADDRESS));
        param.add(new BasicNameValuePair("pcity",ProfileFragment.PCITY));
        param.add(new BasicNameValuePair("pzip_code",ProfileFragment.PZIPCODE));
        param.add(new BasicNameValuePair("pstate",ProfileFragment.PSTATE));
        param.add(new BasicNameValuePair("phone",ProfileFragment.PHONE));
        param.add(new BasicNameValuePair("country","1"));
        param.add(new BasicNameValuePair("pcountry","1"));

        if(ProfileFragment.PROFILE_IMG != null)
        param.add(new BasicNameValuePair("DP",ImageOperation.bitmapToString(ProfileFragment.
                PROFILE_IMG)));

        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of updateDriver. When the stored login type is 2, it also adds the device id
     * and the stored driver id.
     */
    public Map<String, String> updateDriverVolley(Context context)
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"driver_update");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        param.put("tempo_area","update");
        param.put("id", ProfileFragment.ID);
        param.put("email", ProfileFragment.EMAIL);
        param.put("first_name",ProfileFragment.FNAME);
        param.put("middle_name",ProfileFragment.MNAME);
        param.put("last_name",ProfileFragment.LNAME);
        param.put("birth_date",ProfileFragment.DOB);
        param.put("address",ProfileFragment.ADDRESS);
        param.put("city",ProfileFragment.CITY);
        param.put("state",ProfileFragment.STATE);
        param.put("zip_code",ProfileFragment.ZIPCODE);
        param.put("paddress",ProfileFragment.PADDRESS);
        param.put("pcity",ProfileFragment.PCITY);
        param.put("pzip_code",ProfileFragment.PZIPCODE);
        param.put("pstate",ProfileFragment.PSTATE);
        param.put("phone",ProfileFragment.PHONE);
        param.put("country","1");
        param.put("pcountry","1");
        param.put(TAG_APP_VERSION,VERSION_NAME);

        if(ProfileFragment.PROFILE_IMG != null)
            param.put("DP",ImageOperation.bitmapToString(ProfileFragment.
                    PROFILE_IMG));

        if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.put("device_id", new SystemMethod().getDeviceId(context));
            param.put("driver_id",MySharePreference.fetchDriverInfo(context).id);
        }

        return param;

    }

    /**
     * Requests a discount for the customer, service and payment choice held in
     * RequestQuoteActivity. The section is the literal "paywithpayu" rather than a URLHolder
     * constant.
     */
    public JSONObject findDiscount()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"givememydiscount"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, "paywithpayu"));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA, "discount_maker"));
        param.add(new BasicNameValuePair("ID_customer",
                RequestQuoteActivity.CUSTOMER_ID));
        param.add(new BasicNameValuePair("SERVICE_ID",
                RequestQuoteActivity.SERVICE_ID));
        param.add(new BasicNameValuePair("pay_name",
                RequestQuoteActivity.PAY_TYPE));
        param.add(new BasicNameValuePair("paymentmethod",
                RequestQuoteActivity.PAY_METHOD));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }
    /**
     * Map counterpart of findDiscount with identical keys and sources.
     */
    public Map<String, String> findDiscountVolley()
    {
        Map<String, String> param = new HashMap<>();


        param.put(TAG_TEMPO_TAG,"givememydiscount");
        param.put(TAG_TEMPO_SECTION, "paywithpayu");
        param.put(TAG_TEMPO_AREA, "discount_maker");
        param.put("ID_customer",
                RequestQuoteActivity.CUSTOMER_ID);
        param.put("SERVICE_ID",
                RequestQuoteActivity.SERVICE_ID);
        param.put("pay_name",
                RequestQuoteActivity.PAY_TYPE);
        param.put("paymentmethod",
                RequestQuoteActivity.PAY_METHOD);
        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Starts password recovery for the phone held in LoginFragment.LOGIN_NAME. LOGIN_TYPE selects
     * customer (1) or driver (2) for the on field, and any other value leaves on out.
     */
    public JSONObject forgotPassword()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"forget_password"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair("phone",LoginFragment.LOGIN_NAME));
        if (LoginFragment.LOGIN_TYPE == 1)
        {
         param.add(new BasicNameValuePair("on","customer"));

        } else if (LoginFragment.LOGIN_TYPE == 2)
        {
            param.add(new BasicNameValuePair("on","driver"));
        }
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"recovery"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of forgotPassword with the same LOGIN_TYPE rule.
     */
    public Map<String, String> forgotPasswordVolley()
    {
        Map<String, String> param = new HashMap<>();
        param.put(TAG_TEMPO_TAG,"forget_password");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        param.put("phone",LoginFragment.LOGIN_NAME);
        if (LoginFragment.LOGIN_TYPE == 1)
            param.put("on","customer");
        else if (LoginFragment.LOGIN_TYPE == 2)
            param.put("on","driver");

        param.put(TAG_TEMPO_AREA,"recovery");
        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Identifies the account by its stored id and phone, taking them from the driver record for
     * login type 2 or the customer record for type 1. The new password comes from
     * ChangePassword.NEW_PASSWORD. With any other login type, no id, phone or on field is sent.
     */
    public JSONObject changePassword(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.add(new BasicNameValuePair("id",
                    MySharePreference.fetchDriverInfo(context).id));
            param.add(new BasicNameValuePair("on", "driver"));
            param.add(new BasicNameValuePair("phone",
                    MySharePreference.fetchDriverInfo(context).phone));

        } else if(MySharePreference.fetchLoginType(context) == 1)
        {
            param.add(new BasicNameValuePair("id",
                    MySharePreference.fetchCustomerInfo(context).id));
            param.add(new BasicNameValuePair("on", "customer"));
            param.add(new BasicNameValuePair("phone",
                    MySharePreference.fetchCustomerInfo(context).phone));
        }

        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"change_password"));
        param.add(new BasicNameValuePair("tempo_area","recovery"));
        param.add(new BasicNameValuePair("password",ChangePassword.NEW_PASSWORD));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of changePassword with the same login-type branches.
     */
    public Map<String, String> changePasswordVolley(Context context)
    {
        Map<String, String> param = new HashMap<>();

        if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.put("id",
                    MySharePreference.fetchDriverInfo(context).id);
            param.put("on","driver");
            param.put("phone",
                    MySharePreference.fetchDriverInfo(context).phone);
        } else if(MySharePreference.fetchLoginType(context) == 1)
        {
            param.put("id",
                    MySharePreference.fetchCustomerInfo(context).id);
            param.put("on", "customer");
            param.put("phone",
                    MySharePreference.fetchCustomerInfo(context).phone);
        }

        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        param.put(TAG_TEMPO_TAG,"change_password");
        param.put("tempo_area","recovery");
        param.put("password",ChangePassword.NEW_PASSWORD);
        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Sends general feedback. Name, email and phone come from the stored customer (type 1) or
     * driver (type 2) record, and the comment, form type and subscribe flag come from
     * FeedbackFragment's statics.
     */
    public JSONObject giveFeedback(Context context)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"direct_feedback"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"feedbacktotempo"));
        if(MySharePreference.fetchLoginType(context) == 1)
        {
            CustomerHelper cHelper = MySharePreference.fetchCustomerInfo(context);
            param.add(new BasicNameValuePair("name",cHelper.name));
            param.add(new BasicNameValuePair("email", cHelper.email));
            param.add(new BasicNameValuePair("phone",cHelper.phone));
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            DriverHelper dHelper = MySharePreference.fetchDriverInfo(context);
            param.add(new BasicNameValuePair("name",dHelper.name));
            param.add(new BasicNameValuePair("email", dHelper.email));
            param.add(new BasicNameValuePair("phone",dHelper.phone));
        }
        param.add(new BasicNameValuePair("comments",FeedbackFragment.MY_FEEDBACK));
        param.add(new BasicNameValuePair("form_type",FeedbackFragment.FORM_TYPE));
        param.add(new BasicNameValuePair("subscribe",FeedbackFragment.NEWSLETTER));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;

    }

    /**
     * Map counterpart of giveFeedback with the same branches and sources.
     */
    public Map<String, String> giveFeedbackVolley(Context context)
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"direct_feedback");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        param.put(TAG_TEMPO_AREA,"feedbacktotempo");
        if(MySharePreference.fetchLoginType(context) == 1)
        {
            CustomerHelper cHelper = MySharePreference.fetchCustomerInfo(context);
            param.put("name",cHelper.name);
            param.put("email", cHelper.email);
            param.put("phone",cHelper.phone);
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            DriverHelper dHelper = MySharePreference.fetchDriverInfo(context);
            param.put("name",dHelper.name);
            param.put("email", dHelper.email);
            param.put("phone",dHelper.phone);
        }
        param.put("comments",FeedbackFragment.MY_FEEDBACK);
        param.put("form_type",FeedbackFragment.FORM_TYPE);
        param.put("subscribe",FeedbackFragment.NEWSLETTER);
        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Sends the rating and comment for one service. All values come from ServiceInformation's
     * statics, which must be set for that service before the call.
     */
    public JSONObject giveFeedbackOnService()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"feedback"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA, "feedback"));
        param.add(new BasicNameValuePair("comment", ServiceInformation.MY_S_FEEDBACK));
        param.add(new BasicNameValuePair("rating", ServiceInformation.MY_S_RATING));
        param.add(new BasicNameValuePair("id",ServiceInformation.MY_S_ID));
        param.add(new BasicNameValuePair("service_status",ServiceInformation.MY_S_STATUS));
        param.add(new BasicNameValuePair("driver_id",ServiceInformation.MY_D_ID));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));

        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of giveFeedbackOnService with the same keys and sources.
     */
    public Map<String, String> giveFeedbackOnServiceVolley()
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"feedback");
        param.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER);
        param.put(TAG_TEMPO_AREA, "feedback");
        param.put("comment", ServiceInformation.MY_S_FEEDBACK);
        param.put("rating", ServiceInformation.MY_S_RATING);
        param.put("id",ServiceInformation.MY_S_ID);
        param.put("service_status",ServiceInformation.MY_S_STATUS);
        param.put("driver_id",ServiceInformation.MY_D_ID);
        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Asks for the code to be sent again to ConstantHolder.OTP_PHONE. It uses the same OTP_TYPE
     * rule for on as verfyOtp but sends no code.
     */
    public JSONObject resendCode()
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_TEMPO_TAG,"resendcode"));
        param.add(new BasicNameValuePair(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON));
        param.add(new BasicNameValuePair(TAG_TEMPO_AREA,"activation"));
        param.add(new BasicNameValuePair("phone",ConstantHolder.OTP_PHONE));
        if(ConstantHolder.OTP_TYPE == 1)
            param.add(new BasicNameValuePair("on","customer"));
        else if(ConstantHolder.OTP_TYPE == 2)
            param.add(new BasicNameValuePair("on","driver"));
        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));
        JSONObject json = jsonParser.getJSONFromUrl(URLHolder.LOADING_TEMPO_URL,
                param, 1);
        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map counterpart of resendCode with the same OTP_TYPE rule.
     */
    public Map<String, String> resendCodeVolley()
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"resendcode");
        param.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        param.put(TAG_TEMPO_AREA,"activation");
        param.put("phone",ConstantHolder.OTP_PHONE);
        param.put(TAG_APP_VERSION,VERSION_NAME);
        if(ConstantHolder.OTP_TYPE == 1)
            param.put("on","customer");
        else if(ConstantHolder.OTP_TYPE == 2)
            param.put("on","driver");

        return param;
    }

    /**
     * Posts only the app version to the URL supplied by the caller, using mode 2 instead of 1. The
     * reply is handled like the others, with a null result replaced by myErrorMsg.
     */
    public JSONObject submitPayType(String REDIRECT_URL)
    {
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair(TAG_APP_VERSION,VERSION_NAME));
        JSONObject json = jsonParser.getJSONFromUrl(REDIRECT_URL,param,2);

        if(json == null)
            return myErrorMsg;
        return json;
    }

    /**
     * Map form of sendDriverLocation. It takes the trip and customer ids from DriverPathLocator
     * and the position from the argument, rather than from LocationTracking.
     */
    public Map<String, String> sendDriverLocationVolley(Context context,LatLng driverLatLng)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG,"start_my_trip");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_COMMON);
        myMap.put("driver_id",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("id",DriverPathLocator.MY_S_ID);
        myMap.put("driver_lat", Double.toString(driverLatLng.latitude));
        myMap.put("driver_long",Double.toString(driverLatLng.longitude));
        myMap.put("customer_id",DriverPathLocator.MY_C_ID);
        myMap.put(TAG_TEMPO_AREA,"trip");
        myMap.put(TAG_APP_VERSION,VERSION_NAME);

        return myMap;
    }

    /**
     * Reports the customer's position and id. It also sends the installed version in the same
     * "name.code" form as fetchMyServiceVolley, with the same empty-string fallback if the lookup
     * fails.
     */
    public Map<String, String> fetchTempoLocation(LatLng latLng,Context context)
    {
        Map<String, String> myMap = new HashMap<>();
        myMap.put(TAG_TEMPO_TAG,"get_current_driver");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(TAG_TEMPO_AREA,"location");
        myMap.put("customer_lat",
                Double.toString(latLng.latitude));
        myMap.put("customer_long",Double.toString(latLng.longitude));
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("customer_id",MySharePreference.fetchCustomerInfo(context).id);

        // Stays "" if the package lookup fails; otherwise it becomes, for example, "2.3.15" for
        // versionName "2.3" and versionCode 15.
        String versionCode = "";

        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            versionCode = version+"."+verCode;

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        myMap.put("version_code",versionCode);

        return myMap;
    }

    /**
     * Map form of getdriverLocation. It also adds driver_id from LocationTracking.DER_ID, which
     * the blocking version does not send.
     */
    public Map<String, String> getdriverLocationVolley(Context context)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG,"get_location");
        myMap.put(TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        myMap.put("customer_id",
                MySharePreference.fetchCustomerInfo(context).id);
        myMap.put("id",LocationTracking.MY_S_ID);
        myMap.put("driver_id",LocationTracking.DER_ID);
        myMap.put(TAG_TEMPO_AREA,"trip");
        myMap.put(TAG_APP_VERSION,VERSION_NAME);

        return myMap;
    }

    /**
     * Requests the customer's credit, identifying the account only by the stored customer phone.
     */
    public Map<String, String> getMyCreditVolley(Context context)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG,"mycredit");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER);
        myMap.put(TAG_TEMPO_AREA,"credit");
        myMap.put("phone",MySharePreference.
                fetchCustomerInfo(context).phone);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);

        return myMap;
    }

    /**
     * lat and longi are boxed Doubles converted with toString, so both must be non-null. The
     * primitive distance is concatenated, so 1.5 becomes "1.5". speed, type and sId are passed
     * through unchanged, and device_id is added only for login type 2.
     */
    public Map<String, String> updateDriverLocation(Context context,Double lat,Double longi,String speed,double distance,String type,String sId)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(TAG_TEMPO_TAG,"update_driver_location");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(TAG_TEMPO_AREA,"update_location");
        myMap.put("driver_id",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("driver_lat", lat.toString());
        myMap.put("driver_long",longi.toString());
        myMap.put("speed",speed);
        myMap.put("distance",distance+"");
        myMap.put("type",type);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("service_id",sId);

        if(MySharePreference.fetchLoginType(context) == 2)
        {
            myMap.put("device_id",new SystemMethod().getDeviceId(context));
        }
        return myMap;
    }

    /**
     * driver_id comes from ProfileFragment.ID rather than the stored driver record, so that static
     * must hold the driver's id when this map is built.
     */
    public Map<String, String> fetchDriverVehicle(Context context)
    {
        Map<String, String> myMap = new HashMap<>();
        myMap.put(TAG_TEMPO_TAG,"FetchDriverVehicle");
        myMap.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(TAG_TEMPO_AREA,"vehicle");
        myMap.put(TAG_APP_VERSION,VERSION_NAME);
        myMap.put("driver_id",ProfileFragment.ID);
        if(MySharePreference.fetchLoginType(context) == 2)
        myMap.put("device_id",new SystemMethod().getDeviceId(context));

        return myMap;
    }

    /**
     * The service id comes from the caller and the customer id from the stored customer record.
     * Note that the customer key is spelled customerid here, not customer_id.
     */
    public Map<String, String> deleteService(String serviceID,Context context)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"DeleteRequest");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"delete_service");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("id",serviceID);
        myMap.put("customerid",
                MySharePreference.fetchCustomerInfo(context).id);

        return myMap;
    }

    /**
     * The tag is "accept" whatever the outcome; the caller's decision travels in action, taken
     * from the reason argument. device_id is added only for login type 2.
     */
    public Map<String, String> acceptRejectService(String serviceID,
                                                   Context context, String reason)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"accept");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"set_services");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("driverid",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("serviceid",serviceID);
        myMap.put("action",reason);

        if(MySharePreference.fetchLoginType(context) == 2)
            myMap.put("device_id",new SystemMethod().getDeviceId(context));

       return myMap;
    }

    /**
     * Sends the given status as track_status, with the driver's position and the distance
     * concatenated into text, for example 2.5 becoming "2.5". driverLatLng must be non-null.
     */
    public Map<String, String> updateDriverSeviceStatus(String status,Context
            context,String serviceID,LatLng driverLatLng,double distance)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"track_driver");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"track");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("driver_id",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("service_id",serviceID);
        myMap.put("track_status",status);
        myMap.put("lat", ""+ driverLatLng.latitude);
        myMap.put("long", "" + driverLatLng.longitude);
        myMap.put("distance", "" + distance);

        if(MySharePreference.fetchLoginType(context) == 2)
            myMap.put("device_id",new SystemMethod().getDeviceId(context));

        return myMap;
    }

    /**
     * Shares the driver's position together with an address string supplied by the caller.
     * device_id is added only for login type 2.
     */
    public Map<String, String> shareDriverLocation(LatLng latLng,
                 Context context,String address)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"send_driver_location_to_admin");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"update_location");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("driver_id",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("driver_lat", ""+ latLng.latitude);
        myMap.put("driver_long", ""+ latLng.longitude);
        myMap.put("driver_address", address);

        if(MySharePreference.fetchLoginType(context) == 2)
            myMap.put("device_id",new SystemMethod().getDeviceId(context));

        return myMap;
    }

    /**
     * Sends the caller's reason together with the stored driver id, under the same area as the
     * location updates. device_id is added only for login type 2.
     */
    public Map<String, String> sendReasonToAdmin(Context
            context,String reason)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"send_alert_if_driver_unavailable");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"update_location");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("driver_id",
                MySharePreference.fetchDriverInfo(context).id);
        myMap.put("reason",reason);

        if(MySharePreference.fetchLoginType(context) == 2)
            myMap.put("device_id",new SystemMethod().getDeviceId(context));

        return myMap;
    }

    /**
     * Starts driver sign-up with nothing but the phone number passed in.
     */
    public Map<String, String> requestForDriverSignUp(String mobile_no)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"drive_registeration_with_mobile");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"sigin");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("phone",mobile_no);

        return myMap;
    }

    /**
     * Driver login by phone and one-time code. Unlike most driver builders here, it adds device_id
     * without checking the stored login type, along with the same handset build details as
     * loginVolley.
     */
    public Map<String, String> newDriverLogin(String gcmID,String phone_no,String otp,Context context)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"driver_login_new");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"login");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("phone",phone_no);
        myMap.put("myotp",otp);
        myMap.put("gcm_id",gcmID);
        myMap.put("device_id",new SystemMethod().getDeviceId(context));

        String os_version =System.getProperty("os.version") + "(" +Build.VERSION.INCREMENTAL + ")";
        myMap.put("os_version",os_version);
        myMap.put("os_api_level",new SystemMethod().getApiName());
        myMap.put("device",Build.DEVICE);
        myMap.put("model",Build.MODEL);
        myMap.put("product",Build.PRODUCT);

        return myMap;
    }

    /**
     * Looks up driver information for one service id given by the caller.
     */
    public Map<String, String> getDriverInfo(String service_id)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"infobyserviceid");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"driverinfo");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("service_id",service_id);

        return myMap;
    }

    /**
     * Requests the vehicle list for the customer id given by the caller.
     */
    public Map<String, String> getAllVehicle(String customerId)
    {
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put(URLHolder.TAG_TEMPO_TAG,"get_vichle");
        myMap.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_COMMON);
        myMap.put(URLHolder.TAG_TEMPO_AREA,"getdrivervichle");
        myMap.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);
        myMap.put("customer_id",customerId);

        return myMap;
    }

    /**
     * Builds a price query from the arguments alone, apart from the stored customer id. Fields
     * this flow does not use are sent as empty strings, and address_validate is fixed to "N". Both
     * LatLng arguments must be non-null, because their coordinates are read directly.
     */
    public Map<String, String> newCalculatePriceVolley(Context context, String vehicleNoPlate, String pickAddress, String dropAddress, String pickPinCode, String dropPinCode, String pickCity, String immediateSupport, String pickUpTime, String pickUpDate, LatLng pickLatlng, LatLng dropLatlng, String tag_id,int type)
    {
        Map<String, String> myMap = new HashMap<>();
        myMap.put(TAG_TEMPO_TAG,"getpriceforlocation");
        myMap.put(TAG_TEMPO_SECTION,"calculate");
        myMap.put(TAG_TEMPO_AREA,"getprice");
        myMap.put("cust_id",MySharePreference.fetchCustomerInfo(context).id);
        myMap.put("p_address",pickAddress);
        myMap.put("d_address",dropAddress);
        myMap.put("p_pin_code",pickPinCode);
        myMap.put("d_pin_code",dropPinCode);
        myMap.put("vehicle_make",vehicleNoPlate);
        myMap.put("price_quote","");
        myMap.put("referral_code","");
        myMap.put("quote_driver","");
        myMap.put("p_city",pickCity);
        myMap.put("immediate_support",immediateSupport);
        myMap.put("pickup_time",pickUpTime);
        myMap.put("pickup_date",pickUpDate);
        myMap.put("p_latitude", Double.toString(pickLatlng.latitude));
        myMap.put("p_longitute", Double.toString(pickLatlng.longitude));
        myMap.put("d_latitude", Double.toString(dropLatlng.latitude));
        myMap.put("d_longitute",Double.toString(dropLatlng.longitude));
        myMap.put("referral_type","");
        myMap.put("r_registration_no","");
        myMap.put("address_validate","N");
        myMap.put("rand_tag",tag_id);
        // The int type becomes final_stage as text, so 1 becomes "1". tag_id is sent unchanged as
        // rand_tag.
        myMap.put("final_stage",""+type);
        myMap.put(TAG_APP_VERSION,VERSION_NAME);

        return myMap;
    }

    /**
     * Builds a service request from a ServiceRequestHelper instead of RequestQuoteActivity's
     * statics. Many optional fields are sent as empty strings, and customer_preferred carries
     * REQ_CHK_TAG as text, for example 1 becoming "1".
     */
    public Map<String, String> newMakeServiceRequestVolley(Context context,
                              ServiceRequestHelper requestHelper,int REQ_CHK_TAG)
    {
        Map<String, String> param = new HashMap<>();

        param.put(TAG_TEMPO_TAG,"cust_service");
        param.put(TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER);
        param.put(TAG_TEMPO_AREA,"set_services");

        param.put("customer_id",
                MySharePreference.fetchCustomerInfo(context).id);
        param.put("immediate_support", requestHelper.immediateSupport);
        param.put("pickup_time", requestHelper.pickUpTime);
        param.put("pickup_date", requestHelper.pickUpDate);
        param.put("p_address", requestHelper.pickUpAddress);
        param.put("p_city", requestHelper.pickUpCity);
        param.put("p_state", requestHelper.pickUpState);
        param.put("p_pin_code", requestHelper.pickUpPinCode);
        param.put("d_address", requestHelper.dropOffAddress);
        param.put("d_city", requestHelper.dropOffCity);
        param.put("d_state", requestHelper.dropOffState);
        param.put("d_pin_code", requestHelper.dropOffPinCode);
        param.put("d_name", requestHelper.dropOffName);
        param.put("d_phone",requestHelper.dropOffNo);
        param.put("extras","");
        param.put("category_id", requestHelper.vehicleId);
        param.put("labour","");
        param.put("p_phone",requestHelper.pickUpNo);
        param.put("p_name", requestHelper.pickUpName);
        param.put("referral_code","");
        param.put("r_registration_no","");
        param.put("price_quote","");
        param.put("price", requestHelper.servicePrice);
        param.put("distance", requestHelper.distance);
        param.put("distance_text", requestHelper.distanceText);
        param.put("duration", requestHelper.duration);
        param.put("duration_text",requestHelper.durationText);
        param.put("quote_driver","");
        param.put("load_unload_check","");
        param.put("price_cals", requestHelper.priceDetail);

        param.put("pickup_lat", requestHelper.pickUpLAt);
        param.put("pickup_long", requestHelper.pickUpLong);
        param.put("dropoff_lat",requestHelper.dropOffLAt);
        param.put("dropoff_long",requestHelper.dropOffLong);
        param.put("driver_price",requestHelper.driverPrice);
        param.put("driver_id","");
        param.put("referral_type","");
        param.put("driver_bonus","");
        param.put("merchant_bonus","");
        param.put("rand_tag",requestHelper.randValue);

        param.put("pickup_landmark",requestHelper.pickUpLandMark);
        param.put("dropoff_landmark",requestHelper.dropOffLandMark);
        param.put("preffered_driver",
                requestHelper.prefferedMobileNo);

        param.put("customer_preferred",REQ_CHK_TAG+"");

        param.put(TAG_APP_VERSION,VERSION_NAME);

        return param;
    }

    /**
     * Login type 1 sends the customer phone and device id, while type 2 sends the driver phone but
     * no device id. The gcm_id, area and version are added for every type, including when neither
     * branch runs.
     */
    public Map<String, String> logoutMe(Context context)
    {
        Map<String, String> param = new HashMap<>();
        if(MySharePreference.fetchLoginType(context) == 1)
        {
            param.put(URLHolder.TAG_TEMPO_TAG,"customer_logout");
            param.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_CUSTOMER);
            param.put("phone",MySharePreference.
                    fetchCustomerInfo(context).phone);
            param.put("device_id", new SystemMethod().getDeviceId(context));
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            param.put(URLHolder.TAG_TEMPO_TAG,"driver_logout");
            param.put(URLHolder.TAG_TEMPO_SECTION, URLHolder.TEMPO_SECTION_DRIVER);
            param.put("phone",MySharePreference.
                    fetchDriverInfo(context).phone);
        }
        param.put("gcm_id",new SystemMethod().getGCMIdOfSystem(context));
        param.put(URLHolder.TAG_TEMPO_AREA,"logout");
        param.put(URLHolder.TAG_APP_VERSION, URLHolder.VERSION_NAME);

        return param;
    }

    /**
     * Fetches one customer service by the id given by the caller.
     */
    public Map<String, String> refreshService(String id)
    {
        Map<String, String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"FetchCustomerService");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_CUSTOMER);
        params.put(URLHolder.TAG_TEMPO_AREA,"get_services");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.VERSION_NAME);
        params.put("service_id",id);

        return params;
    }

    /**
     * Fetches driver-side details for one service. For login type 2 it also adds the device id and
     * the stored driver id.
     */
    public Map<String, String> getServiceInfo(String service,Context context)
    {
        Map<String, String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"FetchDriverServiceInfo");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"get_services");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);
        params.put("service_id",service);
        if(MySharePreference.fetchLoginType(context) == 2)
        {
            params.put("device_id", new SystemMethod().getDeviceId(context));
            params.put("driver_id",MySharePreference.fetchDriverInfo(context).id);
        }

        return params;
    }

    /**
     * Asks for the last known location of the driver whose id is passed in.
     */
    public Map<String, String> getDriverLastLocation(String id)
    {
        Map<String,String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"get_driver_last_location");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"update_location");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);
        params.put("driver_id",id);

        return params;
    }

    /**
     * file_name defaults to "no_user" and otherwise joins name, phone and role. For example, a
     * customer named A with phone 123 gives "A_123_customer". errorLog is sent unchanged.
     */
    public Map<String, String> sendErrorReport(Context context,
                                               String errorLog)
    {
        Map<String,String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"upload_report");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_COMMON);
        params.put(URLHolder.TAG_TEMPO_AREA,"crash_report");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);

        String file_name = "no_user";

        if(MySharePreference.fetchLoginType(context) == 1)
        {
          CustomerHelper customerHelper = MySharePreference.
                  fetchCustomerInfo(context);
          file_name = customerHelper.name+"_"+customerHelper.phone
                  +"_customer";
        } else if(MySharePreference.fetchLoginType(context) == 2)
        {
            DriverHelper driverHelper = MySharePreference.
                    fetchDriverInfo(context);
            file_name = driverHelper.name+"_"+driverHelper.phone
                    +"_driver";
        }

        params.put("file_name",file_name);
        params.put("error_log",errorLog);

        return params;
    }

    /**
     * Forwards the caller's phone, code, login type and message unchanged; this method adds no
     * stored user data.
     */
    public Map<String, String> sendMailToAdmin(String phone,String otp,String loginType,String message)
    {
        Map<String,String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"login_failed_email");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_COMMON);
        params.put(URLHolder.TAG_TEMPO_AREA,"login_failed");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);

        params.put("phone_no",phone);
        params.put("otp",otp);
        params.put("login_type",loginType);
        params.put("message",message);

        return params;
    }

    /**
     * The battery level int is converted with String.valueOf, so 15 becomes "15". The other
     * arguments are sent unchanged.
     */
    public Map<String, String> sendAlertToAdmin(String driver_id,String service_id,String type,int battery)
    {
        Map<String,String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"alert_admin");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"alert");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);

        params.put("driver_id",driver_id);
        params.put("service_id",service_id);
        params.put("type",type);
        params.put("battery_level",String.valueOf(battery));

        return params;
    }

    /**
     * callType 1 to 4 selects one of four tags. Any other value adds no tag, while section, area,
     * version and the helper's fields are still put.
     */
    public Map<String, String> offlineServiceCall
            (int callType,OfflineServiceHelper helper,Context context)
    {
        Map<String,String> params = new HashMap<>();

        if(callType == 1)
            params.put(URLHolder.TAG_TEMPO_TAG,
                    "started_for_pickup");

        else if(callType == 2)
            params.put(URLHolder.TAG_TEMPO_TAG,
                "loading_started");

        else if(callType == 3)
            params.put(URLHolder.TAG_TEMPO_TAG,
                    "started_for_delivery");

        else if(callType == 4)
            params.put(URLHolder.TAG_TEMPO_TAG,
                    "unloading_started");

        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.
                TEMPO_SECTION_COMMON);
        params.put(URLHolder.TAG_TEMPO_AREA,"offline");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.
                VERSION_NAME);

        // The ids and timestamp come from the helper's getters, and String.valueOf turns its lat
        // and lon fields into text.
        params.put("service_id",helper.getsId());
        params.put("driver_id",helper.getdId());
        params.put("timestamp",helper.getTimeStamp());
        params.put("offline_lat",String.valueOf(helper.lat));
        params.put("offline_lon",String.valueOf(helper.lon));

        return params;
    }

    /**
     * Fetches alert settings using only the fixed routing keys and the version.
     */
    public Map<String, String> getLimitValue()
    {
        Map<String, String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"alert_setting_get");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"alert");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.VERSION_NAME);

        return params;
    }

    /**
     * The boolean becomes "true" or "false" through concatenation before it is sent as
     * isavailable.
     */
    public Map<String, String> setStatusOnServer(boolean status,String driverId)
    {
        Map<String, String> params = new HashMap<>();
        params.put(URLHolder.TAG_TEMPO_TAG,"change_available_status");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"update");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.VERSION_NAME);

        params.put("driver_id",driverId);
        params.put("isavailable",status+"");
        return params;
    }

    /**
     * Reports the stored driver's location-service state and location mode, both as given by
     * SystemMethod, and marks the sender as a driver.
     */
    public Map<String, String> sendGPSStatus(Context context)
    {
        Map<String, String> params = new HashMap<>();

        params.put(URLHolder.TAG_TEMPO_TAG,"update_gps_status");
        params.put(URLHolder.TAG_TEMPO_SECTION,URLHolder.TEMPO_SECTION_DRIVER);
        params.put(URLHolder.TAG_TEMPO_AREA,"update");
        params.put(URLHolder.TAG_APP_VERSION,URLHolder.VERSION_NAME);

        params.put("driver_id",MySharePreference.fetchDriverInfo(context).id);
        params.put("gps_status",new SystemMethod().getActualState(context));
        params.put("location_setting_mode",new SystemMethod().getLocationMode(context));
        params.put("user_type","driver");

        return params;
    }

    /**
     * The section is the literal "driver" rather than a URLHolder constant. The coordinates go
     * through String.valueOf, and the timestamp and flag are sent unchanged.
     */
    public Map<String, String> sendWaitingRequest(String driverId,String serviceID,LatLng latLng
            ,String timeStamp,String flagStatus)
    {
        Map<String, String> map = new HashMap<>();
        map.put(URLHolder.TAG_TEMPO_TAG,"multi_drop_point");
        map.put(URLHolder.TAG_TEMPO_SECTION,"driver");
        map.put(URLHolder.TAG_TEMPO_AREA,"track");
        map.put(URLHolder.TAG_APP_VERSION,URLHolder.VERSION_NAME);

        map.put("driver_id",driverId);
        map.put("service_id",serviceID);
        map.put("lat",String.valueOf(latLng.latitude));
        map.put("long",String.valueOf(latLng.longitude));
        map.put("timestamp",timeStamp);
        map.put("flag_status",flagStatus);

        return map;
    }

}
