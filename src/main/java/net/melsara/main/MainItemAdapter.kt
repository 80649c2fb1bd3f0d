/*
 * Shows a list of ScreenItem rows in a RecyclerView and keeps a commentary button on each row in
 * line with a shared-preferences flag. Lists pass through an AsyncListDiffer, and all binding and
 * click handling read its currentList. The click handlers read the row's item at click time. On
 * bind, the button's visibility is collected in the row's view-tree lifecycle scope, or from a
 * one-shot attach listener when the row isn't attached yet. Bound holders are tracked so that a
 * caller can find one by position.
 */
package net.melsara.main

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import lib.page.core.CommentaryAvailability
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions
import net.melsara.data.ScreenItem
import net.melsara.databinding.LayoutMainItemBinding

class MainItemAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onclickMainContent: ((ScreenItem, Int) -> Unit) ? = null
    /**
     * This value is captured when each MainViewHolder is created, so setOnclick must run before
     * rows are created; later calls don't reach holders that already exist.
     */
    private var onclick: ((List<String>, Int, Boolean) -> Unit) ? = null
    private var clickCategory: ((Int?) -> Unit) ? = null
    private var fieldClick: ((ScreenItem) -> Unit) ? = null
    private var fieldLongClick: ((ScreenItem) -> Unit) ? = null
    private var viewCommentaryClick: ((ScreenItem?, CommentaryType) -> Unit) ? = null

    fun setOnclick(listener: (List<String>, Int, Boolean) -> Unit) { onclick = listener }
    fun setClickCategory(listener: (Int?) -> Unit) { clickCategory = listener }
    fun setFieldClick(listener: (ScreenItem) -> Unit) { fieldClick = listener }
    fun setFieldLongClick(listener: (ScreenItem) -> Unit) { fieldLongClick = listener }
    fun setViewCommentaryClick(listener: (ScreenItem?, CommentaryType) -> Unit) { viewCommentaryClick = listener }

    var nowThemeName : String = ""

    /**
     * Items match by identity, so an equal but new instance is a removal plus an insertion, and a
     * reused instance never counts as changed.
     */
    val differCallback = object : DiffUtil.ItemCallback<ScreenItem>(){
        override fun areItemsTheSame(
            oldItem: ScreenItem,
            newItem: ScreenItem
        ): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(
            oldItem: ScreenItem,
            newItem: ScreenItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The differ computes diffs off the main thread and then dispatches updates to this adapter.
     */
    val asyncListDiffer = AsyncListDiffer(this, differCallback)
    /**
     * Holds holders that have been bound and not yet recycled, for getViewHolderAt.
     */
    private val viewHolders: MutableList<MainViewHolder> = mutableListOf()

    /**
     * The runnable runs once the new list has been committed as currentList.
     */
    fun submitList(newItemList: List<ScreenItem>, runnable: Runnable? = null) {
        asyncListDiffer.submitList(newItemList, runnable)
    }

    fun getViewHolderAt(position: Int): MainViewHolder? {
        // This is a linear search. It returns null for a recycled or unbound row, or for one whose
        // adapterPosition is -1 during an update.
        return viewHolders.find { it.adapterPosition == position }
    }

    override fun getItemCount(): Int = asyncListDiffer.currentList.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val data = asyncListDiffer.currentList[position]
        CLog.d("GHLEE_0217", "position ${position}")
        CLog.e("GHLEE_0217", "main_content ${data.contentData.content.mainContent}")
        val holder = viewHolder as MainViewHolder
        holder.bind(data)
        val context = viewHolder.itemView.context
        if (CommentaryAvailability.isAvailable(context)) {

            val viewCommentary = holder.mBinding.viewCommentary

            // Order matters because subjectCode is checked first. For example, subjectCode 1 with
            // categoryCode 1003 gives Affirmation, not MyQuote. Unspecified keeps the button
            // hidden.
            val commentaryType =
                when {
                    asyncListDiffer.currentList.getOrNull(position)?.contentData?.subjectCode == 1 -> CommentaryType.Affirmation
                    asyncListDiffer.currentList.getOrNull(position)?.contentData?.subjectCode == 2 -> CommentaryType.Quote
                    asyncListDiffer.currentList.getOrNull(position)?.contentData?.categoryCode == 1001 -> CommentaryType.MyAffirmation
                    asyncListDiffer.currentList.getOrNull(position)?.contentData?.categoryCode == 1003 -> CommentaryType.MyQuote
                    else -> CommentaryType.Unspecified
                }

            val itemView = viewHolder.itemView
            if (ViewCompat.isAttachedToWindow(itemView)) {
                // A failed lookup becomes null, and with no owner nothing is launched, so the
                // button keeps its previous visibility.
                val owner = runCatching { itemView.findViewTreeLifecycleOwner() }.getOrNull()
                if (owner != null) {
                    // The empty handler drops any failure in the collection instead of letting it
                    // reach the scope.
                    // A rebound row's earlier collection is cancelled, so only one runs per row.
                    holder.commentaryJob?.cancel()
                    holder.commentaryJob = owner.lifecycleScope.launch (CoroutineExceptionHandler { _, _ -> }) {
                        bindCommentaryVisibility(viewCommentary, owner, commentaryType)
                    }
                }
            } else {
                // A detached row can't reach the lifecycle owner yet, so launching waits for the
                // first attach.
                itemView.addOnAttachStateChangeListener(
                    CommentaryAttachListener(itemView, viewCommentary, viewHolder, commentaryType)
                )
            }

        } else {
            // When commentary isn't available, the row is hidden directly and no flag collection
            // starts.
            holder.mBinding.viewCommentary.visibility = View.GONE
        }

        // The contains check stops a rebound holder from being listed twice.
        if (!viewHolders.contains(viewHolder)) {
            viewHolders.add(viewHolder)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = LayoutMainItemBinding.inflate(inflater, parent, false)
        val viewHolder = MainViewHolder(binding,  parent, onclick)
        with(ViewExtensions) {
            binding.textTag.onThrottleClick{
                // absoluteAdapterPosition is -1 for a row being removed, and getOrNull then yields
                // null, so that click is dropped.
                val data = asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)
                data?.contentData?.categoryCode?.let { clickCategory?.invoke(it) }
            }
            binding.fieldMother.onThrottleClick{
                val data = asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)
                data?.let { fieldClick?.invoke(it) }
            }
            binding.fieldMother.setOnLongClickListener {
                val data = asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)
                data?.let { fieldLongClick?.invoke(it) }
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
            binding.viewCommentary.onThrottleClick {
                val data = asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)
                // The type is worked out again at click time with the same order as in binding. If
                // data is null, the callback still runs, with null and Unspecified.
                val commentaryType =
                    when {
                        asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)?.contentData?.subjectCode == 1 -> CommentaryType.Affirmation
                        asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)?.contentData?.subjectCode == 2 -> CommentaryType.Quote
                        asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)?.contentData?.categoryCode == 1001 -> CommentaryType.MyAffirmation
                        asyncListDiffer.currentList.getOrNull(viewHolder.absoluteAdapterPosition)?.contentData?.categoryCode == 1003 -> CommentaryType.MyQuote
                        else -> CommentaryType.Unspecified
                    }
                viewCommentaryClick?.invoke(data, commentaryType)
            }
        }

        return viewHolder

    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Once removed, the holder is no longer found by getViewHolderAt.
        viewHolders.remove(holder as MainViewHolder)
    }

    enum class CommentaryType { Quote, Affirmation, MyQuote, MyAffirmation, Unspecified }

    /**
     * Suspends until its coroutine is cancelled. It shows the layout only when the type isn't
     * Unspecified and the flag is true, and an unset flag reads as true. flowWithLifecycle
     * collects only while the owner is at least STARTED. Each restart registers again and emits
     * the current value again, and catch ends the flow quietly on upstream errors.
     */
    private suspend fun bindCommentaryVisibility(
        layout: LinearLayout,
        owner: androidx.lifecycle.LifecycleOwner,
        commentaryType: CommentaryType
    ) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(layout.context)
        val key = "SHOW_COMMENTARY_BUTTON"

        callbackFlow<Boolean> {
            val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
                override fun onSharedPreferenceChanged(prefs: SharedPreferences, keyChanged: String?) {
                    // Only changes to this one key are forwarded.
                    if (keyChanged == key) {
                        trySend(prefs.getBoolean(key, true))
                    }
                }
            }

            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
            // The listener is registered before the first read, so a change made between the two
            // still arrives.
            trySend(sharedPreferences.getBoolean(key, true))

            // Keeps the flow open until collection stops, then unregisters, so no listener stays
            // registered after the row's job is cancelled.
            awaitClose {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
            .catch { }
            .flowOn(Dispatchers.IO)
            .flowWithLifecycle(owner.lifecycle)
            .collect { showButton ->
                layout.visibility =
                    if (commentaryType != CommentaryType.Unspecified && showButton) View.VISIBLE else View.GONE
            }
    }

    private inner class CommentaryAttachListener(
        private val attachedView: View,
        private val layout: LinearLayout,
        private val holder: RecyclerView.ViewHolder,
        private val commentaryType: CommentaryType
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // The listener removes itself first, so later attach cycles never start a second
            // collection from it.
            attachedView.removeOnAttachStateChangeListener(this)
            // With no owner it returns after removing itself, so nothing retries for this bind.
            val owner = runCatching { holder.itemView.findViewTreeLifecycleOwner() }.getOrNull() ?: return
            (holder as MainViewHolder).commentaryJob?.cancel()
            holder.commentaryJob = owner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                bindCommentaryVisibility(layout, owner, commentaryType)
            }
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }
}
