package net.melsara.main

import kotlinx.coroutines.CoroutineScope
import net.melsara.data.ScreenItem
import net.melsara.main.MainItemAdapter.CommentaryType

/** The magnified item's commentary button: hands the item and its type to the view model. */
@Suppress("FunctionName")
fun CommentaryClickCoroutine(
    type: CommentaryType,
    item: ScreenItem?,
    fragment: MagnifyContentFragment
): suspend CoroutineScope.() -> Unit = {
    fragment.viewModel.onViewCommentaryClick(item, type)
}
