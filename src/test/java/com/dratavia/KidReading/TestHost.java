package com.dratavia.KidReading;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start class and the tests: the stub backend on this machine, the app pointed
 * at it through the "flavor" preferences, and the main looper run while other threads work.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Starts a stub server and points the app at it. Call before the app's first request; when the
     * URL config is already loaded in this JVM, it is moved to the server the way the app moves it.
     */
    public static StubServer start() throws Exception {
        StubServer server = new StubServer(0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("flavor", Context.MODE_PRIVATE).edit()
                .putString("config_url", server.url())
                .putString("config_report_url", server.url() + "/track/c.gif")
                .commit();
        // the device's own identity, which a real device has
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c9e01d34a68");
        // and its free storage (2 GB), which StatFs reports on a device
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        if (!server.url().equals(BaseApplication.getContext().getUrlConfig().getCurrentUrl())) {
            BaseApplication.getContext().getUrlConfig().setCurrentUrl(server.url());
            ApiServiceHolder.reloadApis();
        }
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, or fails after timeoutMs.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // counted in real sleeps: the Android clock stands still under Robolectric's paused looper
        for (long waited = 0; ; waited += 20) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > timeoutMs) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
