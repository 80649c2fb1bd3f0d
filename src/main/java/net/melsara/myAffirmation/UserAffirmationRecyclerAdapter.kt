/*
 * Shows AffirmationItem rows in a RecyclerView, keeping the list in an AsyncListDiffer and routing
 * each row's button taps to the four callbacks given at construction. Data enters through
 * submitList, which records the edit-mode flag used by binding and diffing and then forces a full
 * redraw. A favorite or dismiss tap changes the item's property in place, creating one from its
 * history when it has none, before the callback runs. The attached ItemTouchHelper allows vertical
 * drags only, and a move resubmits a reordered copy of the list.
 */
package net.melsara.myAffirmation

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.AffirmationProperty
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.data.AffirmationItem
import net.melsara.databinding.ItemMyAffirmationBinding

class UserAffirmationRecyclerAdapter(
    var onClickFavoriteOrDismiss: (item: AffirmationItem, isFavorite:Boolean) -> Unit,
    var onClickMoreBtn: (item: AffirmationItem) -> Unit,
    var onClickTempRemove: (item: AffirmationItem) -> Unit,
    var onClickItemField: (item: AffirmationItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by binding and by areContentsTheSame; submitList sets it before each new list goes to
     * the differ.
     */
    var isEditMode: Boolean = false

    val differCallback = object : DiffUtil.ItemCallback<AffirmationItem>() {
        // Identity is reference equality, so equal but newly created objects count as a removal
        // plus an insertion.
        override fun areItemsTheSame(oldItem: AffirmationItem, newItem: AffirmationItem): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: AffirmationItem, newItem: AffirmationItem): Boolean {
            // Outside edit mode this is always false, so every kept item is reported changed and
            // rebound; in edit mode, equal items are left alone.
            return oldItem == newItem && isEditMode
        }
    }

    /**
     * Holds the list that getItemCount and onBindViewHolder index into, and sends its diff results
     * to this adapter.
     */
    val asyncListDiffer = AsyncListDiffer<AffirmationItem>(this, differCallback)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemMyAffirmationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return AffirmationViewHolder(binding)
    }

    override fun getItemCount() = asyncListDiffer.currentList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = asyncListDiffer.currentList[position]
        (holder as AffirmationViewHolder).apply {
            bind(item, position, isEditMode)
            // Listeners are set again on every bind, so a recycled holder's lambdas capture the
            // item it now shows.
            settingClickLisetner(this.mBinding, item)
        }
    }


    /**
     * Payloads are ignored, so a partial rebind does the same full bind as the two-argument
     * version.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        val item = asyncListDiffer.currentList[position]
        (holder as AffirmationViewHolder).apply {
            bind(item, position, isEditMode)
            settingClickLisetner(this.mBinding, item)
        }
    }


    fun settingClickLisetner(mBinding: ItemMyAffirmationBinding, item: AffirmationItem) {

        mBinding.btnMore.onThrottleClick {
            onClickMoreBtn(item)
        }

        mBinding.fieldItem.onThrottleClick {
            CLog.d("GHLEE", "item Click")
            onClickItemField(item)
        }

        mBinding.btnDelete.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_delete")
            onClickTempRemove(item)

        }

        mBinding.btnDismiss.onThrottleClick {
            val property = item.property
            if (property != null) {
                // A missing isVisible counts as true, so the first tap toggles it from null to
                // false.
                property.isVisible = !(property.isVisible ?: true)
            } else {
                // No stored property yet: create one from the history entry
                val history = item.history
                // With no history or no sortOrder, no property is created, but the callback below
                // still runs.
                if (history != null) {
                    val sortOrder = history.sortOrder
                    if (sortOrder != null) {
                        item.property = AffirmationProperty(history.itemId, false, false, null, null, sortOrder.toInt())
                    }
                }
            }
            onClickFavoriteOrDismiss(item, false)

        }

        mBinding.btnFavorite.onThrottleClick {
            val property = item.property
            if (property != null) {
                // A missing isFavorite counts as false, so a null value toggles to true.
                property.isFavorite = !(property.isFavorite ?: false)
            } else {
                // No stored property yet: create one from the history entry
                val history = item.history
                if (history != null) {
                    val sortOrder = history.sortOrder
                    if (sortOrder != null) {
                        item.property = AffirmationProperty(history.itemId, true, true, null, null, sortOrder.toInt())
                    }
                }
            }
            onClickFavoriteOrDismiss(item, true)
        }
    }


    /**
     * The flag is set first so the diff callbacks compare under the new mode. notifyDataSetChanged
     * rebinds from currentList, which the differ replaces only after its diff finishes, unless the
     * old or new list is empty.
     */
    fun submitList(newItemList: List<AffirmationItem>, isEditMode: Boolean = false) {
        this.isEditMode = isEditMode
        asyncListDiffer.submitList(newItemList)

        notifyDataSetChanged()
    }



    /**
     * Item Drag and Drop Control Section
     */
    var onDragAction: ((viewHolder: AffirmationViewHolder) -> Unit)? = null


    /**
     * Swipe and long-press dragging are turned off, so a drag starts only when
     * itemTouchHelper.startDrag is called for a holder.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            Log.e("JDI", "canDropOVer")


            return super.canDropOver(recyclerView, current, target)
        }

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            Log.e("JDI", "onSelectedChanged ${actionState}")
            if (holder?.itemView == null){
                return
            }

            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG){
                // The dragged row fades to half opacity over 150 ms, and clearView restores full
                // opacity when the drag ends.
                ViewCompat.animate(holder.itemView).setDuration(150L).alpha(0.5f)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            ViewCompat.animate(viewHolder.itemView).setDuration(150L).alpha(1f)
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {

            // Only up and down drags are allowed; the swipe flags are 0.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Example moving from 1 to 3 in [A,B,C,D]: removing B gives [A,C,D], and inserting at
            // 3 gives [A,C,D,B].
            val currentList = asyncListDiffer.currentList.toMutableList()
            val tempItem = currentList.removeAt(fromPosition)
            currentList.add(toPosition, tempItem)

            // The move is announced first so the dragged view tracks the finger. The reordered
            // copy is then submitted with the current edit mode.
            notifyItemMoved(fromPosition, toPosition)
            submitList(currentList, isEditMode)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            Log.e("JDI", "onSwipied")
        }

    })
}
