package com.dratavia.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs an Alipay payment off the main thread and answers on the main thread by resultStatus:
 * 9000 success, 8000 and 6004 pending (the result is not known yet), 6001 cancel, anything else
 * failure.
 */
public class AlipayHelper {

    public interface AlipayCallback {
        void onSuccess(AlipayResult resp);

        void onPending(AlipayResult resp);

        void onCancel(AlipayResult resp);

        void onFailure(AlipayResult resp);
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlipayCallback callback;

    public AlipayHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(AlipayCallback callback) {
        this.callback = callback;
    }

    /**
     * orderInfo is the signed order string the server made.
     */
    public void pay(String orderInfo) {
        new Thread(() -> {
            PayTask payTask = new PayTask(activity);
            Map<String, String> rawResult = payTask.payV2(orderInfo, true);
            AlipayResult result = new AlipayResult(rawResult);
            mainHandler.post(() -> dispatch(result));
        }, "alipay").start();
    }

    private void dispatch(AlipayResult result) {
        if (callback == null) {
            return;
        }
        String status = result.getResultStatus();
        if ("9000".equals(status)) {
            callback.onSuccess(result);
        } else if ("8000".equals(status) || "6004".equals(status)) {
            callback.onPending(result);
        } else if ("6001".equals(status)) {
            callback.onCancel(result);
        } else {
            callback.onFailure(result);
        }
    }
}
