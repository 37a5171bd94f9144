/*
 * Checks the headers each service adds, read from the stub server's request records in arrival
 * order. The main API sends user agent, channel, uuid, os, content type, access token and Accept.
 * The token is read per request from preferences, and entries in ExtraHeaders.headers replace
 * same-named ones. The range download service sends os, content type, token and Accept, but no
 * channel or uuid, and keeps OkHttp's own User-Agent.
 */
package com.dratavia.kidreading.basic.converter;

import android.content.Context;

import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.PreferenceHelper;
import com.dratavia.kidreading.basic.utils.TraceUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HeadersTest {
    @Test
    public void servicesSendTheirHeaders() throws Exception {
        StubServer server = TestHost.start();
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the first call so it appears as the access_token header.
        PreferenceHelper.put(app, "access_token", "t1");
        ApiServiceHolder.getMainApi().fetchConfig().blockingFirst();
        // Requests are indexed in the order sent, so each index assumes nothing else reached the
        // server in between.
        Map<String, List<String>> h = server.requests().get(0).getHeaders();
        assertEquals(List.of(AppUtils.getUserAgent()), h.get("User-Agent"));
        assertEquals(List.of("base"), h.get("channel"));
        assertEquals(List.of(TraceUtilsKt.getUuid()), h.get("uuid"));
        assertEquals(List.of("android"), h.get("os"));
        assertEquals(List.of("application/json"), h.get("Content-Type"));
        assertEquals(List.of("t1"), h.get("access_token"));
        assertEquals(List.of("*/*"), h.get("Accept"));

        // Changing both the stored token and the extra headers between calls shows they are picked
        // up per request.
        PreferenceHelper.put(app, "access_token", "t2");
        ExtraHeaders.headers = new HashMap<>(Map.of("os", "ios"));
        ApiServiceHolder.getMainApi().fetchConfig().blockingFirst();
        h = server.requests().get(1).getHeaders();
        assertEquals(List.of("ios"), h.get("os"));
        assertEquals(List.of("t2"), h.get("access_token"));

        // ExtraHeaders still maps os to ios here, yet this service sends android.
        ApiServiceHolder.getRangeDownloadApi().downloadRange("/f", "bytes=0-").blockingFirst();
        h = server.requests().get(2).getHeaders();
        assertEquals(List.of("android"), h.get("os"));
        assertEquals(List.of("application/json"), h.get("Content-Type"));
        assertEquals(List.of("t2"), h.get("access_token"));
        assertEquals(List.of("*/*"), h.get("Accept"));
        assertNull(h.get("channel"));
        assertNull(h.get("uuid"));
        // Only the prefix is checked, since the rest of OkHttp's default agent carries its
        // version.
        assertTrue(h.get("User-Agent").get(0).startsWith("okhttp/"));
    }
}
