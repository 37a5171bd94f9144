/*
 * Follows the pingback manager through connectivity and app lifecycle changes, with the stub
 * server recording each report posted to the track URL. A trace tracked offline stays unsent, goes
 * out when the activity moves to background, a later one waits through the background stay, and it
 * is sent after the activity returns. Pings.tick advances the clock so timers and time checks move
 * without real waiting.
 */
package com.dratavia.kidreading.pingback;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.UserSession;
import com.dratavia.kidreading.basic.utils.sp.SPTools;
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

// the manager's System.currentTimeMillis on Robolectric's clock, which Pings.tick advances
@Config(instrumentedPackages = "com.dratavia.kidreading.pingback")
@RunWith(RobolectricTestRunner.class)
public class PingbackLifecycleTest {

    private static final String REPORT = "/track/c.gif";

    /**
     * Offline nothing is sent; the background flushes once and stops the timer; coming back restarts it,
     * in a new session after the default sid_expire_time (30 min, the config has none).
     */
    @Test
    public void offlineHoldsBackgroundFlushesForegroundRestarts() throws Exception {
        StubServer s = TestHost.start();
        SPTools.App.INSTANCE.setPrivacyShowed(true);
        ActivityController<MainWebViewActivity> c = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // A null active network is how offline is simulated.
        net.setActiveNetworkInfo(null);
        PingbackClient.PingbackTracker.getInstance().track(new ErrorLogTrace(1, "pb-offline"));
        // Eleven seconds pass with nothing posted while offline.
        Pings.tick(11000);
        assertEquals(0, Pings.posts(s, REPORT).size());

        net.setActiveNetworkInfo(online);
        // Taken before the background stay to compare with the sid after it.
        String sid = UserSession.getSid();
        c.pause().stop();
        // Ticking by zero runs the flush the background move queued without advancing time.
        Pings.tick(0);
        // The offline trace is posted exactly once.
        assertEquals(1, Pings.count(s, REPORT, "pb-offline"));
        PingbackClient.PingbackTracker.getInstance().track(new ErrorLogTrace(2, "pb-back"));
        // Thirty minutes in background without the timer send nothing, and the stay reaches the
        // default 1800000 ms session expiry.
        Pings.tick(1800000);
        assertEquals(0, Pings.count(s, REPORT, "pb-back"));

        c.restart().resume();
        // The session rotated because the background stay reached the default expiry.
        assertNotEquals(sid, UserSession.getSid());
        Pings.tick(1000);
        // Within a second of returning, the held trace is posted exactly once.
        assertEquals(1, Pings.count(s, REPORT, "pb-back"));
    }
}
