/*
 * Holds an order's amount, currency code, product id and name, seller order id, seller note and
 * description as strings, filled by Gson from the snake_case JSON keys.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

data class XiaoDuResp(
    @SerializedName("amount")
    var amount: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("product_name")
    var product_name: String,
    @SerializedName("seller_note")
    var seller_note: String,
    @SerializedName("product_id")
    var product_id: String,
    @SerializedName("seller_order_id")
    var seller_order_id: String,
    @SerializedName("currency_code")
    var currency_code: String)
