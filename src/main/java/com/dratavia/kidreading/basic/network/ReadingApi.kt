/*
 * Declares the app's Retrofit endpoints as RxJava Observables that emit when the call completes.
 * Fixed-path calls resolve against the Retrofit base URL and wrap their payload in ResultModel.
 * The upload calls return the raw Response<ResponseBody>, so callers check the status and read the
 * body themselves.
 */
package com.dratavia.kidreading.basic.network

import com.dratavia.kidreading.basic.bean.AssetManifestModel
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.bean.NullObject
import com.dratavia.kidreading.basic.bean.Order
import com.dratavia.kidreading.basic.bean.OrderModel
import com.dratavia.kidreading.basic.bean.OrderStatus
import com.dratavia.kidreading.basic.bean.ResultModel
import com.dratavia.kidreading.basic.bean.TicketModel
import com.dratavia.kidreading.basic.bean.UserDevice

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ReadingApi {

    @POST("/api/v1/user/devices")
    fun registerDevice(@Body device: UserDevice): Observable<ResultModel<NullObject>>

    @GET("/api/v1/configs/android")
    fun fetchConfig(): Observable<ResultModel<ConfigModel>>

    /**
     * The orderNumber argument fills the {orderNumber} path segment, and Retrofit URL-encodes it.
     */
    @GET("/api/v1/order/{orderNumber}")
    fun queryOrderStatus(@Path("orderNumber") orderNumber: String): Observable<ResultModel<OrderStatus>>

    @POST("/api/v1/order")
    fun createOrder(@Body order: Order): Observable<ResultModel<OrderModel>>

    @POST
    fun uploadFile(@Url fileName: String, @Body requestBody: RequestBody): Observable<Response<ResponseBody>>

    /**
     * sid travels as an HTTP header named sid, separate from the body.
     */
    @POST("/api/v1/speech")
    fun uploadSpeech(@Body requestBody: RequestBody, @Header("sid") sid: String): Observable<Response<ResponseBody>>

    /**
     * The body maps straight to AssetManifestModel with no ResultModel wrapper, from whatever URL
     * is passed.
     */
    @GET
    fun fetchAssetManifest(@Url url: String): Observable<AssetManifestModel>

    @GET("/api/v1/wx/ticket")
    fun fetchWxTicket(): Observable<ResultModel<TicketModel>>
}
