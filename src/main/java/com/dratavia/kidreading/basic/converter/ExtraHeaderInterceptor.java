/*
 * Applies the static ExtraHeaders.headers map to each request and reads it again on every call, so
 * changes take effect on the next request; a null map leaves the request as it is. Since it is
 * added after CommonHeaderInterceptor, its values replace common headers of the same name.
 */
package com.dratavia.kidreading.basic.converter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExtraHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        HashMap<String, String> headers = ExtraHeaders.headers;
        if (headers != null) {
            // Drop any existing value before setting the configured one
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.removeHeader(entry.getKey());
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
