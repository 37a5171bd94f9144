/*
 * Carries the payment fields a PayTrace sends as its params; all seven are mutable nullable
 * strings.
 */
package com.dratavia.kidreading.pingback.bean

class PayParams(
    /**
     * 服务端订单号
     */
    var order_no: String?,
    /**
     * 服务端打标结果
     */
    var result: String?,
    /**
     * 产品
     */
    var product_id: String?,
    /**
     * 支付渠道
     */
    var type: String?,
    /**
     * 华为服务端订单号
     */
    var hw_order_no: String?,
    var hw_rst: String?,
    /**
     * 直播回调接口返回的结果值
     */
    var xiaodu_rst: String?
)
