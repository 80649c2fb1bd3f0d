/*
 * Builds the profile screen's navigation action, with no arguments, that opens the job-choosing
 * dialog.
 */
package net.melsara.ai.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.melsara.R

/**
 * The private constructor leaves the companion's factory as the only way in.
 */
class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileFragmentToChooseJobDialogFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profileFragment_to_chooseJobDialogFragment)
    }
}
