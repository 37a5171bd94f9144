/*
 * Wraps the single numeric status field of an order.
 */
package com.dratavia.kidreading.basic.bean

data class OrderStatus(var status: Int)
