/*
 * Follows the upgrade prompt from the served Android version: the stub server advertises 2.0 with
 * a downloadable APK, the main activity shows the upgrade dialog, and confirm presses its positive
 * button. Each test then answers the permission request that follows. Granting it must download
 * and install the APK. Denying it on a forced upgrade brings up a permission alert whose negative
 * button exits the app.
 */
package com.dratavia.KidReading.bookbook.upgrade;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.Flow;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    /**
     * Served as the APK body; Flow.installs compares the installed file against these bytes.
     */
    static final byte[] APK = "new version".getBytes();
    StubServer server;

    @Before
    public void start() throws Exception {
        server = TestHost.start();
        server.putFile("/app-2.0.apk", APK, "application/vnd.android.package-archive");
        SPTools.App.INSTANCE.setPrivacyShowed(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    MainWebViewActivity confirm(boolean forced) {
        // The forced flag decides whether the dialog offers a way to decline.
        server.setAndroidVersion("2.0", server.url() + "/app-2.0.apk", forced);
        MainWebViewActivity a = Flow.main();
        Flow.answer(a, false); // the phone permission asked at start
        // The dialog appears asynchronously, so the latest alert dialog is polled for up to ten
        // seconds.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.upgrade_title, "2.0"), shadowOf(d).getTitle().toString());
        // A visibility of 0 is View.VISIBLE: the negative button shows exactly when the upgrade is
        // not forced.
        assertEquals(!forced, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        return a;
    }

    @Test
    public void confirmedUpgradeIsDownloadedAndInstalled() throws Exception {
        MainWebViewActivity a = confirm(false);
        Flow.answer(a, true);
        Flow.installs(a, "app-2.0.apk", APK);
    }

    @Test
    public void forcedUpgradeWithStorageDeniedExits() {
        MainWebViewActivity a = confirm(true);
        Flow.answer(a, false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alert_permission_title), shadowOf(alert).getTitle().toString());
        // The app is still alive while the alert is up, so the exit seen after the click comes
        // from the alert's negative button.
        assertFalse(Flow.killed());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertTrue(Flow.killed());
    }
}
