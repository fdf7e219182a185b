/*
 * Robolectric tests that drive MainActivity's side drawer and options menu as a logged-in customer
 * against a stub backend. Most tests seed a customer on the server and in shared preferences,
 * build MainActivity, tap a drawer row by position, and then check the views, dialogs, started
 * intents or server state that result. The helpers wrap main-looper idling, dialog buttons, view
 * lookup, and waiting for a started activity or for progress dialogs to close. post sends a raw
 * form straight to the stub server to confirm server-side effects. The update test points the
 * static URLHolder.LOADING_TEMPO_URL at a local proxy and later sets it back to the stub server's
 * base URL.
 */
package com.app.loadingTempo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.loadingTempo.Model.CustomerHelper;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.constantHolder.URLHolder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;

import stubserver.BackendServer;

/**
 * The server field and waitUntil are inherited, since neither is declared here or statically
 * imported.
 */
public class CustomerDrawerTest extends BackendTestCase {

    /**
     * The seeded customer's phone number; tests also expect it as the profile phone, the feedback
     * phone, the referral code in the share text and the login phone in raw posts.
     */
    private static final String PHONE = "9876543210";
    /**
     * Base URL of the bundled HTML pages; the info-page assertions append a page name and ".html"
     * to it.
     */
    private static final String ASSETS = "file:///android_asset/loading_tempo/";
    /**
     * Form suffix added to raw posts so the stub server sees the app version. The update test
     * drops its leading ampersand with substring(1) so it can find and replace the bare pair
     * inside a forwarded form.
     */
    private static final String VERSION = "&app_version=" + BackendServer.APP_VERSION;

    /**
     * Shorthand for tests that never need the controller to recreate the activity.
     */
    private MainActivity startAsCustomer() throws Exception {
        return customerMain().get();
    }

    /**
     * Seeds a customer on the stub server, then stores the returned JSON as the saved customer
     * info with login type 1. The preferences must be written before setup() runs onCreate, so
     * MainActivity starts already logged in. The controller is returned so that tests can recreate
     * the activity.
     */
    private ActivityController<MainActivity> customerMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MySharePreference.saveCustomerInfo(app, new JSONObject(server.seedCustomer(PHONE, "secret1", "Asha Verma")));
        MySharePreference.saveLoginType(app, 1);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the queued main-looper tasks, so that posted UI work such as fragment switches and
     * dialog callbacks finishes before any assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row at the position. */
    private static void open(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        // Idling lets any work posted by the drawer's click handler run before the caller inspects
        // the screen.
        idle();
    }

