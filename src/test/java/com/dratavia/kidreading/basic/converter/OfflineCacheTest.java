/*
 * Checks that the main API answers from the HTTP cache when the network is down and sends a local
 * no_network broadcast. The first config fetch reaches the stub server and serves 777. The server
 * is then stopped and Robolectric reports a disconnected Wi-Fi network, so a second 777 can only
 * come from the cache.
 */
package com.dratavia.kidreading.basic.converter;

import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.dratavia.kidreading.basic.network.ReadingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    @Test
    public void offlineAnswersFromCacheAndBroadcasts() throws Exception {
        StubServer server = TestHost.start();
        server.setSidExpireTime(777);
        ReadingApi api = ApiServiceHolder.getMainApi();
        assertEquals(777, (int) api.fetchConfig().blockingFirst().getData().getSid_expire_time());
        Request home = new Request.Builder().url(server.url() + "/").build();
        // A plain request to the server root through the shared client comes back with
        // Cache-Control set to public, max-age=0.
        assertEquals("public, max-age=0", RetrofitClient.getInstance().getHttpClient().newCall(home).execute().header("Cache-Control"));
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A one-element array lets the anonymous receiver count deliveries.
        int[] sent = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                sent[0]++;
            }
        }, new IntentFilter("no_network"));
        assertEquals(777, (int) api.fetchConfig().blockingFirst().getData().getSid_expire_time());
        // Local broadcasts are delivered on the main looper, so it is idled before counting
        // exactly one.
        TestHost.idle();
        assertEquals(1, sent[0]);
    }
}
