/*
 * Times the phases of each OkHttp call and posts an HttpEvent on the default EventBus when a call
 * takes more than 3 seconds from listener creation to its end or to a failure. FACTORY makes one
 * listener per call and stamps its start time. Each phase's start callback stores a
 * System.nanoTime stamp in a field, and the matching end or failure callback replaces it with the
 * elapsed nanoseconds. Every callback passes its name to recordEvent, which checks the total time
 * only for names ending in Failed and for callEnd and reports the phase fields in milliseconds.
 */
package com.dratavia.kidreading.basic.network2;

import com.dratavia.kidreading.basic.bean.HttpEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

//用来记录网络请求的各阶段的请求时间，总耗时超过3秒时发送HttpEvent
public class TimingEventListener extends EventListener {

    /**
     * String form of the request URL, copied into every posted event.
     */
    private String url;
    /**
     * 网络请求开始时间，单位纳秒
     */
    private final long startNanos;

    /**
     * These fields hold a raw nanoTime stamp between a phase's start and end callbacks and a
     * duration after the end. A phase whose callbacks never run stays 0.
     */
    private long dnsStartNanos;
    private long connectStartNanos;
    private long secureConnectStartNanos;
    private long requestHeadersStartNanos;
    private long responseHeadersStartNanos;

    /**
     * Stays 0 unless responseBodyEnd runs.
     */
    private long responseBodyByteCount;
    private String errorMessage;


    /**
     * 为每个请求创建一个新的侦听器。
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // Shared by all listeners the factory creates; AtomicLong keeps ids distinct when calls
        // are created on several threads.
        final AtomicLong nextId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long id = nextId.getAndIncrement();
            // startNanos is taken when OkHttp asks for the listener, so the total includes the
            // time between creating the call and its start.
            return new TimingEventListener(id, call.request().url(), System.nanoTime());
        }
    };

    public TimingEventListener(long id, HttpUrl url, long startNanos) {
        this.startNanos = startNanos;
        this.url = url.toString();
    }


    private void recordEvent(String name) {
        // Matches requestFailed, responseFailed and connectFailed, the three overridden failure
        // callbacks. A failure is reported only if 3 seconds have passed by the time one of them
        // runs.
        if (name.endsWith("Failed")) {
            long diff = System.nanoTime() - startNanos;
            // diff is in nanoseconds, so dividing by 1E06 gives milliseconds: 3,200,000,000 ns
            // gives 3200.0 and is reported, while 2,900,000,000 ns is not.
            if (diff / 1E06 > 3000.0) {
                HttpEvent event = new HttpEvent(url,
                        nanosToMillis(diff),//总网络请求时间
                        nanosToMillis(dnsStartNanos),//域名解析时间
                        nanosToMillis(connectStartNanos),//连接建立时间
                        nanosToMillis(secureConnectStartNanos),//安全连接建立的时间
                        nanosToMillis(requestHeadersStartNanos),//发送请求头的时间
                        nanosToMillis(responseHeadersStartNanos),//从响应头开始到响应结束的时间
                        responseBodyByteCount,//响应数据长度
                        "failure",//请求结果
                        -1,//链接失败没有HttpCode
                        errorMessage//错误信息
                );
                EventBus.getDefault().post(event);
            }
        }
        // The only success path. A call that gets no callEnd, or that finishes within 3 seconds,
        // posts nothing here.
        if (name.equalsIgnoreCase("callEnd")) {
            long diff = System.nanoTime() - startNanos;
            if (diff / 1E06 > 3000.0) {
                HttpEvent event = new HttpEvent(url,
                        nanosToMillis(diff),
                        nanosToMillis(dnsStartNanos),
                        nanosToMillis(connectStartNanos),
                        nanosToMillis(secureConnectStartNanos),
                        nanosToMillis(requestHeadersStartNanos),
                        nanosToMillis(responseHeadersStartNanos),
                        responseBodyByteCount,
                        "success",
                        -1,
                        errorMessage
                );
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void callStart(Call call) {
        recordEvent("callStart");
    }

    @Override
    public void requestBodyStart(Call call) {
        recordEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestHeadersStartNanos = System.nanoTime();
        recordEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyStart(Call call) {
        recordEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersStart(Call call) {
        // Turned into a duration by responseFailed or responseBodyEnd, whichever runs.
        responseHeadersStartNanos = System.nanoTime();
        recordEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectStartNanos = System.nanoTime();
        recordEvent("secureConnectStart");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        recordEvent("connectionReleased");
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        // Elapsed time since the stamp set in responseHeadersStart.
        responseHeadersStartNanos = System.nanoTime() - responseHeadersStartNanos;
        errorMessage = ioe.getLocalizedMessage();
        recordEvent("responseFailed");
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        errorMessage = ioe.getLocalizedMessage();
        recordEvent("requestFailed");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        responseHeadersStartNanos = System.nanoTime() - responseHeadersStartNanos;
        responseBodyByteCount = byteCount;
        // The byte count is appended to the name, so this event matches neither branch in
        // recordEvent.
        recordEvent("responseBodyEnd: byteCount:" + byteCount);
    }

    private Integer nanosToMillis(long nanos) {
        // Formats to three decimals, parses the text back and truncates toward zero: 3456789012 ns
        // becomes "3456.789" and then 3456. Locale.CHINA writes a dot as the decimal separator,
        // which Float.valueOf needs.
        return Float.valueOf(String.format(Locale.CHINA, "%.3f", (double) nanos / 1000000)).intValue();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStartNanos = System.nanoTime();
        recordEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsStartNanos = System.nanoTime() - dnsStartNanos;
        recordEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStartNanos = System.nanoTime();
        recordEvent("connectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureConnectStartNanos = System.nanoTime() - secureConnectStartNanos;
        recordEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectStartNanos = System.nanoTime() - connectStartNanos;
        recordEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed connect attempt still gets a duration, so the event reports how long the
        // attempt ran before it failed.
        connectStartNanos = System.nanoTime() - connectStartNanos;
        errorMessage = ioe.getLocalizedMessage();
        recordEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        recordEvent("connectionAcquired");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // Replaces the stamp set in requestHeadersStart with the header-writing duration.
        requestHeadersStartNanos = System.nanoTime() - requestHeadersStartNanos;
        recordEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        recordEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        recordEvent("responseHeadersEnd");
    }

    @Override
    public void callEnd(Call call) {
        recordEvent("callEnd");
    }

}
