package com.dratavia.kidreading.pingback.bean

/**
 *  支付相关的埋点
 * */
//创建订单
const val CREATE_ORDER = "create_order"

// 请求渠道支付打标
const val PAY_REQUEST = "ch_pay_request"

// 请求检查续费信息
const val CHECK_REQUEST = "check_request"

// 渠道支付打标结果
const val PAY_RESULT = "ch_pay_result"

/**
 * Payment channel names, the kind of value PayParams.type holds.
 */
const val PAY_WECHAT = "wechat"
const val PAY_ALIPAY = "alipay"
const val PAY_HUAWEI = "huawei"
const val PAY_XIAODU = "xiaodu"
const val PAY_XIAOMI = "xiaomi"
const val PAY_VIVO = "vivo"

/**
 * 支付埋点: action is one of the constants above, params the fields sent as its content.
 */
class PayTrace(val action: String, var params: PayParams?)
