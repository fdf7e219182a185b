/*
 * Drives the driver's account flows through real activities against the stub backend. It covers
 * mobile sign-up, OTP sign-in with the code read from a simulated SMS, and the two-step
 * registration with documents, photos and service areas. It also checks that bad input fails
 * before any request, that resend and failed logins reach the admin log, and how the service-area
 * picker behaves. A Volley listener counts requests in flight so that settle can wait for the
 * answers. Helpers type into views, fake camera results, build SMS broadcasts and hand them to the
 * activity's receivers with the activity as context.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.applicationHolder.LoadingTempoApplication;
import com.app.loadingTempo.constantHolder.ConstantHolder;
import com.app.loadingTempo.fragment.DriverHome;
import com.app.loadingTempo.fragment.DriverSignInFragment;
import com.app.loadingTempo.fragment.ProfileFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Driver sign-up, OTP login and the two-step registration, through the login tabs. */
public class DriverAccountTest extends BackendTestCase {

    /**
     * A new counter is set before each test by countRequests.
     */
    private AtomicInteger inFlight;

    @Before
    public void countRequests() {
        inFlight = requestCounter();
    }

    /** Counts the app's Volley requests that are queued and not yet finished. */
    static AtomicInteger requestCounter() {
        AtomicInteger counter = new AtomicInteger();
        // The listener is added to the application's shared queue, so requests from any activity
        // are counted. QUEUED adds one and FINISHED takes one away, so the count is zero only when
        // every queued request has finished.
        LoadingTempoApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) counter.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) counter.decrementAndGet();
        });
        return counter;
    }

    /** Waits until every request sent so far, and every request its answer sent, is answered. */
    static void settle(AtomicInteger inFlight) {
        // Idling the main looper first lets pending UI work queue its requests before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> inFlight.get() == 0);
    }

    private void settle() {
        settle(inFlight);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // The wait polls because the next screen may start only after a backend answer. Each found
        // intent is removed from the list, so a second call waits for a later start.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps a photo slot, picks "Take Photo" and answers the camera with a small picture. */
    static void takePhoto(Activity activity, ImageView slot) {
        // Uses the slot's own click as the tap.
        takePhoto(activity, slot::performClick, slot);
    }

    static void takePhoto(Activity activity, Runnable tap, ImageView slot) {
        // The drawable from before the tap is the baseline. The wait at the end stops once the
        // slot holds a different drawable object.
        Drawable before = slot.getDrawable();
        tap.run();
        // Item 0 of the chooser dialog is the Take Photo entry, as the doc comment says.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // A 66 by 50 bitmap is returned in the data extra as the camera's result.
        Bitmap picture = Bitmap.createBitmap(66, 50, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        waitUntil(() -> slot.getDrawable() != before);
    }

    /** The SMS_RECEIVED broadcast of a GSM SMS-DELIVER from an alphanumeric sender. */
    static Intent sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The sender length is its packed bit count counted in 4-bit halves and rounded up. The 6
        // characters of LDTMPO give (42 + 3) / 4 = 11.
        pdu.write((from.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(septets(from));
        pdu.writeBytes(new byte[] {0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
        // The body length is written in characters, not packed bytes. Your OTP 5555 has 13
        // characters, so 13 is written, while septets packs it into (91 + 7) / 8 = 12 bytes.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /**
     * Hands the broadcast to the receivers the activity registered for it, with the activity as
     * their context as Android does (Robolectric would pass its ContextImpl instead).
     */
    static void deliver(Activity activity, Intent intent) {
        // The list holds every receiver registered with the application, so a matching receiver
        // from another activity is called too. If no filter has the action, nothing happens.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(intent.getAction())) {
                w.getBroadcastReceiver().onReceive(activity, intent);
            }
        }
    }

    private static byte[] septets(String text) {
        // Each character takes 7 bits laid end to end, and the byte count is rounded up. Six
        // characters need 42 bits and so (42 + 7) / 8 = 6 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i);
            packed[bit / 8] |= c << (bit % 8);
            // A character that starts at bit offset 2 or more within its byte spills its high bits
            // into the next byte. For example, i = 2 starts at bit 14, so it goes to byte 1
            // shifted by 6, and the top bits go to byte 2 as c >> 2. At offsets 0 and 1 all 7 bits
            // fit in one byte.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= c >> (8 - bit % 8);
        }
        return packed;
    }

    private LoginActivity loginAsDriver(int driverRadio) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(driverRadio).performClick();
        // Idling lets the tab switch made by the radio click finish before the caller looks up its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void driverAsksToSignUpByMobile() {
        LoginActivity login = loginAsDriver(R.id.newSignUpDriver);
        View form = login.findViewById(R.id.newSignUpDriverContainer);
        type(form, R.id.driverSignUpMobile, "09822233344");
        form.findViewById(R.id.driverSignUp).performClick();

        // The mobile field being cleared is the sign that the server has answered.
        waitUntil(() -> text(form, R.id.driverSignUpMobile).isEmpty());
        assertEquals("Thank you for registering. You can now log in with your mobile number",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverLogsInWithTheCodeFromTheSmsAndIsSentToCompleteTheProfile() {
        Map<String, String> seeded = server.seedDriver("9811122233", "Mohan Lal", false);
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        left.get().findViewById(R.id.newLoginDriver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(left.get().findViewById(R.id.newLoginContainer), R.id.driverSignUpMobile, "09811122233");
        left.get().findViewById(R.id.newLoginContainer).findViewById(R.id.driverSignUp).performClick();
        // The first sign-in request gets its answer only after this activity is destroyed. settle
        // then waits for it, so the late answer is handled while no login screen is alive, before
        // the second login begins.
        left.pause().stop().destroy(); // the answer comes after the driver has left
        settle();

        LoginActivity login = loginAsDriver(R.id.newLoginDriver);
        View page = login.findViewById(R.id.newLoginContainer);
        type(page, R.id.driverSignUpMobile, "09811122233");
        page.findViewById(R.id.driverSignUp).performClick();

        Intent next = nextStarted(login, DriverOtpVerifier.class);
        // The verifier is built from the intent that login started, so it gets the mobile number
        // extra.
        DriverOtpVerifier verifier = Robolectric.buildActivity(DriverOtpVerifier.class, next).setup().get();
        View screen = verifier.getWindow().getDecorView();
        assertEquals("OTP has been sent to : 09811122233", text(screen, R.id.otpVerifierSubHeading));
        String code = server.lastOtp("9811122233");
        // An SMS from LDTMPO with the code in its body fills the OTP field. The checks test shows
        // that other senders, and bodies with no code, leave it empty.
        deliver(verifier, sms("LDTMPO", "Your Loading Tempo OTP " + code));
        assertEquals(code, text(screen, R.id.driverOTP));
        verifier.findViewById(R.id.otpSubmitButton).performClick();

        Intent main = nextStarted(verifier, MainActivity.class);
        // Login type 2 is the value stored after a driver login.
        assertEquals(2, MySharePreference.fetchLoginType(verifier));
        assertEquals(seeded.get("id"), MySharePreference.fetchDriverInfo(verifier).id);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The driver was seeded with false as its third argument, and the home screen greets it
        // with the complete-profile alert. That alert's positive button opens ProfileFragment.
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("You must complete your profile"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProfileFragment);
    }

    @Test
    public void driverRegistersVerifiesAndAddsTheVehicleDocuments() {
        LoginActivity login = loginAsDriver(R.id.newSignUpDriver);
        View form = login.findViewById(R.id.newSignUpRegisterContainer);
        type(form, R.id.registerName, "Suresh");
        type(form, R.id.registerLastName, "Meena");
        type(form, R.id.registerPhone, "9833344455");
        type(form, R.id.registerPassword, "secret12");
        type(form, R.id.registerRepPassword, "secret12");
        form.findViewById(R.id.registerButton).performClick();

        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class,
                nextStarted(login, SMSVerification.class)).setup().get();
        type(sms.getWindow().getDecorView(), R.id.inputOtp, server.lastOtp("9833344455"));
        sms.findViewById(R.id.btn_verify_otp).performClick();

        RegistrationStep2 step2 = Robolectric.buildActivity(RegistrationStep2.class,
                nextStarted(sms, RegistrationStep2.class)).setup().get();
        View page = step2.getWindow().getDecorView();
        // Settling before a make is picked lets any requests the screen sent on start get their
        // answers.
        settle();
        ((Spinner) step2.findViewById(R.id.registerVehicleMake)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Make position 2 fills the maximum weight with 1500, and the saved driver later shows
        // vMake as 2.
        assertEquals("1500", text(page, R.id.registerMaxWeight));
        type(page, R.id.registerVehicleRegNo, "RJ14 CB-4321");
        type(page, R.id.registerVehicleDLNo, "RJ14-2019-0077");
        type(page, R.id.registerVehicleFitCerNo, "FC-12");
        type(page, R.id.registerVehiclePollCerNo, "PUC-34");
        type(page, R.id.registerVehicleInsComName, "New India");
        type(page, R.id.registerVehicleInsPolNo, "POL-56");
        step2.findViewById(R.id.registerPoliceVerification).performClick();
        for (int id : new int[] {R.id.registerVehicleRegImage, R.id.registerVehicleDLImage,
                R.id.registerVehicleFitCerImage, R.id.registerVehiclePollCerImage,
                R.id.registerVehiclePoliceVeriImage, R.id.registerVehicleInsPolImage}) {
            // Each of the six slots must show a new drawable. Each saved image string is checked
            // as non-empty after registration.
            takePhoto(step2, step2.findViewById(id));
        }
        step2.findViewById(R.id.registerServiceArea).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        // Typing mans narrows the list to the single entry Mansarovar once the looper has run the
        // filter.
        type(areas.getWindow().getDecorView(), R.id.dialog_text, "mans");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = areas.findViewById(R.id.dialoglistview);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        areas.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Mansarovar", text(page, R.id.registerServiceArea));
        // This number is built from the id of a second seeded driver. The server answers it with
        // the duplicate-vehicle error checked below, and the first number is then typed back.
        type(page, R.id.registerVehicleRegNo, "RJ14GA" + server.seedDriver("9833300001", "Mohan", true).get("id"));
        step2.findViewById(R.id.register2Button).performClick();
        settle();
        assertEquals("This vehicle is already registered by another driver", text(page, R.id.registration2_error_txt));
        type(page, R.id.registerVehicleRegNo, "RJ14 CB-4321");
        step2.findViewById(R.id.register2Button).performClick();

        Intent main = nextStarted(step2, MainActivity.class);
        assertEquals(2, MySharePreference.fetchLoginType(step2));
        DriverHelper driver = MySharePreference.fetchDriverInfo(step2);
        assertEquals("Suresh", driver.name);
        assertEquals("2", driver.vMake);
        // RJ14 CB-4321 is saved as RJ14CB4321, with the space and dash removed.
        assertEquals("RJ14CB4321", driver.regNo);
        assertEquals("Mansarovar", driver.serviceArea);
        for (String image : new String[] {driver.regImage, driver.licImage, driver.fitnessImage,
                driver.pollutionCertificateImage, driver.policeVerificationImage, driver.insImage}) {
            assertFalse(image.isEmpty());
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // After a full registration the home screen opens DriverHome rather than the profile
        // prompt.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DriverHome);
    }

    @Test
    public void numbersAndCodesAreCheckedBeforeAnythingIsSent() {
        LoginActivity signUp = loginAsDriver(R.id.newSignUpDriver);
        View mobileForm = signUp.findViewById(R.id.newSignUpDriverContainer);
        // Each bad input is rejected on the device: 8 digits here, 0098765 when registering, 12
        // digits when signing in, and a 5-digit code. The checks at the end show that no request
        // was queued and no screen was started.
        type(mobileForm, R.id.driverSignUpMobile, "98222333");
        mobileForm.findViewById(R.id.driverSignUp).performClick();
        assertEquals("Invalid Mobile No", ShadowToast.getTextOfLatestToast());
        View form = signUp.findViewById(R.id.newSignUpRegisterContainer);
        type(form, R.id.registerPhone, "0098765");
        form.findViewById(R.id.registerButton).performClick();
        assertEquals("Invalid Mobile No", text(form, R.id.registration_error_txt));

        LoginActivity signIn = loginAsDriver(R.id.newLoginDriver);
        View page = signIn.findViewById(R.id.newLoginContainer);
        type(page, R.id.driverSignUpMobile, "981112223344");
        page.findViewById(R.id.driverSignUp).performClick();
        assertEquals("Invalid Mobile No", ShadowToast.getTextOfLatestToast());

        DriverOtpVerifier verifier = Robolectric.buildActivity(DriverOtpVerifier.class,
                new Intent().putExtra(DriverSignInFragment.DRIVER_MOBILE_NO, "9811122233")).setup().get();
        // Neither message fills the code: the first comes from another sender, and the second has
        // no code in its body.
        deliver(verifier, sms("VM-SHOPS", "Your OTP 5555"));
        deliver(verifier, sms("LDTMPO", "Welcome to Loading Tempo"));
        assertEquals("", text(verifier.getWindow().getDecorView(), R.id.driverOTP));
        type(verifier.getWindow().getDecorView(), R.id.driverOTP, "12345");
        verifier.findViewById(R.id.otpSubmitButton).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, inFlight.get());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void resendIssuesANewCodeAndEveryThirdFailedLoginIsMailedToTheAdmin() {
        server.seedDriver("9811122233", "Mohan Lal", true);
        DriverOtpVerifier verifier = Robolectric.buildActivity(DriverOtpVerifier.class,
                new Intent().putExtra(DriverSignInFragment.DRIVER_MOBILE_NO, "9811122233")).setup().get();
        verifier.findViewById(R.id.otpResend).performClick();
        settle();
        assertEquals("An OTP has been sent to your mobile number", ShadowToast.getTextOfLatestToast());
        String code = server.lastOtp("9811122233");
        // The wrong code is chosen so that it always differs from the real one.
        String wrong = code.equals("1111") ? "2222" : "1111";

        for (int failure = 1; failure <= 3; failure++) {
            type(verifier.getWindow().getDecorView(), R.id.driverOTP, wrong);
            verifier.findViewById(R.id.otpSubmitButton).performClick();
            settle();
            assertEquals("Invalid OTP. Please try again", ShadowToast.getTextOfLatestToast());
            // failure / 3 is 0 for the first two failures and 1 on the third. So exactly one
            // login_failed_email line appears after three wrong codes.
            assertEquals(failure / 3, failures());
        }
        String mail = server.adminLog().get(server.adminLog().size() - 1);
        assertTrue(mail.contains("phone_no=9811122233") && mail.contains("otp=" + wrong));
        // The login type stays 0 because no login succeeded.
        assertEquals(0, MySharePreference.fetchLoginType(verifier));
    }

    private int failures() {
        // Counts the admin-log lines that contain the failed-login marker.
        int mails = 0;
        for (String line : server.adminLog()) {
            if (line.contains("login_failed_email")) mails++;
        }
        return mails;
    }

    @Test
    public void serviceAreasArePrefilledSearchableAndLimitedToFifty() throws Exception {
        // The static field is cleared so the screen does not use a zip code that an earlier test
        // left there.
        ConstantHolder.OTP_ZIP_CODE = null; // as in a fresh process: the profile screens leave a zip code here
        MySharePreference.saveDriverInfo(RuntimeEnvironment.getApplication(),
                new JSONObject(server.seedDriver("9844455566", "Ravi Saini", false)), "", "Jaipur");
        RegistrationStep2 step2 = Robolectric.buildActivity(RegistrationStep2.class).setup().get();
        settle();
        assertEquals("Malviya Nagar,Vaishali Nagar", text(step2.getWindow().getDecorView(), R.id.registerServiceArea));

        step2.findViewById(R.id.registerServiceArea).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        type(areas.getWindow().getDecorView(), R.id.dialog_text, "VAI");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = areas.findViewById(R.id.dialoglistview);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // Tapping the single match for VAI removes the prefilled Vaishali Nagar, which leaves only
        // Malviya Nagar selected.
        assertEquals(Collections.singletonList("Malviya Nagar"), RegistrationStep2.allserviceAreas);

        type(areas.getWindow().getDecorView(), R.id.dialog_text, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the filter shows all 6 areas again.
        assertEquals(6, list.getAdapter().getCount());
        // The static list is filled directly up to 50 entries. Since it starts with one entry, the
        // names run from Area 1 to Area 49.
        while (RegistrationStep2.allserviceAreas.size() < 50) {
            RegistrationStep2.allserviceAreas.add("Area " + RegistrationStep2.allserviceAreas.size());
        }
        // Tapping a 51st area is refused with a toast. The list stays at 50 and the row's checkbox
        // stays clear.
        list.getChildAt(2).performClick();
        assertEquals("Maximum service area limit reached.", ShadowToast.getTextOfLatestToast());
        assertEquals(50, RegistrationStep2.allserviceAreas.size());
        assertFalse(((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.areacheck)).isChecked());
        areas.findViewById(R.id.dialog_ok).performClick();
        // OK writes the selected areas joined by commas, so the text begins with Malviya
        // Nagar,Area 1,.
        assertTrue(text(step2.getWindow().getDecorView(), R.id.registerServiceArea).startsWith("Malviya Nagar,Area 1,"));
    }
}
