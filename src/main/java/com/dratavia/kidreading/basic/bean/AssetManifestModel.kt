package com.dratavia.kidreading.basic.bean

/**
 * A page's asset manifest: {"assets":[{"src":..,"md5":..,"size":..,"priority":..}]}.
 */
data class AssetManifestModel(val assets: List<AssetModel>?)
