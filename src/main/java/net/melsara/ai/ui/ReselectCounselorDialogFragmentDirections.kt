/*
 * Builds the navigation action from the reselect-counselor dialog to the counsel response screen.
 * It packs a counsel JSON string and a follow-up flag into the Bundle that the destination reads.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import net.melsara.R

class ReselectCounselorDialogFragmentDirections private constructor() {
  data class ActionReselectCounselorDialogFragmentToCounselResponseFragment(
    val counselJson: String,
    val isRequestFollowUpQuestionAvailable: Boolean = true
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_reselectCounselorDialogFragment_to_counselResponseFragment

    /**
     * Builds a new Bundle on each read. The flag is always written, so calling the factory with
     * only a JSON string yields a Bundle whose isRequestFollowUpQuestionAvailable is true.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        result.putBoolean("isRequestFollowUpQuestionAvailable",
            this.isRequestFollowUpQuestionAvailable)
        return result
      }
  }

  companion object {
    public fun actionReselectCounselorDialogFragmentToCounselResponseFragment(
      counselJson: String,
      isRequestFollowUpQuestionAvailable: Boolean = true,
    ): NavDirections =
        ActionReselectCounselorDialogFragmentToCounselResponseFragment(counselJson,
            isRequestFollowUpQuestionAvailable)
  }
}
