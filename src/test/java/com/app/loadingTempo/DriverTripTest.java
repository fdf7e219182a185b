/*
 * Robolectric tests of the driver's trip against the stub backend. They cover DriverPathLocator's
 * stage button moving a booking through its track statuses, the reminder, time-counter and
 * offline-sending services, and the queue in OfflineServiceManager. Services the app starts are
 * only recorded, so each test pops the recorded intent with started and runs it with run.
 * Reminders and counters are driven by advancing main-looper time with idleMinutes and by
 * simulated GPS locations. Network loss is modelled with online plus a CONNECTIVITY_ACTION
 * broadcast, after which stages are queued locally instead of sent.
 */
package com.app.loadingTempo;

import static com.app.loadingTempo.DriverHomeTest.accept;
import static com.app.loadingTempo.DriverHomeTest.app;
import static com.app.loadingTempo.DriverHomeTest.book;
import static com.app.loadingTempo.DriverHomeTest.customer;
import static com.app.loadingTempo.DriverHomeTest.fix;
import static com.app.loadingTempo.DriverHomeTest.idle;
import static com.app.loadingTempo.DriverHomeTest.latestAlert;
import static com.app.loadingTempo.DriverHomeTest.locate;
import static com.app.loadingTempo.DriverHomeTest.loginDriver;
import static com.app.loadingTempo.DriverHomeTest.message;
import static com.app.loadingTempo.DriverHomeTest.nextStarted;
import static com.app.loadingTempo.DriverHomeTest.post;
import static com.app.loadingTempo.DriverHomeTest.rows;
import static com.app.loadingTempo.DriverHomeTest.started;
import static com.app.loadingTempo.DriverHomeTest.tab;
import static com.app.loadingTempo.DriverHomeTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.loadingTempo.Model.OfflineServiceHelper;
import com.app.loadingTempo.SharePref.OfflineServiceManager;
import com.app.loadingTempo.service.AlertManagerService;
import com.app.loadingTempo.service.LoadingUnloadingTimeCounterService;
import com.app.loadingTempo.service.SendOfflineDataToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The driver's trip: DriverPathLocator's stages, reminders, time counter and the offline queue. */
public class DriverTripTest extends BackendTestCase {

    private static String text(DriverPathLocator trip, int id) {
        return ((TextView) trip.findViewById(id)).getText().toString();
    }

    private static void online(boolean connected) {
        // When connected, sets an active Wi-Fi network; when disconnected, sets the active network
        // to null.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static DriverPathLocator openTrip(Map<String, String> booking) {
        // Opens the trip screen directly with a booking record as TRIP_INFO JSON, the same form
        // ServiceInformation passes; the record may be older than the server's state.
        Intent intent = new Intent(app(), DriverPathLocator.class)
                .putExtra(ServiceInformation.TRIP_INFO, new JSONObject(booking).toString());
        return Robolectric.buildActivity(DriverPathLocator.class, intent).setup().get();
    }

    private static void stage(DriverPathLocator trip, String next) {
        // Clicks the stage button and waits until its label becomes next, the label for the
        // following stage.
        trip.findViewById(R.id.tripStageButton).performClick();
        waitUntil(() -> text(trip, R.id.tripStageButton).equals(next));
    }

    private String track(String id) {
        return server.serviceRecord(id).get("current_track_status");
    }

    private static ServiceController<? extends android.app.Service> run(Class<? extends android.app.Service> type, Intent intent) {
        // Creates the service and delivers one start with flags 0 and start id 1; the controller
        // is returned for further starts or for destroy.
        ServiceController<? extends android.app.Service> c = Robolectric.buildService(type, intent).create();
        c.startCommand(0, 1);
        return c;
    }

    private static List<String> reminders() {
        // Messages of every BROADCAST_DIALOG broadcast since the test began, in send order, so
        // counts include reminders sent earlier in the same test.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> AlertManagerService.BROADCAST_DIALOG.equals(i.getAction()))
                .map(i -> i.getStringExtra(AlertManagerService.BROADCAST_DIALOG_MESSAGE)).collect(Collectors.toList());
    }

