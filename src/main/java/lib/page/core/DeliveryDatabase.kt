/*
 * Opens a bundled content database, rebuilding it from an SQL script in assets whenever the stored
 * version is older than the app's. It then answers queries for categories, content and units. The
 * user's reading progress is written through the AppDatabase category DAO, not into this database.
 * One lazily created instance is shared, and its constructor does the file work, so the first read
 * of instance touches disk. The cursor helpers turn each row into a Hashtable keyed by column
 * name, leave out null or blank values and close the cursor.
 */
package lib.page.core

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.util.Hashtable
import lib.page.core.util.CLog

class DeliveryDatabase {
    companion object {
        /**
         * Backing field for instance; reset() sets it back to null, so the next read reopens the
         * database.
         */
        private var shared: DeliveryDatabase? = null

        /** The shared database, opened on first use. */
        var instance: DeliveryDatabase
            /**
             * The instance is created under the lock on first read, which runs the whole init
             * block.
             */
            @JvmName("sharedInstance") @Synchronized get() = shared ?: DeliveryDatabase().also { shared = it }
            set(value) { shared = value }

        @JvmStatic
        fun getInstance(): DeliveryDatabase = instance

        /** Drops the shared instance, so the next use opens the database again. */
        fun reset() {
            shared = null
        }

        fun readRows(cursor: Cursor) = cursorToRows(cursor)

        fun cursorToList(cursor: Cursor) = cursorToRows(cursor)

        /**
         * An empty cursor gives an empty list. Null values must be skipped because Hashtable
         * rejects null values, so callers see a missing key where a column was null or blank.
         */
        fun cursorToRows(cursor: Cursor): ArrayList<Hashtable<String, String>> {
            val rows = ArrayList<Hashtable<String, String>>()

            if (cursor.moveToFirst()) {
                do {
                    val inforData = Hashtable<String, String>()
                    val cols = cursor.columnNames
                    for (col in cols) {
                        // A column whose getString throws is logged and skipped, and the rest of
                        // the row is still kept.
                        try {
                            val colIndex = cursor.getColumnIndex(col)
                            if (colIndex >= 0) {
                                val colData = cursor.getString(colIndex)
                                if (colData != null && !colData.isBlank()) {
                                    inforData[col] = colData.toString()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    rows.add(inforData)
                } while (cursor.moveToNext())
            }
            // The cursor is closed here, so callers must not use it afterwards.
            cursor.close()
            return rows
        }

        /**
         * Reads only the first row. On an empty cursor each getString throws and is caught, so the
         * result is an empty table.
         */
        fun cursorToRow(cursor: Cursor): Hashtable<String, String> {
            cursor.moveToFirst()
            val inforData = Hashtable<String, String>()
            val cols = cursor.columnNames
            for (col in cols) {
                try {
                    val colIndex = cursor.getColumnIndex(col)
                    if (colIndex >= 0) {
                        val colData = cursor.getString(colIndex)
                        if (colData != null && !colData.isBlank()) {
                            inforData[col] = colData.toString()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            cursor.close()
            return inforData
        }
    }

    val settings: AppDatabase?

    lateinit var db: SQLiteDatabase


    init {
        val DATABASE_VERSION = AppContextHolder.DELIVERY_VERSION
        settings = AppDatabase.getInstance()

        if (!AppContextHolder.DELIVERY_DB_PATH.isNullOrEmpty()) {
            val db_path = AppContextHolder.getAppContext().applicationInfo.dataDir + "/databases/" + AppContextHolder.DELIVERY_DB_PATH
            CLog.w("dbPath : $db_path")
            // A stored version of -1 means the database was never built.
            val lastDbVersion = PrefsStore2.getInt(-1, "DELIV_DB_VERSION")

            PrefsStore2.getString("DELIV_DB", null)

            // With stored version 3 and DELIVERY_VERSION 4 the file is rebuilt. With equal
            // versions the existing file is kept.
            if (lastDbVersion == -1 || lastDbVersion < DATABASE_VERSION) {
                CLog.d("DBDEBUG", "DB_PATH :: $db_path")
                try {
                    val assetManager = AppContextHolder.getAppContext().assets
                    val f = File(db_path)
                    // Deleting first makes the script run into an empty file, so its CREATE
                    // statements do not meet old tables.
                    f.delete()
                    // The asset is the database's SQL script (databases/<name>.sql; each statement ends in ';'
                    // at a line end, '--' lines are comments), run into a new file.
                    val script = assetManager.open("databases/" + AppContextHolder.DELIVERY_DB_PATH.substringBeforeLast('.') + ".sql")
                        .bufferedReader().use { it.readLines() }.filterNot { it.startsWith("--") }.joinToString("\n")
                    f.parentFile?.mkdirs()
                    SQLiteDatabase.openOrCreateDatabase(f, null).use { seed ->
                        script.split(";\n").map { it.trim() }.filter { it.isNotEmpty() }.forEach { seed.execSQL(it) }
                    }
                    // These preferences are written only after every statement has succeeded. A
                    // failure leaves the old version stored, so the next construction tries again.
                    PrefsStore2.putString("DELIV_DB", AppContextHolder.DELIVERY_DB_PATH)
                    PrefsStore2.putInt("DELIV_DB_VERSION", DATABASE_VERSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            val isCompatibleMode = AppContextHolder.COMPATIBLE_ANDROID_GO
            val deliverydb = File(db_path)
            CLog.d("DBDEBUG_DELI", "EXIST :: " + deliverydb.exists())
            // Opens whatever file exists. If the build failed, this creates an empty database.
            db = SQLiteDatabase.openOrCreateDatabase(deliverydb, null)
        }
    }

    /**
     * Same conversion as cursorToRows, but each value is logged. A failing query yields an empty
     * list instead of an exception.
     */
    fun loadCategories(): ArrayList<Hashtable<String, String>> {
        val rows = ArrayList<Hashtable<String, String>>()
        try {
            val cursor = db.rawQuery("SELECT * FROM deliv_category", null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val record = Hashtable<String, String>()
                    val colNames = cursor.columnNames
                    for (colName in colNames) {
                        try {
                            val idx = cursor.getColumnIndex(colName)
                            if (idx < 0) {
                                continue
                            }
                            val colData = cursor.getString(idx)
                            CLog.d("DBDEBUG_DELI", "$colName :: $colData")
                            if (null != colData && !colData.isBlank()) {
                                record[colName] = colData.toString()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    rows.add(record)
                } while (cursor.moveToNext())
            }
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rows
    }

    /** The user's category settings (delivery_user.db). */
    val categoryDao: CategoryDatabase
        get() = settings!!.databaseHolder

    fun getDatabase(): SQLiteDatabase = db

    fun openDatabase(): SQLiteDatabase = db

    /**
     * Holds the select list and joins, and ends in a space so callers can append WHERE directly.
     * item_count counts every content row of the category, enabled or not.
     */
    private val contentColumns = "(SELECT COUNT(*) FROM deliv_content c3 WHERE c3.category_code=c1.category_code) as item_count, " +
        "c2.type as ui_type, s1.subject_code as subject_code, s1.subject_name as subject_name, " +
        "c2.category_index as category_index, c2.category_name as category_name, c1.* " +
        "FROM deliv_content c1 INNER JOIN deliv_category c2 ON c1.category_code=c2.category_code " +
        "INNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code "

    /**
     * Returns null when there are no rows, so callers can chain with ?:. The cursor is closed on
     * both paths.
     */
    private fun firstRow(query: String, args: Array<String>): Hashtable<String, String>? {
        val cursor = db.rawQuery(query, args)
        if (cursor.count == 0) {
            cursor.close()
            return null
        }
        return cursorToRow(cursor)
    }

    /**
     * The enabled content after the one last read (ID given by the category's "current"), in
     * content_index order; after the last one it starts again from the first.
     */
    fun getNextDataByCategoryCode(categoryCode: String, current: String): Hashtable<String, String>? {
        // IFNULL makes the threshold -1 when current matches no ID. With enabled indices 0, 1, 2
        // and current at index 1, the query returns index 2.
        val query = "SELECT " + contentColumns + "WHERE c1.category_code=? AND c1.enable=1 AND s1.enable=1 " +
            "AND c1.content_index > IFNULL((SELECT content_index FROM deliv_content WHERE ID=?), -1) " +
            "ORDER BY c1.content_index LIMIT 1;"
        // After the last item (current at index 2) the first query is empty. The retry passes "-1"
        // as the ID, which drops the threshold to -1 and returns index 0.
        return firstRow(query, arrayOf(categoryCode, current))
            ?: firstRow(query, arrayOf(categoryCode, "-1"))
    }

    /** Today's content of a fixed-date category (deliv_content.date as MM-dd), or null. */
    fun getFixedDateTopicAndCurriculum(categoryCode: Int): Hashtable<String, String>? = try {
        // Locale.ENGLISH keeps the digits ASCII on any device, so 5 March always becomes "03-05".
        val today = java.text.SimpleDateFormat("MM-dd", java.util.Locale.ENGLISH).format(java.util.Date())
        firstRow("SELECT " + contentColumns + "WHERE c1.category_code=? AND c1.date=? LIMIT 1;", arrayOf(categoryCode.toString(), today))
    } catch (e: Exception) {
        null
    }

    /** Stores the content read last and when, in the user's category row. */
    fun updateCategoryIndex(date: Long, categoryCode: String, contentId: String) {
        categoryDao.updateCurrent(date, categoryCode, contentId)
    }

    fun updateFixedDateCategoryIndex(date: Long, categoryCode: String?, contentId: String?) {
        // A null code or ID skips the update without any error.
        if (categoryCode != null && contentId != null) categoryDao.updateCurrent(date, categoryCode, contentId)
    }

    /**
     * The content index is stored in the same column that updateCategoryIndex fills with a content
     * ID.
     */
    fun updateEmotionIndex(date: Long, categoryCode: String, contentIndex: String) {
        categoryDao.updateCurrent(date, categoryCode, contentIndex)
    }

    /** The enabled units of a category, in their order, each with its content count (unit_count). */
    fun getAllUnitsFromCategory(categoryCode: Int): ArrayList<Hashtable<String, String>> =
        cursorToRows(db.rawQuery("SELECT (SELECT COUNT(*) FROM deliv_content c WHERE c.unit_code=u.unit_code) as unit_count, u.* " +
            "FROM deliv_unit u WHERE u.category_code=? AND u.enable=1 ORDER BY u.`index`", arrayOf(categoryCode.toString())))
}
