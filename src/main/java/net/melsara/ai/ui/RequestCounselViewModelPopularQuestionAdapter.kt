package net.melsara.ai.ui

import net.melsara.ai.data.model.QuestionContentWithStyle

// Click callback handed to the popular question list, bound to this view model
internal val RequestCounselViewModel.popularQuestionClick: (QuestionContentWithStyle, Int) -> Unit
    get() = this::onClickPopularQuestion
