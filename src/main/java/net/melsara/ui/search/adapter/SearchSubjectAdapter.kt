/*
 * Shows a list of search subjects with one selected position, each row carrying an icon, a title
 * and an optional result count. The adapter keeps the selected position and a count list matched
 * to subjects by type, and binding a row picks the icon, fonts and count text from them. A
 * throttled click on a row moves the selection, rebinds the old and new rows and posts a
 * SubjectPostRunnable. countUpdate swaps in new counts; countReset clears them and moves the
 * selection back to the first row.
 */
package net.melsara.ui.search.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.Subject
import lib.page.core.SubjectCount
import lib.page.core.SubjectPostRunnable
import lib.page.core.util.Extensitons
import lib.page.core.util.ViewExtensions
import net.melsara.R
import net.melsara.databinding.ItemSubjectRecyclerviewBinding

class SearchSubjectAdapter(
    private val searchFragmentContext: Context,
    private val searchSubjects: List<Subject>,
    val onSearchSubjectClick: (Subject, Int) -> Unit
) : RecyclerView.Adapter<SearchSubjectAdapter.SearchSubjectViewHolder>() {

    /**
     * Counts matched to subjects by their type field; empty until countUpdate is called.
     */
    private var subjectWithCountList: List<SubjectCount> = listOf()

    var selectedPosition = 0

    inner class SearchSubjectViewHolder(
        private val binding: ItemSubjectRecyclerviewBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            subject: Subject,
            onSearchSubjectClick: (Subject, Int) -> Unit,
            selected: Boolean,
            cnt: List<SubjectCount>
        ) {
            binding.cons1.isSelected = selected

            // The subject type picks the icon resource name: type 1 gives
            // "selector_affirmation_icon", and any type outside 0 to 2 falls back to the mylist
            // icon.
            val subNm = when (subject.type) {
                0 -> "everything"
                1 -> "affirmation"
                2 -> "ment"
                else -> "mylist"
            }

            binding.drawable = with(Extensitons) { searchFragmentContext.getDrawableByResName("selector_" + subNm + "_icon") }

            val f:Typeface?

            if (selected) {
                // The selected row uses the semibold font for both its name and its count; other
                // rows use medium.
                f = ResourcesCompat.getFont(searchFragmentContext, R.font.pretendard_semibold)
            } else {
                f = ResourcesCompat.getFont(searchFragmentContext, R.font.pretendard_medium)
            }

            binding.textSubjectName.setTypeface(f)
            binding.subjectTitle = subject.title

            // Takes the first count entry with the same type; when there is none, or its count is
            // null, the count text is an empty string.
            val subCount: SubjectCount? = cnt.find {
                it.type == subject.type
            }

            binding.textSubjectCount.setTypeface(f)
            binding.subjectCount = (subCount?.count ?: "").toString()

            // This callback passes the adapter's selectedPosition as it stands at click time, not
            // this row's own position.
            binding.onSearchSubjectClick = View.OnClickListener { v ->
                onSearchSubjectClick(subject, selectedPosition)
            }
            binding.executePendingBindings()
        }

    }

    override fun getItemCount(): Int {
        return searchSubjects.size
    }

    override fun onBindViewHolder(holder: SearchSubjectViewHolder, position: Int) {
        val sub = searchSubjects[position]
        val selected = holder.bindingAdapterPosition == selectedPosition
        holder.bind(sub, onSearchSubjectClick, selected, subjectWithCountList)

        with(ViewExtensions) {
            holder.itemView.onThrottleClick {
                // With row 0 selected and row 2 clicked, selectedPosition becomes 2 and rows 0 and
                // 2 are rebound, so the selected state and semibold font move to row 2.
                val prevPosition = selectedPosition
                selectedPosition = holder.bindingAdapterPosition

                notifyItemChanged(prevPosition)
                notifyItemChanged(selectedPosition)

                holder.itemView.post(SubjectPostRunnable(this@SearchSubjectAdapter, 4, holder, sub))
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchSubjectViewHolder {
        val binding = DataBindingUtil.inflate<ItemSubjectRecyclerviewBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_subject_recyclerview, parent, false)
        return SearchSubjectViewHolder(binding)
    }

    fun countUpdate(subjectsWithCounts: List<SubjectCount>) {
        subjectWithCountList = subjectsWithCounts
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun countReset() {
        // clears every count and selects the first subject again
        if (subjectWithCountList.isNotEmpty()) {
            // Nulls the count on each existing entry instead of replacing the list, so the objects
            // passed to countUpdate change too and every row then shows an empty count.
            subjectWithCountList.forEach { it.count = null }

            selectedPosition = 0

            notifyDataSetChanged()
            notifyItemChanged(selectedPosition)

        }
    }
}
