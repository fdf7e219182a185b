/*
 * End-to-end Robolectric tests of app start-up, built on BackendTestCase, whose server field seeds
 * backend records. The splash screen is driven by idling the main looper for SPLASH_DELAY. With no
 * saved login, it opens LoginActivity with Sign In and Sign Up tabs. With a saved customer and
 * login type 1, it opens MainActivity, whose navigation drawer holds 13 items headed by the
 * customer's name and phone. Each next activity is built from the captured Intent, so the test
 * follows the route the splash screen chose.
 */
package com.app.loadingTempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.app.loadingTempo.SharePref.MySharePreference;
import com.app.loadingTempo.constantHolder.ConstantHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends BackendTestCase {

    @Test
    public void splashWithoutLoginOpensLoginWithBothTabs() {
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Backing out before the delay must cancel the pending start, so after the full delay has
        // passed no activity has been started.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantHolder.SPLASH_DELAY));
        assertNull(shadowOf(left).getNextStartedActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantHolder.SPLASH_DELAY));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself after routing, so it does not stay on the back stack.
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TabLayout tabs = login.findViewById(R.id.loginTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sign In", tabs.getTabAt(0).getText().toString());
        assertEquals("Sign Up", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void savedCustomerOpensMainWithDrawer() throws Exception {
        // The string that seedCustomer returns is parsed as the customer record, so the saved
        // record matches the one the backend holds.
        JSONObject customer = new JSONObject(server.seedCustomer("9876543210", "secret1", "Asha"));
        MySharePreference.saveCustomerInfo(RuntimeEnvironment.getApplication(), customer);
        // Login type 1, together with the saved customer, sends the splash screen to MainActivity
        // instead of LoginActivity.
        MySharePreference.saveLoginType(RuntimeEnvironment.getApplication(), 1);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantHolder.SPLASH_DELAY));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView list = main.findViewById(R.id.list_slidermenu);
        // The drawer opens without animation, so isDrawerOpen is true at once with no frames to
        // advance.
        drawer.openDrawer(list, false);
        assertTrue(drawer.isDrawerOpen(list));
        assertEquals(13, list.getAdapter().getCount());
        // The first item's title is the customer's name and phone joined by a newline.
        assertEquals("Asha\n9876543210", ((com.app.loadingTempo.helper.NavDrawerItem) list.getAdapter().getItem(0)).getTitle());
    }
}
