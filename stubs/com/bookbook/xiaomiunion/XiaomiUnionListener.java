// Stand-in for the Xiaomi union module's (com.bookbook.xiaomiunion) XiaomiUnionListener: the Xiaomi store build's
// payment entry, handed to PayHelper by its caller. Only the type; no implementation of it exists here.
package com.bookbook.xiaomiunion;

import com.dratavia.kidreading.basic.bean.OrderModel;

public interface XiaomiUnionListener {
    void pay(int channel, OrderModel orderModel, XiaomiPayCallback callback);
}
