/*
 * Holds a payment order decoded from JSON by Gson through the SerializedName keys: the order
 * number, prepay and signature fields, an Alipay URL and separate nested responses for several app
 * stores.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the annotation keys rather than property names, so the mixed-case "HuaweiResp" key
 * and the bare "xiaomi" key must match the JSON exactly.
 */
data class OrderModel(
    @SerializedName("order_number")
    var orderNumber: String,
    @SerializedName("vivo_resp")
    var vivoResp: VivoResp,
    @SerializedName("appid")
    var appId: String,
    @SerializedName("device_info")
    var deviceInfo: String,
    @SerializedName("nonce_str")
    var nonceStr: String,
    @SerializedName("sign")
    var sign: String,
    @SerializedName("trade_type")
    var tradeType: String,
    @SerializedName("prepay_id")
    var prepayId: String,
    @SerializedName("timestamp")
    var timestamp: String,
    @SerializedName("partner_id")
    var partnerId: String,
    @SerializedName("package")
    var packageSt: String,
    @SerializedName("alipay_url")
    var alipayURl: String,
    @SerializedName("HuaweiResp")
    var huaweiResp: HuaweiResp,
    @SerializedName("xiaomi")
    var xiaoMiResp: XiaoMiResp,
    @SerializedName("xiaodu_resp")
    var xiaoDuResp: XiaoDuResp)
