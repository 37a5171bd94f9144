package com.dratavia.kidreading.pingback.bean

/**
 *  推送消息到达/点击埋点
 * */
class PushTrace(
        //推送消息的标题
        val title: String?
)
