/*
 * Checks the main screen's low-storage warning. Before each start the files directory is given a
 * chosen amount of free space, and the result is read from the dialog fragment tagged
 * SizeWarningDialog.
 */
package com.dratavia.KidReading.bookbook.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.Flow;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SizeWarningDialogTest {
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

    static SizeWarningDialog shownAt(int freeMb) {
        // Robolectric's StatFs shadow counts blocks of 4096 bytes, so 256 blocks make one MB. For
        // example, 200 MB gives 51200 free and available blocks out of 102400 in total.
        int blocks = freeMb * 256;
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), blocks * 2, blocks, blocks);
        MainWebViewActivity a = Flow.main();
        return (SizeWarningDialog) a.getSupportFragmentManager().findFragmentByTag("SizeWarningDialog");
    }

    @Test
    public void under200MbWarnsOnce() {
        SizeWarningDialog d = shownAt(200);
        assertTrue(d.isCancelable());
        assertTrue(d.getDialog().isShowing());
        // A second start with 101 MB free shows no warning, since one was already shown.
        assertNull(shownAt(101));
    }

    @Test
    public void under100MbBlocksAndItsButtonExits() {
        SizeWarningDialog d = shownAt(100);
        // At 100 MB the dialog cannot be dismissed, and its positive button ends the process.
        assertFalse(d.isCancelable());
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(Flow.killed());
    }
}
