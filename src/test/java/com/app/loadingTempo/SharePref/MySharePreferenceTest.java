package com.app.loadingTempo.SharePref;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.loadingTempo.Validation.MyValidationStringPatteren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySharePreferenceTest {

    @Test
    public void loginTypeRoutesTheStartUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, MySharePreference.fetchLoginType(context));
        MySharePreference.saveLoginType(context, 2);
        assertEquals(2, MySharePreference.fetchLoginType(context));
        MySharePreference.logOut(context);
        assertEquals(0, MySharePreference.fetchLoginType(context));
    }

    @Test
    public void phoneNumbersLoseLeadingZerosButKeepALoneZero() {
        assertEquals("9876543210", "009876543210".replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, ""));
        assertEquals("0", "000".replaceFirst(MyValidationStringPatteren.REPLACE_FIRST_ZERO, ""));
    }
}
