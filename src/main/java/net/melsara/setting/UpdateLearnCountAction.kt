/*
 * Suspend action that asks the activity to refresh its learn-count UI.
 */
package net.melsara.setting

class UpdateLearnCountAction(
private val activity: SettingActivity
){
suspend operator fun invoke() {
activity.updateLearnCountUi()
}
}
