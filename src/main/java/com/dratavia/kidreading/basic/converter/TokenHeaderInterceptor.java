/*
 * Adds os, content-type, accept and access_token headers to each request, reading the token from
 * preferences on every call so a changed token applies to the next request; it sends no channel,
 * uuid or user agent.
 */
package com.dratavia.kidreading.basic.converter;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.PreferenceHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class TokenHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().addHeader("os", "android").addHeader("Content-Type", "application/json").addHeader("access_token", String.valueOf(PreferenceHelper.get(BaseApplication.getContext(), "access_token", ""))).addHeader("Accept", "*/*").build());
    }
}
