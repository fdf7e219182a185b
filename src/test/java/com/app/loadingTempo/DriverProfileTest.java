/*
 * Robolectric tests for the driver profile page, which MainActivity.displayView(0) shows, and for
 * the add-vehicle and vehicle-detail screens it opens, against the stub backend. Typing, text
 * reading, photo taking, activity-start checks and request counting are borrowed from
 * DriverAccountTest. The counter is fresh for each test, so settle waits only on this test's
 * requests, and a zero count shows that a refused save sent nothing. profileOf seeds a driver,
 * stores the login, opens the profile and settles before the test acts.
 */
package com.app.loadingTempo;

import static com.app.loadingTempo.DriverAccountTest.nextStarted;
import static com.app.loadingTempo.DriverAccountTest.takePhoto;
import static com.app.loadingTempo.DriverAccountTest.text;
import static com.app.loadingTempo.DriverAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.loadingTempo.Model.DriverHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.fragment.DriverHome;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The driver's profile page (drawer position 0) and the vehicle screens it opens. */
public class DriverProfileTest extends BackendTestCase {

    /**
     * Request count from DriverAccountTest.requestCounter; settle waits on it, and a test asserts
     * it is 0 after refused saves.
     */
    private AtomicInteger inFlight;

    @Before
    public void countRequests() {
        // Created anew before each test, so counts never carry over from one test to the next.
        inFlight = DriverAccountTest.requestCounter();
    }

    private void settle() {
        DriverAccountTest.settle(inFlight);
    }

    /** A logged-in seeded driver with Main showing the profile page. */
    private ActivityController<MainActivity> profileOf(String phone, boolean withVehicle) throws Exception {
        Map<String, String> driver = server.seedDriver(phone, "Mohan Lal", withVehicle);
        // The seeded map is stored as the login, so the page starts from the server's own values
        // for this driver.
        MySharePreference.saveDriverInfo(RuntimeEnvironment.getApplication(), new JSONObject(driver),
                driver.get("service_areas"), driver.get("service_city"));
        MySharePreference.saveLoginType(RuntimeEnvironment.getApplication(), 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().displayView(0);
        // Settles so that the profile's load requests are answered before the test reads or edits
        // the page.
        settle();
        return main;
    }

    /**
     * Profile fields are edited through a dialog: the click opens it, the text goes into
     * dialog_edittext, and dialog_ok applies it. The dialog's decor view is searched because
     * dialog views lie outside the activity.
     */
    private static void edit(View field, String text) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.dialog_edittext, text);
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    private static void pickBirthDate(View page, Calendar date) {
        page.findViewById(R.id.registerDOB).performClick();
        // Reaches the picker by position: child 0 of the content's first child is the DatePicker,
        // child 1 holds the buttons, and its second button confirms. Any change to the dialog's
        // layout shifts these indexes.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) picker.getChildAt(0)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
    }

    private static Calendar yearsAgo(int years, int plusDays) {
        // Today moved back by years and forward by plusDays; yearsAgo(21, 1) is one day later than
        // 21 years ago, so a birth on that date is one day short of 21.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_MONTH, plusDays);
        return date;
    }

    @Test
    public void driverProfileShowsTheVehicleSavesAnEditAndTogglesAvailability() throws Exception {
        MainActivity main = profileOf("9855566677", true).get();
        View page = main.findViewById(R.id.frame_container);
        // The name field shows only the first word of the seeded name, and the card's registration
        // is compared with the stored profile.
        assertEquals("Mohan", text(page, R.id.profile_name));
        assertEquals("9855566677", text(page, R.id.profile_phone));
        View card = ((ViewGroup) page.findViewById(R.id.myVehicleHolder)).getChildAt(0);
        assertEquals("Tata Ace", text(card, R.id.vName));
        assertEquals(MySharePreference.fetchDriverInfo(main).regNo, text(card, R.id.vRegNO));

        edit(page.findViewById(R.id.profile_address), "12 MI Road");
        // address_check is clicked before every save in these tests.
        page.findViewById(R.id.address_check).performClick();
        pickBirthDate(page, yearsAgo(30, 0));
        shadowOf(main).clickMenuItem(R.id.action_save);
        settle();
        assertEquals("Your profile has been updated", text(page, R.id.request_erro));
        DriverHelper saved = MySharePreference.fetchDriverInfo(main);
        assertEquals("12 MI Road", saved.Paddress);
        // The birth date is stored as MM-dd-yyyy.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(yearsAgo(30, 0).getTime()), saved.dateOfBirth);

        // The toggle turns availability off and saves status false into the stored profile.
        page.findViewById(R.id.statusToggle).performClick();
        settle();
        assertEquals("You are now unavailable for services", text(page, R.id.request_erro));
        assertFalse(MySharePreference.fetchDriverInfo(main).status);

        main.displayView(0);
        main.displayView(1); // the vehicle list is answered after the driver has moved on
        settle();
        // The late vehicle-list reply leaves in place the DriverHome that displayView(1) showed.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DriverHome);
    }

