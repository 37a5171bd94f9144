package com.dratavia.kidreading.pingback.bean

/**
 * url 请求的url
 * totalTime 总耗时 ms
 * dnsTime DNS解析耗时 ms -
 * socketTime socket连接（TCP/IP）耗时 ms 包括建立TCP/IP耗时和TLS握手耗时
 * tlsTime 安全层(TLS)耗时 ms
 * sendTime 发送HTTP请求报文耗时 ms
 * respTime 接收HTTP返回报文耗时 ms -
 * respSize 接口返回内容大小 bytes -
 * state 表示状态码
 * errorCode 异常时为负数，含义看errorDetail
 * errorDetail 异常时，记录异常信息和异常栈
 * */
class HttpEventTrace(var url: String?, var totalTime: Int, var dnsTime: Int, var socketTime: Int, var tlsTime: Int,
                     var sendTime: Int, var respTime: Int, var respSize: Long, var state: String?, var errorCode: Int, var errorDetail: String?)
