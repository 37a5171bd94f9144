/*
 * Holds the helper, order, web callback id and pingback params that a vivo payment result needs,
 * as passed in by PayHelper.payVivo.
 */
package com.dratavia.KidReading.bookbook.payment;

import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.pingback.bean.PayParams;
import com.vivo.unionsdk.open.VivoPayCallback;

public final class VivoPayCallbackImpl implements VivoPayCallback {
    private final PayHelper payHelper;
    private final OrderModel orderModel;
    private final int callBackId;
    private final PayParams payParams;

    public VivoPayCallbackImpl(PayHelper payHelper, OrderModel orderModel, int callBackId, PayParams params) {
        this.payHelper = payHelper;
        this.orderModel = orderModel;
        this.callBackId = callBackId;
        this.payParams = params;
    }

}
