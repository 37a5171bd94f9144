// Stand-in for Huawei pay's (com.bubu.huaweicore.pay) HuaweiPayCallback: how HuaweiPay answers a payment.
package com.bubu.huaweicore.pay;

public interface HuaweiPayCallback {
    void onSuccess();

    void onCancel();

    void onFailure(int code, String msg);
}
