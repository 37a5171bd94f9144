package com.dratavia.kidreading.basic.converter

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Retrofit

/**
 * 兼容200返回空body
 */
class EmptyBodyConverterFactory : retrofit2.Converter.Factory() {

    /**
     * A body whose contentLength() is 0 becomes an empty string and never reaches the delegate converter, so
     * an empty 200 reply still yields a value.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): retrofit2.Converter<ResponseBody, Any> {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        return retrofit2.Converter<ResponseBody, Any> { value ->
            if (value.contentLength() == 0L)
                ""
            else
                delegate.convert(value)
        }
    }

    fun self(): EmptyBodyConverterFactory = this
}
