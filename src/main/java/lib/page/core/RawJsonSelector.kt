/*
 * Runs a query for every row of raw_json and passes the resulting cursor to the given action.
 */
package lib.page.core

class RawJsonSelector(
    private val action: (CursorHolder) -> Unit
) : SqlRunner {
    override fun execute(e: ReadableDatabase) {
        // use closes the cursor once action returns or throws, so action must not keep the cursor.
        e.rawQuery("SELECT * FROM raw_json").use { action.invoke(it) }
    }

    override fun toString(): String =
        "Selecting all raw jsons"
}
