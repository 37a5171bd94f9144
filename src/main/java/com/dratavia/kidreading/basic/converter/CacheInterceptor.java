/*
 * OkHttp interceptor that steers caching by connectivity: offline, it forces the request to be
 * answered from the cache and sends the "no_network" action as a local broadcast, and on the way
 * back it rewrites the response's Cache-Control header. RetrofitClient registers it both as an
 * application and as a network interceptor.
 */
package com.dratavia.kidreading.basic.converter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    /**
     * Action string of the local broadcast; receivers must register an intent filter with this
     * value.
     */
    public static String noNetworkAction = "no_network";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // Offline: switch the request's cache policy and notify listeners via a local broadcast
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(noNetworkAction));
        }
        Response response = chain.proceed(request);
        if (NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
            response = response.newBuilder().header("Cache-Control", "public, max-age=0").removeHeader("Pragma").build();
        } else {
            response = response.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=1814400").removeHeader("Pragma").build();
        }
        return response;
    }
}
