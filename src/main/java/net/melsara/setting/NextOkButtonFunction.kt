/*
 * Callback that passes a boolean on to the activity's setNextOkButton.
 */
package net.melsara.setting

class NextOkButtonFunction(
private val activity:SettingActivity
):Function1<Boolean,Unit>{
override fun invoke(value:Boolean){
activity.setNextOkButton(value)
}
}
