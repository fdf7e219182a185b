package com.app.loadingTempo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.app.loadingTempo.applicationHolder.LoadingTempoApplication;
import com.app.loadingTempo.constantHolder.URLHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Runs the app against the replacement backend, started in-process on a free port, with
 * URLHolder's base addresses pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(0);
        server.start();
        URLHolder.LOADING_TEMPO_URL = server.baseUrl();
        URLHolder.IMAGE_URL = server.imageUrl();
    }

    @After
    public void stopBackend() {
        LoadingTempoApplication.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds, so that Volley's answers are delivered. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The service list on page i of a pager whose pages the fragment manager holds. The page is
     * shown again on each try, as a fetch answer may rebuild the pager on another page meanwhile.
     */
    protected static ListView serviceList(ViewPager pager, FragmentManager fragments, int i) {
        View[] page = new View[1];
        waitUntil(() -> {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = fragments.findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            return f != null && (page[0] = f.getView()) != null;
        });
        return page[0].findViewById(R.id.service_list);
    }
}
