package lib.page.core

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable
import lib.page.core.util.CLog

class DeliveryDatabase {
    companion object {
        var instance: DeliveryDatabase? = null

        /**
         * Builds one table per row. Null or blank values are left out, since a Hashtable rejects
         * null values, so a missing key means null or blank. Always closes the cursor, and an
         * empty cursor gives an empty list.
         */
        fun cursorToRows(cursor: Cursor): ArrayList<Hashtable<String, String>> {
            val rows = ArrayList<Hashtable<String, String>>()

            if (cursor.moveToFirst()) {
                do {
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
                    rows.add(inforData)
                } while (cursor.moveToNext())
            }
            cursor.close()
            return rows
        }

        /**
         * Reads the first row only and closes the cursor. The result of moveToFirst is ignored, so
         * on an empty cursor each getString throws, is caught, and an empty table is returned.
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

        // With no path set, db is never assigned, and any later use of it throws
        // UninitializedPropertyAccessException.
        if (!AppContextHolder.DELIVERY_DB_PATH.isNullOrEmpty()) {
            val db_path = AppContextHolder.getAppContext().applicationInfo.dataDir + "/databases/" + AppContextHolder.DELIVERY_DB_PATH
            CLog.w("dbPath : $db_path")
            val lastDbVersion = PrefsStore2.getInt(-1, "DELIV_DB_VERSION")

            PrefsStore2.getString("DELIV_DB", null)

            // The bundled asset replaces the device copy when no version is stored yet or the
            // stored one is older. The version is saved only after a full copy, so a failed copy
            // is retried on the next start.
            if (lastDbVersion == -1 || lastDbVersion < DATABASE_VERSION) {
                CLog.d("DBDEBUG", "DB_PATH :: $db_path")
                try {
                    val assetManager = AppContextHolder.getAppContext().assets
                    val f = File(db_path)
                    // Removes the old file first so a stale database is never opened by mistake.
                    f.delete()
                    val `is` = assetManager.open("databases/" + AppContextHolder.DELIVERY_DB_PATH)
                    val os = FileOutputStream(f)
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (`is`.read(buffer).also { length = it } > 0) {
                        os.write(buffer, 0, length)
                    }
                    os.flush()
                    os.close()
                    `is`.close()
                    PrefsStore2.putString("DELIV_DB", AppContextHolder.DELIVERY_DB_PATH)
                    PrefsStore2.putInt("DELIV_DB_VERSION", DATABASE_VERSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            val isCompatibleMode = AppContextHolder.COMPATIBLE_ANDROID_GO
            val deliverydb = File(db_path)
            CLog.d("DBDEBUG_DELI", "EXIST :: " + deliverydb.exists())
            // openOrCreateDatabase makes an empty database if the copy failed, so the queries
            // below can then fail on a missing table.
            db = SQLiteDatabase.openOrCreateDatabase(deliverydb, null)
        }
    }

    fun loadCategories(): ArrayList<Hashtable<String, String>> {
        val rows = ArrayList<Hashtable<String, String>>()
        try {
            // Any failure, including an unassigned db, returns whatever rows were collected so
            // far.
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

}
