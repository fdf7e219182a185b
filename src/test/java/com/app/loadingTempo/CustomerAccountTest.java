package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.SharePref.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerAccountTest extends BackendTestCase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void signUpVerifiesTheCodeAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.registerName, "Ravi");
        type(login, R.id.registerLastName, "Kumar");
        type(login, R.id.registerPhone, "09812345678");
        type(login, R.id.registerPassword, "secret12");
        type(login, R.id.registerRepPassword, "secret12");
        login.findViewById(R.id.registerButton).performClick();

        Intent verify = nextStarted(login, SMSVerification.class);
        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class, verify).setup().get();
        type(sms, R.id.inputOtp, server.lastOtp("9812345678"));
        sms.findViewById(R.id.btn_verify_otp).performClick();

        nextStarted(sms, MainActivity.class);
        assertEquals(1, MySharePreference.fetchLoginType(sms));
        CustomerHelper saved = MySharePreference.fetchCustomerInfo(sms);
        assertEquals("Ravi", saved.name);
        assertEquals("9812345678", saved.phone);
        assertNotNull(saved.id);
    }
}
