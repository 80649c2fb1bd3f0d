/*
 * An open base for dialog fragments, adding nothing to DialogFragment.
 */
package lib.page.core.util

import androidx.fragment.app.DialogFragment

open class BaseCoreDialogFragment : DialogFragment()
