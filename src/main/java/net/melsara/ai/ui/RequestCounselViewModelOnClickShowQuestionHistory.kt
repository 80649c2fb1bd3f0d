/*
 * Logs the history button tap and asks the screen to open the question history.
 */
package net.melsara.ai.ui

import lib.page.core.util.EventLogger

internal fun RequestCounselViewModel.onClickShowQuestionHistory() = intent {
    EventLogger.sendEventLog("ai_click_request_history_btn")
    postSideEffect(RequestCounselViewModel.SideEffect.NavigateToQuestionHistory)
}
