/*
 * Updates the theme summary from a theme id and ignores null ids.
 */
package net.melsara.setting

class ThemeSummaryListener(
private val activity: SettingActivity
): Function1<Int?,Unit>{
 override fun invoke(id: Int?){
if(id!=null){
activity.setThemeSummaryText(id)
}
}
}
