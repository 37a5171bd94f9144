package com.dratavia.kidreading.pingback.bean

/**
 *  资源文件md5校验失败埋点
 * */
class CheckMD5Track(
        //资源的url
        val url: String,
        //下载文件计算出的md5
        val bodyMd5: String,
        //asset声明的md5
        val assetMd5: String?
)
