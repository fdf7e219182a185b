/*
 * Robolectric tests for a customer's bookings: the MyServices tabs, ServiceInformation details,
 * LocationTracking, trip push notifications and credit, built on the CustomerTestCase helpers.
 * Each test logs in, books trips, and then plays the driver by posting driver actions to the stub
 * server, so bookings are already accepted, started, ended, refused or cancelled before the
 * screens open. Screens are reached by taking the intent the previous screen started and building
 * the target activity from it. JUnit makes a new instance for each test, so driverId starts null
 * and one driver is seeded per test on first use.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class CustomerServicesTest extends CustomerTestCase {

    /**
     * Set by the first driverTakes call. driverAt and the posts in driverServes use it, so they
     * must follow a driverTakes in the same test.
     */
    private String driverId;

    /**
     * Seeds the driver once, then accepts the booking with action "y"; the statuses test posts
     * action "n" itself to record a refusal.
     */
    private void driverTakes(String id) throws Exception {
        if (driverId == null) {
            driverId = server.seedDriver("9811111111", "Ramesh", true).get("id");
        }
        post("tempo_tags", "accept", "driverid", driverId, "serviceid", id, "action", "y");
    }

    private void driverAt(String lat, String lon) throws Exception {
        post("tempo_tags", "update_driver_location", "driver_id", driverId, "driver_lat", lat, "driver_long", lon);
    }

    /**
     * Runs a whole trip (accept, start, end), which leaves the booking served.
     */
    private void driverServes(String id) throws Exception {
        driverTakes(id);
        post("tempo_tags", "start_my_trip", "driver_id", driverId, "id", id);
        post("tempo_tags", "end_my_trip", "driver_id", driverId, "id", id);
    }

    /**
     * Opens the details screen directly from the server's record as JSON with a chosen
     * BUTTON_STATUS, skipping the list. The tests use 1, as the upcoming tab sends, and 11, as the
     * last tab sends.
     */
    private ServiceInformation details(String recordId, int buttonStatus) {
        Intent intent = new Intent(app(), ServiceInformation.class)
            .putExtra("MY_SERVICE", new JSONObject(server.serviceRecord(recordId)).toString())
            .putExtra("BUTTON_STATUS", buttonStatus);
        return Robolectric.buildActivity(ServiceInformation.class, intent).setup().get();
    }

    /** The list of tab i, once MyServices has shown it. */
    private static ListView tab(MyServices services, int i) {
        // Passes the pager and fragment manager to serviceList to reach the ListView of tab i.
        return serviceList(services.findViewById(R.id.bookingViewPager), services.getSupportFragmentManager(), i);
    }

    private static String row(ListView list, int i, int id) {
        // Builds row i through the adapter with no view to reuse, then reads one field's text.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Copies the push extras into a C2DM RECEIVE intent and passes it to the GCM receiver, which
     * starts a service. The started service intent is then run through GCMIntentService by hand,
     * and the looper is idled so the UI updates land.
     */
    private void deliverPush(Map<String, String> push) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.forEach(intent::putExtra);
        new GCMBroadcastReceiver().onReceive(app(), intent);
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyServices openMyServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_services);
        MyServices services = Robolectric.buildActivity(MyServices.class, nextStarted(main, MyServices.class)).setup().get();
        TabLayout tabs = services.findViewById(R.id.bookingTabs);
        // MyServices is ready only once its four tabs have appeared.
        waitUntil(() -> tabs.getTabCount() == 4);
        return services;
    }

    @Test
    public void myServicesOpensABookingThatRefreshesAndLinksItsInvoice() throws Exception {
        loginCustomer();
        String id = book("Amer Fort");
        MyServices services = openMyServices();
        ListView upcoming = tab(services, 0);
        assertEquals(1, upcoming.getAdapter().getCount());
        assertEquals("Amer Fort", row(upcoming, 0, R.id.drop_up));
        shadowOf(upcoming).performItemClick(0);
        Intent open = nextStarted(services, ServiceInformation.class);
        assertEquals(1, open.getIntExtra("BUTTON_STATUS", 0));
        ServiceInformation info = Robolectric.buildActivity(ServiceInformation.class, open).setup().get();
        // The first booking shows id LT10001 as pending, with Cancel as its action button.
        assertEquals("LT10001 (pending)", text(info, R.id.serviceInfoId));
        assertEquals("Cancel", text(info, R.id.accept));

        driverTakes(id);
        // The refresh menu item reloads the booking after the driver accepted it; the status
        // becomes Confirmed and the button Track.
        shadowOf(info).clickMenuItem(R.id.menu_service_info);
        waitUntil(() -> text(info, R.id.serviceInfoId).equals("LT10001 (Confirmed)"));
        assertEquals("Service details updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Track", text(info, R.id.accept));
        assertEquals("Driver :\tRamesh", text(info, R.id.driverName));
        info.findViewById(R.id.invoiceInfo).performClick();
        Intent invoice = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, invoice.getAction());
        assertEquals(server.baseUrl() + "invoice/" + id, invoice.getDataString());
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the second click shows the error toast.
        shadowOf(app()).checkActivities(true); // no app here opens the invoice
        info.findViewById(R.id.invoiceInfo).performClick();
        assertEquals("Sorry some problem occur in opeing the invoice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusesFillTheirTabsAndChooseTheDetailsButton() throws Exception {
        loginCustomer();
        String pending = book("Amer Fort");
        String confirmed = book("Jal Mahal");
        String served = book("Sanganer");
        String cancelled = book("Chomu");
        String lost = book("Bagru");
        driverTakes(confirmed);
        driverServes(served);
        // Cancels one booking as the customer, has the driver refuse another, and posts a track
        // status on the confirmed one.
        post("tempo_tags", "DeleteRequest", "id", cancelled, "customerid", customer.getString("id"));
        post("tempo_tags", "accept", "driverid", driverId, "serviceid", lost, "action", "n");
        post("tempo_tags", "track_driver", "driver_id", driverId, "service_id", confirmed, "track_status", "Loading started");

        MyServices services = openMyServices();
        // Tabs 0 to 2 each hold one booking. The last tab holds both the cancelled and the refused
        // booking, row 0's pick-up text is red, and clicking row 1 sends BUTTON_STATUS 11.
        assertEquals(1, tab(services, 0).getAdapter().getCount());
        assertEquals(1, tab(services, 1).getAdapter().getCount());
        assertEquals(1, tab(services, 2).getAdapter().getCount());
        ListView gone = tab(services, 3);
        assertEquals(2, gone.getAdapter().getCount());
        TextView lostPick = gone.getAdapter().getView(0, null, gone).findViewById(R.id.pick_up);
        assertEquals(app().getResources().getColor(R.color.red), lostPick.getCurrentTextColor());
        shadowOf(gone).performItemClick(1);
        assertEquals(11, nextStarted(services, ServiceInformation.class).getIntExtra("BUTTON_STATUS", 0));

        // With status 11 the action button is hidden for the cancelled and the pending booking. A
        // confirmed booking shows Track with no cancel option, and a served booking shows Feedback
        // and its invoice link.
        assertEquals(View.GONE, details(cancelled, 11).findViewById(R.id.accept).getVisibility());
        ServiceInformation loading = details(confirmed, 1);
        assertEquals("Track", text(loading, R.id.accept));
        assertEquals(View.GONE, loading.findViewById(R.id.cancelTrip).getVisibility());
        ServiceInformation done = details(served, 1);
        assertEquals("Feedback", text(done, R.id.accept));
        assertEquals(View.VISIBLE, done.findViewById(R.id.invoiceInfo).getVisibility());
        assertEquals(View.GONE, details(pending, 11).findViewById(R.id.accept).getVisibility());
    }

    @Test
    public void customerCancelsAPendingBookingAndRatesAServedOne() throws Exception {
        loginCustomer();
        String pending = book("Amer Fort");
        String served = book("Jal Mahal");
        driverServes(served);

        ServiceInformation cancel = details(pending, 1);
        // Cancel on a pending booking finishes the screen and marks the server record Cancelled.
        cancel.findViewById(R.id.accept).performClick();
        waitUntil(cancel::isFinishing);
        assertEquals("Your service LT10001 has been cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", server.serviceRecord(pending).get("service_status"));

        ServiceInformation rate = details(served, 1);
        rate.findViewById(R.id.accept).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting the rating dialog empty shows the feedback error toast; the dialog is then
        // reopened and its first child takes the comment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter valid feedback.", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.accept).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((TextView) form.getChildAt(0)).setText("On time, careful driver");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(rate::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("On time, careful driver", server.serviceRecord(served).get("comment1"));
        // The test never sets a rating, and the server is expected to record 2.5.
        assertEquals("2.5", server.serviceRecord(served).get("ratingid"));
    }

    @Test
    public void trackingShowsTheDriverAndFollowsHimWhileOpen() throws Exception {
        loginCustomer();
        String id = book("Amer Fort");
        driverTakes(id);
        // The pick-up coordinates come from the booking. The driver's name and position load
        // later, so they are waited for, with six decimals shown.
        driverAt("26.9200", "75.7900");
        ServiceInformation info = details(id, 1);
        info.findViewById(R.id.accept).performClick();
        LocationTracking tracking = Robolectric.buildActivity(LocationTracking.class,
            nextStarted(info, LocationTracking.class)).setup().get();
        assertEquals("Service: LT10001", text(tracking, R.id.trackServiceId));
        assertEquals("26.912400, 75.787300", text(tracking, R.id.trackPickLatLng));
        waitUntil(() -> text(tracking, R.id.trackDriverName).equals("Name: Ramesh"));
        assertEquals("Phone: 9811111111", text(tracking, R.id.trackDriverPhone));
        waitUntil(() -> text(tracking, R.id.trackDriverLatLng).equals("26.920000, 75.790000"));
        assertTrue(text(tracking, R.id.trackDriverDistance).endsWith("km to the drop point"));

        driverAt("26.9500", "75.8200");
        // Advancing the clock 30 seconds lets the open tracking screen poll again and show the
        // driver's new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> text(tracking, R.id.trackDriverLatLng).equals("26.950000, 75.820000"));
    }

    @Test
    public void trackingFallsBackToTheDriversLastPositionWithoutATrip() throws Exception {
        loginCustomer();
        driverTakes(book("Amer Fort"));
        driverAt("26.9200", "75.7900");
        // Service id "99" matches no booking, so the service fields show fallbacks while the
        // driver's position still loads from DER_ID.
        Intent intent = new Intent(app(), LocationTracking.class).putExtra("S_ID", "99").putExtra("DER_ID", driverId);
        LocationTracking tracking = Robolectric.buildActivity(LocationTracking.class, intent).setup().get();
        waitUntil(() -> text(tracking, R.id.trackDriverLatLng).equals("26.920000, 75.790000"));
        assertEquals("Service not found", text(tracking, R.id.trackDriverName));
        assertEquals("Not available", text(tracking, R.id.trackPickAddress));
    }

    @Test
    public void tripPushesNotifyAndUpdateTheOpenHomeAndTracking() throws Exception {
        loginCustomer();
        // Registering a GCM id makes the server queue pushes for this customer, which takePushes
        // then drains.
        server.setGcmId(PHONE, "gcm-asha");
        String id = book("Amer Fort");
        driverTakes(id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home track button stays hidden until an accepted-trip push arrives.
        assertEquals(View.GONE, main.findViewById(R.id.homeTrackTrip).getVisibility());

        List<Map<String, String>> pushes = server.takePushes("gcm-asha");
        // Action "1" is the accept push. It should post a notification that opens MainActivity,
        // show the track button with the booking id, and show the message in a dialog.
        assertEquals("1", pushes.get(0).get("action"));
        deliverPush(pushes.get(0));
        String accepted = pushes.get(0).get("message");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(accepted, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
            shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeTrackTrip).getVisibility());
        assertTrue(text(main, R.id.homeTrackTrip).startsWith("Track your trip (LT10001)"));
        assertEquals(accepted, ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        main.findViewById(R.id.homeTrackTrip).performClick();
        LocationTracking tracking = Robolectric.buildActivity(LocationTracking.class,
            nextStarted(main, LocationTracking.class)).setup().get();
        // Starting the trip sends action "101"; the open tracking screen and the home
        // notifications both show its message.
        post("tempo_tags", "start_my_trip", "driver_id", driverId, "id", id);
        Map<String, String> started = server.takePushes("gcm-asha").get(0);
        assertEquals("101", started.get("action"));
        deliverPush(started);
        assertEquals(started.get("message"), text(tracking, R.id.trackPushMessage));
        waitUntil(() -> text(tracking, R.id.trackStatus).equals("Started for pickup"));
        assertTrue(text(main, R.id.homeNotifications).startsWith(started.get("message")));

        post("tempo_tags", "end_my_trip", "driver_id", driverId, "id", id);
        Map<String, String> ended = server.takePushes("gcm-asha").get(0);
        // The end push, action "2", hides both the track button and the home notifications.
        assertEquals("2", ended.get("action"));
        deliverPush(ended);
        assertEquals(View.GONE, main.findViewById(R.id.homeTrackTrip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.homeNotifications).getVisibility());
    }

    @Test
    public void myCreditShowsCurrentAndUsedCreditAndTheReferralCode() throws Exception {
        loginCustomer();
        // Registers a second customer with this customer's phone as the referral code, then books
        // once, which the credit screen should report.
        post("tempo_tags", "cust_register", "phone", "9800000001", "password", "secret1",
            "first_name", "Ravi", "ref_code", PHONE);
        book("Amer Fort");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_credit);
        MyCreditActivity credit = Robolectric.buildActivity(MyCreditActivity.class,
            nextStarted(main, MyCreditActivity.class)).setup().get();
        // A non-empty referral-count text marks the screen as loaded before its fields are
        // checked.
        waitUntil(() -> text(credit, R.id.referalCodeCount).length() > 0);
        assertEquals("Current Credits : Rs. 0", text(credit, R.id.currentCredit));
        assertEquals("Credit Used : Rs. 200", text(credit, R.id.usedCredit));
        assertEquals(PHONE, text(credit, R.id.referalCode));
        assertEquals("You have used referal code 1 times", text(credit, R.id.referalCodeCount));
    }
}
