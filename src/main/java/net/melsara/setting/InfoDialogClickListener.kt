/*
 * Click handler that opens a ColorPickerDialog in the clicked view's context.
 */
package net.melsara.setting

import android.view.View
import lib.page.core.ColorPickerDialog

object InfoDialogClickListener: Function1<View, Unit>{
 override fun invoke(v: View){
ColorPickerDialog(v.context).show()
}
}
