/*
 * Carries navigation arguments for the counsel response screen: a required counsel JSON string and
 * a follow-up flag that defaults to true. The arguments can be written to and read back from
 * either a Bundle or a SavedStateHandle under the same two keys. Reading fails with
 * IllegalArgumentException when counselJson is absent or null.
 */
package net.melsara.ai.ui

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CounselResponseFragmentArgs(
    val counselJson: String,
    val isRequestFollowUpQuestionAvailable: Boolean=true
) : NavArgs {
    /**
     * Writes both keys every time, so a round trip through fromBundle returns an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        result.putBoolean("isRequestFollowUpQuestionAvailable", this.isRequestFollowUpQuestionAvailable)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("counselJson", this.counselJson)
        result.set("isRequestFollowUpQuestionAvailable", this.isRequestFollowUpQuestionAvailable)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CounselResponseFragmentArgs {
            // Sets the class loader on the bundle before any values are read from it.
            bundle.setClassLoader(CounselResponseFragmentArgs::class.java.classLoader)
            val __counselJson : String?
            if (bundle.containsKey("counselJson")) {
                __counselJson = bundle.getString("counselJson")
                // A key that is present but holds null is rejected just like a missing key.
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            val __isRequestFollowUpQuestionAvailable : Boolean
            // getBoolean cannot yield null, so unlike the SavedStateHandle path there is no null
            // check here. For example, a bundle holding only counselJson produces a flag of true.
            if (bundle.containsKey("isRequestFollowUpQuestionAvailable")) {
                __isRequestFollowUpQuestionAvailable = bundle.getBoolean("isRequestFollowUpQuestionAvailable")
            } else {
                __isRequestFollowUpQuestionAvailable = true
            }
            return CounselResponseFragmentArgs(__counselJson, __isRequestFollowUpQuestionAvailable)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CounselResponseFragmentArgs {
            val __counselJson : String?
            if (savedStateHandle.contains("counselJson")) {
                __counselJson = savedStateHandle["counselJson"]
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            val __isRequestFollowUpQuestionAvailable : Boolean?
            if (savedStateHandle.contains("isRequestFollowUpQuestionAvailable")) {
                // The stored value is read as a nullable Boolean, so a present key holding null is
                // caught below instead of defaulting.
                __isRequestFollowUpQuestionAvailable = savedStateHandle["isRequestFollowUpQuestionAvailable"]
                if (__isRequestFollowUpQuestionAvailable == null) {
                    throw IllegalArgumentException("Argument \"isRequestFollowUpQuestionAvailable\" of type boolean does not support null values")
                }
            } else {
                // An absent key falls back to the same default of true as the constructor.
                __isRequestFollowUpQuestionAvailable = true
            }
            return CounselResponseFragmentArgs(__counselJson,
                    __isRequestFollowUpQuestionAvailable)
        }
    }
}
