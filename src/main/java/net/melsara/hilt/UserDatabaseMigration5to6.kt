/*
 * Room migration from schema 5 to 6 that adds an empty History table whose id is assigned by
 * SQLite AUTOINCREMENT.
 */
package net.melsara.hilt

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserDatabaseMigration5to6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE History ( id INTEGER NOT NULL, item_id INTEGER NOT NULL, category_code INTEGER NOT NULL, reg_date INTEGER NOT NULL, PRIMARY KEY(`id` AUTOINCREMENT) )")
            }
        }
    }
