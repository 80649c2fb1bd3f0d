package net.melsara.ai.ui

import net.melsara.util.popup.DialogAlert2Button

/** The "delete all" confirmation of the question history: the right button deletes, the left one cancels. */
class DeleteAllListener(private val fragment: QuestionHistoryFragment) : DialogAlert2Button.Listener {
    override fun clickRight() {
        fragment._viewModel.deleteAll()
    }

    override fun clickLeft() {}
}
