package com.dratavia.kidreading.pingback.bean

/**
 *  manifest文件下载埋点
 * */
class ManifestDeleteTrace(
        //下载的url
        val url: String,
        //0(默认)：下载失败。1：未发现需要删除的文件。-1：删除失败(可能是存储不够)。2：删除完成。
        val type: Int,
        //下载结束时磁盘剩余可用空间(也就是删除之后的最新存储空间)，单位字节
        val use_disk_size: Long,
        //manifest本身的文件数量
        val manifest_asset_count: Int,
        //本次删除的文件数量
        val delete_asset_count: Int,
        //本地存储的文件数量
        val local_manifest_count: Int,
        //执行文件删除耗时
        val cost_time: Long
)
