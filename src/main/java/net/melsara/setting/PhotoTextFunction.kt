/*
 * Callback that passes both flags on to the activity's setPhotoText.
 */
package net.melsara.setting

class PhotoTextFunction(
private val activity:SettingActivity
):Function2<Boolean,Boolean,Unit>{
override fun invoke(value:Boolean,close:Boolean){
activity.setPhotoText(value,close)
}
}
