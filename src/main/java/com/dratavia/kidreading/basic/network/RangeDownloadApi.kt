package com.dratavia.kidreading.basic.network

import io.reactivex.Observable as g

import okhttp3.ResponseBody

import retrofit2.Response as l
import retrofit2.http.GET as e
import retrofit2.http.Header as h
import retrofit2.http.Streaming as t
import retrofit2.http.Url as u

interface RangeDownloadApi {
    /**
     * The url argument is the full address, and range is sent under "RANGE".
     */
    @t
    @e
    fun downloadRange(@u url: String, @h("RANGE") range: String): g<l<ResponseBody>>
}
