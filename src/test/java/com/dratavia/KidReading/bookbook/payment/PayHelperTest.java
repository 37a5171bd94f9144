/*
 * Runs the page's pay call through the JsApi object that the main screen adds to its web view, and
 * reads the result from the JavaScript callback the app evaluates. The stub server holds goods 7
 * and records each order. The answerPaid flags tell PayTask and HuaweiPay whether the channel
 * reports the order paid. A WeChat app is faked with an installed package entry and a response
 * sent back through the SDK. Each call gets a new callback id, so answer() waits for the callback
 * of the latest call only.
 */
package com.dratavia.KidReading.bookbook.payment;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bubu.huaweicore.pay.HuaweiPay;
import com.dratavia.KidReading.R;
import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.KidReading.bookbook.jsapi.JsApi;
import com.dratavia.KidReading.wxapi.WXPayEntryActivity;
import com.dratavia.kidreading.basic.utils.sp.SPTools;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.ByteString;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's pay call in the running app, against the stub server, as user u42. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    private StubServer server;
    private WebView web;
    private JsApi api;
    private int id;

    @Before
    public void launch() throws Exception {
        server = TestHost.start();
        server.addGoods(7, "book", 600);
        SPTools.App.INSTANCE.setPrivacyShowed(true);
        web = Robolectric.buildActivity(MainWebViewActivity.class).setup().get().findViewById(R.id.web_view);
        // JsApi is the interface the activity registers under that name. Logging in gives later
        // pay calls the user id u42, which the order signature includes.
        api = (JsApi) shadowOf(web).getJavascriptInterface("JsApi");
        api.login("{\"access_token\":\"t\",\"uid\":\"u42\"}");
    }

    @After
    public void stop() {
        // The answerPaid flags are static, so they are reset here to keep a paid answer from
        // reaching the next test.
        PayTask.answerPaid = HuaweiPay.answerPaid = false;
        server.stop();
    }

    private void ask(int goods, String payment) {
        // The id is raised before use, so the first call in a test has callBackId 1.
        api.pay("{\"goodsId\":" + goods + ",\"payment\":\"" + payment + "\",\"callBackId\":" + ++id + "}");
    }

    /** What window.dscb<id> was handed, with ' for ". */
    private String answer() {
        String cb = "dscb" + id + "(";
        TestHost.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(cb), 20000);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Takes what lies between "dscb<id>(" and the final character, which is the closing
        // parenthesis: dscb2({"status":1}) gives {'status':1}. Swapping the quotes keeps the
        // expected strings readable in Java.
        return js.substring(js.indexOf(cb) + cb.length(), js.length() - 1).replace('"', '\'');
    }

    private StubServer.OrderRecord last() {
        // Takes the final value in the orders map's iteration order as the order made by the
        // latest call; get() throws when there are no orders.
        return server.orders().values().stream().reduce((a, b) -> b).get();
    }

    private void answersPaid(String status) {
        String answer = answer();
        assertEquals("{'status':" + status + ",'msg':'','data':{'orderId':'" + last().getNumber() + "'}}", answer);
    }

    @Test
    public void unpaidChannelsGetSignedOrderThenCancelOrError() {
        // Without a paid answer, WeChat gives -5 and Alipay and Huawei give 1; the loop expects
        // channels 1 to 3 in this order.
        String[] pays = {"wechat", "alipay", "huawei"}, status = {"-5", "1", "1"};
        for (int i = 0; i < 3; i++) {
            ask(7, pays[i]);
            assertTrue(answer().startsWith("{'status':" + status[i] + ","));
            StubServer.OrderRecord o = last();
            assertEquals(i + 1, o.getChannel());
            // The signed string lists the fields in alphabetical key order. For Alipay it reads
            // channel=2&goods_id=7&nonce_str=<nonce>&trade_type=1&user_id=u42, and the expected
            // sign is its MD5 in hex.
            String signed = "channel=" + (i + 1) + "&goods_id=7&nonce_str=" + o.getNonceStr() + "&trade_type=1&user_id=u42";
            assertEquals(ByteString.encodeUtf8(signed).md5().hex(), o.getSign());
        }
    }

    @Test
    public void paidOnChannelButNotOnServerGives420() {
        PayTask.answerPaid = HuaweiPay.answerPaid = true;
        for (String payment : new String[]{"alipay", "huawei"}) {
            ask(7, payment);
            // The channel says the order is paid but the server never marked it, so the answer is
            // 420 with that order's number.
            answersPaid("420");
        }
    }

    @Test
    public void refusedOrderGives2WithServerMessage() {
        // Goods 99 was never added, so the server refuses the order; its message is passed through
        // and data is null.
        ask(99, "alipay");
        assertEquals("{'status':2,'msg':'goods not found','data':null}", answer());
    }

    @Test
    public void wechatAppResultChecksServer() throws Exception {
        // WeChat installed on the device: its certificate as the served SDK checks it, its pay entry
        Application app = RuntimeEnvironment.getApplication();
        String sdk = new String(MMessageActV2.class.getResourceAsStream(
                "/com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        cert.find();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(cert.group())};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        shadowOf(app.getPackageManager()).installPackage(wx);

        ask(7, "wechat");
        Intent[] req = {null};
        // The one-element array lets the lambda keep the intent. Each pass takes the next started
        // activity, until one carries the pay request extras.
        TestHost.await(() -> (req[0] = shadowOf(app).getNextStartedActivity()) != null
                && req[0].hasExtra("_wxapi_payreq_prepayid"), 20000);
        assertEquals("1900000001", req[0].getStringExtra("_wxapi_payreq_partnerid"));

        // back in the app before WeChat answers: a silent check, the order stays pending
        String n = last().getNumber();
        api.getPayHelper().retryPay();
        TestHost.await(() -> server.requests().stream().anyMatch(r -> r.getPath().endsWith(n)), 20000);
        // Real time is allowed for the silent check's answer to come back before the looper is
        // drained. By then no callback may have been evaluated.
        Thread.sleep(300);
        TestHost.idle();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        server.markPaid(n);
        // Builds a pay response addressed to the app's WXPayEntryActivity. send starts that
        // activity, which is then built from the started intent. The server now reports the order
        // paid, so the answer is status 0.
        MMessageActV2.Args resp = new MMessageActV2.Args();
        resp.bundle = new Bundle();
        new PayResp().toBundle(resp.bundle);
        resp.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.targetPkgName = app.getPackageName();
        resp.targetClassName = WXPayEntryActivity.class.getName();
        MMessageActV2.send(app, resp);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        answersPaid("0");
    }
}
