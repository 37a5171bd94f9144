/*
 * Lazily created singleton that owns one cached OkHttpClient and builds Retrofit services on
 * demand. createService uses that shared client with its cache and header interceptors;
 * createPlainService builds a fresh uncached client carrying only token headers. Both retry with
 * the second configured URL when the given base URL is rejected. The constructor reads the app's
 * cache directory, so the first getInstance call needs BaseApplication's context ready.
 */
package com.dratavia.kidreading.basic.converter;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.network2.TimingEventListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    /**
     * volatile so a thread that sees a non-null reference also sees the fully built instance.
     */
    private static volatile RetrofitClient instance;
    /**
     * Holds whichever Retrofit either create method built last; each call replaces it.
     */
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    private RetrofitClient() {

        okHttpClient = buildCachedClient().build();

    }

    /**
     * Builds a client with 8 s connect and 15 s read and write timeouts plus timing events; it has
     * no cache and no channel, uuid, user-agent or extra headers.
     */
    private OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(true).eventListenerFactory(TimingEventListener.FACTORY).addInterceptor(new TokenHeaderInterceptor());
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building a client.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }


    /**
     * The disk cache holds up to 104857600 bytes (100 MiB) in the OkHttpCache folder of the app
     * cache directory. Application interceptors run in the order added: CacheInterceptor, then
     * CommonHeaderInterceptor, then ExtraHeaderInterceptor.
     */
    public OkHttpClient.Builder buildCachedClient() {
        File file = new File(BaseApplication.getContext().getCacheDir(), "OkHttpCache");
        Cache cache = new Cache(file, 104857600);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true).connectTimeout(8, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
        // Also an application interceptor: only there does its offline FORCE_CACHE reach the cache lookup.
        builder.addNetworkInterceptor(new CacheInterceptor()).addInterceptor(new CacheInterceptor()).eventListenerFactory(TimingEventListener.FACTORY).addInterceptor(new CommonHeaderInterceptor()).addInterceptor(new ExtraHeaderInterceptor()).cache(cache);
        return builder;
    }

    /**
     * Retrofit.Builder.baseUrl throws for a malformed URL or for a path without a trailing "/";
     * the catch then retries with index 1 of the configured URL list, and a failure there reaches
     * the caller.
     */
    public <T> T createService(Class<T> classT, String baseUrl) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(okHttpClient);
            // Converter factories are consulted in registration order, so
            // EmptyBodyConverterFactory sees each type before Gson.
            builder.addConverterFactory(new EmptyBodyConverterFactory());
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            this.retrofit = builder.build();
            return this.retrofit.create(classT);
        } catch (Exception e) {
            e.printStackTrace();
            Retrofit.Builder fallbackBuilder = new Retrofit.Builder();
            fallbackBuilder.baseUrl(BaseApplication.getContext().getUrlConfig().getUrlList().get(1));
            fallbackBuilder.client(okHttpClient);
            fallbackBuilder.addConverterFactory(new EmptyBodyConverterFactory());
            fallbackBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            fallbackBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            this.retrofit = fallbackBuilder.build();
            return this.retrofit.create(classT);
        }
    }

    /**
     * Registers no converter factory, so its service methods can use only the types Retrofit
     * converts by itself, such as ResponseBody.
     */
    public <T> T createPlainService(Class<T> classT, String baseUrl) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(newClientBuilder().build());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            this.retrofit = builder.build();
            return this.retrofit.create(classT);
        } catch (Exception e) {
            Retrofit.Builder fallbackBuilder = new Retrofit.Builder();
            fallbackBuilder.baseUrl(BaseApplication.getContext().getUrlConfig().getUrlList().get(1));
            fallbackBuilder.client(newClientBuilder().build());
            fallbackBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            this.retrofit = fallbackBuilder.build();
            return this.retrofit.create(classT);
        }

    }

    public OkHttpClient getHttpClient() {
        return this.okHttpClient;
    }
}
