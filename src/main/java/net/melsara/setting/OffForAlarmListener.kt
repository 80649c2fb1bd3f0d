/*
 * Called when the alarm interval changes: shows the view model's interval summary in the
 * off-for-alarm row, or hides it when the summary is empty.
 */
package net.melsara.setting

import android.text.TextUtils
import lib.page.core.AlarmTimeDialog

class OffForAlarmListener(
private val activity: SettingActivity
): AlarmTimeDialog.OnIntervalChangeListener{
override fun onIntervalChanged(){
val summaryOffForAlarmInterval: String? = activity.viewModel.summaryOffForAlarmInterval
if(!TextUtils.isEmpty(summaryOffForAlarmInterval))
{
// Visibility 0 is View.VISIBLE; 8 below is View.GONE.
activity.binding.itemOffForAlarm.textItemSettingSummary.visibility=0
activity.binding.itemOffForAlarm.textItemSettingSummary.text=summaryOffForAlarmInterval
}
else{
activity.binding.itemOffForAlarm.textItemSettingSummary.visibility=8
}
}
}
