/*
 * Checks the pingback upload loop end to end against a stub server inside a Robolectric-built main
 * web activity. An event tracked before consent must stay unsent. After the agree button on the
 * latest dialog is clicked, timer ticks on the pingback thread send group POSTs per target, and
 * the test reads them back through the Pings helpers. The page's batch goes in through the JsApi
 * object registered on the web view. The last step reads the manager's disposables by reflection.
 */
package com.dratavia.kidreading.pingback;

import android.webkit.WebView;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.KidReading.bookbook.jsapi.JsApi;
import com.dratavia.kidreading.basic.UserSession;
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PingbackUploadTest {

    private static final String REPORT = "/track/c.gif";

    /**
     * Once agreed in the dialog, every 5 s one group per target: tracked events to the report URL with the
     * common params, the page's postBatch items to their target with passBridge 1; sent ones leave the
     * store, a failed group is sent again.
     */
    @Test
    public void uploadsOneGroupPerTargetEveryFiveSeconds() throws Exception {
        StubServer s = TestHost.start();
        MainWebViewActivity a = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        PingbackClient.PingbackTracker.getInstance().track(new ErrorLogTrace(3, "pb-early"));
        // Six seconds is more than one 5 s period, so an empty report list shows the missing
        // consent, not the timer, held the event back.
        Pings.tick(6000);
        assertTrue(Pings.posts(s, REPORT).isEmpty());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        JsApi js = (JsApi) shadowOf((WebView) a.findViewById(R.id.web_view)).getJavascriptInterface("JsApi");
        // The batch holds two objects and a bare number 7; the later length of 2 shows only the
        // objects are sent.
        js.postBatch(s.url() + "/pb", "[{\"n\":1},{\"n\":2},7]");
        Pings.tick(1000);
        List<JSONArray> report = Pings.posts(s, REPORT);
        assertEquals(1, report.size());
        // The event kept in the store while consent was missing goes out in this first report
        // group, exactly once.
        assertEquals(1, Pings.count(s, REPORT, "pb-early"));
        for (int i = 0; i < report.get(0).length(); i++) {
            JSONObject o = report.get(0).getJSONObject(i);
            // Every item in the report group carries each of these common parameters and the
            // current UserSession sid.
            for (String k : "uuid sid uid ptype channel ua t tz dur".split(" ")) assertTrue(k, o.has(k));
            assertEquals(UserSession.getSid(), o.getString("sid"));
        }
        // one POST for the batch, answered 404 (path unknown yet): kept
        assertEquals(1, Pings.posts(s, "/pb").size());
        assertEquals(2, Pings.posts(s, "/pb").get(0).length());

        // From here the stub answers /pb, so the next attempt of the kept group succeeds.
        s.addPingbackPath("/pb");
        // 4900 ms later the kept group has not been resent; 100 ms more reaches the next 5 s tick,
        // and then it is.
        Pings.tick(4900);
        assertEquals(1, Pings.posts(s, "/pb").size());
        Pings.tick(100);
        List<JSONArray> pb = Pings.posts(s, "/pb");
        assertEquals(2, pb.size());
        // The resent group keeps the page's order, so its second item is {"n":2}, now with
        // passBridge 1 and the sid added and no targetUrl field.
        JSONObject item = pb.get(1).getJSONObject(1);
        assertEquals(2, item.getInt("n"));
        assertEquals(1, item.getInt("passBridge"));
        assertEquals(UserSession.getSid(), item.getString("sid"));
        assertFalse(item.has("targetUrl"));

        // Ten more seconds hold two more ticks; no new /pb POST and still one pb-early item show
        // that sent items left the store.
        Pings.tick(10000);
        assertEquals(2, Pings.posts(s, "/pb").size());
        assertEquals(1, Pings.count(s, REPORT, "pb-early"));
        // and ended uploads are not held on to from tick to tick
        Field m = PingbackClient.PingbackTracker.class.getDeclaredField("manager"), d = PingbackManager.class.getDeclaredField("disposables");
        m.setAccessible(true);
        d.setAccessible(true);
        assertEquals(0, ((CompositeDisposable) d.get(m.get(PingbackClient.PingbackTracker.getInstance()))).size());
    }
}
