/*
 * Room migration from schema 2 to 3 that moves favorite rows into a new PROPERTY table and then
 * drops FAVORITE.
 */
package net.melsara.hilt

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2to3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE PROPERTY ( id INTEGER NOT NULL, favorite INTEGER, isVisible INTEGER, `index` INTEGER, date INTEGER, PRIMARY KEY(id) )")
            // The date column stays null for every copied row.
            database.execSQL("INSERT INTO PROPERTY (id, favorite, isVisible, `index`) SELECT id, favorite, isVisible, `index` FROM FAVORITE")
            database.execSQL("DROP TABLE FAVORITE")
        }
    }
