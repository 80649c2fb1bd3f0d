package net.melsara.ai.util

/** Which request box app:viewType draws: the follow-up question sheet or the request screen's card. */
enum class ViewType { FollowUpQuestion, RequestCounsel }
