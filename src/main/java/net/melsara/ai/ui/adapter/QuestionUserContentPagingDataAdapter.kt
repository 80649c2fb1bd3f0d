/*
 * Shows a paged list of saved questions, mixing content rows, separator rows and null placeholders
 * that Paging emits while data loads. getItemViewType turns each item's kind into a ViewType
 * ordinal, onCreateViewHolder turns that number back into a holder, and the two onBindViewHolder
 * overloads fill it. DiffUtil's comparator decides row identity and returns an "isEditMode"
 * payload when only the edit flag flips. The payload overload then updates just the delete icon or
 * separator instead of rebinding the whole row. The delete and item click lambdas pass through the
 * adapter into every content holder.
 */
package net.melsara.ai.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import net.melsara.R
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.QuestionUserContentWithStyle
import net.melsara.databinding.ItemQuestionUserContentBinding
import net.melsara.databinding.ItemQuestionUserContentSeparatorBinding

/**
 * The adapter never calls the two callbacks itself; it hands them to each ContentViewHolder when
 * the holder is created.
 */
class QuestionUserContentPagingDataAdapter(
    private val onClickDelete: (QuestionUserContent) -> Unit,
    private val onClickItem: (QuestionUserContentWithStyle.Content) -> Unit
) :
    PagingDataAdapter<QuestionUserContentWithStyle, RecyclerView.ViewHolder>(
        QuestionUserContentWithStyleComparator()
    ) {
    /**
     * Content rows are matched by their stored id, separators by their dashed-line flag, and a
     * content row never matches a separator.
     */
    class QuestionUserContentWithStyleComparator :
        DiffUtil.ItemCallback<QuestionUserContentWithStyle>() {
        // 동일한 컨텐츠인 경우 구분하기 위해 id 값을 비교
        override fun areItemsTheSame(
            oldItem: QuestionUserContentWithStyle,
            newItem: QuestionUserContentWithStyle
        ): Boolean {
            return if (oldItem is QuestionUserContentWithStyle.Content && newItem is QuestionUserContentWithStyle.Content) {
                oldItem.questionUserContent.id == newItem.questionUserContent.id
            } else
            // 구분선은 점선 표시 여부로 비교
            if (oldItem is QuestionUserContentWithStyle.Separator && newItem is QuestionUserContentWithStyle.Separator)
                // Any two separators with the same showDashedLine value count as the same item, so
                // DiffUtil may treat one as having moved rather than removed and inserted.
                oldItem.showDashedLine == newItem.showDashedLine
            else
                false
        }

        // 전체 값이 같은지 equals로 비교
        override fun areContentsTheSame(
            oldItem: QuestionUserContentWithStyle,
            newItem: QuestionUserContentWithStyle
        ) = oldItem == newItem

        /**
         * DiffUtil only asks for a payload when areItemsTheSame is true and areContentsTheSame is
         * false. A flipped edit flag yields "isEditMode"; any other change yields null, which
         * leads to a full rebind through the two-argument onBindViewHolder.
         */
        override fun getChangePayload(
            oldItem: QuestionUserContentWithStyle,
            newItem: QuestionUserContentWithStyle
        ) =
            if (oldItem is QuestionUserContentWithStyle.Content && newItem is QuestionUserContentWithStyle.Content) {
                if (oldItem.questionUserContent.isEditMode != newItem.questionUserContent.isEditMode) "isEditMode"
                else null
            } else if (oldItem is QuestionUserContentWithStyle.Separator && newItem is QuestionUserContentWithStyle.Separator) {
                if (oldItem.isEditMode != newItem.isEditMode) "isEditMode"
                else null
            } else {
                null
            }
    }

    /**
     * The ordinal of each entry is the RecyclerView view type, so onCreateViewHolder depends on
     * this order staying the same at runtime.
     */
    enum class ViewType {
        Content,
        Separator,
        PlaceHolder
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is QuestionUserContentWithStyle.Separator -> ViewType.Separator
            is QuestionUserContentWithStyle.Content -> ViewType.Content
            null -> ViewType.PlaceHolder
        }.ordinal
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind is needed. A non-empty list only ever carries
        // the "isEditMode" marker from getChangePayload.
        when (val item = getItem(position)) {
            is QuestionUserContentWithStyle.Content -> {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    (holder as ContentViewHolder).binding.apply {
                        // Edit mode on and data enabled gives VISIBLE; edit mode on and data
                        // disabled gives INVISIBLE, which keeps the space; any isEditMode other
                        // than true gives GONE.
                        imageView4.visibility = if (item.questionUserContent.isEditMode == true) {
                            if (item.questionUserContent.dataEnable) View.VISIBLE else View.INVISIBLE
                        } else {
                            View.GONE
                        }
                    };
                }
            }
            is QuestionUserContentWithStyle.Separator -> {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    (holder as SeparatorViewHolder).binding.apply {
                        // Re-setting the variable lets the separator layout's bindings react to
                        // the new isEditMode value.
                        questionUserContentWithStyle = item
                    }
                }
            }
            // Placeholders have no payload path and are always fully bound, which clears their
            // text.
            null -> {
                onBindViewHolder(holder, position);
            }
        };
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Reverses the ordinal from getItemViewType, so an out-of-range viewType would throw here.
        return when (ViewType.values()[viewType]) {
            ViewType.Separator ->
                SeparatorViewHolder(
                    ItemQuestionUserContentSeparatorBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            ViewType.Content -> ContentViewHolder(
                ItemQuestionUserContentBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                onClickDelete,
                onClickItem
            )
            // Placeholders reuse the content layout so the row keeps its height, but no click
            // callbacks are attached.
            ViewType.PlaceHolder ->
                PlaceHolderViewHolder(
                    ItemQuestionUserContentBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
        }
    }

    class SeparatorViewHolder(val binding: ItemQuestionUserContentSeparatorBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(questionUserContentWithStyle: QuestionUserContentWithStyle.Separator) {
            binding.apply {
                setQuestionUserContentWithStyle(questionUserContentWithStyle)
                executePendingBindings()
            }
        }
    }

    class ContentViewHolder(
        val binding: ItemQuestionUserContentBinding,
        private val onClickDelete: (QuestionUserContent) -> Unit,
        private val onClickItem: (QuestionUserContentWithStyle.Content) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(questionUserContentWithStyle: QuestionUserContentWithStyle.Content) {
            binding.apply {
                setQuestionUserContentWithStyle(questionUserContentWithStyle)
                setOnClickDelete(this@ContentViewHolder.onClickDelete)
                setOnClickItem(this@ContentViewHolder.onClickItem)
                setIcDeleteMinus(R.drawable.ic_delete_minus)

                imageView4.visibility = if (questionUserContentWithStyle.questionUserContent.isEditMode == true) {
                    if (questionUserContentWithStyle.questionUserContent.dataEnable) View.VISIBLE else View.INVISIBLE
                } else {
                    View.GONE
                }

                // Disabled entries keep their row but show a localized deleted label instead of
                // the question text.
                question.text = if (questionUserContentWithStyle.questionUserContent.dataEnable)
                    questionUserContentWithStyle.questionUserContent.question
                else
                    root.context.resources.getText(R.string.ai_history_deleted);

                executePendingBindings()
            }
        }
    }

    class PlaceHolderViewHolder(val binding: ItemQuestionUserContentBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.apply {
                // Recycled views may still show an earlier question, so the text is cleared
                // explicitly.
                question.text = "";
                executePendingBindings()
            }
        }
    }

    /**
     * The cast for each holder holds only because getItemViewType picked the holder type from the
     * same item at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItem(position)) {
            is QuestionUserContentWithStyle.Separator ->
                (holder as SeparatorViewHolder)
                    .bind(getItem(position) as QuestionUserContentWithStyle.Separator)
            is QuestionUserContentWithStyle.Content ->
                (holder as ContentViewHolder)
                    .bind(getItem(position) as QuestionUserContentWithStyle.Content)
            null ->
                (holder as PlaceHolderViewHolder)
                    .bind()
        }
    }
}
