/*
 * Shows a list of popular questions in a RecyclerView, diffing each submitted list on the given
 * executor and sliding each bound row in from the left. onCreateViewHolder inflates a data-binding
 * row and hands it the click callback. onBindViewHolder passes the item and its position to
 * ViewHolder.bind, which sets the binding variables, schedules the entrance animation and flushes
 * the bindings. QuestionContentWithStyleComparator decides which rows are the same item and which
 * need rebinding when a new list replaces the old one.
 */
package net.melsara.ai.ui.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executor
import net.melsara.R
import net.melsara.ai.data.model.QuestionContentWithStyle
import net.melsara.databinding.ItemPopularQuestionBinding

/**
 * The executor only runs the diff computation off the main thread. The resulting list updates
 * still reach the adapter on the main thread.
 */
class PopularQuestionAdapter(
    executor: Executor,
    private val onClickItem: (questionContentWithStyle: QuestionContentWithStyle, position: Int) -> Unit
) :
    ListAdapter<QuestionContentWithStyle, PopularQuestionAdapter.ViewHolder>(
        AsyncDifferConfig.Builder(QuestionContentWithStyleComparator())
            .setBackgroundThreadExecutor(executor)
            .build()
    ) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val question = getItem(position)
        holder.bind(question, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPopularQuestionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding, onClickItem)
    }

    class ViewHolder(
        val binding: ItemPopularQuestionBinding,
        private val onClickItem: (questionContentWithStyle: QuestionContentWithStyle, position: Int) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs on every bind, including when a recycled holder is reused, so each rebind starts a
         * fresh slide-in animation.
         */
        fun bind(question: QuestionContentWithStyle, position: Int) {
            binding.questionContentWithStyle = question
            binding.onClickItem = onClickItem
            binding.icNextDrawableId = R.drawable.ic_next
            binding.position = position

            // The delay grows with adapter position up to position 4, so rows cascade: position 0
            // waits 100 ms and position 4 and later wait 500 ms. Before layout the width is 0, which would give no slide
            // distance. In that case the animation waits for the first layout pass.
            val view = binding.root
            // 요소가 레이아웃된 상태인지 확인합니다.
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {

                // 애니메이션을 설정합니다.
                val animator =
                    ObjectAnimator.ofFloat(
                        binding.root,
                        View.TRANSLATION_X,
                        -binding.root.width.toFloat(),
                        0f
                    )

                // 애니메이션의 지속 시간을 설정합니다.
                animator.duration = 300

                // 아이템별 애니메이션 지연 설정
                animator.startDelay = ((bindingAdapterPosition.coerceAtMost(4) + 1) * 100).toLong()

                // 애니메이션을 시작합니다.
                animator.start()
                // Hides the row right after start, so it does not sit at its final place during
                // the start delay. At position 2 the row stays hidden for 300 ms, then slides
                // across its own width for 300 ms and is fully in place at 600 ms.
                binding.root.visibility = View.INVISIBLE

                // Only onAnimationStart does anything: it makes the row visible again once the
                // delayed slide begins. The other three callbacks are empty.
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        binding.root.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }
                })
            } else {

                // 요소가 레이아웃되었을 때 애니메이션을 설정합니다.
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    // Runs on the row's first layout, when its width is known, and builds the same
                    // animator as the laid-out branch. The delay uses bindingAdapterPosition as
                    // read when this callback runs, not the position passed to bind.
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // 리스너를 제거합니다. 한 번만 실행되면 됩니다.
                        v.removeOnLayoutChangeListener(this)

                        // 애니메이션을 설정합니다.
                        val animator =
                            ObjectAnimator.ofFloat(
                                binding.root,
                                View.TRANSLATION_X,
                                -binding.root.width.toFloat(),
                                0f
                            )
                        // 애니메이션의 지속 시간을 설정합니다.
                        animator.duration = 300
                        // 아이템별 애니메이션 지연 설정
                        animator.startDelay = ((bindingAdapterPosition.coerceAtMost(4) + 1) * 100).toLong()
                        // 애니메이션을 시작합니다.
                        animator.start()
                        // As in the laid-out branch, the row stays hidden until the delayed slide
                        // starts, and the listener below shows it again.
                        binding.root.visibility = View.INVISIBLE

                        animator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                binding.root.visibility = View.VISIBLE
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }
                        })

                    }
                })
            }

            // Applies the variables set above to the views at once instead of on the next frame,
            // so a recycled row does not briefly show the previous question.
            binding.executePendingBindings()
        }
    }

    /**
     * Rows are matched by id, so a question whose other fields change but keeps its id is rebound
     * in place instead of being removed and inserted.
     */
    class QuestionContentWithStyleComparator : DiffUtil.ItemCallback<QuestionContentWithStyle>() {
        override fun areItemsTheSame(
            oldItem: QuestionContentWithStyle,
            newItem: QuestionContentWithStyle
        ): Boolean {
            // 두 아이템이 같은 항목인지 확인합니다. 여기서는 ID를 사용합니다.
            return oldItem.id == newItem.id
        }

        /**
         * Compares with ==, which calls equals on QuestionContentWithStyle. Only pairs already
         * matched by id reach this check, and a false result makes the row rebind.
         */
        override fun areContentsTheSame(
            oldItem: QuestionContentWithStyle,
            newItem: QuestionContentWithStyle
        ): Boolean {
            // 두 아이템의 내용이 같은지 확인합니다.
            return oldItem == newItem
        }
    }
}
