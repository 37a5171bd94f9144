package com.dratavia.kidreading.basic.network

import io.reactivex.g

import okhttp3.ResponseBody

import retrofit2.l
import retrofit2.q.e
import retrofit2.q.h
import retrofit2.q.t
import retrofit2.q.u

interface RangeDownloadApi {
    /**
     * The url argument is the full address, and range is sent under "RANGE".
     */
    @t
    @e
    fun downloadRange(@u url: String, @h("RANGE") range: String): g<l<ResponseBody>>
}