    private static void idleMinutes(int minutes) {
        // Advances the main looper's clock, running any delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void showTripTakesTheConfirmedServiceThroughItsStagesToTheSummary() throws Exception {
        String driverId = loginDriver(server, "9829000011");
        String id = book(server, customer(server), "Tonk Road, Jaipur");
        accept(server, driverId, id);
        // The last location is at the pickup coordinates, so the trip screen shows the driver's
        // position with six decimals.
        LocationManager lm = locate(fix(26.9124, 75.7873, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 lists the accepted booking. Its ServiceInformation button reads Show Trip and
        // opens DriverPathLocator with the booking JSON.
        waitUntil(() -> rows(main, 2) == 1);
        ListView confirmed = tab(main, 2);
        confirmed.performItemClick(confirmed.getAdapter().getView(0, null, confirmed), 0, 0);
        ServiceInformation info = Robolectric.buildActivity(ServiceInformation.class,
                nextStarted(main, ServiceInformation.class)).setup().get();
        assertEquals("Show Trip", ((TextView) info.findViewById(R.id.accept)).getText().toString());
        info.findViewById(R.id.accept).performClick();
        Intent show = nextStarted(info, DriverPathLocator.class);
        assertEquals(id, new JSONObject(show.getStringExtra(ServiceInformation.TRIP_INFO)).getString("id"));

        ActivityController<DriverPathLocator> controller = Robolectric.buildActivity(DriverPathLocator.class, show).setup();
        DriverPathLocator trip = controller.get();
        // Waits for the trip screen's loading dialog to close before reading its fields.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Booking :\tLT10001", text(trip, R.id.tripServiceId));
        assertTrue(text(trip, R.id.tripPickupAddress).startsWith("Tonk Road, Jaipur\nJaipur"));
        assertTrue(text(trip, R.id.tripPickupAddress).endsWith("26.9124, 75.7873"));
        assertTrue(text(trip, R.id.tripDropAddress).startsWith("Sitapura, Jaipur\nJaipur"));
        assertTrue(text(trip, R.id.tripDropAddress).endsWith("26.78, 75.84"));
        assertTrue(text(trip, R.id.tripDriverPosition).endsWith("26.912400, 75.787300"));
        assertEquals("Start Trip", text(trip, R.id.tripStageButton));

        // Each stage click updates the server's current_track_status and relabels the button for
        // the next stage.
        stage(trip, "Start Loading");
        assertEquals("Started for pickup", track(id));
        // Starting the trip starts AlertManagerService with action_value 1.
        assertEquals(1, started(AlertManagerService.class).getIntExtra("action_value", 0));

        stage(trip, "Start To Delivery");
        assertEquals("Loading started", track(id));
        // Starting loading starts the time counter and a second reminder with action_value 2 for
        // this booking; the counter reads 0 min at first.
        run(LoadingUnloadingTimeCounterService.class, started(LoadingUnloadingTimeCounterService.class));
        Intent reminder = started(AlertManagerService.class);
        assertEquals(2, reminder.getIntExtra("action_value", 0));
        assertEquals(id, reminder.getStringExtra("service_id"));
        idle();
        assertEquals("Loading: 0 min", text(trip, R.id.tripTimeCounter));
        run(AlertManagerService.class, reminder);
        idle();
        // A location 100 s later and 0.0136 degrees of latitude (about 1.5 km) north of the pickup
        // is followed by the reminder dialog for the Start To Delivery button.
        shadowOf(lm).simulateLocation(fix(26.9260, 75.7873, 100));
        waitUntil(() -> message(latestAlert()).equals("You might forgot to press the Start To Delivery Button"));
        assertTrue(latestAlert().isShowing());

        stage(trip, "Start Unloading");
        assertEquals("Started for delivery", track(id));
        // The waiting button is available during delivery and records waiting time.
        trip.findViewById(R.id.tripWaiting).performClick();
        waitForToast("Waiting time recorded");
        stage(trip, "Complete Delivery");
        assertEquals("Unloading started", track(id));

        // The last click marks the booking served and shows the driver_summary dialog fragment,
        // which survives recreation; its OK button finishes the screen.
        trip.findViewById(R.id.tripStageButton).performClick();
        waitUntil(() -> trip.getSupportFragmentManager().findFragmentByTag("driver_summary") != null);
        idle();
        DialogFragment summary = (DialogFragment) trip.getSupportFragmentManager().findFragmentByTag("driver_summary");
        assertEquals("LT10001", ((TextView) summary.getView().findViewById(R.id.summaryId)).getText().toString());
        assertEquals("served", server.serviceRecord(id).get("service_status"));
        DriverPathLocator turned = controller.recreate().get();
        idle();
        summary = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("driver_summary");
        assertEquals("LT10001", ((TextView) summary.getView().findViewById(R.id.summaryId)).getText().toString());
        summary.getView().findViewById(R.id.summaryOk).performClick();
        assertTrue(turned.isFinishing());
    }

    @Test
    public void offlineStagesAreQueuedAndSentWhenTheNetworkReturns() throws Exception {
        String driverId = loginDriver(server, "9829000012");
        String id = book(server, customer(server), "Tonk Road, Jaipur");
        accept(server, driverId, id);
        locate(fix(26.9124, 75.7873, 0));
        // The device is offline before the trip opens, so each stage click is queued locally with
        // a toast while the button still advances.
        online(false);
        DriverPathLocator trip = openTrip(server.serviceRecord(id));
        idle();
        trip.findViewById(R.id.tripStageButton).performClick();
        waitForToast("No internet Connection. \"Started for pickup\" will be sent when you are online");
        stage(trip, "Start To Delivery");
        // Two stages are queued, and nothing has reached the server yet.
        assertEquals(2, new OfflineServiceManager().getServices(app()).size());
        assertEquals("", track(id));

        // Reconnecting and broadcasting CONNECTIVITY_ACTION starts SendOfflineDataToServer.
        // Running it empties the queue, and the server ends at the last queued stage.
        online(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        run(SendOfflineDataToServer.class, started(SendOfflineDataToServer.class));
        waitUntil(() -> new OfflineServiceManager().getServices(app()).isEmpty());
        assertEquals("Loading started", track(id));
    }

    @Test
    public void remindersFollowTheWaitingAndDistanceRules() throws Exception {
        loginDriver(server, "9829000013");
        LocationManager lm = locate(fix(26.9124, 75.7873, 0));
        // A reminder with action_value 1 for service id 7, anchored at the pickup coordinates.
        Intent waiting = new Intent(app(), AlertManagerService.class).putExtra("action_value", 1)
                .putExtra("service_id", "7").putExtra("action_location_lat", 26.9124).putExtra("action_location_lon", 75.7873);
        ServiceController<? extends android.app.Service> service = run(AlertManagerService.class, waiting);
        idle();
        // At 15 min the driver has moved 0.0076 degrees (about 0.85 km) north. There is no
        // reminder by 30 min and one by 32 min, after which the service alerts the admin with type
        // 1 and stops itself.
        idleMinutes(15);
        shadowOf(lm).simulateLocation(fix(26.9200, 75.7873, 900));
        idleMinutes(15);
        assertTrue(reminders().isEmpty());
        idleMinutes(2);
        assertEquals(List.of("You might forgot to press the Start Loading Button"), reminders());
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(server.adminLog().get(0).contains("alert_admin"));
        assertTrue(server.adminLog().get(0).contains("type=1"));
        service.destroy();

        // A copy of the intent with action_value 4. A location about 0.4 km from the pickup adds
        // nothing in 20 minutes; one about 1.2 km away adds the Complete Delivery reminder after
        // the looper runs.
        Intent moving = new Intent(waiting).putExtra("action_value", 4);
        run(AlertManagerService.class, moving);
        idle();
        shadowOf(lm).simulateLocation(fix(26.9160, 75.7873, 2000));
        idleMinutes(20);
        // The one reminder counted here is the earlier Start Loading one.
        assertEquals(1, reminders().size());
        shadowOf(lm).simulateLocation(fix(26.9230, 75.7873, 2100));
        idle();
        assertEquals("You might forgot to press the Complete Delivery Button", reminders().get(1));
    }

    @Test
    public void tripResumesAtTheBookingsStageMovedOnByQueuedStagesAndCountsTheLoadingTime() throws Exception {
        String driverId = loginDriver(server, "9829000014");
        String customerId = customer(server);
        String id = book(server, customerId, "Tonk Road, Jaipur");
        accept(server, driverId, id);
        // The record is copied before the trip is started and loading is tracked, so the screen
        // opens from an outdated booking and has to take Loading started from the server.
        Map<String, String> notStarted = server.serviceRecord(id);
        post(server, "tempo_tags", "start_my_trip", "driver_id", driverId, "id", id);
        post(server, "tempo_tags", "track_driver", "driver_id", driverId, "service_id", id, "track_status", "Loading started");
        locate(fix(26.9124, 75.7873, 0));
        DriverPathLocator trip = openTrip(notStarted);
        waitUntil(() -> text(trip, R.id.tripCurrentStatus).equals("Current Status :\tLoading started"));
        assertEquals("Start To Delivery", text(trip, R.id.tripStageButton));
        assertEquals(View.GONE, trip.findViewById(R.id.tripWaiting).getVisibility());
        // Resuming at loading starts the counter service for STAGE_LOADING. Two looper minutes
        // later it shows 2 min, and a second start with the same intent does not reset it.
        Intent counting = started(LoadingUnloadingTimeCounterService.class);
        assertEquals(LoadingUnloadingTimeCounterService.STAGE_LOADING, counting.getStringExtra(LoadingUnloadingTimeCounterService.EXTRA_STAGE));
        ServiceController<? extends android.app.Service> counter = run(LoadingUnloadingTimeCounterService.class, counting);
        idleMinutes(2);
        assertEquals("Loading: 2 min", text(trip, R.id.tripTimeCounter));
        counter.withIntent(counting).startCommand(0, 2);
        idle();
        assertEquals("Loading: 2 min", text(trip, R.id.tripTimeCounter));

        // A queued entry for this booking, with value 3, moves a newly opened screen past the
        // server's stage to Start Unloading and shows the waiting button.
        new OfflineServiceManager().addServices(app(), new OfflineServiceHelper(id, driverId, "2024-01-01 10:00:00", 26.9, 75.8, 3));
        DriverPathLocator queued = openTrip(server.serviceRecord(id));
        assertEquals("Start Unloading", text(queued, R.id.tripStageButton));
        assertEquals(View.VISIBLE, queued.findViewById(R.id.tripWaiting).getVisibility());

        String served = book(server, customerId, "Ajmer Road, Jaipur");
        accept(server, driverId, served);
        post(server, "tempo_tags", "end_my_trip", "driver_id", driverId, "id", served);
        // An ended booking opens as Completed, with no stage button.
        DriverPathLocator done = openTrip(server.serviceRecord(served));
        assertEquals("Current Status :\tCompleted", text(done, R.id.tripCurrentStatus));
        assertEquals(View.GONE, done.findViewById(R.id.tripStageButton).getVisibility());
    }

    @Test
    public void offlineQueueIsSentOldestFirstAndKeepsWhatTheServerRefuses() throws Exception {
        String driverId = loginDriver(server, "9829000015");
        String customerId = customer(server);
        String mine = book(server, customerId, "Tonk Road, Jaipur");
        accept(server, driverId, mine);
        String notMine = book(server, customerId, "Ajmer Road, Jaipur");
        // Queues two entries for the driver's own booking with increasing timestamps, then one for
        // a booking the driver never accepted.
        OfflineServiceManager queue = new OfflineServiceManager();
        queue.addServices(app(), new OfflineServiceHelper(mine, driverId, "2024-01-01 10:00:00", 26.9, 75.8, 1));
        queue.addServices(app(), new OfflineServiceHelper(mine, driverId, "2024-01-01 10:20:00", 26.9, 75.8, 2));
        OfflineServiceHelper refused = new OfflineServiceHelper(notMine, driverId, "2024-01-01 10:30:00", 26.9, 75.8, 1);
        queue.addServices(app(), refused);

        online(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Without a network, the broadcast starts no service.
        assertEquals(null, shadowOf(app()).peekNextStartedService());

        online(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ServiceController<? extends android.app.Service> sender = run(SendOfflineDataToServer.class, started(SendOfflineDataToServer.class));
        waitUntil(() -> shadowOf(sender.get()).isStoppedBySelf());
        // The sender stops itself, leaving only the refused entry. The accepted booking ends at
        // Loading started, and the other booking's status stays empty.
        assertEquals(List.of(refused), queue.getServices(app()));
        assertEquals("Loading started", track(mine));
        assertEquals("", track(notMine));
    }
}
