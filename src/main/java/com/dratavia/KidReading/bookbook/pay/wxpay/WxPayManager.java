package com.dratavia.KidReading.bookbook.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a PayReq to WeChat and hands the result, which WeChat returns through WXPayEntryActivity,
 * to the listener set last.
 */
public class WxPayManager {

    public interface WxPayListener {
        void onSuccess(BaseResp resp);

        void onError(BaseResp resp);

        void onCancel(BaseResp resp);
    }

    private static String appId;
    private static WxPayManager instance;

    private final IWXAPI api;
    private WxPayListener listener;

    private WxPayManager(Context context) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
    }

    public static synchronized void registerApp(Context context, String appId) {
        if (instance == null || !TextUtils.equals(appId, WxPayManager.appId)) {
            WxPayManager.appId = appId;
            instance = new WxPayManager(context.getApplicationContext());
        }
        instance.api.registerApp(appId);
    }

    public static synchronized WxPayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new WxPayManager(activity.getApplicationContext());
        }
        return instance;
    }

    public void setListener(WxPayListener listener) {
        this.listener = listener;
    }

    /**
     * Without WeChat installed, or when the request cannot be sent, the listener gets onError with
     * ERR_UNSUPPORT or ERR_SENT_FAILED.
     */
    public void pay(PayReq req) {
        if (!api.isWXAppInstalled()) {
            onResp(error(BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信"));
        } else if (!api.sendReq(req)) {
            onResp(error(BaseResp.ErrCode.ERR_SENT_FAILED, "微信支付请求发送失败"));
        }
    }

    /**
     * WXPayEntryActivity passes the intent WeChat started it with; the result comes back to the
     * handler's onResp.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /**
     * errCode 0 is a success, -2 a cancel, anything else an error.
     */
    public void onResp(BaseResp resp) {
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onSuccess(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(resp);
        } else {
            listener.onError(resp);
        }
    }

    private static BaseResp error(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }
}
