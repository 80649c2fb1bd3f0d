/*
 * An open base for bottom sheets, adding nothing to BottomSheetDialogFragment.
 */
package lib.page.core.util

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseCoreBottomSheetDialog : BottomSheetDialogFragment()
