/*
 * Holds the product_id field read from an order reply.
 */
package com.dratavia.kidreading.basic.bean

data class HuaweiResp(var product_id: String?)
