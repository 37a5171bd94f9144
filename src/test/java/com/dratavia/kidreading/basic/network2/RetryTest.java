/*
 * Checks the retry delays for failing network calls. The first test points ConfigFetcher at a
 * MockWebServer queued with five 500 answers and drives RxJava's computation scheduler from a
 * TestScheduler, so each retry is seen firing exactly at its delay. The second calls
 * RetryStrategy.test directly and measures how far each accepted call moves
 * SystemClock.uptimeMillis.
 */
package com.dratavia.kidreading.basic.network2;

import android.os.SystemClock;

import com.dratavia.kidreading.basic.ConfigFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    @Test
    public void failingCallIsRetriedAfterTableDelays() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Timed retries on the computation scheduler now only advance when the test moves this
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setResponseCode(500));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // commit writes synchronously, so the URL is in place before the fetch.
        RuntimeEnvironment.getApplication().getSharedPreferences("flavor", 0).edit()
                .putString("config_url", "http://127.0.0.1:" + server.getPort()).commit();
        // call returns null here, with only the first request made.
        assertNull(ConfigFetcher.INSTANCE.call());
        int[] delays = {100, 200, 300};
        // One millisecond short of each delay the count is still i + 1; the last millisecond
        // releases the next try, e.g. the second retry after 199 ms shows 2 requests, then 3.
        for (int i = 0; i < 3; i++) {
            clock.advanceTimeBy(delays[i] - 1, MILLISECONDS);
            assertEquals(i + 1, server.getRequestCount());
            clock.advanceTimeBy(1, MILLISECONDS);
        }
        // An hour on there are still only 4 requests: three retries, then no more though two
        // queued 500s remain.
        clock.advanceTimeBy(1, HOURS);
        assertEquals(4, server.getRequestCount());
        // Puts back the default schedulers for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void strategySleepsTableDelays() {
        List<Long> slept = new ArrayList<>();
        // The table strategy allows 15 tries; the fixed one allows one try of 50 ms.
        RetryStrategy table = new RetryStrategy(15), fixed = new RetryStrategy(1, 50, false);
        for (int i = 0; i < 15; i++) slept.add(sleep(table));
        slept.add(sleep(fixed));
        assertEquals(List.of(100L, 200L, 300L, 500L, 800L, 1300L, 2100L, 2400L, 5500L, 8900L, 14400L, 23300L,
                37700L, 61000L, 10000L, 50L), slept);
        // past maxRetries: declined at once
        long t = SystemClock.uptimeMillis();
        // Both strategies are past their limit, so test returns false without moving the clock.
        assertFalse(table.test(new Exception()) || fixed.test(new Exception()));
        assertEquals(t, SystemClock.uptimeMillis());
        // The count includes the declined call: 15 accepted plus one.
        assertEquals(16, table.getAttemptCount());
    }

    /**
     * Returns the milliseconds one accepted test call moved the uptime clock, asserting that it
     * accepted.
     */
    static long sleep(RetryStrategy s) {
        long t = SystemClock.uptimeMillis();
        assertTrue(s.test(new Exception()));
        return SystemClock.uptimeMillis() - t;
    }
}
