/*
 * Builds the navigation requests that leave the counsel response screen, each pairing an action id
 * with the values that destination needs. The companion functions are the entry points and return
 * the general NavDirections type. The three nested classes pack their constructor values into a
 * Bundle under fixed string keys. Two actions carry no values and use ActionOnlyNavDirections.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.melsara.R

/**
 * The private constructor blocks instances, so callers use only the nested classes and companion
 * functions.
 */
class CounselResponseFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with equal JSON strings compare equal.
   */
  public data class ActionCounselResponseFragmentToReselectCounselorDialogFragment(
    public val counselJson: String,
    public val typedStyleJson: String,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_counselResponseFragment_to_reselectCounselorDialogFragment

    /**
     * The getter builds a fresh Bundle on every read, so changing a returned Bundle never alters
     * this object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The receiving destination must read these exact keys with matching types, or the
        // argument comes back missing.
        result.putString("counselJson", this.counselJson)
        result.putString("typedStyleJson", this.typedStyleJson)
        return result
      }
  }

  public data class ActionCounselResponseFragmentToRequestFollowUpQuestionDialogFragment(
    public val counselJson: String,
    public val lastId: Int,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_counselResponseFragment_to_requestFollowUpQuestionDialogFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        // Stored as a primitive int, so a lastId of 7 reads back as 7 through getInt("lastId").
        result.putInt("lastId", this.lastId)
        return result
      }
  }

  public data class ActionCounselResponseFragmentToRequestAnotherCounselFragment(
    public val counselJson: String,
    public val lastId: Int,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_counselResponseFragment_to_requestAnotherCounselFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        result.putInt("lastId", this.lastId)
        return result
      }
  }

  public companion object {
    public fun actionCounselResponseFragmentToReselectCounselorDialogFragment(counselJson: String,
        typedStyleJson: String): NavDirections =
        ActionCounselResponseFragmentToReselectCounselorDialogFragment(counselJson, typedStyleJson)

    public fun actionCounselResponseFragmentToRequestFollowUpQuestionDialogFragment(
      counselJson: String,
      lastId: Int,
    ): NavDirections =
        ActionCounselResponseFragmentToRequestFollowUpQuestionDialogFragment(counselJson, lastId)

    public fun actionCounselResponseFragmentToRequestAnotherCounselFragment(counselJson: String,
        lastId: Int): NavDirections =
        ActionCounselResponseFragmentToRequestAnotherCounselFragment(counselJson, lastId)

    /**
     * This action carries only the action id and passes no values.
     */
    public fun actionCounselResponseFragmentToRequestCounselFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_counselResponseFragment_to_requestCounselFragment)

    public fun actionCounselResponseFragmentToQuestionHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_counselResponseFragment_to_questionHistoryFragment)
  }
}
