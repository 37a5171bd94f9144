package com.dratavia.kidreading.pingback.bean

/**
 *  可用存储空间不足埋点
 * */
class AvailableSizeTrace(
        //是否已提示过剩余空间不足200M
        val shown: Boolean,
        //可用空间大小，如 "150M"
        val size: String,
        //1：剩余101~200M，0：剩余不足100M
        val block: Int
)
