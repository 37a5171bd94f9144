/*
 * Declares a streamed Retrofit GET to a caller-given absolute URL that sends a RANGE header, so a
 * caller can request one byte range and read the body without buffering it all.
 */
package com.dratavia.kidreading.basic.network

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RangeDownloadApi {
    @Streaming
    @GET
    fun downloadRange(@Url url: String, @Header("RANGE") range: String): Observable<Response<ResponseBody>>
}
