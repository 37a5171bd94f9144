/*
 * Builds one database session over a shared Database. The constructor copies a config for each of
 * the three DAOs, gives each copy an identity scope of the requested type, builds the DAOs over
 * those copies and registers each one against its entity class. Callers then reach the tables
 * through the getters, and clear() empties the cached entities of all three scopes at once.
 */
package com.dratavia.kidreading.basic.db;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;
import com.dratavia.kidreading.basic.bean.AssetModel;
import com.dratavia.kidreading.basic.bean.ManifestRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig manifestRecordDaoConfig;
    private final DaoConfig assetDownloadRecordDaoConfig;
    private final DaoConfig assetModelDaoConfig;

    private final ManifestRecordDao manifestRecordDao;
    private final AssetDownloadRecordDao assetDownloadRecordDao;
    private final AssetModelDao assetModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for each of the three DAO classes. Cloning gives this session
        // its own copy, so its identity scope is not shared with other sessions built from the
        // same map.
        manifestRecordDaoConfig = daoConfigMap.get(ManifestRecordDao.class).clone();
        manifestRecordDaoConfig.initIdentityScope(type);

        assetDownloadRecordDaoConfig = daoConfigMap.get(AssetDownloadRecordDao.class).clone();
        assetDownloadRecordDaoConfig.initIdentityScope(type);

        assetModelDaoConfig = daoConfigMap.get(AssetModelDao.class).clone();
        assetModelDaoConfig.initIdentityScope(type);

        manifestRecordDao = new ManifestRecordDao(manifestRecordDaoConfig, this);
        assetDownloadRecordDao = new AssetDownloadRecordDao(assetDownloadRecordDaoConfig, this);
        assetModelDao = new AssetModelDao(assetModelDaoConfig, this);

        // Registration ties each entity class to its DAO, so the session's generic entity methods
        // can find the right table.
        registerDao(ManifestRecord.class, manifestRecordDao);
        registerDao(AssetDownloadRecord.class, assetDownloadRecordDao);
        registerDao(AssetModel.class, assetModelDao);
    }
    
    /**
     * Drops cached entities only; rows in the database are untouched and are read again by later
     * loads.
     */
    public void clear() {
        manifestRecordDaoConfig.clearIdentityScope();
        assetDownloadRecordDaoConfig.clearIdentityScope();
        assetModelDaoConfig.clearIdentityScope();
    }

    public AssetDownloadRecordDao getAssetDownloadRecordDao() {
        return assetDownloadRecordDao;
    }

    public AssetModelDao getAssetModelDao() {
        return assetModelDao;
    }

    public ManifestRecordDao getManifestRecordDao() {
        return manifestRecordDao;
    }

}
