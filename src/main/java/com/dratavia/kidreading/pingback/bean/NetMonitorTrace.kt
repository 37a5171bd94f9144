package com.dratavia.kidreading.pingback.bean

/**
 *  弱网检测埋点
 * */
class NetMonitorTrace(
        //ping的结果
        val pingResult: String?,
        //下载资源的平均网速 KB/s
        val averageSpeed: Double
)
