package net.melsara.main

import android.os.Bundle
import android.view.View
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
                DialogCoverOnOff(object : DialogCoverOnOff.ICallback {
                    override fun buttonClick(view: View?) {

                    }

                    override fun confirm() {

                    }

                    // Cancel passes false, which only logs an event and keeps the cover shown.
                    override fun cancel() {
                        fragment.setCoverSetting(false)
                    }
                }).apply {
                    arguments = Bundle()
                }.show(it, "DialogCoverOnOff")
            }
        }
    }

}
