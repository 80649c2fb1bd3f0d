package lib.page.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The setting table that SettingDao reads and writes: one row per key, a text value or a boolean
 * value; a new database starts with SettingDao's defaults.
 */
class SettingDbHelper(context: Context) : SQLiteOpenHelper(context, "setting.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE setting (key TEXT PRIMARY KEY, value TEXT, boolean_value INTEGER)")
        SettingDao.insertDefaultSettings(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
