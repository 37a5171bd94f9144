/*
 * Has the shape RxJava's retryWhen takes. Each error from upstream becomes either a timer that
 * resubscribes after a delay or, once maxRetries is used up, that same error, which ends the
 * retries. retryCount and delayMillis are instance state that nothing resets, so one instance's
 * retry budget covers every error it sees.
 */
package com.dratavia.kidreading.basic.network2;

import com.dratavia.kidreading.basic.log.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 重连管理类
 */

public class RetryWithBackoff implements Function<Observable<? extends Throwable>, Observable<?>> {
    //重试次数
    private final int maxRetries;
    //延迟
    private long delayMillis;
    private int retryCount;
    private boolean useBackoff;


    /**
     * 每一次期望的延迟都比上一次的多一些 单位毫秒
     */
    private static final int[] RETRY_DELAYS =
            new int[]{100, 100, 200, 300, 500, 800, 1300, 2100, 2400, 5500, 8900, 14400, 23300, 37700, 61000};

    private static int RETRY_DELAY_COUNT = RETRY_DELAYS.length;


    /**
     * 默认使用间隔延迟重连接 每次延迟时间不同
     *
     * @param maxRetries 最大重连接次数
     */
    public RetryWithBackoff(int maxRetries) {
        // Starts from a 300 ms delay with the table-driven backoff.
        this(maxRetries, 300, true);
    }

    /**
     * @param maxRetries  最大重连接次数
     * @param delayMillis 延迟毫秒数
     * @param useBackoff  是否采用递增的延迟时间重连接
     */
    public RetryWithBackoff(int maxRetries, int delayMillis, boolean useBackoff) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.useBackoff = useBackoff;
        this.retryCount = 0;
    }


    @Override
    public Observable<?> apply(Observable<? extends Throwable> errors) {
        return errors.flatMap((Function<Throwable, Observable<?>>) throwable -> {
            // The pre-increment makes the first error count 1, so with maxRetries 3 the first
            // three errors retry and the fourth is passed on.
            if (++retryCount <= maxRetries) {
                //打印延迟信息
                Logger.tag("RxRetry").log("\u7f51\u7edc\u53d1\u751f\u5f02\u5e38,\u5c06\u5728 " + delayMillis + " ms \u540e\u91cd\u8bd5\u8fde\u63a5\u7f51\u7edc" +
                        ", \u91cd\u8bd5\u6b21\u6570\u662f:   " + retryCount);
                if (useBackoff) {
                    //延迟延长
                    delayMillis = (retryCount <= RETRY_DELAY_COUNT - 1) ?
                            RETRY_DELAYS[retryCount] :
                            10 * 1000;
                }
                //延迟后重试
                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }


}
