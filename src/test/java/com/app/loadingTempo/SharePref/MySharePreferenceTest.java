/*
 * Robolectric tests of the preference helpers, run against the application context. The login type
 * reads 0 until it is saved and reads 0 again after logOut. Customer and driver JSON records come
 * back as objects, and a field missing from the JSON gets a default while the other fields
 * survive. The leading-zero pattern strips zeros from phone numbers.
 */
package com.app.loadingTempo.SharePref;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.loadingTempo.Validation.MyValidationStringPatteren;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySharePreferenceTest {

    @Test
    public void loginTypeRoutesTheStartUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // 0 is the value before any save, and logOut must restore it.
        assertEquals(0, MySharePreference.fetchLoginType(context));
        MySharePreference.saveLoginType(context, 2);
        assertEquals(2, MySharePreference.fetchLoginType(context));
        MySharePreference.logOut(context);
        assertEquals(0, MySharePreference.fetchLoginType(context));
    }

    @Test
    public void aRecordLackingOneFieldKeepsAllTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MySharePreference.saveCustomerInfo(context, new JSONObject()
                .put("id", "7").put("name", "Asha").put("phone", "9876543210").put("ref_code", "ASHA7"));
        assertEquals("Asha", MySharePreference.fetchCustomerInfo(context).name);
        assertEquals("ASHA7", MySharePreference.fetchCustomerInfo(context).referalCode);
        // The saved JSON has no date of birth, so this default shows that one absent key does not
        // drop the rest of the record.
        assertEquals("00-00-0000", MySharePreference.fetchCustomerInfo(context).dateOfBirth);

        // The service area and city are passed as separate arguments, not as JSON keys, yet they
        // are read back as fields of the driver record.
        MySharePreference.saveDriverInfo(context, new JSONObject()
                .put("id", "3").put("first_name", "Ravi").put("isavailable", "yes"),
                "Malviya Nagar", "Jaipur");
        assertEquals("Ravi", MySharePreference.fetchDriverInfo(context).name);
        assertEquals("Malviya Nagar", MySharePreference.fetchDriverInfo(context).serviceArea);
        assertEquals("Jaipur", MySharePreference.fetchDriverInfo(context).service_city);
    }

    @Test
    public void phoneNumbersLoseLeadingZerosButKeepALoneZero() {
        // Both leading zeros go, which leaves the ten-digit number.
        assertEquals("9876543210", "009876543210".replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, ""));
        // Every zero but the last is removed, so "000" becomes "0" rather than an empty string.
        assertEquals("0", "000".replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, ""));
    }
}
