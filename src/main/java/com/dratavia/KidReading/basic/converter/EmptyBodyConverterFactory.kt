package com.dratavia.kidreading.basic.converter

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.m

/**
 * 兼容200返回空body
 */
class EmptyBodyConverterFactory : retrofit2.e.a() {

    /**
     * A body whose f() is 0 becomes an empty string and never reaches the delegate converter, so
     * an empty 200 reply still yields a value.
     */
    override fun a(type: Type, annotations: Array<Annotation>, retrofit: m): retrofit2.e<ResponseBody, Any> {
        val delegate = retrofit.a<Any>(this, type, annotations)
        return retrofit2.e<ResponseBody, Any> { value ->
            if (value.f() == 0L)
                ""
            else
                delegate.a(value)
        }
    }

    fun self(): EmptyBodyConverterFactory = this
}
