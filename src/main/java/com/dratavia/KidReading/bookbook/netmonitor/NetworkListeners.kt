/*
 * Callback interfaces through which NetworkMonitor.start delivers a ping summary line or the
 * average and fastest download speeds.
 */
package com.dratavia.KidReading.bookbook.netmonitor

/**
 * 网络监测结果的回调（在主线程回调）
 */
object NetworkListeners {

    interface PingResultListener {
        fun onPingResult(pingResult: String)
    }

    /**
     * 网速单位 KB/s
     */
    interface NetworkSpeedListener {
        fun onAverageSpeed(averageSpeed: Double)
        fun onFastestSpeed(fastestSpeed: Double)
    }
}
