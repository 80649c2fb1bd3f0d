/*
 * Drives a list of styles with ListAdapter, computing list diffs on the Executor the caller
 * supplies. One Type value is fixed per adapter instance and picks between a local-settings layout
 * and a regenerate-response layout. Each item's own ItemType, Commentary or Normal, picks the row
 * shape within that Type. Together the two values decide which holder onCreateViewHolder inflates,
 * and onBindViewHolder repeats the same branching to cast and bind it. When only the isSelected
 * flag changes, the comparator returns a "selection" payload. For local-settings normal rows, that
 * payload lets the adapter toggle the row's selected state without rebinding everything.
 */
package net.melsara.ai.ui.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale
import java.util.concurrent.Executor

import kotlin.math.roundToInt

import net.melsara.R
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.util.dpToPx
import net.melsara.databinding.ItemCommentatryCounselorBinding
import net.melsara.databinding.ItemCounselorBinding
import net.melsara.databinding.ItemRegenerateCounselorBinding

/**
 * The onClickItem lambda is never called directly; each holder receives it and passes it to its
 * data binding.
 */
class StyleAdapter(
    executor: Executor,
    private val type: Type,
    private val onClickItem: (TypedStyle) -> Unit
) :
    ListAdapter<TypedStyle, RecyclerView.ViewHolder>(
        AsyncDifferConfig.Builder(
            TypedStyleComparator()
        ) // 백그라운드 스레드 처리
            .setBackgroundThreadExecutor(
                // ListAdapter 백그라운드 스레드 excutor 제공자 주입
                executor
            ).build()
    ) {
    /**
     * Rows keep their identity by id, so a style whose fields change updates in place rather than
     * being removed and re-inserted.
     */
    class TypedStyleComparator : DiffUtil.ItemCallback<TypedStyle>() {
        // 동일한 컨텐츠인 경우 구분하기 위해 Id 값을 비교
        override fun areItemsTheSame(
            oldItem: TypedStyle,
            newItem: TypedStyle
        ) = oldItem.id == newItem.id

        // 전체 값이 같은지 equals로 비교
        override fun areContentsTheSame(
            oldItem: TypedStyle,
            newItem: TypedStyle
        ) = oldItem == newItem

        /**
         * A payload is produced only when isSelected differs; a change to any other field returns
         * null and triggers a full rebind.
         */
        override fun getChangePayload(oldItem: TypedStyle, newItem: TypedStyle): Any? =
            if (oldItem.isSelected != newItem.isSelected) "selection" else null
    }

    /**
     * Ordinals serve as RecyclerView view types and are converted back with values() in
     * onCreateViewHolder.
     */
    enum class ItemType {
        Normal,
        Commentary
    }

    enum class Type {
        LocalSetting,
        RegenerateResponse
    }

    class LocalSettingViewHolder(
        val binding: ItemCounselorBinding,
        private val onClickItem: (TypedStyle) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(typedStyle: TypedStyle) {
            // The selected state is set on the root before the bindings run, so the root's
            // state-based appearance follows the item.
            binding.root.isSelected = typedStyle.isSelected
            binding.apply {
                setTypedStyle(typedStyle)
                setOnClickItem(this@LocalSettingViewHolder.onClickItem)
                setItemStyleCheckboxDrawableId(R.drawable.item_style_checkbox);

                // Any exception in this block is swallowed, for example a ClassCastException when
                // the layout params are not MarginLayoutParams, and executePendingBindings still
                // runs afterwards.
                try {
                    // 한국어가 아닌 경우 여백과 글자 크기 조정
                    if (Locale.getDefault().language != Locale.KOREAN.language) {
                        (textView12.getLayoutParams() as ViewGroup.MarginLayoutParams).apply {
                            // Under a non-Korean default locale, textView12 gets an 18dp top
                            // margin and a 10dp bottom margin. The dp values go through dpToPx and
                            // are rounded to whole pixels.
                            setMargins(
                                leftMargin,
                                dpToPx(18.toFloat(), root.context).roundToInt(),
                                rightMargin,
                                dpToPx(10.toFloat(), root.context).roundToInt()
                            )
                        }

                        (textView11.getLayoutParams() as ViewGroup.MarginLayoutParams).apply {
                            // Only the bottom margin of textView11 changes, to 18dp; the left, top
                            // and right margins keep their current values.
                            setMargins(
                                leftMargin,
                                topMargin,
                                rightMargin,
                                dpToPx(18.toFloat(), root.context).roundToInt()
                            )
                        }

                        // These changes alter the holder's views in place, so they stay when the
                        // holder is recycled; locale-based styling is only ever applied, never
                        // undone.
                        textView12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    }
                } catch (e: Throwable) {
                }
                executePendingBindings()
            }
        }
    }

    class RegenerateResponseViewHolder(
        val binding: ItemRegenerateCounselorBinding,
        private val onClickItem: (TypedStyle) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(typedStyle: TypedStyle) {
            binding.root.isSelected = typedStyle.isSelected
            binding.apply {
                setTypedStyle(typedStyle)
                setOnClickItem(this@RegenerateResponseViewHolder.onClickItem)
                setIcAiCounselorChipNext(R.drawable.ic_ai_counselor_chip_next);
                executePendingBindings()
            }
        }
    }

    class CommentaryCounselorViewHolder(
        val binding: ItemCommentatryCounselorBinding,
        private val onClickItem: (TypedStyle) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(commentary: TypedStyle.Commentary) {
            binding.apply {
                setCommentary(commentary)
                setOnClickItem(this@CommentaryCounselorViewHolder.onClickItem)
                executePendingBindings()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // In RegenerateResponse mode, commentary rows get a RegenerateResponseViewHolder but are
        // not bound here, so the layout keeps whatever it was inflated or last bound with.
        if (getItem(position) is TypedStyle.Commentary) {
            when (type) {
                Type.LocalSetting ->
                    (holder as CommentaryCounselorViewHolder)
                        .bind(getItem(position) as TypedStyle.Commentary)
                Type.RegenerateResponse -> {}
            }
        } else {
            when (type) {
                Type.LocalSetting ->
                    (holder as LocalSettingViewHolder)
                        .bind(getItem(position))
                Type.RegenerateResponse ->
                    (holder as RegenerateResponseViewHolder)
                        .bind(getItem(position))
            }
        }
    }

    /**
     * Only the item's subtype matters here; Type is not consulted, so the same ordinal can map to
     * different holders in different adapter instances.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TypedStyle.Commentary -> ItemType.Commentary
            else -> ItemType.Normal
        }.ordinal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // For example, a Commentary item in LocalSetting mode maps to ordinal 1 and gets a
        // CommentaryCounselorViewHolder. The same item in RegenerateResponse mode falls back to
        // the regenerate layout.
        return when (ItemType.values()[viewType]) {
            ItemType.Normal ->
                when (type) {
                    Type.LocalSetting ->
                        LocalSettingViewHolder(
                            ItemCounselorBinding.inflate(
                                LayoutInflater.from(parent.context), parent, false
                            ), onClickItem
                        )
                    Type.RegenerateResponse ->
                        RegenerateResponseViewHolder(
                            ItemRegenerateCounselorBinding.inflate(
                                LayoutInflater.from(parent.context), parent, false
                            ), onClickItem
                        )
                }
            ItemType.Commentary ->
                when (type) {
                    Type.LocalSetting ->
                        CommentaryCounselorViewHolder(
                            ItemCommentatryCounselorBinding.inflate(
                                LayoutInflater.from(parent.context), parent, false
                            ), onClickItem
                        )
                    Type.RegenerateResponse ->
                        RegenerateResponseViewHolder(
                            ItemRegenerateCounselorBinding.inflate(
                                LayoutInflater.from(parent.context), parent, false
                            ), onClickItem
                        )
                }
        }
    }

    /**
     * Commentary rows and all RegenerateResponse rows ignore payloads and always fully rebind.
     * Only LocalSetting normal rows use the "selection" payload.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (getItem(position) is TypedStyle.Commentary) {
            onBindViewHolder(holder, position);
        } else {
            when (type) {
                Type.LocalSetting ->
                    if (payloads.isEmpty()) {
                        onBindViewHolder(holder, position);
                    } else {
                        (holder as LocalSettingViewHolder).binding.apply {
                            // A partial bind only toggles the root's selected state; the
                            // data-binding variables keep the previous TypedStyle until the next
                            // full bind.
                            root.isSelected = getItem(position).isSelected
                        };
                    }
                Type.RegenerateResponse ->
                    onBindViewHolder(holder, position);
            }
        }
    }
}
