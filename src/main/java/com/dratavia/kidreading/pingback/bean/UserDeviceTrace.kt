package com.dratavia.kidreading.pingback.bean

/**
 *  用户设备信息埋点
 * */
class UserDeviceTrace(
        //推送的deviceToken
        val token: String,
        //推送平台 0：其他，1：小米，2：华为
        val pushPlat: String,
        //通知是否打开 1：打开，0：关闭
        val notifyEnabled: Int
)
