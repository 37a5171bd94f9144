/*
 * Checks the main screen's start paths against a stub server. It covers which URL the web view
 * loads for a plain start, a URL extra, a view intent or a link from a web window, and that a
 * start brought to the front only finishes. It also checks that device registration and an APK
 * download follow the answers given to permission requests. The privacy flag is set before each
 * test, so no privacy dialog stands in front of these flows.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {
    StubServer server;

    @Before
    public void start() throws Exception {
        server = TestHost.start();
        SPTools.App.INSTANCE.setPrivacyShowed(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadsInitialUrlThenNewIntentsUrlDeepLinkAndWebWindowLink() {
        ActivityController<MainWebViewActivity> c = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        TestHost.idle();
        assertEquals(server.url() + "/", Flow.loaded(c.get()));
        // newIntent makes the web view load the new URL without the looper being idled, so the
        // assertion right after it already sees the load.
        c.newIntent(new Intent().putExtra(MainWebViewActivity.EXTRA_WEB_URL, server.url() + "/book/1"));
        assertEquals(server.url() + "/book/1", Flow.loaded(c.get()));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/book/2")));
        assertEquals(server.url() + "/book/2", Flow.loaded(c.get()));
        // a deep link that starts the app
        MainWebViewActivity b = Robolectric.buildActivity(MainWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/book/3"))).setup().get();
        TestHost.idle();
        assertEquals(server.url() + "/book/3", Flow.loaded(b));
        // a site link followed in a web window opens in a new main screen; the earlier ones load nothing new
        WebWindowActivity w = Robolectric.buildActivity(WebWindowActivity.class,
                new Intent().putExtra(WebWindowActivity.PATH, server.url() + "/policy/privacy.html")).setup().get();
        // Stands in for a page in the web window navigating to a site URL. The window answers by
        // starting a main screen, whose intent is taken from the shadow to build it.
        w.onUrlIntercepted(server.url() + "/book/99");
        MainWebViewActivity m = Robolectric.buildActivity(MainWebViewActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        TestHost.idle();
        assertEquals(server.url() + "/book/99", Flow.loaded(m));
        // and a plain start shows the home page in its own web view
        assertEquals(server.url() + "/", Flow.loaded(Flow.main()));
        // Each main screen owns its own web view, so the plain start at / leaves the last loaded
        // URLs of m and b as they were.
        assertEquals(server.url() + "/book/99", Flow.loaded(m));
        assertEquals(server.url() + "/book/3", Flow.loaded(b));
    }

    @Test
    public void broughtToFrontOnlyFinishes() {
        MainWebViewActivity a = Robolectric.buildActivity(MainWebViewActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity finishes before its layout is set or
        // any permission is asked for, so both lookups are null.
        assertTrue(a.isFinishing());
        assertNull(a.findViewById(R.id.web_view));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void phonePermissionGrantedRegistersDevice() {
        MainWebViewActivity a = Flow.main();
        TestHost.await(() -> Flow.idReported(a), 10000);
        Flow.answer(a, true);
        // The grant is given only after the device id is read. The registration is then expected
        // to carry as phone_id the ANDROID_ID that TestHost stored.
        TestHost.await(() -> server.devices().stream().anyMatch(d -> d.getJson().contains("\"phone_id\":\"5f2b7c9e01d34a68\"")), 10000);
    }

    @Test
    public void apkLinkInPageIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        server.putFile("/pack.apk", apk, "application/vnd.android.package-archive");
        // Flow.answer acts on the last permission request and the next started activity. The
        // start's request is therefore answered first, so that the later answer goes to the
        // download's own request.
        MainWebViewActivity a = Flow.main();
        Flow.answer(a, false); // the phone permission asked at start
        shadowOf((WebView) a.findViewById(R.id.web_view)).getDownloadListener()
                .onDownloadStart(server.url() + "/pack.apk", "", "", "application/vnd.android.package-archive", apk.length);
        // Granting the download's permission lets it run. Flow.installs then waits up to 10
        // seconds for the installer intent and compares the file in the external cache with the
        // served bytes.
        Flow.answer(a, true);
        Flow.installs(a, "pack.apk", apk);
    }
}
