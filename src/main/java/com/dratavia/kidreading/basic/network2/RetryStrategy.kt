package com.dratavia.kidreading.basic.network2

import android.os.SystemClock

import io.reactivex.functions.Predicate

import java.text.SimpleDateFormat
import java.util.Date

/**
 * test returns true and blocks the calling thread for the chosen delay while the attempt count is
 * at most maxRetries; past it, test returns false at once. With isDefautMode false, the
 * constructor delay is used every time.
 */
class RetryStrategy @JvmOverloads constructor(private val maxRetries: Long, private var retryDelayMillis: Long = 300L,
                    private val isDefautMode: Boolean = true) : Predicate<Throwable> {

    companion object {
        private var TAG = "CustomRetryStrategy"
        private val RETRY_DELAYS_MILLIS = longArrayOf(100, 100, 200, 300, 500, 800, 1300, 2100, 2400, 5500, 8900, 14400, 23300, 37700, 61000)
        private val RETRY_DELAY_COUNT = RETRY_DELAYS_MILLIS.size
    }

    /**
     * This count is never reset, so one instance counts the errors of every stream it is shared
     * by.
     */
    var attemptCount = 0
        private set

    override fun test(throwable: Throwable): Boolean {
        println(TAG + "  Thread name::   " + Thread.currentThread().name + "  准备重试")
        attemptCount++
        if (attemptCount <= maxRetries) {
            println(TAG + "  Thread name::   " + Thread.currentThread().name + "   开始重试   " + "retryCount::  " + attemptCount + "   isDefautMode ::  " + isDefautMode)
            if (isDefautMode) {
                // Delay taken from the table by attempt number; attempts past the table wait 10 s
                retryDelayMillis = if (attemptCount <= RETRY_DELAY_COUNT - 1) {
                    // Indexing starts at 1, so slot 0 is never used. Attempt 1 waits 100 ms,
                    // attempt 14 waits 61000 ms, and attempt 15 and later wait 10000 ms.
                    RETRY_DELAYS_MILLIS[attemptCount]
                } else {
                    10000
                }
            }
        } else return false

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        println(TAG + " Thread name::   " + Thread.currentThread().name + "    线程开始睡眠  时间::  " + retryDelayMillis + "  当前时间:: " + sdf.format(Date().time))
        SystemClock.sleep(retryDelayMillis)
        println(TAG + " Thread name::   " + Thread.currentThread().name + "    完成重试")
        return true
    }
}
