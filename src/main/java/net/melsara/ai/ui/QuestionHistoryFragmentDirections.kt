/*
 * Builds the navigation directions for leaving the question history screen: one action packs a
 * counsel JSON string and a follow-up flag into a Bundle, the other carries only its action id.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.melsara.R

class QuestionHistoryFragmentDirections private constructor() {
  public data class ActionQuestionHistoryFragmentToCounselResponseFragment(
    public val counselJson: String,
    public val isRequestFollowUpQuestionAvailable: Boolean = true
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_questionHistoryFragment_to_counselResponseFragment

    /**
     * A new Bundle is built on every read, keyed by the same names as the properties.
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
    public
        /**
         * The flag defaults to true when omitted, and the result is returned typed only as
         * NavDirections.
         */
        fun actionQuestionHistoryFragmentToCounselResponseFragment(counselJson: String,
        isRequestFollowUpQuestionAvailable: Boolean = true): NavDirections =
        ActionQuestionHistoryFragmentToCounselResponseFragment(counselJson,
        isRequestFollowUpQuestionAvailable)

    /**
     * This action has no arguments, so the action id alone is enough.
     */
    public fun actionQuestionHistoryFragmentToRequestCounselFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_questionHistoryFragment_to_requestCounselFragment)
  }
}
