/*
 * Drives the account screens against the in-process backend: sign-up with SMS code checks,
 * referral credit and a profile photo, sign-in for customers and drivers, password reset, field
 * validation, and the stored customer record. Each flow types into real views, clicks, waits on
 * the main looper for a toast, text or started activity, then builds the started activity from its
 * intent to continue. The server hands back the codes and passwords it generated through lastOtp
 * and lastPassword, so tests can type them. Incoming SMS are simulated by building a raw message
 * PDU and handing it straight to the registered receivers.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.Utils.Config;
import com.app.loadingTempo.helper.NavDrawerItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

public class CustomerAccountTest extends BackendTestCase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until an activity has been started, checks its class and returns the intent so the
     * caller can build that activity next.
     */
    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String expected) {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills every sign-up field with valid values and matching passwords; tests change single
     * fields from there.
     */
    private static LoginActivity signUpForm(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.registerName, "Ravi");
        type(login, R.id.registerLastName, "Kumar");
        type(login, R.id.registerPhone, phone);
        type(login, R.id.registerPassword, "secret12");
        type(login, R.id.registerRepPassword, "secret12");
        return login;
    }

    /**
     * Building the verification screen from the started intent carries over whatever the sign-up
     * screen put in it.
     */
    private SMSVerification signUp(String phone) {
        LoginActivity login = signUpForm(phone);
        login.findViewById(R.id.registerButton).performClick();
        return Robolectric.buildActivity(SMSVerification.class, nextStarted(login, SMSVerification.class)).setup().get();
    }

    private static LoginActivity signIn(boolean driver, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The driver path selects the driver radio and opens the password entry, idling after each
        // so their listeners change the form before the fields are typed.
        if (driver) {
            ((RadioButton) login.findViewById(R.id.newLoginDriver)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            login.findViewById(R.id.newLoginPasswordLink).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(login, R.id.loginPhone, phone);
        type(login, R.id.loginPassword, password);
        return login;
    }

    @Test
    public void signUpVerifiesTheCodeAndOpensMain() {
        // The number is typed with a leading 0, and the code and the saved phone are both keyed by
        // the ten digits without it.
        SMSVerification sms = signUp("09812345678");
        type(sms, R.id.inputOtp, server.lastOtp("9812345678"));
        sms.findViewById(R.id.btn_verify_otp).performClick();

        Intent main = nextStarted(sms, MainActivity.class);
        // A login type of 1 marks a customer; the driver login test expects 2.
        assertEquals(1, MySharePreference.fetchLoginType(sms));
        CustomerHelper saved = MySharePreference.fetchCustomerInfo(sms);
        assertEquals("Ravi", saved.name);
        assertEquals("9812345678", saved.phone);
        assertNotNull(saved.id);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // The drawer's first item shows the saved name and phone on two lines.
        assertEquals("Ravi\n9812345678", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void signUpWithAnotherCustomersCodeRaisesTheirCredit() throws Exception {
        // The referring customer is seeded first so that their phone can be given as the referral
        // code at sign-up.
        JSONObject friend = new JSONObject(server.seedCustomer("9876500009", "secret1", "Asha"));
        LoginActivity login = signUpForm("9812300003");
        ((TextInputLayout) login.findViewById(R.id.refHolder)).getEditText().setText("9876500009");
        login.findViewById(R.id.registerButton).performClick();
        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class, nextStarted(login, SMSVerification.class)).setup().get();
        type(sms, R.id.inputOtp, server.lastOtp("9812300003"));
        sms.findViewById(R.id.btn_verify_otp).performClick();
        nextStarted(sms, MainActivity.class);

        // Saving the referrer's record makes them the current customer, so the credit screen shows
        // their credit after one referral.
        MySharePreference.saveCustomerInfo(sms, friend);
        MyCreditActivity credit = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
        waitUntil(() -> text(credit, R.id.referalCodeCount).length() > 0);
        assertEquals("Current Credits : Rs. 200", text(credit, R.id.currentCredit));
        assertEquals("You have used referal code 1 times", text(credit, R.id.referalCodeCount));
    }

    @Test
    public void signUpPhotoFromCameraOrGalleryIsUploaded() throws Exception {
        LoginActivity login = signUpForm("9812300001");
        ImageView picture = login.findViewById(R.id.registerProfilePic);
        // The camera result is a 60 by 40 bitmap in the "data" extra; its width tells it apart
        // from the gallery image.
        Bitmap camera = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.BLUE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choosePhoto(login, "Take Photo", new Intent().putExtra("data", camera)));
        waitUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 60);

        File picked = new File(login.getCacheDir(), "picked.png");
        // A 90 by 30 PNG file stands for the gallery pick; the upload checked below must have
        // these dimensions, so the later choice replaces the camera picture.
        Bitmap gallery = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        gallery.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            gallery.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Intent.ACTION_PICK, choosePhoto(login, "Choose from Gallery", new Intent().setData(Uri.fromFile(picked))));
        waitUntil(() -> picture.getDrawable().getIntrinsicWidth() == 90);

        login.findViewById(R.id.registerButton).performClick();
        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class, nextStarted(login, SMSVerification.class)).setup().get();
        type(sms, R.id.inputOtp, server.lastOtp("9812300001"));
        sms.findViewById(R.id.btn_verify_otp).performClick();
        nextStarted(sms, MainActivity.class);

        String image = MySharePreference.fetchCustomerInfo(sms).image;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The uploaded file is read from the backend's image address with the name saved in the
        // customer record.
        try (InputStream in = new URL(server.imageUrl() + image).openStream()) {
            in.transferTo(bytes);
        }
        Bitmap uploaded = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        assertEquals(90, uploaded.getWidth());
        assertEquals(30, uploaded.getHeight());
    }

    /** Picks the option in the photo chooser, answers the started request with the result and returns its action. */
    private static String choosePhoto(LoginActivity login, String option, Intent result) {
        login.findViewById(R.id.registerProfilePic).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser's rows are matched by their label, so the option is found whatever its
        // position.
        for (int i = 0; i < items.getCount(); i++) {
            if (option.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        Intent request = shadowOf(login).getNextStartedActivity();
        // Delivering the result for the captured request runs the activity's result handling as if
        // the camera or gallery had answered.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        return request.getAction();
    }

    @Test
    public void smsFromTheSenderFillsTheCodeAndAWrongOrResentCodeIsAnswered() {
        SMSVerification sms = signUp("9812300002");
        String first = server.lastOtp("9812300002");

        // The wrong code is "1111" when the real code is "0000", and "0000" otherwise, so it can
        // never match.
        type(sms, R.id.inputOtp, "0000".equals(first) ? "1111" : "0000");
        sms.findViewById(R.id.btn_verify_otp).performClick();
        waitForToast("Invalid verification code. Please try again");

        sms.findViewById(R.id.resendCode).performClick();
        waitForToast("A new verification code has been sent to your mobile number");
        String code = server.lastOtp("9812300002");

        // A message from another sender must leave the typed wrong code untouched, even though it
        // contains digits.
        deliverSms(sms, "AD-BANKSMS", "Your OTP 999999 is here");
        assertEquals("0000".equals(first) ? "1111" : "0000", text(sms, R.id.inputOtp));
        // The accepted sender carries a prefix before Config.SMS_ORIGIN, and the code follows
        // Config.OTP_DELIMITER in the body; the receiver copies that code into the field.
        deliverSms(sms, "VM-" + Config.SMS_ORIGIN, "Use " + Config.OTP_DELIMITER + code + " to verify your number");
        assertEquals(code, text(sms, R.id.inputOtp));

        // The resent code, not the first one, is the one that verifies.
        sms.findViewById(R.id.btn_verify_otp).performClick();
        nextStarted(sms, MainActivity.class);
        assertEquals("9812300002", MySharePreference.fetchCustomerInfo(sms).phone);
    }

    /**
     * Hands SMS_RECEIVED with one hand-built 3GPP SMS-DELIVER PDU (alphanumeric sender, GSM 7-bit
     * text) to the receivers registered for it, with the registering activity as their context.
     */
    private static void deliverSms(SMSVerification sms, String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sender is packed in the same 7-bit form as the text.
        byte[] from = pack7(sender);
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts semi-octets, twice the packed byte count: "AD-BANKSMS" has 10
        // characters, packs into 9 bytes and gives 18.
        pdu.write(from.length * 2);
        pdu.write(0xD0);
        pdu.writeBytes(from);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[] {0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00});
        // For 7-bit text the user data length counts septets, which here is the number of
        // characters.
        pdu.write(body.length());
        pdu.writeBytes(pack7(body));
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        // The format extra selects the 3GPP parser when the receiver turns the PDU into a message.
        intent.putExtra("format", "3gpp");
        // Receivers are called directly instead of through a broadcast, so they run at once and
        // get the activity as their context.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(sms, intent);
        }
    }

    private static byte[] pack7(String text) {
        // Each character takes 7 bits, so the size is the bit count rounded up to bytes: 10
        // characters need 70 bits, and (70 + 7) / 8 = 9 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Masking to 7 bits keeps characters above 127 from spilling into their neighbours.
            int septet = text.charAt(i) & 0x7f;
            // The byte cast keeps only the low 8 bits; whatever is shifted past them is written
            // into the next byte below.
            out[bit / 8] |= (byte) (septet << (bit % 8));
            // A septet at bit offset 0 or 1 fits in its byte; at a higher offset it spills, as
            // character 1 does at offset 7: its low bit goes to the top of byte 0 and septet >> 1
            // puts the other six bits into byte 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return out;
    }

    @Test
    public void loginOpensMainAndAWrongPasswordShowsTheServerError() {
        server.seedCustomer("9876500001", "secret1", "Asha");
        LoginActivity login = signIn(false, "9876500001", "wrong12");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong password shows the server's own message in the login error text rather than a
        // local one.
        waitUntil(() -> "Invalid mobile number or password".equals(text(login, R.id.login_error_txt)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error_txt).getVisibility());

        type(login, R.id.loginPassword, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        nextStarted(login, MainActivity.class);
        // A successful login finishes the login screen so that back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals(1, MySharePreference.fetchLoginType(login));
        assertEquals("Asha", MySharePreference.fetchCustomerInfo(login).name);
    }

    @Test
    public void forgotPasswordSendsANewOneThatLogsTheDriverIn() {
        server.seedDriver("9876500002", "Mohan", true);
        LoginActivity login = signIn(true, "9876500002", "");
        // Reset only needs the phone; the password field stays empty until the new password sent
        // by the server is typed.
        login.findViewById(R.id.loginForgotPassword).performClick();
        waitForToast("A new password has been sent to your mobile number");

        type(login, R.id.loginPassword, server.lastPassword("9876500002"));
        login.findViewById(R.id.loginButton).performClick();
        nextStarted(login, MainActivity.class);
        assertEquals(2, MySharePreference.fetchLoginType(login));
        assertEquals("Mohan", MySharePreference.fetchDriverInfo(login).name);
    }

    @Test
    public void fieldChecksShowTheirErrors() {
        LoginActivity login = signUpForm("98123");
        EditText mobile = login.findViewById(R.id.registerPhone);
        // A short number shows the wrong icon at once, before any click; the valid number typed in
        // the loop later turns it into the right icon.
        assertEquals(R.drawable.icon_wrong, shadowOf(mobile.getCompoundDrawables()[0]).getCreatedFromResId());
        String[][] signUpCases = {
            {"" + R.id.registerPhone, "98123", "Invalid Mobile No"},
            {"" + R.id.registerEmail, "ravi@mail", "Invalid Email Id"},
            {"" + R.id.registerPassword, "abc", "Invalid Password"},
            {"" + R.id.registerRepPassword, "secret13", "Repeat Password Doesn't Match With Password"},
            {"" + R.id.registerName, "Ravi2", "Invalid First Name"},
            {"" + R.id.registerLastName, "", "Invalid Last Name"}};
        // Each case breaks one field, clicks and then restores every field to a valid value, so
        // each case meets only its own check; a blank email passes.
        for (String[] check : signUpCases) {
            type(login, Integer.parseInt(check[0]), check[1]);
            login.findViewById(R.id.registerButton).performClick();
            assertEquals(check[2], text(login, R.id.registration_error_txt));
            type(login, R.id.registerPhone, "9812300009");
            type(login, R.id.registerEmail, "");
            type(login, R.id.registerPassword, "secret12");
            type(login, R.id.registerRepPassword, "secret12");
            type(login, R.id.registerName, "Ravi");
            type(login, R.id.registerLastName, "Kumar");
        }
        assertEquals(R.drawable.icon_right, shadowOf(mobile.getCompoundDrawables()[0]).getCreatedFromResId());
        // The sign-up error hides itself after a delay, which idling the looper for ten seconds
        // lets happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, login.findViewById(R.id.registration_error_txt).getVisibility());

        String[][] signInCases = {
            {"12345", "secret1", "" + R.id.loginButton, "Invalid Mobile No"},
            {"9876500004", "abc", "" + R.id.loginButton, "Invalid Password"},
            {"98765", "", "" + R.id.loginForgotPassword, "Enter your registered 10 digit mobile no to reset your password"}};
        for (String[] check : signInCases) {
            type(login, R.id.loginPhone, check[0]);
            type(login, R.id.loginPassword, check[1]);
            login.findViewById(Integer.parseInt(check[2])).performClick();
            assertEquals(check[3], text(login, R.id.login_error_txt));
        }

        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // A 5-character new password is too short; with 8 characters the mismatch check is
        // reached.
        String[][] passwordCases = {
            {"abc12", "abc12", "New Password should be greater than 6"},
            {"secret22", "secret23", "New Password & Repeat password are not same."}};
        for (String[] check : passwordCases) {
            type(change, R.id.cust_pass_chg_pass, check[0]);
            type(change, R.id.cust_pass_chg_re_pass, check[1]);
            change.findViewById(R.id.cust_pass_chg_btn).performClick();
            assertEquals(check[2], text(change, R.id.cust_pass_chg_error_txt));
        }
    }

    @Test
    public void customerPreferencesKeepTheServerRecordUntilLogout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject record = new JSONObject(server.seedCustomer("9876500005", "secret1", "Asha Verma"));
        record.put("email", "asha@example.com").put("address", "12 MI Road").put("city", "Jaipur")
                .put("state", "Rajasthan").put("zip_code", "302001").put("birth_date", "05-15-1990");
        // The stored record is read back through the same preferences, with the full name split at
        // the space into first and last name.
        MySharePreference.saveCustomerInfo(app, record);
        CustomerHelper saved = MySharePreference.fetchCustomerInfo(app);
        assertEquals(record.getString("id"), saved.id);
        assertEquals("Asha", saved.name);
        assertEquals("Verma", saved.LName);
        assertEquals("9876500005", saved.phone);
        assertEquals("asha@example.com", saved.email);
        assertEquals("12 MI Road", saved.Laddress);
        assertEquals("Jaipur", saved.LCity);
        assertEquals("Rajasthan", saved.LState);
        assertEquals("302001", saved.LZipCode);
        assertEquals("05-15-1990", saved.dateOfBirth);

        MySharePreference.logOut(app);
        saved = MySharePreference.fetchCustomerInfo(app);
        // After logout the fields come back as empty strings and the birth date as the
        // "00-00-0000" placeholder, not as null.
        assertEquals("", saved.id);
        assertEquals("", saved.phone);
        assertEquals("00-00-0000", saved.dateOfBirth);
    }
}
