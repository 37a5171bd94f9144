/*
 * Checks that TimingEventListener reports calls lasting longer than three seconds. The first test
 * runs a real main API call to a server that delays its body 3.1 s and expects an http_event trace
 * with that URL in the pending trace store. The second builds listeners with back-dated start
 * times and collects the HttpEvent objects they post on the default EventBus through the on
 * subscriber.
 */
package com.dratavia.kidreading.basic.network2;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.service.AppServices;
import com.dratavia.kidreading.basic.bean.HttpEvent;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.dratavia.kidreading.pingback.PingbackClient;
import com.dratavia.kidreading.pingback.TraceStore;
import com.dratavia.kidreading.pingback.bean.TraceModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimingEventListenerTest {
    /**
     * Filled by on in posting order once the test registers itself with the EventBus.
     */
    final List<HttpEvent> events = new ArrayList<>();

    @Subscribe
    public void on(HttpEvent e) {
        events.add(e);
    }

    @Test
    public void slowCallIsTrackedAsHttpEvent() throws Exception {
        TestHost.start();
        // The tracker and app services are set up so that a posted HttpEvent ends up as a pending
        // trace.
        PingbackClient.PingbackTracker.getInstance().init();
        AppServices.initialize(RuntimeEnvironment.getApplication());
        MockWebServer slow = new MockWebServer();
        // 3100 ms puts the call just past the three-second mark.
        slow.enqueue(new MockResponse().setBody("{}").setBodyDelay(3100, TimeUnit.MILLISECONDS));
        slow.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + slow.getPort() + "/asset-manifest.json";
        ApiServiceHolder.getMainApi().fetchAssetManifest(url).blockingFirst();
        slow.shutdown();
        // Stays empty if no http_event trace is found; with several, the last one's URL wins.
        String traced = "";
        for (TraceModel t : TraceStore.INSTANCE.pending()) {
            if (t.getPingback().getString("action").equals("http_event")) {
                traced = t.getPingback().getJSONObject("content").getString("url");
            }
        }
        assertEquals(url, traced);
    }

    @Test
    public void onlyEndsPastThreeSecondsPost() {
        EventBus.getDefault().register(this);
        HttpUrl url = HttpUrl.get("http://127.0.0.1/x");
        // Started two seconds back, so callEnd posts nothing.
        new TimingEventListener(1, url, System.nanoTime() - 2_000_000_000L).callEnd(null);
        TimingEventListener slow = new TimingEventListener(2, url, System.nanoTime() - 3_100_000_000L);
        // Headers ending past three seconds still post nothing, as the empty list below shows.
        slow.responseHeadersEnd(null, null);
        assertTrue(events.isEmpty());
        slow.connectFailed(null, null, null, null, new IOException("refused"));
        slow.callEnd(null);
        // After both calls the first event is a failure carrying the IOException's message and the
        // second a success.
        assertEquals("failure", events.get(0).getState());
        assertEquals("refused", events.get(0).getErrorDetail());
        assertEquals("success", events.get(1).getState());
        // Total time is in milliseconds, at least 3100 since the start was set 3.1e9 ns back.
        assertTrue(events.get(1).getTotalTime() >= 3100);
    }
}
