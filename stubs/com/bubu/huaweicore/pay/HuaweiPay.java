// Stand-in for Huawei pay (com.bubu.huaweicore.pay HuaweiPay). No Huawei purchase runs here and no purchase screen
// opens: a payment is answered as cancelled; only a test that sets answerPaid gets a success.
package com.bubu.huaweicore.pay;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.disposables.CompositeDisposable;

public class HuaweiPay {

    /**
     * Set only by a test: the next payments are answered as paid.
     */
    public static volatile boolean answerPaid = false;

    public void pay(String productId, Activity activity, int callBackId, String orderNumber,
                    CompositeDisposable disposables, HuaweiPayCallback callback) {
        if (answerPaid) {
            callback.onSuccess();
        } else {
            callback.onCancel();
        }
    }

    /**
     * No purchase screen was opened, so no activity result is this stand-in's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }
}
