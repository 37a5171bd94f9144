/*
 * Exercises each main API call and the range download against one stub server. Setup adds goods 7
 * priced 600, advertises Android version 2.0.0, and serves an asset manifest plus the a.js file it
 * lists. Answers and the server's recorded side effects must both match that setup.
 */
package com.dratavia.kidreading.basic.network;

import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.bean.Order;
import com.dratavia.kidreading.basic.bean.UserDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every service call of the running app gets what the stub server's state gives. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceHolderTest {

    @Test
    public void callsGetTheServersState() throws Exception {
        StubServer s = TestHost.start();
        s.addGoods(7, "book", 600);
        s.setAndroidVersion("2.0.0", "u", true);
        s.putFile("/m/asset-manifest.json", "{\"assets\":[{\"src\":\"a.js\"}]}".getBytes(), "application/json");
        s.putFile("/a.js", "abcdef".getBytes(), "text/javascript");
        ReadingApi api = ApiServiceHolder.getMainApi();

        // The server keeps the order under its returned number with the sign sent in the request.
        String n = api.createOrder(new Order(7, 2, "n", 1, "sg")).blockingFirst().getData().getOrderNumber();
        assertEquals("sg", s.orders().get(n).getSign());
        // A fresh order reports status 1; after the stub marks it paid it reports 4.
        assertEquals(1, api.queryOrderStatus(n).blockingFirst().getData().getStatus());
        s.markPaid(n);
        assertEquals(4, api.queryOrderStatus(n).blockingFirst().getData().getStatus());
        assertEquals("2.0.0", api.fetchConfig().blockingFirst().getData().getAndroid_version().getLatest());
        api.registerDevice(new UserDevice("tk", "jpush", "p", "m", "1", "d")).blockingFirst();
        assertTrue(s.devices().get(0).getJson().contains("\"device_token\":\"tk\""));
        String ticket = api.fetchWxTicket().blockingFirst().getData().getTicket();
        assertEquals(s.ticket().getTicket(), ticket);
        // A body with no media type; the server stores its bytes under the sid passed with it.
        api.uploadSpeech(RequestBody.create(null, "voice"), "sid1").blockingFirst();
        assertEquals("voice", new String(s.speechUploads().get("sid1")));
        assertEquals("a.js", api.fetchAssetManifest(s.url() + "/m/asset-manifest.json").blockingFirst().getAssets().get(0).getSrc());
        // The range bytes=2- skips the first two bytes of abcdef, leaving cdef; blockingLast takes
        // the final emitted response.
        assertEquals("cdef", ApiServiceHolder.getRangeDownloadApi().downloadRange(s.url() + "/a.js", "bytes=2-").blockingLast().body().string());
        // The body posted to the track URL must appear among the server's recorded pingbacks.
        api.uploadFile(s.url() + "/track/c.gif", RequestBody.create(null, "[1]")).blockingFirst();
        assertTrue(s.pingbacks().contains("[1]"));
    }
}
