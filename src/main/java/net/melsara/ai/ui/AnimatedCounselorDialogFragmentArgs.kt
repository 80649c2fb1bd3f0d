/*
 * Carries one required string argument, typedStyleJson, to and from a Bundle or a SavedStateHandle
 * under the same key. Both factories throw IllegalArgumentException when the key is absent and
 * when it is present but holds null, so a constructed instance always has a non-null string.
 */
package net.melsara.ai.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AnimatedCounselorDialogFragmentArgs(
  val typedStyleJson: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("typedStyleJson", this.typedStyleJson)
    return result
  }

  /**
   * Writes under the same key as toBundle, so fromSavedStateHandle can read back what this stores.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("typedStyleJson", this.typedStyleJson)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AnimatedCounselorDialogFragmentArgs {
      bundle.setClassLoader(AnimatedCounselorDialogFragmentArgs::class.java.classLoader)
      val __typedStyleJson : String?
      if (bundle.containsKey("typedStyleJson")) {
        __typedStyleJson = bundle.getString("typedStyleJson")
        // A present key can still map to null, so this case is checked apart from the missing-key
        // case below.
        if (__typedStyleJson == null) {
          throw IllegalArgumentException("Argument \"typedStyleJson\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"typedStyleJson\" is missing and does not have an android:defaultValue")
      }
      return AnimatedCounselorDialogFragmentArgs(__typedStyleJson)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        AnimatedCounselorDialogFragmentArgs {
      val __typedStyleJson : String?
      if (savedStateHandle.contains("typedStyleJson")) {
        __typedStyleJson = savedStateHandle["typedStyleJson"]
        if (__typedStyleJson == null) {
          throw IllegalArgumentException("Argument \"typedStyleJson\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"typedStyleJson\" is missing and does not have an android:defaultValue")
      }
      return AnimatedCounselorDialogFragmentArgs(__typedStyleJson)
    }
  }
}
