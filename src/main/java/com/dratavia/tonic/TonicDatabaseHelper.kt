package com.dratavia.tonic

import android.content.Context
import com.dratavia.kidreading.basic.db.DaoMaster
import org.greenrobot.greendao.database.Database

/**
 * Opens the tonic database. Its tables only cache what can be downloaded again, so a schema
 * upgrade drops and recreates them.
 */
class TonicDatabaseHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name) {

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        DaoMaster.dropAllTables(db, true)
        onCreate(db)
    }
}
