/*
 * Receives WeChat's callback intents, both on first start and through onNewIntent, and lets the
 * shared WxPayManager's API dispatch them to onReq or onResp. Only pay-type responses reach the
 * manager's listener. Each callback, and any intent the API does not handle, ends with finish(),
 * so the activity shows nothing.
 */
package com.dratavia.KidReading.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratavia.KidReading.bookbook.pay.wxpay.WxPayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with the payment result; it hands the result to WxPayManager and
 * finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest WeChat intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!WxPayManager.getInstance(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayManager.getInstance(this).onResp(resp);
        }
        finish();
    }
}
