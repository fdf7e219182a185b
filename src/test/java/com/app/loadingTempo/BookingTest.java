/*
 * Drives booking flows against the in-process backend and checks what it stored. The home screen
 * gets its pick-up and drop points from a shadowed geocoder or the device location, prices a trip
 * in a dialog and books it through a contact dialog; the booking form validates its fields, prices
 * by road distance and books. The payment choice then leads to cash on delivery, an online payment
 * page or cancellation, and saved places feed the home screen's drop point. Server answers arrive
 * on Volley's threads, so each step waits on the main looper for the dialog, view or started
 * activity it expects.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookingTest extends CustomerTestCase {

    /** A geocoder that knows a few places of Jaipur. */
    @Implements(Geocoder.class)
    public static class JaipurGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; reset clears and refills
         * it so each test starts from the same two places.
         */
        static final List<Address> PLACES = new ArrayList<>();

        static void reset() {
            PLACES.clear();
            PLACES.add(place("MI Road", "302001", 26.9124, 75.7873));
            PLACES.add(place("Amer Fort", "302028", 26.9855, 75.8513));
        }

        private static Address place(String line, String pin, double lat, double lon) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, line);
            a.setLocality("Jaipur");
            a.setPostalCode(pin);
            a.setAdminArea("Rajasthan");
            a.setLatitude(lat);
            a.setLongitude(lon);
            return a;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                // Both coordinates must lie within 1e-4 degrees, so a fix at exactly 26.9124,
                // 75.7873 resolves to MI Road and any other point resolves to nothing.
                if (Math.abs(a.getLatitude() - lat) < 1e-4 && Math.abs(a.getLongitude() - lon) < 1e-4) found.add(a);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                // A case-insensitive substring match: "amer" finds Amer Fort and "mi road" finds
                // MI Road, while "Nowhere" finds neither and yields an empty list.
                if (a.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) found.add(a);
            }
            return found;
        }
    }

    private static void locateAt(double lat, double lon) {
        // The permission is granted before the fix is posted, so the app can read the location as
        // soon as the activity starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixAt(lat, lon);
    }

    private static void fixAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix goes to the location listeners and also becomes the provider's last
        // known location.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // A one-element array lets the lambda hand the fragment it found back to this method.
        DialogFragment[] found = new DialogFragment[1];
        // The fragment can be added before its dialog is created or shown, so all three conditions
        // are polled together.
        waitUntil(() -> (found[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)) != null
            && found[0].getDialog() != null && found[0].getDialog().isShowing());
        return found[0];
    }

    @Test
    @Config(shadows = JaipurGeocoder.class)
    public void homeBooksFromTheCurrentLocationToATypedAddress() throws Exception {
        JaipurGeocoder.reset();
        loginCustomer();
        // The driver is placed about a kilometre from the pick-up fix, so the home screen's nearby
        // count is expected to reach exactly 1.
        Map<String, String> driver = server.seedDriver("9811111111", "Ramesh", true);
        post("tempo_tags", "update_driver_location", "driver_id", driver.get("id"),
            "driver_lat", "26.9200", "driver_long", "75.7900");
        locateAt(26.9124, 75.7873);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> text(main, R.id.homePickAddress).contains("MI Road"));
        // Coordinates are shown with six decimals, so 26.9124 appears as 26.912400.
        assertEquals("26.912400, 75.787300", text(main, R.id.homePickLatLng));
        waitUntil(() -> text(main, R.id.homeNearby).equals("Nearby vehicles: 1"));

        ((TextView) main.findViewById(R.id.homeDropSearch)).setText("amer");
        main.findViewById(R.id.homeDropFind).performClick();
        waitUntil(() -> text(main, R.id.homeDropAddress).contains("Amer Fort"));
        assertEquals("26.985500, 75.851300", text(main, R.id.homeDropLatLng));

        Spinner vehicles = main.findViewById(R.id.homeVehicleType);
        // Five entries means the vehicle list has arrived; the other home test shows that position
        // 0 is not a usable choice, so 1 selects a vehicle.
        waitUntil(() -> vehicles.getAdapter().getCount() == 5);
        vehicles.setSelection(1);
        // Idling lets the spinner's selection listener run before the price request reads the
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.homeGetPrice).performClick();
        DialogFragment price = dialog(main, "dialog_calculate_price");
        String fare = ((TextView) price.getView().findViewById(R.id.priceInfoEstimatedFare)).getText().toString();
        // The fare must end in digits after an optional non-digit prefix, so that stripping the
        // non-digits below leaves the number, for example "Rs. 400" gives "400".
        assertTrue(fare, fare.matches("\\D*\\d+"));
        price.getView().findViewById(R.id.priceInfoOk).performClick();

        main.findViewById(R.id.homeBookNow).performClick();
        View info = dialog(main, "dialog_additional_info").getView();
        ((TextView) info.findViewById(R.id.pickUpContactDetail)).setText("9822222222");
        ((TextView) info.findViewById(R.id.dropOffLandMark)).setText("Gate 2");
        info.findViewById(R.id.dialogSubmit).performClick();

        View summary = dialog(main, "dialog_service_detail").getView();
        String id = ((TextView) summary.findViewById(R.id.serviceId)).getText().toString();
        Map<String, String> booked = server.serviceRecord(id);
        assertEquals("pending", booked.get("service_status"));
        assertTrue(booked.get("pickup_location").contains("MI Road"));
        assertEquals("9822222222", booked.get("pickup_phone"));
        assertEquals("Gate 2", booked.get("dropoff_landmark"));
        assertEquals(fare.replaceAll("\\D", ""), booked.get("total"));
        // Recreating the activity checks that the booking summary dialog, with the same service
        // id, survives a configuration change.
        MainActivity turned = controller.recreate().get();
        summary = dialog(turned, "dialog_service_detail").getView();
        assertEquals(id, ((TextView) summary.findViewById(R.id.serviceId)).getText().toString());
        summary.findViewById(R.id.service_Ok).performClick();
        nextStarted(turned, MyServices.class);
    }

    private static void type(RequestQuoteActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** The booking form filled in, priced and sent: the payment choice is showing. */
    private static RequestQuoteActivity formBooked(String drop) {
        // The drop pin equals the pick-up pin, so the pin check of the pricing step passes for any
        // drop street given.
        RequestQuoteActivity form = pricedForm(new Intent(app(), RequestQuoteActivity.class), drop, "302001");
        ((CheckBox) form.findViewById(R.id.requestTermCondition)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.requestChallanCondition)).setChecked(true);
        form.findViewById(R.id.requestGoAhead).performClick();
        // The payment choice dialog is recognised by its cancel view, which is only looked up once
        // the dialog exists.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel) != null);
        return form;
    }

    /** The form priced from MI Road, Jaipur 302001 to drop at dropPin, by Mini Tempo, now. */
    private static RequestQuoteActivity pricedForm(Intent intent, String drop, String dropPin) {
        RequestQuoteActivity form = Robolectric.buildActivity(RequestQuoteActivity.class, intent).setup().get();
        Spinner category = form.findViewById(R.id.spnrCategory);
        // Typing before the five categories arrive would let their arrival reset the selection
        // made below.
        waitUntil(() -> category.getAdapter().getCount() == 5);
        type(form, R.id.requestStartStreet, "MI Road");
        type(form, R.id.requestStartCity, "Jaipur");
        type(form, R.id.requestStartState, "Rajasthan");
        type(form, R.id.requestStartZipCode, "302001");
        type(form, R.id.requestDestinationStreet, drop);
        type(form, R.id.requestDestinationCity, "Jaipur");
        type(form, R.id.requestDestinationState, "Rajasthan");
        type(form, R.id.requestDestinationZipCode, dropPin);
        category.setSelection(1);
        ((CheckBox) form.findViewById(R.id.requestImmediateSupport)).setChecked(true);
        // Idling applies the spinner selection and the immediate-support check before the price is
        // asked for.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.requestCalculatePrice).performClick();
        // The go-ahead view turns visible only after a price answer comes back, so this wait ends
        // when pricing has succeeded.
        waitUntil(() -> form.findViewById(R.id.requestGoAhead).getVisibility() == View.VISIBLE);
        return form;
    }

    private static void choosePayment(int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglistview);
        // The dialog's list has no child views until they are populated, and the item click needs
        // one.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void bookingFormPricesTheTripAndBooksIt() throws Exception {
        loginCustomer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeBookingForm).performClick();
        RequestQuoteActivity far = pricedForm(nextStarted(main, RequestQuoteActivity.class), "Sitapura", "302022");
        assertEquals(3, ((Spinner) far.findViewById(R.id.spnrReferal)).getAdapter().getCount());
        // Only digits and dots of the distance text are kept, so a text such as "18.4 km" parses
        // as 18.4.
        double farKm = Double.parseDouble(text(far, R.id.distance).replaceAll("[^0-9.]", ""));
        RequestQuoteActivity form = pricedForm(new Intent(app(), RequestQuoteActivity.class), "Jhotwara", "302012");
        double km = Double.parseDouble(text(form, R.id.distance).replaceAll("[^0-9.]", ""));
        // Sitapura must lie more than 5 km farther than Jhotwara, and Jhotwara more than 5 km out,
        // so the price rule is checked at two distinct distances.
        assertTrue(farKm + " " + km, farKm > km + 5 && km > 5);
        // The price is 250 plus 12 per km, rounded: at 10.4 km that is 250 + 124.8 = 374.8, shown
        // as Rs. 375.
        long price = Math.round(250 + 12 * km);
        assertEquals("Price : Rs. " + price, text(form, R.id.time));
        assertEquals("Price : Rs. " + Math.round(250 + 12 * farKm), text(far, R.id.time));
        // The latest dialog at this point is the estimate shown for the second form, so its
        // message must carry the same rounded price.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Estimated price for Tata Ace: Rs " + price));

        ((CheckBox) form.findViewById(R.id.requestTermCondition)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.requestChallanCondition)).setChecked(true);
        form.findViewById(R.id.requestGoAhead).performClick();
        // SERVICE_ID is set once the booking is stored, and the payment list dialog follows; both
        // are awaited before the record is read.
        waitUntil(() -> RequestQuoteActivity.SERVICE_ID != null && ShadowDialog.getLatestDialog().isShowing()
            && ShadowDialog.getLatestDialog().findViewById(R.id.dialoglistview) != null);
        Map<String, String> booked = server.serviceRecord(RequestQuoteActivity.SERVICE_ID);
        assertEquals("pending", booked.get("service_status"));
        assertEquals("Jhotwara", booked.get("delivery_location"));
        assertEquals("11", booked.get("category_id"));
        assertEquals(String.valueOf(price), booked.get("total"));
        // The four stored coordinates are joined into one string so one assertion compares them
        // all.
        assertEquals("26.91 75.8 26.953 75.738", booked.get("pickup_lat") + " " + booked.get("pickup_long") + " "
            + booked.get("dropoff_lat") + " " + booked.get("dropoff_long"));
    }

    @Test
    public void cashOnDeliveryCallsThePaymentScriptAndOpensMyServices() throws Exception {
        loginCustomer();
        RequestQuoteActivity form = formBooked("Statue Circle");
        // Row 1 of the payment list is cash on delivery, which the backend records as "cod".
        choosePayment(1);
        nextStarted(form, MyServices.class);
        assertEquals("cod", server.serviceRecord(RequestQuoteActivity.SERVICE_ID).get("payment_method"));
    }

    @Test
    public void paymentChoiceShowsCreditAndDiscountsPaysOnlineInThePageAndCancelDeletes() throws Exception {
        loginCustomer();
        // A second customer registers with PHONE as the referral code, which gives the credit
        // shown in the payment dialog below.
        post("tempo_tags", "cust_register", "phone", "9800000001", "password", "secret1",
            "first_name", "Ravi", "ref_code", PHONE);
        RequestQuoteActivity form = formBooked("Statue Circle");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Credit Applied: Rs. 200", ((TextView) choice.findViewById(R.id.text_dialog)).getText().toString());
        ListView rows = choice.findViewById(R.id.dialoglistview);
        assertEquals("Online Transfer - 5% discount", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertEquals("Cash On delivery - 2% discount", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        assertEquals("50", RequestQuoteActivity.ONLINE_PRICE);
        assertEquals("3", RequestQuoteActivity.ONLINE_PRICE_AFTERDISC);
        assertEquals("1", RequestQuoteActivity.COD_PRICE_AFTERDISC);

        // Row 0 is the online transfer, which opens the in-app payment page instead of paying in
        // the app.
        choosePayment(0);
        Intent web = nextStarted(form, WebViewAvtivity.class);
        String url = web.getStringExtra("MY_URL");
        assertTrue(url, url.startsWith(server.baseUrl() + "Main_Function/paywithpayu/u_trigger/payment_trigger.php?"));
        assertTrue(url, url.contains("SERVICE_ID=" + RequestQuoteActivity.SERVICE_ID + "&payment_method=online"));
        WebViewAvtivity page = Robolectric.buildActivity(WebViewAvtivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.paymentWebView)).getLastLoadedUrl());
        // The page is fetched directly from the backend; the booking has not been paid, so the
        // page reports it as unpaid.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("unpaid"));

        // A second booking is made so that cancelling it can be checked against the first, which
        // must stay pending.
        RequestQuoteActivity again = formBooked("Albert Hall");
        String second = RequestQuoteActivity.SERVICE_ID;
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // Cancelling closes the form once the backend has answered, so waiting for it to finish
        // also waits for the deletion.
        waitUntil(again::isFinishing);
        assertEquals("Cancelled", server.serviceRecord(second).get("service_status"));
        assertEquals("pending", server.serviceRecord("1").get("service_status"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cancelled"));
    }

    @Test
    public void bookingFormChecksItsFieldsAndWantsAFreshPrice() throws Exception {
        loginCustomer();
        RequestQuoteActivity form = Robolectric.buildActivity(RequestQuoteActivity.class).setup().get();
        Spinner category = form.findViewById(R.id.spnrCategory);
        waitUntil(() -> category.getAdapter().getCount() == 5);
        View calculate = form.findViewById(R.id.requestCalculatePrice);
        calculate.performClick();
        // The checks run in a fixed order, pick-up place, pick-up pin, drop, vehicle type, time,
        // labour, and each click reports the first that fails.
        assertEquals("Invalid pickup location", text(form, R.id.request_erro));
        type(form, R.id.requestStartStreet, "MI Road");
        type(form, R.id.requestStartCity, "Jaipur");
        type(form, R.id.requestStartState, "Rajasthan");
        // A 4-digit pin is rejected; the 6-digit pin typed next passes.
        type(form, R.id.requestStartZipCode, "3020");
        calculate.performClick();
        assertEquals("Invalid pickup zipcode", text(form, R.id.request_erro));
        type(form, R.id.requestStartZipCode, "302001");
        type(form, R.id.requestDestinationStreet, "Amer Fort");
        type(form, R.id.requestDestinationCity, "Jaipur");
        type(form, R.id.requestDestinationState, "Rajasthan");
        type(form, R.id.requestDestinationZipCode, "302028");
        calculate.performClick();
        assertEquals("Invalid vehicle type", text(form, R.id.request_erro));
        category.setSelection(2);
        calculate.performClick();
        assertEquals("Invalid pickup time", text(form, R.id.request_erro));
        ((CheckBox) form.findViewById(R.id.requestImmediateSupport)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.loadingService)).setChecked(true);
        calculate.performClick();
        assertEquals("Please select no of labour", text(form, R.id.request_erro));
        ((CheckBox) form.findViewById(R.id.loadingService)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        calculate.performClick();
        // The pin check is answered by the server, so the error text is awaited rather than read
        // at once.
        waitUntil(() -> text(form, R.id.request_erro).contains("302028"));
        assertEquals("Sorry, we can't find the drop-off pin code 302028 in our service areas.",
            text(form, R.id.request_erro));
        assertEquals(View.GONE, form.findViewById(R.id.requestGoAhead).getVisibility());
        type(form, R.id.requestDestinationZipCode, "302001");
        // The pin was edited after a failed price, so going ahead without a new price is refused
        // and no booking reaches the server.
        form.findViewById(R.id.requestGoAhead).performClick();
        assertEquals("Please calculate your price", text(form, R.id.request_erro));
        assertEquals(null, server.serviceRecord("1"));

        calculate.performClick();
        waitUntil(() -> form.findViewById(R.id.requestGoAhead).getVisibility() == View.VISIBLE);
        // Pick-up and drop now share a pin, and the server prices the trip at Rs. 400 with
        // category position 2.
        assertEquals("Price : Rs. 400", text(form, R.id.time));
        form.findViewById(R.id.requestGoAhead).performClick();
        assertEquals("Please accept Loading Tempo terms and conditions.", text(form, R.id.request_erro));
        // Editing any pin after a successful price hides go-ahead and shows calculate again, so
        // the old price cannot be booked.
        type(form, R.id.requestDestinationZipCode, "302002");
        assertEquals(View.GONE, form.findViewById(R.id.requestGoAhead).getVisibility());
        assertEquals(View.VISIBLE, calculate.getVisibility());
        assertEquals(null, server.serviceRecord("1"));
    }

    @Test
    @Config(shadows = JaipurGeocoder.class)
    public void homeAsksForPointsVehicleAndPriceAndChecksTheContacts() throws Exception {
        JaipurGeocoder.reset();
        loginCustomer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.homeGetPrice).performClick();
        // The home screen checks pick-up, drop and vehicle in that order on Get Price, and Book
        // Now refuses to run before a price.
        assertEquals("Please choose a pick-up point", text(main, R.id.homeError));
        ((TextView) main.findViewById(R.id.homePickSearch)).setText("Nowhere");
        main.findViewById(R.id.homePickFind).performClick();
        waitUntil(() -> text(main, R.id.homeError).equals("Unable to find this address. Try again!"));
        ((TextView) main.findViewById(R.id.homePickSearch)).setText("mi road");
        main.findViewById(R.id.homePickFind).performClick();
        waitUntil(() -> text(main, R.id.homePickAddress).contains("MI Road"));
        main.findViewById(R.id.homeGetPrice).performClick();
        assertEquals("Please choose a drop point", text(main, R.id.homeError));
        ((TextView) main.findViewById(R.id.homeDropSearch)).setText("amer");
        main.findViewById(R.id.homeDropFind).performClick();
        waitUntil(() -> text(main, R.id.homeDropAddress).contains("Amer Fort"));
        Spinner vehicles = main.findViewById(R.id.homeVehicleType);
        waitUntil(() -> vehicles.getAdapter().getCount() == 5);
        main.findViewById(R.id.homeGetPrice).performClick();
        assertEquals("Please select a vehicle type", text(main, R.id.homeError));
        main.findViewById(R.id.homeBookNow).performClick();
        assertEquals("Please get the price first", text(main, R.id.homeError));

        // A vehicle at position 2 is priced so that Book Now can open the contact dialog and its
        // phone checks can run.
        vehicles.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.homeGetPrice).performClick();
        dialog(main, "dialog_calculate_price").dismiss();
        main.findViewById(R.id.homeBookNow).performClick();
        DialogFragment info = dialog(main, "dialog_additional_info");
        ((TextView) info.getView().findViewById(R.id.pickUpContactDetail)).setText("12345");
        info.getView().findViewById(R.id.dialogSubmit).performClick();
        // A 5-digit contact number is rejected with a toast and the dialog stays open; clearing it
        // lets the preferred-driver number be checked next.
        assertEquals("Invalid pickup contact no", ShadowToast.getTextOfLatestToast());
        ((TextView) info.getView().findViewById(R.id.pickUpContactDetail)).setText("");
        ((TextView) info.getView().findViewById(R.id.prefferedDriverPhone)).setText("98111");
        info.getView().findViewById(R.id.dialogSubmit).performClick();
        assertEquals("Invalid preffered driver contact no", ShadowToast.getTextOfLatestToast());
        assertTrue(info.getDialog().isShowing());
        info.dismiss();

        // Changing the vehicle drops the earlier price, so Book Now again asks for one and nothing
        // is stored.
        vehicles.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.homeBookNow).performClick();
        assertEquals("Please get the price first", text(main, R.id.homeError));
        assertEquals(null, server.serviceRecord("1"));

        main.findViewById(R.id.homeGetPrice).performClick();
        dialog(main, "dialog_calculate_price").dismiss();
        main.findViewById(R.id.homeBookNow).performClick();
        ((TextView) dialog(main, "dialog_additional_info").getView().findViewById(R.id.dropOffLandMark)).setText("Gate 2");
        // The typed landmark must survive recreation of the activity, which shows that the contact
        // dialog keeps its state.
        MainActivity turned = controller.recreate().get();
        View kept = dialog(turned, "dialog_additional_info").getView();
        assertEquals("Gate 2", ((TextView) kept.findViewById(R.id.dropOffLandMark)).getText().toString());
    }

    @Test
    public void savedPlacesAreAddedFromHomeAndGiveItsDropPoint() throws Exception {
        loginCustomer();
        // The fix is posted before the permission is granted, so the first start can only ask for
        // the permission and shows no pick-up point.
        fixAt(26.9124, 75.7873);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Not chosen yet", text(main, R.id.homePickAddress));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming after the grant makes the activity read the location it could not
        // read at start.
        controller.pause().resume();
        // No geocoder shadow is configured in this test, and the pick-up address line shows the
        // coordinates of the fix.
        waitUntil(() -> text(main, R.id.homePickAddress).equals("26.912400, 75.787300"));

        main.findViewById(R.id.homePickSaved).performClick();
        Intent adding = nextStarted(main, SavedFavouriteActivity.class);
        SavedFavouriteActivity places = Robolectric.buildActivity(SavedFavouriteActivity.class, adding).setup().get();
        // The place chooser opened from the pick-up button offers the current pick-up point as the
        // address to add.
        assertEquals("26.912400, 75.787300", text(places, R.id.listNewAddress));
        places.findViewById(R.id.addNewAddress).performClick();
        // Adding the place hides the row that offered it.
        assertEquals(View.GONE, places.findViewById(R.id.listAdder).getVisibility());

        main.findViewById(R.id.homeDropSaved).performClick();
        Intent choosing = nextStarted(main, SavedFavouriteActivity.class);
        // The home activity is paused while the chooser is in front, so its resume below is where
        // the chosen place is applied.
        controller.pause();
        SavedFavouriteActivity again = Robolectric.buildActivity(SavedFavouriteActivity.class, choosing).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.listAdder).getVisibility());
        ListView list = again.findViewById(R.id.favouriteList);
        // The one place added above is the only entry, so item 0 is that place.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(again.isFinishing());
        controller.resume();
        // The drop point becomes the saved place's coordinates, the same point that was saved from
        // the pick-up.
        assertEquals("26.912400, 75.787300", text(main, R.id.homeDropLatLng));
    }
}
