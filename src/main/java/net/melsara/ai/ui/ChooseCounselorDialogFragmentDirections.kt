/*
 * Navigation directions for the choose-counselor dialog, each pairing an action id with the
 * arguments that action needs.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import net.melsara.R

class ChooseCounselorDialogFragmentDirections private constructor() {
    data class ActionChooseCounselorDialogFragmentToAnimatedCounselorDialogFragment(
        val typedStyleJson: String
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_chooseCounselorDialogFragment_to_animatedCounselorDialogFragment

        /**
         * Builds a new Bundle on each read, storing the JSON under the key "typedStyleJson", which
         * the destination must read with the same key.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("typedStyleJson", this.typedStyleJson)
            return result
        }
    }

    companion object {
        /**
         * This action takes no arguments, so ActionOnlyNavDirections carries only the action id.
         */
        fun actionChooseCounselorDialogFragmentToAnimatedCommentaryCounselorDialogFragment():
                NavDirections =
            ActionOnlyNavDirections(R.id.action_chooseCounselorDialogFragment_to_animatedCommentaryCounselorDialogFragment)

        /**
         * Returns the data class, so two directions with equal JSON strings compare equal.
         */
        fun actionChooseCounselorDialogFragmentToAnimatedCounselorDialogFragment(typedStyleJson:
                String): NavDirections =
                ActionChooseCounselorDialogFragmentToAnimatedCounselorDialogFragment(typedStyleJson)
    }
}
