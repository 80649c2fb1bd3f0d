package lib.page.core

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own settings database for delivery (delivery_user.db, see DeliveryUserDbHelper): the
 * deliv_category rows with the user's on/off, time and reading position.
 */
abstract class AppDatabase(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    /** Category access; callers lock on it around their writes. */
    abstract val databaseHolder: CategoryDatabase

    /** Stores a category's on/off switch ("1" or "0"). */
    abstract fun setCategoryEnable(categoryCode: String, enable: String)

    companion object {
        @JvmStatic
        fun getInstance(): AppDatabase = DeliveryUserDbHelper.get()
    }
}
