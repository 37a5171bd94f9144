/*
 * Drives push token and notification handling against the stub server. A token handed to the push
 * library's dispatcher is bound to the device only when an access token is stored, and a received
 * notification later shows up as a push pingback. Each test gets a fresh stub server, stopped
 * afterwards. newToken first waits for the main activity's start-up device report, so the token
 * arrives after that report.
 */
package com.dratavia.KidReading.bookbook.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.Flow;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.utils.PreferenceHelper;
import com.dratavia.kidreading.basic.utils.sp.SPTools;
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.ReceiverInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    StubServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** After the start's device report, the push service hands on a new token. */
    void newToken(String token) {
        MainWebViewActivity a = Flow.main();
        TestHost.await(() -> Flow.idReported(a), 10000);
        ReceiverInfo info = new ReceiverInfo();
        info.setDeviceToken(token);
        PushReceiverHandleManager.getInstance().dispatch(app, PushReceiverHandleManager.ACTION_RECEIVE_TOKEN_SET, info);
    }

    /**
     * True when some device report on the server carries this device_token in its JSON and was
     * sent with this access token.
     */
    boolean bound(String token, String accessToken) {
        return server.devices().stream().anyMatch(d -> d.getJson().contains("\"device_token\":\"" + token + "\"")
                && accessToken.equals(d.getAccessToken()));
    }

    @Test
    public void tokenBindsDeviceWhenSignedInAndNotificationIsTracked() {
        // A stored access_token is what makes the app count as signed in here.
        PreferenceHelper.put(app, "access_token", "tok-1");
        newToken("tkn-2");
        TestHost.await(() -> bound("tkn-2", "tok-1"), 10000);

        // The broadcast is limited to the app's own package and carries an empty ReceiverInfo.
        app.sendBroadcast(new Intent("com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION")
                .setPackage(app.getPackageName()).putExtra(PushReceiverHandleManager.EXTRA_RECEIVER_INFO, new ReceiverInfo()));
        TestHost.idle();
        // Moves the main looper six seconds on so delayed work posted after the notification can
        // run before the pingback is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestHost.await(() -> server.pingbacks().stream().anyMatch(p -> p.contains("\"action\":\"push\"")), 10000);
    }

    @Test
    public void tokenIsNotBoundWhenSignedOut() throws Exception {
        SPTools.App.INSTANCE.setPrivacyShowed(true);
        newToken("tkn-3");
        // An absence can't be awaited, so the looper is idled twenty times 50 ms apart, about one
        // second, before checking that no report carries the token.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) TestHost.idle();
        assertTrue(server.devices().stream().noneMatch(d -> d.getJson().contains("tkn-3")));
    }
}