    /**
     * The Activity overloads search the whole decor view. The View overloads below let the tab
     * tests search inside one tab holder, because several tabs reuse the same WebView id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String loaded(Activity activity, int webViewId) {
        return loaded(activity.getWindow().getDecorView(), webViewId);
    }

    private static String text(View root, int id) {
        // The id must exist under the root and be a TextView; a missing id gives a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String loaded(View root, int webViewId) {
        // Reads the last URL the shadow WebView was given, so the check needs no real page
        // rendering.
        return shadowOf((WebView) root.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static void yes() {
        // Presses the positive button of the newest AlertDialog, which answers the logout and exit
        // confirmations.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the row with this text in the latest list dialog. */
    private static void pick(String item) {
        // Walks every row and clicks each one whose adapter item equals the text. Items must be
        // Strings that match exactly, duplicates are each clicked, and no match clicks nothing
        // without failing.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglistview);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Taps a profile field and types the value into its edit dialog. */
    private static void edit(MainActivity main, int field, String value) {
        // Clicking the field opens its editor, which is taken to be the newest dialog. No idle
        // follows the OK click, so any posted work waits for the next idle.
        main.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(value);
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    /**
     * Depth-first search that returns the first view of the type whose text matches; a null text
     * matches any view. With a non-null text the type must be a TextView or subclass because of
     * the cast. For example, Button works because it extends TextView.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a started activity with this action or class name, passing over others (such as permission requests). */
    private static Intent started(Activity activity, String actionOrClass) {
        // A one-element array lets the lambda store the match, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll consumes the next started intent and drops it if it does not match. A
            // skipped intent is gone, so a later call cannot find it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && (actionOrClass.equals(next.getAction())
                    || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName()))) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitForProgress() {
        // Streams over a copy of the shown-dialog list rather than the live list, and waits until
        // no ProgressDialog is still showing.
        waitUntil(() -> new java.util.ArrayList<>(ShadowDialog.getShownDialogs()).stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void profileShowsTheSavedDataAndSaveUpdatesIt() throws Exception {
        MainActivity main = startAsCustomer();
        // Drawer position 0 is the profile; the saved full name is expected split into first and
        // last name fields.
        main.displayView(0);
        idle();
        assertEquals("Asha", text(main, R.id.profile_name));
        assertEquals("Verma", text(main, R.id.profile_lname));
        assertEquals(PHONE, text(main, R.id.profile_phone));
        // Waits for the screen's loading dialog to close before editing, so that the typed values
        // come after the loaded ones.
        waitForProgress();

        edit(main, R.id.profile_name, "Anita");
        edit(main, R.id.profile_address, "12 MI Road");
        edit(main, R.id.local_zip, "302001");
        // The state is picked first, and the city dialog is opened only after the progress dialog
        // started by choosing a state has closed.
        main.findViewById(R.id.registerLocalState).performClick();
        pick("Rajasthan");
        waitForProgress();
        main.findViewById(R.id.registerLocalCity).performClick();
        pick("Jaipur");
        ((CheckBox) main.findViewById(R.id.address_check)).setChecked(true);

        main.findViewById(R.id.registerDOB).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // DatePicker months are zero-based, so month 4 is May. The field shows month-day-year,
        // which gives "05-15-1990".
        find(picker, DatePicker.class, null).updateDate(1990, 4, 15);
        find(picker, Button.class, "Done").performClick();
        assertEquals("05-15-1990", text(main, R.id.registerDOB));

        main.findViewById(R.id.profileImageView).performClick();
        // Item 1 of the photo-source dialog is expected to start an ACTION_PICK gallery request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = started(main, Intent.ACTION_PICK);
        // Writes a 50×50 red PNG to the cache directory and returns its file URI as the pick
        // result. The wait then polls until the image view's drawable reports a width of 50.
        File photo = new File(main.getCacheDir(), "profile.png");
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView picture = main.findViewById(R.id.profileImageView);
        waitUntil(() -> picture.getDrawable().getIntrinsicWidth() == 50);

        // Saving is confirmed by the message in request_erro; the values are then read back from
        // shared preferences. A non-empty image shows the picked photo was stored.
        shadowOf(main).clickMenuItem(R.id.action_save);
        waitUntil(() -> "Your profile has been updated".equals(text(main, R.id.request_erro)));
        CustomerHelper saved = MySharePreference.fetchCustomerInfo(main);
        assertEquals("Anita", saved.name);
        assertEquals("12 MI Road", saved.Laddress);
        assertEquals("Jaipur", saved.LCity);
        assertEquals("Rajasthan", saved.LState);
        assertEquals("Jaipur", saved.PCity);
        assertEquals("302001", saved.PZipCode);
        assertEquals("05-15-1990", saved.dateOfBirth);
        assertNotEquals("", saved.image);
    }

    @Test
    public void changePasswordFromProfileChangesTheLoginPassword() throws Exception {
        MainActivity main = startAsCustomer();
        // This test opens the profile through the options menu, not the drawer.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        idle();
        main.findViewById(R.id.profile_password).performClick();
        // The password row starts ChangePassword. The test builds that activity itself from the
        // captured intent, because Robolectric only records started activities.
        Intent next = started(main, ChangePassword.class.getName());
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, next).setup().get();
        ((EditText) change.findViewById(R.id.cust_pass_chg_pass)).setText("newpass1");
        ((EditText) change.findViewById(R.id.cust_pass_chg_re_pass)).setText("newpass1");
        change.findViewById(R.id.cust_pass_chg_btn).performClick();
        waitUntil(() -> "Your password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isFinishing());
        // Logging in directly against the stub server with the new password confirms that the
        // server stored it.
        assertTrue(post("tempo_tags=cust_login&phone=" + PHONE + "&password=newpass1" + VERSION).contains("\"success\":\"1\""));
    }

    @Test
    public void infoPagesLoadTheirPagesAndLeadToFeedback() throws Exception {
        // The controller is kept so the activity can be recreated as on a configuration change.
        ActivityController<MainActivity> controller = customerMain();
        MainActivity main = controller.get();
        // Drawer rows 2, 4 and 5 load bundled pages; rows 4 and 5 share the question_web view.
        open(main, 2);
        assertEquals(ASSETS + "about.html", loaded(main, R.id.about_web));
        open(main, 4);
        assertEquals(ASSETS + "howItworks.html", loaded(main, R.id.question_web));
        open(main, 5);
        assertEquals(ASSETS + "faq.html", loaded(main, R.id.question_web));

        // Row 3 shows a TabHost in which each tab holder has its own WebView with the same id, so
        // the lookup is scoped to the holder.
        open(main, 3);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        String[] pages = {"peaceofmind", "realtimeinformation", "calloronline", "reliabledeliveryservices"};
        int[] holders = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
        for (int i = 0; i < pages.length; i++) {
            tabs.setCurrentTab(i);
            idle();
            assertEquals(ASSETS + pages[i] + ".html", loaded(main.findViewById(holders[i]), R.id.deverliy_web));
        }
        // After recreation the last selected tab (index 3) is expected to show its page again. Its
        // button is expected to open feedback with the customer's full name filled in.
        MainActivity turned = controller.recreate().get();
        idle();
        assertEquals(ASSETS + "reliabledeliveryservices.html", loaded(turned.findViewById(R.id.tab_4), R.id.deverliy_web));
        turned.findViewById(R.id.tab_4).findViewById(R.id.devilery_btn).performClick();
        idle();
        assertEquals("Asha Verma", text(turned, R.id.feedback_name));
    }

    @Test
    public void termsTabsLoadTheirPages() throws Exception {
        ActivityController<MainActivity> controller = customerMain();
        MainActivity main = controller.get();
        // Row 9 opens the terms tabs; after recreation the last selected tab, index 2, should
        // still show its page.
        open(main, 9);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        String[] pages = {"user_terms", "privacy", "copyright"};
        int[] holders = {R.id.tab_1, R.id.tab_2, R.id.tab_3};
        for (int i = 0; i < pages.length; i++) {
            tabs.setCurrentTab(i);
            idle();
            assertEquals(ASSETS + pages[i] + ".html", loaded(main.findViewById(holders[i]), R.id.deverliy_web));
        }
        MainActivity turned = controller.recreate().get();
        idle();
        assertEquals(ASSETS + "copyright.html", loaded(turned.findViewById(R.id.tab_3), R.id.deverliy_web));
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextShowsItsError() throws Exception {
        MainActivity main = startAsCustomer();
        // Row 6 is feedback. Sending it empty shows the inline error instead of posting.
        open(main, 6);
        assertEquals(PHONE, text(main, R.id.feedback_phone));
        main.findViewById(R.id.feedback_send).performClick();
        assertEquals("Please enter valid feedback.", text(main, R.id.feedback_erro));
        assertEquals(View.VISIBLE, main.findViewById(R.id.feedback_erro).getVisibility());

        ((EditText) main.findViewById(R.id.feedback_msg)).setText("Quick pickup");
        ((CheckBox) main.findViewById(R.id.feedback_check_box)).setChecked(true);
        // With text entered and the subscribe box ticked, the send is expected to clear the
        // message field after success. The server's admin log then records direct_feedback with
        // comments, subscribe=Y and the phone.
        main.findViewById(R.id.feedback_send).performClick();
        waitUntil(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(main, R.id.feedback_msg));
        // Reads the newest admin-log entry; an empty log would throw here.
        String logged = server.adminLog().get(server.adminLog().size() - 1);
        assertTrue(logged, logged.contains("direct_feedback") && logged.contains("comments=Quick pickup")
                && logged.contains("subscribe=Y") && logged.contains("phone=" + PHONE));
    }

    @Test
    public void shareOffersTheReferralText() throws Exception {
        MainActivity main = startAsCustomer();
        // Row 7 starts a chooser that wraps an ACTION_SEND whose text carries the customer's phone
        // as the referral code.
        open(main, 7);
        Intent share = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sign up with my code " + PHONE));
    }

    @Test
    public void callUsDialsTheNumber() throws Exception {
        MainActivity main = startAsCustomer();
        open(main, 8);
        // Row 8 shows a dialog whose first item starts ACTION_CALL. started() passes over any
        // permission request that comes first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:+915550100000", started(main, Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void appVersionShowsTheInstalledVersion() throws Exception {
        MainActivity main = startAsCustomer();
        // Row 10 shows the installed version in an alert message.
        open(main, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your current app version is 1.1.2.1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void logoutClearsTheLoginAndShowsLogin() throws Exception {
        MainActivity main = startAsCustomer();
        open(main, 11);
        // Confirming logout is expected to start LoginActivity, finish main, reset the login type
        // to 0 and leave an empty saved phone.
        yes();
        started(main, LoginActivity.class.getName());
        assertTrue(main.isFinishing());
        assertEquals(0, MySharePreference.fetchLoginType(main));
        assertEquals("", MySharePreference.fetchCustomerInfo(main).phone);
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        MainActivity main = startAsCustomer();
        open(main, 12);
        // Row 12 asks for confirmation; answering yes finishes the activity.
        yes();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateReplyOpensTheStorePromptAndSessionReplyLogsOut() throws Exception {
        MainActivity main = startAsCustomer();
        // Local HTTP proxy on a loopback ephemeral port (port 0). It forwards each form to the
        // stub server with app_version swapped for an older value, then relays the reply.
        HttpServer oldApp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oldApp.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // The replace matches the bare "app_version=..." pair, so it works wherever the pair
            // sits in the form.
            byte[] reply = post(form.replace(VERSION.substring(1), "app_version=loading_tempo1.0.0")).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        oldApp.start();
        try {
            // Points the app's requests at the proxy; sending feedback is used only to trigger one
            // request.
            URLHolder.LOADING_TEMPO_URL = "http://127.0.0.1:" + oldApp.getAddress().getPort() + "/web_access/";
            open(main, 6);
            ((EditText) main.findViewById(R.id.feedback_msg)).setText("Quick pickup");
            main.findViewById(R.id.feedback_send).performClick();
            // Waits until the newest alert is no longer the progress dialog, which means the reply
            // has been handled.
            waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        } finally {
            // Stopping the proxy in finally frees the port even if the wait fails.
            oldApp.stop(0);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version available. Please update your app", shadowOf(update).getMessage().toString());
        // The positive button of the update prompt is expected to open the store page for the
        // app's package.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.app.loadingTempo", started(main, Intent.ACTION_VIEW).getDataString());

        // Restores the stub server URL before the session part of the test.
        URLHolder.LOADING_TEMPO_URL = server.baseUrl();
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> driver = server.seedDriver("9876500010", "Mohan", true);
        // The password reset makes the server record a password that lastPassword returns. The
        // login from "another-phone" then ties the driver's session to that device id.
        post("tempo_tags=forget_password&on=driver&phone=9876500010" + VERSION);
        post("tempo_tags=driver_login&phone=9876500010&device_id=another-phone&password="
                + server.lastPassword("9876500010") + VERSION);
        // Saves the driver as logged in (type 2) on a device whose ANDROID_ID differs. A fresh
        // MainActivity is then expected to go to LoginActivity with the toast and reset the login
        // type to 0.
        MySharePreference.saveDriverInfo(app, new JSONObject(driver), driver.get("service_areas"), driver.get("service_city"));
        MySharePreference.saveLoginType(app, 2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        started(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class.getName());
        assertEquals("You are logged in on another device. Please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MySharePreference.fetchLoginType(app));
    }

    private String post(String form) throws IOException {
        // Posts a raw form body to the stub server and returns the reply text. Both the tests and
        // the proxy use it, and a non-2xx reply makes getInputStream throw IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(UTF_8));
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
