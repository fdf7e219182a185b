package com.app.loadingTempo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
