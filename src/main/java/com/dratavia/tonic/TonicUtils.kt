package com.dratavia.tonic

import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

object TonicUtils {

    /**
     * The manifest_src index: manifest url -> (asset src url -> asset). Empty when there is none
     * yet or it cannot be read.
     */
    fun getSrcAssetIndex(): HashMap<String, HashMap<String, AssetModel>> {
        val json = TonicFileUtils.readFileToString(File(TonicFileUtils.getIndexFilePath("manifest_src")))
        if (json.isNullOrEmpty()) return HashMap()
        return try {
            Gson().fromJson<HashMap<String, HashMap<String, AssetModel>>>(json,
                    object : TypeToken<HashMap<String, HashMap<String, AssetModel>>>() {}.type) ?: HashMap()
        } catch (e: Exception) {
            Logger.tag("TonicUtils").error(e, "getSrcAssetIndex error: ${e.message}")
            HashMap()
        }
    }

    /**
     * Removes the assets' rows and their files.
     */
    fun removeAssets(assets: Collection<AssetModel>) {
        TonicDataHelper.removeAssets(assets)
        assets.forEach { TonicFileUtils.deleteResourceFiles(ResourceUtils.getRelativePath(it)) }
    }

    /**
     * Removes the asset's row and, with deleteFiles, its files. False when a file could not be
     * deleted.
     */
    fun removeAsset(asset: AssetModel, deleteFiles: Boolean): Boolean {
        TonicDataHelper.removeAsset(asset)
        return if (deleteFiles) TonicFileUtils.deleteResourceFiles(ResourceUtils.getRelativePath(asset)) else true
    }

    /**
     * The response headers stored with the asset (its ".hd" file), empty when there are none.
     */
    fun getCacheHeaders(asset: AssetModel): Map<String, String> {
        val json = TonicFileUtils.readFileToString(File(TonicFileUtils.getHdFilePath(ResourceUtils.getRelativePath(asset))))
        if (json.isNullOrEmpty()) return emptyMap()
        return try {
            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()
        } catch (e: Exception) {
            Logger.tag("TonicUtils").error(e, "getCacheHeaders error: ${e.message}")
            emptyMap()
        }
    }
}
