/*
 * Measures the link to the app's current server URL. Each start() call runs on a new background
 * thread and posts its result to the main looper. Type 0 times TCP connects to the URL's host and
 * port and formats a one-line summary. Type 1 downloads the URL several times and reports average
 * and fastest KB/s, both 0.0 when no download succeeded. Any other type does nothing, and the
 * last-result fields change only through their setters, never through start().
 */
package com.dratavia.KidReading.bookbook.netmonitor

import android.os.Handler
import android.os.Looper
import com.dratavia.KidReading.bookbook.netmonitor.NetworkListeners.NetworkSpeedListener
import com.dratavia.KidReading.bookbook.netmonitor.NetworkListeners.PingResultListener
import com.dratavia.kidreading.basic.base.BaseApplication
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * 弱网监测：type 0 Ping 当前服务器，type 1 测量下载网速。在子线程中执行，结果回调到主线程
 */
object NetworkMonitor {

    const val TYPE_PING = 0
    const val TYPE_SPEED = 1

    private const val PING_COUNT = 4
    private const val SPEED_COUNT = 3
    private const val TIMEOUT_MS = 3000

    private val mainHandler = Handler(Looper.getMainLooper())

    private val client = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT_MS.toLong(), TimeUnit.MILLISECONDS)
            .build()

    private var lastPingResult: String? = null
    private var lastAverageSpeed = 0.0

    fun getPingResult(): String? = lastPingResult

    fun setPingResult(pingResult: String) {
        lastPingResult = pingResult
    }

    fun getAverageSpeed(): Double = lastAverageSpeed

    fun setAverageSpeed(averageSpeed: Double) {
        lastAverageSpeed = averageSpeed
    }

    fun start(type: Int, pingListener: PingResultListener? = null, speedListener: NetworkSpeedListener? = null) {
        val url = BaseApplication.getContext().getUrlConfig().getCurrentUrl()
        when (type) {
            TYPE_PING -> thread(name = "NetworkMonitor-ping") {
                val result = ping(url)
                mainHandler.post { pingListener?.onPingResult(result) }
            }
            TYPE_SPEED -> thread(name = "NetworkMonitor-speed") {
                val speeds = measureSpeeds(url)
                val average = if (speeds.isEmpty()) 0.0 else speeds.average()
                val fastest = speeds.maxOrNull() ?: 0.0
                mainHandler.post {
                    speedListener?.onAverageSpeed(average)
                    speedListener?.onFastestSpeed(fastest)
                }
            }
        }
    }

    /**
     * JVM 上无法发 ICMP，用 TCP 连接服务器端口的耗时代替
     */
    private fun ping(url: String?): String {
        // A null or unparseable URL makes no attempts and returns a line such as "null: unknown
        // host".
        val httpUrl = url?.let { HttpUrl.parse(it) } ?: return "$url: unknown host"
        val host = httpUrl.host()
        val port = httpUrl.port()
        val times = ArrayList<Long>()
        repeat(PING_COUNT) {
            val start = System.nanoTime()
            try {
                // Each attempt opens and closes a fresh socket. A failure, or a connect that takes
                // longer than 3 s, adds no sample and counts as loss.
                Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
                times.add(System.nanoTime() - start)
            } catch (e: Exception) {
            }
        }
        // This is the integer percentage of failed attempts: with 4 sent and 3 received, (4 - 3) *
        // 100 / 4 = 25.
        val loss = (PING_COUNT - times.size) * 100 / PING_COUNT
        // The nanosecond samples are averaged and divided by 1e6 into milliseconds with one
        // decimal, so an average of 12,345,678 ns prints 12.3.
        val average = if (times.isEmpty()) "-" else String.format(Locale.US, "%.1f", times.average() / 1_000_000)
        return "$host:$port $PING_COUNT sent, ${times.size} received, $loss% loss, avg $average ms"
    }

    /**
     * 多次下载当前地址，返回每次成功下载的速度 KB/s
     */
    private fun measureSpeeds(url: String?): List<Double> {
        val speeds = ArrayList<Double>()
        if (url == null || HttpUrl.parse(url) == null) return speeds
        repeat(SPEED_COUNT) {
            val start = System.nanoTime()
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val bytes = response.body()?.bytes()?.size ?: 0
                    // The elapsed time covers the connect and the read of the whole body. Clamping
                    // it to 1 ns avoids dividing by zero. For example, 512,000 bytes in 0.5 s
                    // gives 500 / 0.5 = 1000 KB/s.
                    val seconds = (System.nanoTime() - start).coerceAtLeast(1) / 1e9
                    // A non-2xx response is read but not recorded, so it counts the same as a
                    // failed attempt.
                    if (response.isSuccessful) speeds.add(bytes / 1024.0 / seconds)
                }
            } catch (e: Exception) {
            }
        }
        return speeds
    }
}
