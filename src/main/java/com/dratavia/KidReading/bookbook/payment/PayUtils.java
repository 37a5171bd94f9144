/*
 * Static helpers for payment requests: a random nonce, the signature sent with each order, and the
 * vivo pay info built from the server's order reply.
 */
package com.dratavia.KidReading.bookbook.payment;

import android.text.TextUtils;

import com.dratavia.KidReading.bookbook.pay.wxpay.DigestUtils;
import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.basic.bean.VivoResp;
import com.dratavia.kidreading.basic.UserSession;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class PayUtils {

    /**
     * Digests the text of a SecureRandom double, giving a new value on each call.
     */
    public static String randomNonce() {
        return DigestUtils.digest(String.valueOf(new SecureRandom().nextDouble()).getBytes());
    }

    /**
     * Sorts the entries by key, drops empty values and the keys sign and uid, and joins the rest
     * as key=value&, then appends user_id last and digests the result. For goods_id 5, channel 1,
     * nonce_str n and trade_type 1, the input is
     * channel=1&goods_id=5&nonce_str=n&trade_type=1&user_id= followed by the session uid. A null
     * value throws from requireNonNull.
     */
    public static String sign(Map<String, String> params) {
        Map<String, String> klMap = new TreeMap<>();
        for (String key : params.keySet()) {
            klMap.put(key, Objects.requireNonNull(params.get(key)));
        }
        Set<String> keySet = klMap.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keySet) {
            String value = klMap.get(key);
            if (!(TextUtils.isEmpty(value) || "sign".equals(key) || "uid".equals(key))) {
                builder.append(key).append("=").append(value).append("&");
            }
        }
        builder.append("user_id=").append(UserSession.getUid());

        return DigestUtils.digest(builder.toString().getBytes());
    }
    public static VivoPayInfo buildVivoPayInfo(OrderModel orderModel) {
        VivoResp vivoResp = orderModel.getVivoResp();
        return new VivoPayInfo.Builder()
                .setAppId(vivoResp.getAppId())
                .setCpOrderNo(vivoResp.getCpOrderNumber())
                .setExtInfo(vivoResp.getExtInfo())
                .setNotifyUrl(vivoResp.getNotifyUrl())
                .setProductPrice(vivoResp.getOrderAmount())
                .setProductDes(vivoResp.getOrderDesc())
                .setProductName(vivoResp.getOrderTitle())
                .setVivoSignature(vivoResp.getSignature())
                .setExtUid("")
                .build();
    }
}
