/*
 * Runs a batch of sight actions as a no-argument callback, counting how often each log id has
 * fired in the dispatcher's shared actionCounts map. For each action it builds a key from the
 * Div2View and the evaluated log id. It skips the action once its log limit is reached. Otherwise
 * it offers the action to the view's action handler, then the dispatcher's handler, then the
 * fallback, and bumps the count.
 */
package lib.page.core

import android.view.View

import com.yandex.div.core.view2.Div2View

import java.util.UUID

class ActionsInvoker(
    actions: Array<SightAction>,
    handler: VisibilityActionDispatcher,
    divView: Div2View,
    resolver: ExpressionResolver,
    view: View
) : () -> Unit {

    val actions: Array<SightAction> = actions

    val handler: VisibilityActionDispatcher = handler

    val divView: Div2View = divView

    val resolver: ExpressionResolver = resolver

    val view: View = view
    override fun invoke() {
        for (action in actions) {
            val dispatcher = this.handler
            val div2View = this.divView
            val resolver = this.resolver
            // The key is built by MathUtils.logKey from both the view and the log id. The
            // evaluated log id is cast to String, so a non-string value throws ClassCastException
            // here.
            val key = MathUtils.logKey(div2View, action.logId().evaluate(resolver) as String)
            var num = dispatcher.actionCounts[key]
            // The first sighting of a key stores 0, so the map has an entry before the limit
            // check.
            if (num == null) {
                num = 0
                dispatcher.actionCounts[key] = num
            }
            val intValue = num.toInt()
            Defaults.NO_INDEX
            // Each log id fires at most logLimit times; a limit of 0 means no limit.
            val longValue = (action.logLimit().evaluate(resolver) as Number).toLong()
            // With logLimit 2, counts 0 and 1 pass and the third invocation is skipped for that
            // key.
            if (longValue == 0L || intValue.toLong() < longValue) {
                val proxy = dispatcher.actionHandler
                val useActionUid = proxy.useActionUid
                val fallback = dispatcher.fallbackHandler
                // When the dispatcher's handler asks for action uids, one fresh random UUID is
                // made per action and given to both handlers, so both see the same id.
                if (useActionUid) {
                    val uuid: String = UUID.randomUUID().toString()
                    val actionHandler = div2View.actionHandler
                    val handledByView =
                        actionHandler != null && actionHandler.handleAction(action, div2View, resolver, uuid)
                    // The proxy is asked only if the view has no handler or it declines, and the
                    // fallback runs only if both decline; short-circuiting keeps an action from
                    // going to more than one of them.
                    if (!handledByView && !proxy.handleAction(action, div2View, resolver, uuid)) {
                        if (action !is VisibilityAction) {
                            action as DisappearAction
                        }
                        fallback.handle(action, resolver)
                    }
                } else {
                    val actionHandler = div2View.actionHandler
                    val handledByView =
                        actionHandler != null && actionHandler.handleAction(action, div2View, resolver)
                    if (!handledByView && !proxy.handleAction(action, div2View, resolver)) {
                        if (action !is VisibilityAction) {
                            action as DisappearAction
                        }
                        fallback.handle(action, resolver)
                    }
                }
                // The count rises only for actions that passed the limit check, whichever handler
                // took them.
                dispatcher.actionCounts[key] = intValue + 1
            }
        }
    }
}
