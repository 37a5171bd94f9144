package com.dratavia.kidreading.basic.bean

/**
 * The Xiaomi part of an order reply; nothing in it is read.
 */
class XiaoMiResp
