/*
 * Holds the timing and outcome of one HTTP request: total and per-phase durations, response size,
 * state and error details.
 */
package com.dratavia.kidreading.basic.bean

data class HttpEvent(var url: String?, var totalTime: Int,
                     var dnsTime: Int, var socketTime: Int,
                     var tlsTime: Int, var sendTime: Int,
                     var respTime: Int, var respSize: Long,
                     var state: String?, var errorCode: Int,
                     var errorDetail: String?)
