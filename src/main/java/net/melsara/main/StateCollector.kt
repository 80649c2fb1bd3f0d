package net.melsara.main

import android.os.Bundle
import kotlinx.coroutines.flow.FlowCollector
import net.melsara.setting.lockscreen.DialogCoverOnOff

/**
 * Turns view-model side effects into fragment actions.
 */
class StateCollector(private val fragment: CoverContentFragment) : FlowCollector<CoverContentViewModel.Action> {

    override suspend fun emit(action: CoverContentViewModel.Action) {
        if (action == CoverContentViewModel.Action.Dismiss) {
            // The listener runs before removal. With no attached activity, the fragment is not
            // removed.
            fragment.onDismiss?.invoke()
            fragment.activity?.supportFragmentManager?.let {
                it.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
            }
        } else if (action == CoverContentViewModel.Action.ShowDialog) {
            fragment.activity?.supportFragmentManager?.let {
                // The dialog reports whether the cover stays on. Off removes the cover now; on
                // only logs an event and keeps the cover shown.
                DialogCoverOnOff { next ->
                    fragment.setCoverSetting(!next)
                }.apply {
                    arguments = Bundle()
                }.show(it, "DialogCoverOnOff")
            }
        }
    }

}
