/*
 * Reads and writes the deliv_category table through the AppDatabase helper. The synchronized
 * instance methods list all categories, fill in a user setting or record the current content and
 * read date per category. The companion helpers take an explicit SQLiteDatabase: they seed the
 * table from the shared DeliveryDatabase's category list and turn the first row of a cursor into a
 * column-to-value map that leaves out blank values.
 */
package lib.page.core

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Hashtable
import lib.page.core.util.CLog

class CategoryDatabase(val mHelper: AppDatabase) {
    val helper: AppDatabase get() = mHelper
    val dbHelper: AppDatabase get() = mHelper

    /** Every stored category, in category_index order (MainActivity picks the first due one). */
    @Synchronized
    fun getAllDeliveryCategory(): ArrayList<Hashtable<String, String>> =
        DeliveryDatabase.cursorToRows(mHelper.readableDatabase.rawQuery("SELECT * FROM deliv_category ORDER BY category_index ASC", null))

    /**
     * Only a user_setting that is still NULL gets filled, so a stored choice is never overwritten;
     * a null userSetting does nothing, and a null categoryCode matches no row.
     */
    @Synchronized
    fun updateUserSetting(categoryCode: String?, userSetting: String?, db: SQLiteDatabase) {
        if (userSetting != null) {
            val query = "UPDATE deliv_category SET user_setting=? WHERE category_code=? AND user_setting IS NULL;"
            db.execSQL(query, arrayOf<Any?>(userSetting, categoryCode))
        }
    }

    /**
     * Sets current and read_date on every row with this code; when no row matches, nothing is
     * inserted.
     */
    @Synchronized
    fun updateCurrent(date: Long, categoryCode: String, contentId: String) {
        val db = mHelper.readableDatabase
        val contentValues = ContentValues()
        contentValues.put("current", contentId)
        contentValues.put("read_date", date)
        db.update("deliv_category", contentValues, "category_code=?", arrayOf(categoryCode))
    }

    companion object {

        /**
         * Only the first matching row is read, and null or blank columns are left out, so a
         * missing key means empty.
         */
        fun queryCategory(db: SQLiteDatabase, categoryCode: String?): Hashtable<String, String> {
            val query = "SELECT * FROM deliv_category WHERE category_code=?"
            // A null code leaves the parameter unbound (NULL), so no row matches
            val cursor = db.rawQuery(query, categoryCode?.let { arrayOf(it) })
            var data: Hashtable<String, String> = Hashtable()

            if (cursor != null) {
                // With no matching row the cursor stays off any row, getString throws for each
                // column, the catch prints it and the map comes back empty.
                cursor.moveToFirst()
                val cols = cursor.columnNames
                for (col in cols) {
                    try {
                        val index = cursor.getColumnIndex(col)
                        // getColumnIndex gives -1 for a column it does not know.
                        if (0 > index) {
                            continue
                        }
                        val value = cursor.getString(index)
                        CLog.d("CATEGORY_TAG", "$col :: $value")
                        if (value == null || value.isBlank()) {
                            continue
                        }
                        data.put(col, value)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            cursor.close()
            return data
        }

        /**
         * Creates the shared DeliveryDatabase on first use, then inserts every loaded category; a
         * row that hits a uniqueness conflict is skipped and the stored row keeps its values.
         */
        fun insertCategories(db: SQLiteDatabase) {
            if (DeliveryDatabase.instance == null) {
                DeliveryDatabase.instance = DeliveryDatabase()
            }
            val deliver = DeliveryDatabase.instance!!
            val categories = deliver.loadCategories()
            for (c in categories) {
                // The values are bound, so a name with quotes is stored as it is and a missing map
                // value is SQL NULL.
                val query = "INSERT OR IGNORE INTO deliv_category (type, category_code, subject_code, category_index, category_name, ver, enable, fix_date, default_time, current)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
                CLog.e("query : $query")
                db.execSQL(query, arrayOf<Any?>(
                    c["type"], c["category_code"], c["subject_code"], c["category_index"], c["category_name"], c["ver"], c["enable"], c["fix_date"], c["default_time"], c["current"]
                ))
            }

        }

        /**
         * Same first-row mapping as queryCategory, without logging; the !! throws on a null
         * cursor, and the cursor is closed here.
         */
        fun cursorToMap(cursor: Cursor?): Hashtable<String, String> {
            cursor!!.moveToFirst()
            var data: Hashtable<String, String> = Hashtable()
            val cols = cursor.columnNames
            for (col in cols) {
                try {
                    val index = cursor.getColumnIndex(col)
                    if (0 > index) {
                        continue
                    }
                    val value = cursor.getString(index)
                    if (value == null || value.isBlank()) {
                        continue
                    }
                    data.put(col, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            cursor.close()

            return data
        }
    }
}
