/*
 * Order values in package-private fields set only by the constructor, whose parameter order
 * (goods_id, channel, nonce_str, trade_type, sign) differs from the field order.
 */
package com.dratavia.kidreading.basic.bean;

public class Order {
    int channel;
    int goods_id;
    String nonce_str;
    String sign;
    int trade_type;

    public Order(int goods_id, int channel, String nonce_str, int trade_type, String sign) {
        this.goods_id = goods_id;
        this.channel = channel;
        this.nonce_str = nonce_str;
        this.trade_type = trade_type;
        this.sign = sign;
    }
}
