/*
 * Reruns ScreenRefreshTask in AppScopes.main when the refresh-content broadcast arrives, so the
 * service notification is posted again.
 */
package lib.page.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Registered by ScreenService for AppContextHolder.INTENT_ACTION_REFRESH_CONTENT. */
class RefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action that reaches this receiver is ignored.
        if (intent.action == AppContextHolder.INTENT_ACTION_REFRESH_CONTENT) {
            ScreenRefreshTask(context).invoke(AppScopes.main)
        }
    }
}
