/*
 * Room migration from schema 4 to 5 that only adds the SEARCH_HISTORY table; existing tables and
 * rows are untouched.
 */
package net.melsara.hilt

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserDatabaseMigration4to5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE SEARCH_HISTORY(history_id INTEGER NOT NULL PRIMARY KEY, history_word TEXT NOT NULL, history_save_date TEXT NOT NULL)")
            }
        }
    }
