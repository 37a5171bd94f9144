/*
 * Adds the app's common headers to each request on the cached client; channel, uuid and user agent
 * are read once when the interceptor is built, while the access token is read from preferences on
 * every request.
 */
package com.dratavia.kidreading.basic.converter;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.ChannelUtils;
import com.dratavia.kidreading.basic.utils.PreferenceHelper;
import com.dratavia.kidreading.basic.utils.TraceUtilsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {

    private String channel = ChannelUtils.getInstance().getChannel();
    private String uuid = TraceUtilsKt.getUuid();
    private String userAgent = AppUtils.getUserAgent();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().addHeader("User-Agent", this.userAgent);
        // addHeader appends, so an existing header of the same name stays alongside the new one; a
        // null channel is sent as the text "null", and a missing token as "".
        return chain.proceed(builder.addHeader("channel", this.channel == null ? "null" : this.channel).addHeader("uuid", this.uuid).addHeader("os", "android").addHeader("Content-Type", "application/json").addHeader("access_token", String.valueOf(PreferenceHelper.get(BaseApplication.getContext(), "access_token", ""))).addHeader("Accept", "*/*").build());
    }
}
