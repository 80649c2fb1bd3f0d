package lib.page.core

import net.melsara.ui.search.adapter.SearchSubjectAdapter

/**
 * Posted by a subject row after its click has moved the selection: reports the subject and the
 * selected position to the adapter's click callback. action is the adapter's number for it.
 */
class SubjectPostRunnable(
    private val adapter: SearchSubjectAdapter,
    val action: Int,
    private val holder: SearchSubjectAdapter.SearchSubjectViewHolder,
    private val subject: Subject,
) : Runnable {
    override fun run() {
        adapter.onSearchSubjectClick(subject, holder.bindingAdapterPosition)
    }
}
