/*
 * Keeps the deliv_category table of delivery categories. On create it builds the table and seeds
 * it with rows, and on upgrade it merges in categories loaded from DeliveryDatabase. It also reads
 * or toggles each category's enable flag. The CategoryDatabase built in the constructor is the
 * lock for the schema callbacks, the enabled-code read and the enable update. It also supplies the
 * dbHelper whose readable database the queries use. Callers get the single cached instance through
 * Provider.get or the companion's get, which build it lazily from the application context.
 */
package lib.page.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList
import java.util.Hashtable

import lib.page.core.util.CLog

internal class DeliveryUserDbHelper : AppDatabase {
    lateinit var categoryDb: CategoryDatabase
    override val databaseHolder: CategoryDatabase get() = categoryDb

    constructor(context: Context) : super(context, DATABASE_NAME, DATABASE_VERSION) {
        // categoryDb is set here so that databaseHolder and every synchronized block have a holder
        // and lock once construction ends.
        categoryDb = CategoryDatabase(this)
    }

    override fun onCreate(db: SQLiteDatabase) {
        synchronized(categoryDb!!) {
            try {
                // fix_date defaults to 1 for rows that omit it. Table creation and seeding share
                // one try, so a failure in either leaves the rest undone without any sign.
                db.execSQL("CREATE TABLE \"deliv_category\" ( \"type\" INTEGER, \"subject_code\" INTEGER, \"category_code\" INTEGER, \"category_index\" INTEGER, \"category_name\" TEXT, \"ver\" INTEGER, \"enable\" INTEGER, \"default_time\" TEXT, \"fix_date\" INTEGER DEFAULT 1, \"current\" INTEGER,  \"read_date\" UNSIGNED INTEGER,\n\t\"user_setting\"\tTEXT );")
                CategoryDatabase.insertCategories(db)
            } catch (e: Exception) {
                // creation failures are ignored
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db == null) return
        synchronized(categoryDb!!) {
            // DeliveryDatabase is created on demand so that its categories can be loaded as the
            // merge source.
            if (DeliveryDatabase.instance == null) {
                DeliveryDatabase.instance = DeliveryDatabase()
            }
            for (oldCategory in DeliveryDatabase.instance!!.loadCategories()) {
                try {
                    // A category whose code has no row yet is inserted with its enable, fix_date
                    // and default_time. An existing row is updated only in type, subject_code,
                    // category_index, category_name and ver, which keeps its enable flag. A null
                    // category or code throws inside the try and skips that entry.
                    if (CategoryDatabase.queryCategory(db, oldCategory!!["category_code"]!!).isEmpty()) {
                        db.execSQL("INSERT INTO deliv_category (type, category_code, subject_code, category_index, category_name, ver, enable, fix_date, default_time)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                arrayOf<Any?>(oldCategory["type"], oldCategory["category_code"],
                                oldCategory["subject_code"], oldCategory["category_index"],
                                oldCategory["category_name"], oldCategory["ver"],
                                oldCategory["enable"], oldCategory["fix_date"],
                                oldCategory["default_time"]
                        ))
                    } else {
                        db.execSQL("UPDATE deliv_category SET type=?, subject_code=?, category_index=?, category_name=?, ver=? WHERE category_code=?",
                                arrayOf<Any?>(oldCategory["type"], oldCategory["subject_code"],
                                oldCategory["category_index"], oldCategory["category_name"],
                                oldCategory["ver"], oldCategory["category_code"]))
                    }
                    // Runs on both the insert and update paths to carry default_time into the user
                    // setting. A failure is printed and the loop goes on with the next category.
                    categoryDb!!.updateUserSetting(
                            oldCategory["category_code"]!!, oldCategory["default_time"], db)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the codes of rows whose enable is 1, in cursor order, skipping null codes. The list
     * is empty when there are no rows or the readable database is null. Each call also logs the
     * cursor's column names.
     */
    fun readEnabledCategories(): ArrayList<Int?> {
        val enabledCategories = ArrayList<Int?>()

        synchronized(categoryDb!!) {
            val categories: Cursor
            val db: SQLiteDatabase? = categoryDb!!.dbHelper.readableDatabase
            if (db != null) {
                categories = db.rawQuery("SELECT category_code FROM deliv_category WHERE enable == 1;", null)
                val hasRows = categories.moveToFirst()
                for (column in categories.columnNames) {
                    CLog.d("JDOE", "columnNames $column")
                }
                if (hasRows) {
                    do {
                        val code = if (categories.isNull(0)) null else categories.getInt(0)
                        if (code != null) {
                            enabledCategories.add(code)
                        }
                    } while (categories.moveToNext())
                }
                categories.close()
            }
        }

        return enabledCategories
    }

    fun getCategory(categoryCode: String) = categoryByCode(categoryCode)

    override fun setCategoryEnable(categoryCode: String, enable: String) = updateEnable(categoryCode, enable)

    /**
     * Binds the code as a query parameter and turns every column of the matching row into a map
     * through CategoryDatabase.cursorToMap. Unlike the other reads, it takes no lock.
     */
    fun categoryByCode(categoryCode: String): Hashtable<String, String> {
        val db: SQLiteDatabase = categoryDb!!.dbHelper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM deliv_category WHERE category_code=?", arrayOf(categoryCode))

        return CategoryDatabase.cursorToMap(cursor)
    }

    /**
     * The write goes through the readable database handle and changes every row with this code. A
     * null enable is stored as SQL NULL, so the row no longer counts as enabled in
     * readEnabledCategories.
     */
    fun updateEnable(categoryCode: String?, enable: String?) {
        synchronized(categoryDb!!) {
            val db: SQLiteDatabase = categoryDb!!.dbHelper.readableDatabase
            val values = ContentValues()
            values.put("enable", enable)
            db.update("deliv_category", values, "category_code=?", arrayOf(categoryCode))
        }
    }

    /**
     * Caches the first instance in the companion's private instance field and returns it on later
     * calls.
     */
    object Provider {

        @JvmStatic
        fun get(): DeliveryUserDbHelper {
            if (instance == null) {
                instance = DeliveryUserDbHelper(AppConfig.getAppContext())
            }
            return instance!!
        }
    }

    companion object {
        fun get(): DeliveryUserDbHelper = Provider.get()

        /**
         * Passed to the superclass constructor together with DATABASE_NAME.
         */
        private const val DATABASE_VERSION = 3
        private var instance: DeliveryUserDbHelper? = null
        const val DATABASE_NAME = "delivery_user.db"
    }
}
