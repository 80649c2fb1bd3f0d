/*
 * Saves the unlock word chosen in the dialog and shows it as the row summary.
 */
package net.melsara.setting

import lib.page.core.SettingPreference
import lib.page.core.UnlockWordDialog

class OkButtonTextListener(
private val activity: SettingActivity
): UnlockWordDialog.OnWordSelectListener{
override  fun onWordSelected(name: String, word: String){
// Only "edit" stores the given word; other names store an empty word.
if(name.contentEquals("edit")){
SettingPreference.setUnlockWord(name,word)
}
else{
SettingPreference.setUnlockWord(name,"")
}
activity.binding.itemOkButtonString.textItemSettingSummary.text=word
}
}