    @Test
    public void onlyDriversOfTwentyOneOrMoreCanSaveTheProfile() throws Exception {
        MainActivity main = profileOf("9855566677", true).get();
        View page = main.findViewById(R.id.frame_container);
        edit(page.findViewById(R.id.profile_address), "12 MI Road");
        page.findViewById(R.id.address_check).performClick();
        String tooYoung = "Please enter valid date of birth. You must be 21 years of age for this service.";
        // No birth date has been chosen yet, so the save is refused with the 21-years message.
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals(tooYoung, text(page, R.id.request_erro));

        // A future date is refused at once with a toast, and the field stays empty.
        pickBirthDate(page, yearsAgo(0, 1));
        assertEquals("Invalid date of birth", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page, R.id.registerDOB));
        pickBirthDate(page, yearsAgo(21, 1));
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals(tooYoung, text(page, R.id.request_erro));
        // None of the refused saves sent a request.
        assertEquals(0, inFlight.get());

        // A date exactly 21 years ago today is accepted.
        pickBirthDate(page, yearsAgo(21, 0));
        shadowOf(main).clickMenuItem(R.id.action_save);
        settle();
        assertEquals("Your profile has been updated", text(page, R.id.request_erro));
    }

    @Test
    public void driverAddsAVehicleThenEditsItWithANewDocumentPhoto() throws Exception {
        ActivityController<MainActivity> controller = profileOf("9866677788", false);
        MainActivity main = controller.get();
        main.findViewById(R.id.addNewVehicle).performClick();
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class,
                nextStarted(main, AddVehicleActivity.class)).setup().get();
        View form = add.getWindow().getDecorView();
        // Settles after setup so the spinners hold their server data before selections are made.
        settle();
        ((Spinner) add.findViewById(R.id.registerVehicleMake)).setSelection(3);
        ((Spinner) add.findViewById(R.id.registerServiceCity)).setSelection(1);
        // Runs the selection callbacks; picking make index 3 fills the max weight with 2500.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2500", text(form, R.id.registerMaxWeight));
        type(form, R.id.registerVehicleRegNo, "RJ14 GB-1234");
        type(form, R.id.registerVehicleDLNo, "DL-9");
        type(form, R.id.registerVehicleFitCerNo, "FC-77");
        type(form, R.id.registerVehiclePollCerNo, "PUC-55");
        type(form, R.id.registerVehicleInsComName, "ICICI Lombard");
        type(form, R.id.registerVehicleInsPolNo, "P-1");
        takePhoto(add, add.findViewById(R.id.registerVehicleFitCerImage));
        // Submitting finishes the add screen once the reply is in.
        add.findViewById(R.id.register2Button).performClick();
        settle();
        assertTrue(add.isFinishing());

        // Pausing and resuming Main reloads the vehicle list. The card shows the registration with
        // spaces and hyphens removed, so RJ14 GB-1234 becomes RJ14GB1234.
        controller.pause().resume();
        settle();
        View card = ((ViewGroup) main.findViewById(R.id.myVehicleHolder)).getChildAt(0);
        assertEquals("Tata 407", text(card, R.id.vName));
        assertEquals("RJ14GB1234", text(card, R.id.vRegNO));
        card.performClick();
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class,
                nextStarted(main, VehicleDetailActivity.class)).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("FC-77", text(screen, R.id.fitNo));
        assertEquals("PUC-55", text(screen, R.id.pollutionNum));

        detail.findViewById(R.id.fitCerImage).performClick();
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img);
        // Tapping a document image opens it in a dialog; the wait ends once a bitmap 66 pixels
        // wide is drawn.
        waitUntil(() -> full.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth() == 66);
        ShadowDialog.getLatestDialog().dismiss();

        edit(detail.findViewById(R.id.insurenceComName), "HDFC Ergo");
        TextView licence = detail.findViewById(R.id.licNo);
        // The licence photo is started by an ACTION_UP touch at licNo's right edge, not by a
        // click.
        takePhoto(detail, () -> licence.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, licence.getRight(), 1, 0)),
                detail.findViewById(R.id.licImage));
        shadowOf(detail).clickMenuItem(R.id.vehicle_save);
        settle();
        assertEquals("Your vehicle has been updated", text(screen, R.id.vehicle_detail_erro));

        // After the reload, the stored profile carries the edited insurer, keeps the fitness
        // number and holds a licence image.
        controller.pause().resume();
        settle();
        DriverHelper driver = MySharePreference.fetchDriverInfo(main);
        assertEquals("HDFC Ergo", driver.insCompany);
        assertEquals("FC-77", driver.fitnessNo);
        assertFalse(driver.licImage.isEmpty());
    }
}
