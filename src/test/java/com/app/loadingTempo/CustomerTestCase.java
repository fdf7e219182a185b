/*
 * Gives customer-side tests a customer seeded on the stub server and stored in the app's
 * preferences as the logged-in user. It also offers helpers that post form-encoded requests
 * straight to the backend, create a booking, read a view's text and wait for the next started
 * activity. loginCustomer must run before book, because book reads the customer's id from the
 * stored JSON.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.app.loadingTempo.SharePref.MySharePreference;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/** A logged-in customer, plus requests sent to the backend as a driver would send them. */
abstract class CustomerTestCase extends BackendTestCase {
    static final String PHONE = "9876543210";

    protected JSONObject customer;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void loginCustomer() throws Exception {
        // The seeded customer's JSON is kept in this field so that book can send its id. Login
        // type 1 is stored with it, while the driver tests expect 2 after a driver login.
        customer = new JSONObject(server.seedCustomer(PHONE, "secret1", "Asha"));
        MySharePreference.saveCustomerInfo(app(), customer);
        MySharePreference.saveLoginType(app(), 1);
    }

    /**
     * Arguments are read in key and value pairs, and only the values are URL-encoded. For example,
     * post("a", "b c") sends app_version=...&a=b+c. An odd count throws at keysAndValues[i + 1].
     */
    protected JSONObject post(String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder("app_version=" + BackendServer.APP_VERSION);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=')
                .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        // Turning on output makes the connection send a POST. The whole response body is parsed as
        // one JSON object.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A booking of the logged-in customer from MI Road (Jaipur) to drop; returns its id. */
    protected String book(String drop) throws Exception {
        // The booking id is read from the Service_id field of the answer.
        return post("tempo_tags", "cust_service", "customer_id", customer.getString("id"),
            "p_address", "MI Road", "d_address", drop, "vehicle_make", "1",
            "pickup_lat", "26.9124", "pickup_long", "75.7873", "dropoff_lat", "26.9855",
            "dropoff_long", "75.8513").getString("Service_id");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. The wait polls because
        // the activity may start the next screen only after an answer arrives, and each found
        // intent is taken from Robolectric's list.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
