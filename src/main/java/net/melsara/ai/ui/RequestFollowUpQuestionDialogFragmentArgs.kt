/*
 * Holds the follow-up dialog's two navigation arguments, a counsel JSON string and a last id, and
 * converts them to and from a Bundle or a SavedStateHandle. The readers use the same keys the
 * writers use. Both readers throw IllegalArgumentException when either key is absent or when
 * counselJson is null, so every caller must supply both values.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RequestFollowUpQuestionDialogFragmentArgs(
    val counselJson: String,
    val lastId: Int,
) : NavArgs {
    /**
     * These keys must match the ones fromBundle reads; renaming only one side breaks reading the
     * arguments back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        result.putInt("lastId", this.lastId)
        return result
    }

    /**
     * Stores the same two keys as toBundle, so fromSavedStateHandle reads them the same way
     * fromBundle does.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["counselJson"] = this.counselJson
        result["lastId"] = this.lastId
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RequestFollowUpQuestionDialogFragmentArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = RequestFollowUpQuestionDialogFragmentArgs::class.java.classLoader
            val __counselJson : String?
            if (bundle.containsKey("counselJson")) {
                __counselJson = bundle.getString("counselJson")
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            val __lastId : Int
            if (bundle.containsKey("lastId")) {
                // Because containsKey was checked first, getInt's default of 0 is never returned
                // for a missing key.
                __lastId = bundle.getInt("lastId")
            } else {
                throw IllegalArgumentException("Required argument \"lastId\" is missing and does not have an android:defaultValue")
            }
            return RequestFollowUpQuestionDialogFragmentArgs(__counselJson, __lastId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                RequestFollowUpQuestionDialogFragmentArgs {
            val __counselJson : String?
            if (savedStateHandle.contains("counselJson")) {
                __counselJson = savedStateHandle["counselJson"]
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            // Read as a nullable Int because the handle can hold null under a present key, which
            // is rejected below.
            val __lastId : Int?
            if (savedStateHandle.contains("lastId")) {
                __lastId = savedStateHandle["lastId"]
                if (__lastId == null) {
                    throw IllegalArgumentException("Argument \"lastId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lastId\" is missing and does not have an android:defaultValue")
            }
            return RequestFollowUpQuestionDialogFragmentArgs(__counselJson, __lastId)
        }
    }
}
