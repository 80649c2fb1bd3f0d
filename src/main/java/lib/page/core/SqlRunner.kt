/*
 * Runs database work on an SqlDatabase off the main thread, and may throw SQLException.
 */
package lib.page.core

import android.database.SQLException
import androidx.annotation.WorkerThread

interface SqlRunner {
    @WorkerThread
    @Throws(SQLException::class)
    fun execute(db: SqlDatabase)
}
