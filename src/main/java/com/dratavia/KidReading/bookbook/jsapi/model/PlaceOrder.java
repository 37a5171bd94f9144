package com.dratavia.KidReading.bookbook.jsapi.model;

/**
 * An order the page places: the goods, the payment name ("wechat", "alipay", "huawei",
 * "xiaodu") and the id the page's callback is answered under.
 */
public class PlaceOrder {
    private int goodsId;
    private String payment;
    private int callBackId;

    public PlaceOrder(int goodsId, String payment, int callBackId) {
        this.goodsId = goodsId;
        this.payment = payment;
        this.callBackId = callBackId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getPayment() {
        return payment;
    }

    public int getCallBackId() {
        return callBackId;
    }
}
