/*
 * Robolectric tests that log a driver in, arrange bookings on the stub BackendServer, then drive
 * MainActivity, ServiceInformation, the GCM intent service and BroadcastService, checking list
 * rows, dialogs, toasts, notifications and the server's own records. Server state is arranged over
 * HTTP with post, using the same form-encoded requests the app sends. loginDriver writes the login
 * into MySharePreference before any activity is built. Results of requests show up later, so each
 * check that follows one polls with waitUntil. DriverTripTest imports these static helpers too, so
 * changing how they behave changes those tests as well.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.loadingTempo.SharePref.DriverManager;
import com.app.loadingTempo.SharePref.DriverNotificationManager;
import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.applicationHolder.LoadingTempoApplication;
import com.app.loadingTempo.fragment.DriverHome;
import com.app.loadingTempo.service.BroadcastService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

/** Driver jobs hosted by MainActivity: the job tabs, taking offers, pushes and location reports. */
public class DriverHomeTest extends BackendTestCase {

    /**
     * Robolectric's application; preferences, system services, started services and popups are all
     * read through it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Arranges server state with a request of the app's own protocol. */
    static JSONObject post(BackendServer server, String... kv) throws Exception {
        // Builds the form body with app_version first, then reads kv as alternating key and value
        // and URL-encodes only the values. For example, post(s, "tempo_tags", "accept", "action",
        // "y") sends app_version=...&tempo_tags=accept&action=y. An odd number of kv strings
        // throws ArrayIndexOutOfBoundsException on the last key.
        StringBuilder body = new StringBuilder("app_version=" + BackendServer.APP_VERSION);
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput(true) makes this a POST to the server's single base URL; in these tests the
        // operation is named by the tempo_tags field, not by the path.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection.getInputStream throws on an error status, so a refused request fails
        // the test here instead of returning a JSON error.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        // The reply must be a single JSON object; anything else throws JSONException.
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /**
     * Seeds a driver with a vehicle and GCM id "gcm-"+phone and saves the login as the app does;
     * clears DriverHome's static job list, which an earlier test's run leaves behind.
     */
    static String loginDriver(BackendServer server, String phone) throws Exception {
        // The map from seedDriver is saved as the stored profile, and its id is what the tests
        // pass as driverid or driver_id.
        Map<String, String> d = server.seedDriver(phone, "Vijay Singh", true);
        // Pushes for this driver are queued under "gcm-" plus the phone, e.g. gcm-9829000002,
        // which is the key takePushes reads back.
        server.setGcmId(phone, "gcm-" + phone);
        MySharePreference.saveDriverInfo(app(), new JSONObject(d), d.get("service_areas"), d.get("service_city"));
        // Login type 2 is the value stored for every driver set up in these tests.
        MySharePreference.saveLoginType(app(), 2);
        DriverHome.jsonArray = null;
        return d.get("id");
    }

    /**
     * Books a job from the given pickup to a fixed drop-off in the same city and returns the
     * Service_id from the reply. The pickup text is also sent as rand_tag, and it is the text the
     * list rows and the trip screen show.
     */
    static String book(BackendServer server, String customerId, String from) throws Exception {
        return post(server, "tempo_tags", "cust_service", "customer_id", customerId, "p_address", from,
                "d_address", "Sitapura, Jaipur", "p_city", "Jaipur", "d_city", "Jaipur", "pickup_lat", "26.9124",
                "pickup_long", "75.7873", "dropoff_lat", "26.78", "dropoff_long", "75.84", "vehicle_make", "1",
                "rand_tag", from).getString("Service_id");
    }

    /**
     * Every call seeds the same customer phone; each test here calls it at most once and reuses
     * the returned id.
     */
    static String customer(BackendServer server) {
        return server.seedCustomer("9876500001", "secret1", "Asha").get("id");
    }

    /**
     * Accepts the booking for the driver directly on the server with action y, bypassing the app's
     * UI.
     */
    static void accept(BackendServer server, String driverId, String serviceId) throws Exception {
        post(server, "tempo_tags", "accept", "driverid", driverId, "serviceid", serviceId, "action", "y");
    }

    static void idle() {
        // Runs every task already posted to the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the app has queued and not cancelled has been answered. */
    static void settle() {
        // Polls until no live request remains in the Volley queue.
        waitUntil(() -> {
            int[] live = {0};
            // A filter that always returns false cancels nothing; here it only visits every queued
            // request and counts the ones not yet cancelled.
            LoadingTempoApplication.getInstance().getRequestQueue().cancelAll(r -> {
                live[0] += r.isCanceled() ? 0 : 1;
                return false;
            });
            return live[0] == 0;
        });
    }

    static ListView tab(MainActivity main, int page) {
        // The pager view is found in the activity, but its page fragments belong to the home
        // fragment's child manager, so serviceList receives both along with the page index.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return serviceList(main.findViewById(R.id.pager), home.getChildFragmentManager(), page);
    }

    static int rows(MainActivity main, int page) {
        ListView list = tab(main, page);
        // Returns -1 while the page has no adapter, so a wait for 0 rows cannot pass before the
        // page has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static String row(MainActivity main, int page, int position) {
        ListView list = tab(main, page);
        // Builds the row at position through the adapter with no recycled view and reads its
        // pick_up text, which is the pickup passed to book.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pick_up)).getText().toString();
    }

    /** The next started service of that class (Robolectric records starts without running them). */
    static Intent started(Class<?> service) {
        // getNextStartedService removes each intent it returns, so starts of other classes found
        // before the match are dropped and no later call can see them.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    static Intent nextStarted(android.app.Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // Polls because the start may follow an asynchronous reply. The array carries the popped
        // intent out of the lambda, and a start of any other activity fails the assertion at once.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void waitForToast(String expected) {
        // Only the latest toast is compared, so a toast that was shown and then replaced never
        // satisfies the wait.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs one push through the GCM service the way the GCM receiver hands it on. */
    static void receivePush(Map<String, String> push) {
        // Each push field becomes a string extra on the GCM receive action. handleIntent runs the
        // service's handler synchronously on the test thread, so its notification, stored
        // operation and started services exist when this returns.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : push.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    static Location fix(double lat, double lon, long seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // seconds shifts both clocks so that later locations look newer: fix(a, b, 91) is stamped
        // 91 s after fix(a, b, 0) in wall time and in elapsed-realtime nanos.
        l.setTime(System.currentTimeMillis() + seconds * 1000);
        // Elapsed realtime is cut to whole seconds before the offset is added; for example, 4500
        // ms elapsed with seconds 91 gives 95 s in nanos.
        l.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(seconds + SystemClock.elapsedRealtime() / 1000));
        return l;
    }

    /** Grants the location permission and gives the GPS provider a last fix (null: none). */
    static LocationManager locate(Location last) {
        // The permission and the enabled GPS provider let the app's location checks pass;
        // simulateLocation later delivers locations to its listeners.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        return lm;
    }

    /** The badge count in the action bar (DriverHome's feed_update_count action view). */
    static TextView badge(MainActivity main) {
        // Runs pending main-looper work first so the action view shows queued updates; the view is
        // found through the decor view because it sits outside the activity's content layout.
        idle();
        return main.getWindow().getDecorView().findViewById(R.id.hotlist_hot);
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void homeTabsListTheJobsAndRefreshAndTheBadgeListsThePushes() throws Exception {
        // Three bookings in different states: open, accepted, and accepted then ended with
        // end_my_trip. Two stored push texts are added for the badge.
        String driverId = loginDriver(server, "9829000001");
        String customerId = customer(server);
        book(server, customerId, "MI Road, Jaipur");
        accept(server, driverId, book(server, customerId, "Tonk Road, Jaipur"));
        String served = book(server, customerId, "Ajmer Road, Jaipur");
        accept(server, driverId, served);
        post(server, "tempo_tags", "end_my_trip", "driver_id", driverId, "id", served);
        new DriverNotificationManager().addNotification(app(), "New service LT10001");
        new DriverNotificationManager().addNotification(app(), "New service LT10002");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Tab 0 lists the open booking, tab 1 stays empty, tab 2 lists the accepted one and tab 3
        // the ended one.
        waitUntil(() -> rows(main, 0) == 1);
        assertEquals("MI Road, Jaipur", row(main, 0, 0));
        assertEquals(0, rows(main, 1));
        assertEquals("Tonk Road, Jaipur", row(main, 2, 0));
        assertEquals("Ajmer Road, Jaipur", row(main, 3, 0));

        // The badge counts the two stored notifications, and the popup opened from the badge's
        // parent lists them newest first.
        assertEquals("2", badge(main).getText().toString());
        ((View) badge(main).getParent()).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView pushes = (ListView) popup.getContentView();
        assertEquals("New service LT10002", pushes.getAdapter().getItem(0));
        assertEquals("New service LT10001", pushes.getAdapter().getItem(1));

        // A booking made after startup appears only after the refresh item is used. Its progress
        // dialog stays up until the new list arrives, with the newest booking on top.
        book(server, customerId, "Malviya Nagar, Jaipur");
        shadowOf(main).clickMenuItem(R.id.refreshService);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitUntil(() -> rows(main, 0) == 2);
        assertFalse(progress.isShowing());
        assertEquals("Malviya Nagar, Jaipur", row(main, 0, 0));

        book(server, customerId, "Sodala, Jaipur");
        shadowOf(main).clickMenuItem(R.id.refreshService);
        Dialog refreshing = ShadowDialog.getLatestDialog();
        controller.pause().resume(); // its background fetch replaces the pending refresh
        waitUntil(() -> rows(main, 0) == 3);
        // The dialog from the replaced refresh is still closed once the resumed fetch arrives.
        assertFalse(refreshing.isShowing());
    }

    @Test
    public void offerPushOpensTheNewServiceDialogOnMainWhereTheDriverAcceptsOrRejects() throws Exception {
        String driverId = loginDriver(server, "9829000002");
        String customerId = customer(server);
        String first = book(server, customerId, "MI Road, Jaipur");
        // takePushes returns what the server queued for that GCM id; the only push so far is the
        // offer for the first booking, with action 3.
        Map<String, String> offer = server.takePushes("gcm-9829000002").get(0);
        assertEquals("3", offer.get("action"));
        receivePush(offer);

        // Handling the push posts a notification carrying the push message and stores operation 3
        // for this booking in DriverManager. Opening Main with the notification's content intent
        // shows the offer as the New Service dialog.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(offer.get("message"), shadowOf(notification).getContentText().toString());
        assertEquals(3, new DriverManager(app()).fetchOperation().value);
        assertEquals(first, new DriverManager(app()).fetchOperation().id);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AlertDialog dialog = latestAlert();
        assertEquals("New Service", shadowOf(dialog).getTitle().toString());
        assertEquals(offer.get("message"), message(dialog));
        // Accepting assigns the booking to this driver on the server, and the toast carries the
        // booking label LT10001.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("You have accepted the service LT10001. Please reach the pickup location on time");
        assertEquals("Confirmed", server.serviceRecord(first).get("service_status"));
        assertEquals(driverId, server.serviceRecord(first).get("driver_id"));

        String second = book(server, customerId, "Tonk Road, Jaipur");
        // With Main already open, the second offer shows its dialog once the looper runs, with no
        // notification tapped.
        receivePush(server.takePushes("gcm-9829000002").get(0));
        idle();
        dialog = latestAlert();
        assertTrue(message(dialog).startsWith("New service LT10002"));
        // Rejecting leaves the booking without a driver, with status Driver Not Found.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("You have rejected the service LT10002");
        assertEquals("Driver Not Found", server.serviceRecord(second).get("service_status"));
    }

    @Test
    public void incomingServiceIsAcceptedFromServiceInformation() throws Exception {
        String driverId = loginDriver(server, "9829000003");
        String id = book(server, customer(server), "MI Road, Jaipur");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> rows(main, 0) == 1);
        ListView incoming = tab(main, 0);
        // Tapping the open booking starts ServiceInformation with BUTTON_STATUS 10, where the
        // button reads Accept. Accepting shows the same toast as the push path, finishes the
        // screen and assigns the driver.
        incoming.performItemClick(incoming.getAdapter().getView(0, null, incoming), 0, 0);

        Intent details = nextStarted(main, ServiceInformation.class);
        assertEquals(10, details.getIntExtra("BUTTON_STATUS", 0));
        ServiceInformation info = Robolectric.buildActivity(ServiceInformation.class, details).setup().get();
        TextView accept = info.findViewById(R.id.accept);
        assertEquals("Accept", accept.getText().toString());
        accept.performClick();
        waitForToast("You have accepted the service LT10001. Please reach the pickup location on time");
        assertTrue(info.isFinishing());
        assertEquals(driverId, server.serviceRecord(id).get("driver_id"));
    }

    @Test
    public void driverPushIsNotifiedStoredShownAndRefreshesHomeThroughBroadcastService() throws Exception {
        loginDriver(server, "9829000004");
        String customerId = customer(server);
        String id = book(server, customerId, "MI Road, Jaipur");
        // Drains the booking's push so that the next takePushes returns only the cancellation.
        server.takePushes("gcm-9829000004");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.pause().resume().get();
        waitUntil(() -> rows(main, 0) == 1);
        // Ensures no startup request is still pending when the push arrives.
        settle();

        // The customer deletes the booking, which queues a push with action 5 for the driver.
        post(server, "tempo_tags", "DeleteRequest", "id", id, "customerid", customerId);
        Map<String, String> cancelled = server.takePushes("gcm-9829000004").get(0);
        assertEquals("5", cancelled.get("action"));
        receivePush(cancelled);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(cancelled.get("message"), shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        idle();
        AlertDialog alert = latestAlert();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals(cancelled.get("message"), message(alert));
        // The push is stored (badge 1) and shown as an Alert, but the list keeps its row until
        // BroadcastService, which the push started, is run by hand.
        assertEquals("1", badge(main).getText().toString());
        assertEquals(1, rows(main, 0));
        Robolectric.buildIntentService(BroadcastService.class, started(BroadcastService.class)).create().handleIntent();
        // Running that service starts no further service, and the list then empties.
        assertNull(shadowOf(app()).peekNextStartedService());
        waitUntil(() -> rows(main, 0) == 0);
    }

    /** Geocoder answer for the share button (the host has no geocoder backend). */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Returns the same two-line address for any coordinates and ignores maxResults; the share
         * request is expected to join the lines with commas and end with one.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Ajmer Road");
            address.setAddressLine(1, "Jaipur 302006");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void locationUpdatesReachTheServerAndTheHomeButtonSharesThePlace() throws Exception {
        String driverId = loginDriver(server, "9829000005");
        // With no last location, startup shows the location-unavailable toast, and the admin log
        // records a send_alert_if_driver_unavailable request.
        LocationManager lm = locate(null);
        // Clears a static field of SplashActivity before Main is built.
        SplashActivity.mMixpanel = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> server.adminLog().stream().anyMatch(l -> l.contains("send_alert_if_driver_unavailable")));
        assertEquals("Couldn't get the location. Make sure location is enabled on the device",
                ShadowToast.getTextOfLatestToast());

        // Each simulated location reaches the server, where lastLocation reads it back; the second
        // one is 91 s newer than the first.
        shadowOf(lm).simulateLocation(fix(26.9124, 75.7873, 0));
        waitUntil(() -> lastLocation(driverId).equals("26.9124,75.7873"));
        shadowOf(lm).simulateLocation(fix(26.92, 75.80, 91));
        waitUntil(() -> lastLocation(driverId).equals("26.92,75.8"));

        // Sharing leaves a dialog open. After BroadcastService's action is sent with an empty
        // successful counter reply, the shared toast appears and the dialog is dismissed.
        main.findViewById(R.id.shareMyLocation).performClick();
        Dialog sharing = ShadowDialog.getLatestDialog();
        app().sendBroadcast(new Intent(BroadcastService.BROADCAST_ACTION).putExtra("counter", "{\"success\":\"1\",\"data\":[]}"));
        waitForToast("Your location has been shared with the admin");
        assertFalse(sharing.isShowing());
        // The newest admin log entry is the share request, carrying the geocoder's lines.
        String shared = server.adminLog().get(server.adminLog().size() - 1);
        assertTrue(shared, shared.contains("send_driver_location_to_admin"));
        assertTrue(shared, shared.contains("driver_address=Ajmer Road,Jaipur 302006,"));

        // Drawer position 11 asks for confirmation, and confirming starts LoginActivity. After
        // teardown the wake lock is released and no location listener remains.
        main.displayView(11);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(main, LoginActivity.class);
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Reads the driver's last location back as "lat,long", parsing through Double so that "75.80"
     * compares as 75.8. A reply without data gives "" so that polling continues. Checked
     * exceptions become AssertionError, so it can be called inside the waitUntil lambdas.
     */
    private String lastLocation(String driverId) {
        try {
            JSONObject reply = post(server, "tempo_tags", "get_driver_last_location", "driver_id", driverId);
            JSONObject d = reply.has("data") ? reply.getJSONArray("data").getJSONObject(0) : null;
            return d == null ? "" : Double.parseDouble(d.getString("lat")) + "," + Double.parseDouble(d.getString("long"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
