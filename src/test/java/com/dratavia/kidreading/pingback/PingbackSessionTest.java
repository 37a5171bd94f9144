/*
 * Checks how session ids rotate across background stays, using the sid_expire_time the stub server
 * serves. onSession collects the types of SessionEvents posted on the EventBus. Between stops and
 * restarts of the activity, Pings.tick advances the clock.
 */
package com.dratavia.kidreading.pingback;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.UserSession;
import com.dratavia.kidreading.basic.config.ConfigManager;
import com.dratavia.kidreading.basic.utils.sp.SPTools;
import com.dratavia.kidreading.pingback.event.SessionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// the manager's System.currentTimeMillis on Robolectric's clock, which Pings.tick advances
@Config(instrumentedPackages = "com.dratavia.kidreading.pingback")
@RunWith(RobolectricTestRunner.class)
public class PingbackSessionTest {

    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onSession(SessionEvent e) {
        events.add(e.getType());
    }

    /** First session of a first install ends in _ft; a background stay of sid_expire_time (from the config) rotates it. */
    @Test
    public void longBackgroundStayStartsNewSession() throws Exception {
        StubServer s = TestHost.start();
        // A 60000 ms expiry, so the stays below can fall one millisecond either side of it.
        s.setSidExpireTime(60000);
        SPTools.App.INSTANCE.setPrivacyShowed(true);
        EventBus.getDefault().register(this);
        ActivityController<MainWebViewActivity> c = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        // Waits for the served config so the 60 s expiry applies rather than the default.
        TestHost.await(() -> ConfigManager.getInstance().getConfig() != null, 10000);
        String first = UserSession.getSid();
        assertTrue(first, first.endsWith("_ft"));

        c.pause().stop();
        // One millisecond short of expiry, so the same sid is kept and no event is posted.
        Pings.tick(59999);
        c.restart().resume();
        assertEquals(first, UserSession.getSid());
        // Registration came before the activity started, so the start itself posted no
        // SessionEvent.
        assertTrue(events.isEmpty());

        c.pause().stop();
        // A stay of exactly 60000 ms is enough to rotate the session.
        Pings.tick(60000);
        c.restart().resume();
        String second = UserSession.getSid();
        assertNotEquals(first, second);
        assertFalse(second, second.endsWith("_ft"));
        // The rotation posts a single event of type 1.
        assertEquals(Arrays.asList(1), events);
    }
}
