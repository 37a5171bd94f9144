/*
 * Tests the privacy dialog shown on a first start; the privacy flag is left unset here so that it
 * appears. Agreeing stores the flag and lets the app's start work run, two refusals end the
 * process, and a link in the dialog's text opens a policy page. Each test gets the activity and
 * the dialog from setup, where the dialog is taken as the latest one Robolectric saw.
 */
package com.dratavia.KidReading.bookbook.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.Flow;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.KidReading.bookbook.activity.WebWindowActivity;
import com.dratavia.KidReading.bookbook.netmonitor.NetworkMonitor;
import com.dratavia.KidReading.bookbook.push.PushReceiver;
import com.dratavia.kidreading.basic.utils.FileUtils;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    StubServer server;
    MainWebViewActivity a;
    Dialog dialog;

    @Before
    public void start() throws Exception {
        server = TestHost.start();
        a = Flow.main();
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void stop() {
        server.stop();
    }

    TextView view(int id) {
        return dialog.findViewById(id);
    }

    ClickableSpan[] links() {
        // The links are the ClickableSpans found over the whole length of the info text.
        Spanned info = (Spanned) view(R.id.tv_info).getText();
        return info.getSpans(0, info.length(), ClickableSpan.class);
    }

    @Test
    public void agreeStoresItAndRunsTheInitSteps() {
        // These are the title, link count and refuse label of a first showing; the title and
        // refuse label change after one refusal, as disagreeTwiceExits shows.
        assertEquals("用户协议与隐私政策", view(R.id.tv_privacy_title).getText().toString());
        assertEquals(3, links().length);
        assertEquals("不同意", view(R.id.btn_disagree).getText().toString());
        view(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SPTools.App.INSTANCE.getPrivacyShowed());
        // After agreeing, the start work runs on other threads. The config request, the device id,
        // the device registration, the network ping and the record directory are all awaited
        // together, for up to 10 seconds.
        TestHost.await(() -> server.requests().stream().anyMatch(r -> r.getPath().equals("/api/v1/configs/android"))
                && Flow.idReported(a) && !server.devices().isEmpty() && NetworkMonitor.INSTANCE.getPingResult() != null
                && FileUtils.getAppRecordDir().isDirectory(), 10000);
        assertEquals(READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(PushReceiver.getBroadcastAction())));
        // The paused main looper's clock stands still, so work posted with a delay only runs when
        // the clock is moved. Moving it two seconds lets the step that sends the user_device
        // pingback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestHost.await(() -> server.pingbacks().stream().anyMatch(p -> p.contains("\"action\":\"user_device\"")), 10000);
        // a later start skips the dialog
        Flow.main();
        // No new dialog was created on this start, so the latest one is still the dialog from
        // setup.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeTwiceExits() {
        view(R.id.btn_disagree).performClick();
        assertEquals(a.getString(R.string.privacy_title_again), view(R.id.tv_privacy_title).getText().toString());
        assertEquals(a.getString(R.string.privacy_disagree_again), view(R.id.btn_disagree).getText().toString());
        // One refusal only changes the texts; the process is killed on the second.
        assertFalse(Flow.killed());
        view(R.id.btn_disagree).performClick();
        assertTrue(Flow.killed());
        assertTrue(a.isFinishing());
    }

    @Test
    public void policyLinkOpensItsPageWithTopBar() {
        // The second link opens the privacy policy. Its click starts a WebWindowActivity, which is
        // built here from the started intent.
        links()[1].onClick(view(R.id.tv_info));
        Intent intent = shadowOf(a).getNextStartedActivity();
        WebWindowActivity w = Robolectric.buildActivity(WebWindowActivity.class, intent).setup().get();
        assertTrue(Flow.loaded(w).endsWith("/policy/privacy.html"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.tv_navigation_text).getVisibility());
        w.findViewById(R.id.btn_back).performClick();
        assertTrue(w.isFinishing());
    }
}
