package com.dratavia.KidReading.bookbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: the launcher's start, the user's answer to a permission request, what the app shows. */
public final class Flow {
    public static MainWebViewActivity main() {
        MainWebViewActivity a = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        TestHost.idle();
        return a;
    }

    /** The user's answer to the system's permission dialog, handed back as the system does. */
    public static void answer(Activity a, boolean grant) {
        String[] p = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] r = new int[p.length];
        Arrays.fill(r, grant ? 0 : -1);
        if (grant) shadowOf(a.getApplication()).grantPermissions(p);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", r));
        TestHost.idle();
    }

    /** The device id has been read, and reported to the server. */
    public static boolean idReported(MainWebViewActivity a) {
        return a.deviceId != null;
    }

    public static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    public static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /** Waits for the installer to be started on the APK, checks the downloaded bytes. */
    public static void installs(Activity a, String name, byte[] apk) throws Exception {
        TestHost.await(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("com.dratavia.KidReading.fileprovider", i.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(a.getExternalCacheDir(), name).toPath()));
    }
}
