package lib.page.core.gallery

import android.database.ContentObserver
import android.os.Handler
import androidx.paging.PagingSource

/** Invalidates a paging source when the observed media changes, so the list reloads. */
class ContentObserverAdapter(
    handler: Handler?,
    private val source: PagingSource<*, *>
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        source.invalidate()
    }
}
