/*
 * Describes the navigation action from the follow-up question dialog to the counsel response
 * screen. The companion factory returns a data class instance. The Navigation component reads that
 * instance's actionId to choose the route, and reads its arguments bundle to pass counselJson and
 * the follow-up availability flag to the destination.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import net.melsara.R

public class RequestFollowUpQuestionDialogFragmentDirections private constructor() {
  public data class ActionRequestFollowUpQuestionDialogFragmentToCounselResponseFragment(
    public val counselJson: String,
    public val isRequestFollowUpQuestionAvailable: Boolean = true
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_requestFollowUpQuestionDialogFragment_to_counselResponseFragment

    /**
     * A new Bundle is built on every read. Both keys must match the destination's argument names.
     * The flag is always written, so it is true when the caller omits it.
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

  public companion object {
    public fun actionRequestFollowUpQuestionDialogFragmentToCounselResponseFragment(
      counselJson: String,
      isRequestFollowUpQuestionAvailable: Boolean = true
    ): NavDirections =
        ActionRequestFollowUpQuestionDialogFragmentToCounselResponseFragment(counselJson,
        isRequestFollowUpQuestionAvailable)
  }
}
