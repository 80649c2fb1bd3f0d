/*
 * Stores the timeout key picked in the off-app dialog through the view model, then refreshes that
 * row's summary.
 */
package net.melsara.setting

import lib.page.core.OffAppDialog

class OffAppTimeoutListener(
private val activity: SettingActivity
): OffAppDialog.OnTimeoutSelectListener{
override fun onTimeoutSelected(key: String){
activity.viewModel.setOffAppTimeout(key)
val binding = activity.binding
binding.itemOffApp.textItemSettingSummary.text=activity.getShownOffAppTime()
}
}
