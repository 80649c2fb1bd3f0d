/*
 * Holds the two JSON strings a reselect-counselor dialog receives as navigation arguments, and
 * converts them between this typed form, a Bundle and a SavedStateHandle. Both directions use the
 * same two keys, so writing with toBundle or toSavedStateHandle and reading back with the matching
 * from method gives an equal object. Either reader throws IllegalArgumentException instead of
 * returning a partial object when a key is absent or holds null.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ReselectCounselorDialogFragmentArgs(
    val counselJson: String,
    val typedStyleJson: String,
) : NavArgs {

    /**
     * Writes each property under the key that fromBundle reads. Renaming a key here without
     * changing it there makes every read fail as a missing argument.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("counselJson", this.counselJson)
        result.putString("typedStyleJson", this.typedStyleJson)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["counselJson"] = this.counselJson
        result["typedStyleJson"] = this.typedStyleJson
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReselectCounselorDialogFragmentArgs {
            // Sets this class's loader before any get, so the Bundle unpacks its values with it.
            // The string values need nothing more.
            bundle.setClassLoader(ReselectCounselorDialogFragmentArgs::class.java.classLoader)
            // A key that is absent and a key mapped to null give different messages. counselJson
            // is checked first, so a Bundle lacking both keys reports only counselJson.
            val __counselJson : String?
            if (bundle.containsKey("counselJson")) {
                __counselJson = bundle.getString("counselJson")
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            val __typedStyleJson : String?
            if (bundle.containsKey("typedStyleJson")) {
                __typedStyleJson = bundle.getString("typedStyleJson")
                if (__typedStyleJson == null) {
                    throw IllegalArgumentException("Argument \"typedStyleJson\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"typedStyleJson\" is missing and does not have an android:defaultValue")
            }
            return ReselectCounselorDialogFragmentArgs(__counselJson, __typedStyleJson)
        }

        /**
         * Makes the same presence and null checks as fromBundle, but against the handle's stored
         * values, and sets no class loader.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ReselectCounselorDialogFragmentArgs {
            val __counselJson : String?
            if (savedStateHandle.contains("counselJson")) {
                __counselJson = savedStateHandle["counselJson"]
                if (__counselJson == null) {
                    throw IllegalArgumentException("Argument \"counselJson\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"counselJson\" is missing and does not have an android:defaultValue")
            }
            val __typedStyleJson : String?
            if (savedStateHandle.contains("typedStyleJson")) {
                __typedStyleJson = savedStateHandle["typedStyleJson"]
                if (__typedStyleJson == null) {
                    throw IllegalArgumentException("Argument \"typedStyleJson\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"typedStyleJson\" is missing and does not have an android:defaultValue")
            }
            return ReselectCounselorDialogFragmentArgs(__counselJson, __typedStyleJson)
        }
    }
}
