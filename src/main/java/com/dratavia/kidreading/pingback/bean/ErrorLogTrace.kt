package com.dratavia.kidreading.pingback.bean

/**
 *  错误日志埋点
 * */
class ErrorLogTrace(
        //错误类型，如 3：文件md5与asset md5不一致，4：apk下载失败
        val type: Int,
        //错误信息
        val msg: String
)
