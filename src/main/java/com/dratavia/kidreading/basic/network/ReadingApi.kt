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

import io.reactivex.Observable as g

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body as a
import retrofit2.http.GET as e
import retrofit2.http.Header as h
import retrofit2.http.POST as l
import retrofit2.http.Path as p
import retrofit2.http.Url as u

interface ReadingApi {

    /**
     * Paths are relative to the base URL the Retrofit instance is built with.
     */
    @l("/api/v1/user/devices")
    fun registerDevice(@a device: UserDevice): g<ResultModel<NullObject>>

    @e("/api/v1/configs/android")
    fun fetchConfig(): g<ResultModel<ConfigModel>>

    /**
     * The orderNumber argument fills the {orderNumber} segment of the path.
     */
    @e("/api/v1/order/{orderNumber}")
    fun queryOrderStatus(@p("orderNumber") orderNumber: String): g<ResultModel<OrderStatus>>

    @l("/api/v1/order")
    fun createOrder(@a order: Order): g<ResultModel<OrderModel>>

    /**
     * This annotation has no path, so fileName is used as the whole request URL.
     */
    @l
    fun uploadFile(@u fileName: String, @a requestBody: RequestBody): g<retrofit2.Response<ResponseBody>>

    /**
     * The sid argument goes out under the name "sid" alongside the body.
     */
    @l("/api/v1/speech")
    fun uploadSpeech(@a requestBody: RequestBody, @h("sid") sid: String): g<retrofit2.Response<ResponseBody>>

    /**
     * The whole address comes from url, and the result is not wrapped in ResultModel.
     */
    @e
    fun fetchAssetManifest(@u url: String): g<AssetManifestModel>

    @e("/api/v1/wx/ticket")
    fun fetchWxTicket(): g<ResultModel<TicketModel>>
}
