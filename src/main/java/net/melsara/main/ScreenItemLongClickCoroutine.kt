/*
 * Handles a long click on a screen item by waiting in two stages before notifying the view model.
 * run suspends until the fragment's lifecycle is resumed. It then launches a coroutine in the view
 * lifecycle scope, and that coroutine waits for the view lifecycle to be resumed before calling
 * onScreenItemLongClick.
 */
package net.melsara.main

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import kotlinx.coroutines.launch
import net.melsara.data.ScreenItem

class ScreenItemLongClickCoroutine(private val fragment: MagnifyContentFragment, private val item: ScreenItem) {
    suspend fun run() {
        fragment.lifecycle.withResumed {
            LaunchLongClickAction(fragment, item)()
        }
    }
    class LaunchLongClickAction(private val fragment: MagnifyContentFragment, private val item: ScreenItem): () -> Unit {
        override fun invoke() {
            // Because the coroutine runs in the view lifecycle scope, the wait is cancelled if the
            // fragment's view is destroyed.
            val scope = fragment.viewLifecycleOwner.lifecycleScope
            scope.launch {
                ViewLifecycleLongClickCoroutine(fragment, item).run()
            }
        }
    }

    class ViewLifecycleLongClickCoroutine(private val fragment: MagnifyContentFragment, private val item: ScreenItem) {
        suspend fun run() {
            // The long click is only handled once the view lifecycle is resumed
            fragment.viewLifecycleOwner.lifecycle.withResumed {
                ResumedLongClickAction(item, fragment).invoke()
            }
        }

        class ResumedLongClickAction(
            private val item: ScreenItem,
            private val fragment: MagnifyContentFragment
        ) : () -> Unit {
            override fun invoke() {
                fragment.viewModel.onScreenItemLongClick(item)
            }
        }
    }
}
