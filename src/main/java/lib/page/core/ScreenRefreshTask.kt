package lib.page.core

import android.app.NotificationManager
import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.util.CLog
import net.melsara.hilt.DatabaseEntryPoint
import net.melsara.room.model.Category
import net.melsara.room.model.Content

/**
 * Posts the lock-screen service's ongoing notification again with the item last shown on the main
 * screen (its newest History row) and that item's category, so a changed item, language or channel
 * reaches it. Run on every service start and on INTENT_ACTION_REFRESH_CONTENT.
 */
class ScreenRefreshTask(private val context: Context) {
    operator fun invoke(scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) {
            try {
                val (category, content) = currentItem()
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.notify(BaseService.SERVICE_NOTI_ID, ServiceNotification(category, content).buildNotification())
            } catch (e: Exception) {
                CLog.e(e)
            }
        }
    }

    private fun currentItem(): Pair<Category?, Content?> {
        val databases = EntryPointAccessors.fromApplication(context.applicationContext, DatabaseEntryPoint::class.java)
        val last = databases.userDatabase().dao.getLastHistory() ?: return null to null
        val dao = databases.contentDatabase().dao
        return dao.getCategories().find { it.categoryCode == last.category_code } to dao.getContents(listOf(last.item_id)).firstOrNull()
    }
}
