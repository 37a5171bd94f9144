/*
 * Keeps the app's asset catalogue, asset download records and manifest hit records in an encrypted
 * local database, all behind one singleton object. init opens the database and stores the session
 * that every other method reads, so it must run first. If a method runs earlier, it reads the
 * unset lateinit field, and that exception is caught and logged like any other. Each method wraps
 * one DAO call and logs failures instead of throwing, so callers see a failure only as a null, an
 * empty result or nothing at all.
 */
package com.dratavia.tonic

import android.content.Context
import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.bean.ManifestRecord
import com.dratavia.kidreading.basic.db.AssetDownloadRecordDao
import com.dratavia.kidreading.basic.db.AssetModelDao
import com.dratavia.kidreading.basic.db.DaoMaster
import com.dratavia.kidreading.basic.db.DaoSession
import com.dratavia.kidreading.basic.log.Logger
import kotlin.jvm.JvmStatic

object TonicDataHelper {
    /**
     * Set only by init and read by every other method in this object.
     */
    private lateinit var daoSession: DaoSession

    fun init(context: Context) {
        // Passing the application context keeps the helper from holding on to whichever component
        // called init.
        val helper = TonicDatabaseHelper(context.applicationContext, "tonic.db")
        val db = helper.getEncryptedWritableDb("YOUR_DB_PASSWORD")
        // Each further call to init opens the database again and replaces the session that all
        // methods use.
        daoSession = DaoMaster(db).newSession()
    }

    /**
     * 保存一个 asset
     */
    @JvmStatic
    fun saveAsset(assetModel: AssetModel) {
        try {
            // A failed insert is logged and swallowed, so the caller cannot tell whether the row
            // was stored.
            daoSession.assetModelDao.insert(assetModel)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "saveAsset 错误 msg = ${e.message}")
        }
    }

    /**
     * 删除掉一个 asset
     */
    @JvmStatic
    fun removeAsset(assetModel: AssetModel) {
        try {
            daoSession.assetModelDao.delete(assetModel)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "removeAsset 错误 msg = ${e.message}")
        }
    }

    /**
     * 删除掉一个 asst 的集合
     */
    @JvmStatic
    fun removeAssets(assetModel: Collection<AssetModel>) {
        try {
            // The InTx variant runs all the deletions inside a single database transaction.
            daoSession.assetModelDao.deleteInTx(assetModel)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "removeAssets 错误 msg = ${e.message}")
        }
    }

    /**
     * Maps each stored asset to itself so a caller can find the stored instance through an equal
     * key. Rows that are equal under AssetModel's equality collapse into one entry. On an error
     * the map holds whatever was added before the failure, possibly nothing.
     */
    fun getAllResourceMap(): HashMap<AssetModel, AssetModel> {
        val allResourceMap = HashMap<AssetModel, AssetModel>()
        try {
            daoSession.assetModelDao.loadAll().forEach { asset ->
                allResourceMap[asset] = asset
            }
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "getAllResourceMap 错误 msg = ${e.message}")
        }
        return allResourceMap
    }

    fun saveAssets(assetModelList: HashSet<AssetModel>) {
        try {
            // Inserts the whole set inside one transaction.
            daoSession.assetModelDao.insertInTx(assetModelList)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "saveAssets 错误 msg = ${e.message}")
        }
    }

    /**
     * Returns the first row whose Src equals src, or null when there is no match or the query
     * fails.
     */
    fun getAssetBySrc(src: String): AssetModel? {
        return try {
            daoSession.assetModelDao.queryBuilder()
                    .where(AssetModelDao.Properties.Src.eq(src))
                    .build().list().firstOrNull()
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "getAssetBySrc 错误 msg = ${e.message}")
            null
        }
    }

    fun clearAllAssets() {
        try {
            daoSession.assetModelDao.deleteAll()
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "clearAllAssets 错误 msg = ${e.message}")
        }
    }

    /**
     * Returns the same object with the new row id written into it, or null when insert reports -1
     * or throws.
     */
    fun insertAssetDownloadRecord(downloadRecord: AssetDownloadRecord): AssetDownloadRecord? {
        try {
            val id = daoSession.assetDownloadRecordDao.insert(downloadRecord)
            if (id != -1L) {
                downloadRecord.id = id
                return downloadRecord
            }
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "insertAssetDownloadRecord 错误 msg = ${e.message}")
        }
        return null
    }

    /**
     * If several records share the identity, the first one in the query result is returned.
     * Returns null when there is no match or the query fails.
     */
    fun getAssetDownloadRecord(assetIdentity: String): AssetDownloadRecord? {
        return try {
            val downloadRecords = daoSession.assetDownloadRecordDao.queryBuilder()
                    .where(AssetDownloadRecordDao.Properties.AssetIdentity.eq(assetIdentity))
                    .build().list()
            if (!downloadRecords.isNullOrEmpty()) {
                downloadRecords[0]
            } else null
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "getAssetDownloadRecord 错误 msg = ${e.message}")
            null
        }
    }

    fun deleteAssetDownloadRecord(downloadRecord: AssetDownloadRecord) {
        try {
            daoSession.assetDownloadRecordDao.delete(downloadRecord)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "deleteAssetDownloadRecord 错误 msg = ${e.message}")
        }
    }

    fun updateAssetDownloadRecord(downloadRecord: AssetDownloadRecord) {
        try {
            daoSession.assetDownloadRecordDao.update(downloadRecord)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "updateAssetDownloadRecord 错误 msg = ${e.message}")
        }
    }

    fun clearAllRecord() {
        try {
            daoSession.assetDownloadRecordDao.deleteAll()
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "clearAllRecord 错误 msg = ${e.message}")
        }
    }

    /**
     * Acts as a per-URL hit counter: the first call inserts a record and each later call updates
     * it.
     */
    fun updateManifestRecord(manifestUrl: String) {
        try {
            // load looks the row up by primary key, so the manifest URL is the key of this table.
            val r = daoSession.manifestRecordDao.load(manifestUrl)
            if (r == null) {
                val now = System.currentTimeMillis()
                val record = ManifestRecord(manifestUrl, now, 1, now)
                daoSession.manifestRecordDao.insert(record)
            } else {
                // Adds one per call, so a stored count of 1 becomes 2, and lastUpdateTime moves to
                // now.
                r.hitCount = r.hitCount + 1
                r.lastUpdateTime = System.currentTimeMillis()
                daoSession.manifestRecordDao.update(r)
            }
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "updateManifestRecord 错误 msg = ${e.message}")
        }
    }

    /**
     * 删除 Manifest 清单记录
     */
    fun deleteManifestRecord(manifestUrl: String) {
        try {
            // Uses the same URL key that updateManifestRecord writes under.
            daoSession.manifestRecordDao.deleteByKey(manifestUrl)
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "deleteManifestRecord 错误 msg = ${e.message}")
        }
    }

    /**
     * Returns null only when loading fails, so callers can tell an error apart from an empty
     * table.
     */
    fun getAllManifestRecord(): List<ManifestRecord>? {
        return try {
            daoSession.manifestRecordDao.loadAll()
        } catch (e: Exception) {
            Logger.tag("TonicDataHelper").error(e, "getAllManifestRecord 错误 msg = ${e.message}")
            null
        }
    }

}
