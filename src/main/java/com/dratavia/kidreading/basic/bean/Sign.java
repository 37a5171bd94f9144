/*
 * Holds goods, channel, nonce, trade type and uid values in package-private fields that only the
 * constructor sets.
 */
package com.dratavia.kidreading.basic.bean;

public class Sign {
    int channel;
    int goods_id;
    String nonce_str;
    String uid;
    int trade_trade;


    /**
     * The tradeType argument is stored in the field named trade_trade.
     */
    public Sign(int goods_id, int channel, String nonce_str, int tradeType, String uid) {
        this.goods_id = goods_id;
        this.channel = channel;
        this.nonce_str = nonce_str;
        this.trade_trade = tradeType;
        this.uid = uid;
    }

}
