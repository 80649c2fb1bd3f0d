/*
 * Logs which profile button was tapped, then asks the screen to open the profile; only the logged
 * event differs between the two buttons.
 */
package net.melsara.ai.ui

import lib.page.core.util.EventLogger

internal fun RequestCounselViewModel.onClickProfile(isBottom: Boolean) = intent {
    if (!isBottom) {
        EventLogger.sendEventLog("ai_click_request_profile_btn")
    } else {
        EventLogger.sendEventLog("ai_click_request_profile_bottom_btn")
    }
    postSideEffect(RequestCounselViewModel.SideEffect.NavigateToProfile)
}
