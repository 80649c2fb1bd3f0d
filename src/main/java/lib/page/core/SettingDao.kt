/*
 * Reads and writes rows of a setting table keyed by key, where each row holds either a text value
 * or a boolean_value column. Query methods return a raw Cursor for one key. Put methods upsert by
 * trying an update first and inserting only when no row matched, and the companion seeds the
 * initial rows. Instance methods are synchronized on the DAO, so update-then-insert sequences
 * through one instance do not interleave.
 */
package lib.page.core

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Locale

class SettingDao(
    val dbHelper: SettingDbHelper
) {

    /**
     * Returns key and boolean_value for the matching row; the caller owns the Cursor and must
     * close it, and an unknown key gives an empty Cursor rather than null.
     */
    @Synchronized
    fun queryBooleanSetting(key: String?): Cursor {
        val db = dbHelper.readableDatabase
        val sql = String.format(
            Locale.US,
            "SELECT key, boolean_value FROM setting WHERE key = ? "
        )
        // a null key is matched as the text "null"
        return db.rawQuery(sql, arrayOf(key.toString()))
    }

    /**
     * Same lookup as queryBooleanSetting, but it selects the text value column; the Cursor again
     * belongs to the caller.
     */
    @Synchronized
    fun queryValueSetting(key: String?): Cursor {
        val db = dbHelper.readableDatabase
        val sql = String.format(
            Locale.US,
            "SELECT key, value FROM setting WHERE key = ? "
        )
        // a null key is matched as the text "null"
        return db.rawQuery(sql, arrayOf(key.toString()))
    }

    @Synchronized
    fun putBooleanSetting(key: String?, value: Boolean) {
        val db = dbHelper.readableDatabase
        val values = ContentValues()
        values.put("boolean_value", value)

        // update returns the number of rows changed, so 0 means the key is not stored yet, as on
        // the first write of a key that has no default row.
        val result = db.update("setting", values, "key = ?", arrayOf(key))
        if (result == 0) {
            // The key is added only for the insert, so the update above changes just the
            // boolean_value column.
            values.put("key", key)
            db.insert("setting", null, values)
        }
    }

    @Synchronized
    fun putStringSetting(key: String?, value: String) {
        val db = dbHelper.readableDatabase
        val values = ContentValues()
        values.put("value", value)

        // Same upsert as putBooleanSetting: when no row is updated the key is absent, and a new
        // row with key and value is inserted.
        val result = db.update("setting", values, "key = ?", arrayOf(key))
        if (result == 0) {
            values.put("key", key)
            db.insert("setting", null, values)
        }
    }

    companion object {

        /**
         * Writes the default rows straight into the given database rather than through dbHelper; a
         * null db fails at the first insert on the non-null assertion. Each row fills only one of
         * value or boolean_value, which decides which query method reads it.
         */
        @JvmStatic
        fun insertDefaultSettings(db: SQLiteDatabase?) {
            db!!.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_off_app")
                    put("value", "0")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_off_app_Timestamp")
                    put("value", "0")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_off_for_alarm")
                    put("boolean_value", 0)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_off_for_alarm_time_interval")
                    put("value", "07:00~08:00")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_display_order")
                    put("value", "planned")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_unlock_word")
                    put("value", "happy")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_theme_type")
                    put("value", "night")
                }
            )
            // Numbers such as 24, 1 and -1 go into the value column, which queryValueSetting reads
            // just like the text defaults.
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_content_size")
                    put("value", 24)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_content_bold")
                    put("boolean_value", true)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_verse_count")
                    put("value", 1)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_show_together")
                    put("value", -1)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_show_progress")
                    put("boolean_value", 0)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_button_swap")
                    put("boolean_value", 0)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_ok_button_next")
                    put("boolean_value", true)
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_cur_categorys")
                    put("value", "0")
                }
            )
            db.insert(
                "setting", null, ContentValues().apply {
                    put("key", "key_order_item")
                    put("value", "ranom")
                }
            )
        }
    }
}
