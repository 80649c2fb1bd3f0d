/*
 * Shows a list of category items in a RecyclerView, either as image grid cards or as text list
 * rows, chosen from a stored preference read when the adapter is created and again on every
 * submitList. Items live in an AsyncListDiffer, so getItemCount, getItemPosition and
 * onBindViewHolder all read its current list. getItemViewType returns 0 or 1 from isImage,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder hands the item to that
 * holder's bind. Clicks go out through three nullable callbacks that the owner assigns: a position
 * from the grid card's root, the item from a row or card tap, and the item from the add field.
 */
package net.melsara.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import lib.page.core.AppConfig
import lib.page.core.CategoryItem
import com.bumptech.glide.load.resource.bitmap.CenterCrop as DownsampleStrategy
import lib.page.core.PrefsStore2
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_FAVORITE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_FAVORITE_QUOTE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_CONTENT
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_GOAL
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_IDEA
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_QUOTE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_THANK
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_TODO
import net.melsara.databinding.LayoutCategoryGridItemBinding
import net.melsara.databinding.LayoutCategoryListItemBinding

class CategoryAdapter:RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only read by the debug log in onBindViewHolder.
     */
    var bigCategory = 0

    /**
     * True only when the stored value equals "image", so the default "text" gives list rows; if
     * getString returns null, the safe call yields null and the !! throws.
     */
    var isImage = PrefsStore2.getString("DIALOG_CATEGORY_SHOWT_TYPE", "text")?.equals("image")!!

    /**
     * Only the grid holder invokes this, from the click handler set in its init block.
     */
    var onClickCategoryPos: ((Int) -> Unit)? = null
    var onClickCategory: ((CategoryItem) -> Unit)? = null
    var onClickMyAffirmation: ((CategoryItem) -> Unit)? = null

    /**
     * Items count as the same only when they are the same instance, so an equal copy in a new list
     * is diffed as a removal plus an insertion; contents are compared with equals.
     */
    val differCallback = object : DiffUtil.ItemCallback<CategoryItem>(){
        override fun areItemsTheSame(oldItem: CategoryItem, newItem: CategoryItem): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: CategoryItem, newItem: CategoryItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Diffs each submitted list off the main thread and then posts the insert, remove, move and
     * change calls to this adapter.
     */
    val asyncListDiffer = AsyncListDiffer(this, differCallback)


    /**
     * The type depends only on isImage, never on position, so every row in the list has the same
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!isImage) 1
        else 0
    }


    inner class ViewHolderTypeNormalImage(val binding: LayoutCategoryGridItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Copied from the item on every bind and read by the root click listener.
         */
        var isClickEnable = true
        init {
            binding.root.onThrottleClick {
                // The adapter position is read at click time, so it follows the card after moves;
                // if the holder is being removed it can be RecyclerView.NO_POSITION (-1).
                onClickCategoryPos?.invoke(absoluteAdapterPosition)
            }
        }
        fun bind(
            data: CategoryItem,
            position: Int
        ) {
            CLog.e("bind : $data")
            isClickEnable = data.isClickEnable
            // The stroke shows as selected only when the item is checked and also clickable.
            changeResourece(binding.imgStroke, data.isChecked, isClickEnable)
            // The add field shows only for the six my-list category codes.
            binding.fieldAdd.visibleOrGone(checkMyListCategory(data.category.categoryCode))
            binding.imgCheck.visibleOrGone(data.isChecked && isClickEnable)
            val categoryName = data.category.categoryName
            // When categoryName is null, no title or count is set, so a recycled holder keeps the
            // text from its previous item.
            if (categoryName != null) {
                // For a name like "Goal (12)", split gives ["Goal ", "12)"], so the title becomes
                // "Goal " and the count is "(12)". Only the piece at index 1 is used, so "a(b(c"
                // shows "(b".
                if (categoryName.contains("(")) {
                                    val nameSplit =
                                        categoryName.split("(")
                                    binding.textTitle.text = nameSplit.getOrNull(0)

                                    // The count goes into textCount1 when the add field is visible
                                    // and into textCount2 otherwise; afterwards exactly one of the
                                    // two is shown.
                                    if (binding.fieldAdd.isVisible){
                                        binding.textCount1.text =
                                            "(${nameSplit.getOrNull(1)}"
                                    } else {
                                        binding.textCount2.text =
                                            "(${nameSplit.getOrNull(1)}"
                                    }
                                    binding.textCount1.visibleOrGone(binding.fieldAdd.isVisible)
                                    binding.textCount2.visibleOrGone(!binding.fieldAdd.isVisible)
                                } else {
                        // A name without "(" hides both count views and shows the full name as the
                        // title.
                        binding.textCount1.visibleOrGone(false)
                        binding.textCount2.visibleOrGone(false)
                                    binding.textTitle.text = data.category.categoryName
                }
            }

            try {
                // Subject 1 gets the affirmation gradient and subject 2 the quote gradient; any
                // other subject uses the favorite codes to choose between those two and otherwise
                // falls back to the my-list gradient.
                val drawable = when (data.category.subjectCode) {
                    1 -> {
                        R.drawable.bg_affirmation_grid_grdient
                    }
                    2 -> {
                        R.drawable.bg_quote_grid_grdient
                    }
                    else -> {
                        val isFavoriteAffirList = data.category.categoryCode == CODE_CATEGORY_FAVORITE
                        val isFavoriteQuoteList = data.category.categoryCode == CODE_CATEGORY_FAVORITE_QUOTE
                        if (isFavoriteAffirList) {
                            R.drawable.bg_affirmation_grid_grdient
                        } else if (isFavoriteQuoteList) {
                            R.drawable.bg_quote_grid_grdient
                        } else {
                            R.drawable.bg_mylist_grid_grdient
                        }
                    }
                }
                // Glide center-crops the gradient and then rounds its corners by
                // UiUtil.getPixel(10) pixels.
                Glide.with(binding.root.context)
                    .load(drawable)
                    .apply(
                        RequestOptions()
                            .transform(
                                DownsampleStrategy(),
                                RoundedCorners(UiUtil.getPixel(10))
                            )
                    )
                    .into(binding.imgBg)
                // The icon is looked up by name, so for code 7 it is "category_img_7_grid";
                // getIdentifier returns 0 when no drawable has that name.
                binding.imgCategory.setImageResource(binding.root.resources.getIdentifier("category_img_${data.category.categoryCode}_grid", "drawable", binding.root.context.packageName))
            } catch (_: Exception){
                // Any exception from the lookup or the load leaves the generic category drawable
                // in the background view.
                binding.imgBg.setImageResource(R.drawable.category)
            }
            // The add listener is set again on each bind, so it captures this item and not the one
            // a recycled holder showed earlier.
            binding.fieldAdd.onThrottleClick {
                onClickMyAffirmation?.invoke(data)
                EventLogger.sendEventLog("click_add_mylist_${data.category.categoryCode}")
            }
            // Both branches call onClickCategory with the item, so the tap is reported whether or
            // not the item is click-enabled.
            binding.root.setOnClickListener {
                if (isClickEnable){
                    onClickCategory?.invoke(data)
                } else {
                    onClickCategory?.invoke(data)
                }
            }
            // The "new" badge stays hidden whatever the lookup finds.
            AppConfig.mConstants.categoryCodes.contains(data.category.categoryCode)
            binding.textNew.visibleOrGone(false)
        }
    }

    /**
     * There is no init click handler here, so list rows never call onClickCategoryPos.
     */
    inner class ViewHolderTypeNormalText(val binding: LayoutCategoryListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var isClickEnable = true
        fun bind(
            data: CategoryItem,
            position: Int
        ) {
            isClickEnable = data.isClickEnable
            changeResourece(binding.imgStroke, data.isChecked, isClickEnable)

            binding.imgCheck.visibleOrGone(data.isChecked && isClickEnable)

            val category = data.category
            val categoryName = category.categoryName
            val categoryCode = category.categoryCode
            if (categoryName != null) {
                // This uses the same "(" split as the grid item: "Goal (12)" gives title "Goal "
                // and count "(12)".
                if (categoryName.contains("(")) {
                    val nameSplit =
                        categoryName.split("(")
                    binding.textTitle.text = nameSplit.getOrNull(0)
                    // A single count view is used, whether or not the add field is shown.
                    binding.textCount.text = "(${nameSplit.getOrNull(1)}"
                    binding.textCount.visible()
                } else {
                    binding.textCount.gone()
                    binding.textTitle.text = data.category.categoryName
                }
            }
            try {
                val drawable = when (category.subjectCode) {
                    1 -> {
                        R.drawable.bg_affirmation_list_grdient
                    }
                    2 -> {
                        R.drawable.bg_quote_list_grdient
                    }
                    else -> {
                        val isFavoriteAffirList =
                            category.categoryCode == CODE_CATEGORY_FAVORITE
                        val isFavoriteQuoteList =
                            category.categoryCode == CODE_CATEGORY_FAVORITE_QUOTE
                        if (isFavoriteAffirList) {
                            R.drawable.bg_affirmation_list_grdient
                        } else if (isFavoriteQuoteList) {
                            R.drawable.bg_quote_list_grdient
                        } else {
                            R.drawable.bg_mylist_list_grdient
                        }
                    }
                }
                Glide.with(binding.root.context)
                    .load(drawable)
                    .apply(
                        RequestOptions()
                            .transform(
                                DownsampleStrategy(),
                                RoundedCorners(UiUtil.getPixel(10))
                            )
                    )
                    .into(binding.imgBg)
                // Same lookup as the grid card, with the "_linear" suffix, for example
                // "category_img_7_linear".
                binding.imgCategory.setImageResource(binding.root.resources.getIdentifier("category_img_${category.categoryCode}_linear", "drawable", binding.root.context.packageName))
            } catch (_: Exception){
                binding.imgBg.setImageResource(R.drawable.category)
            }
            binding.fieldAdd.visibleOrGone(checkMyListCategory(categoryCode))
            binding.fieldAdd.onThrottleClick {
                EventLogger.sendEventLog("click_add_mylist_${category.categoryCode}")
                // The event is logged before the callback runs, which is the reverse of the grid
                // card's order.
                onClickMyAffirmation?.invoke(data)
            }
            binding.root.setOnClickListener {
                if (isClickEnable){
                    onClickCategory?.invoke(data)
                } else {
                    onClickCategory?.invoke(data)
                }
            }
            // The "new" badge stays hidden whatever the lookup finds.
            AppConfig.mConstants.categoryCodes.contains(category.categoryCode)
            binding.textNew.visibleOrGone(false)
        }
    }

    /**
     * isMany is the checked state; a checked, clickable item gets the fixed selected drawable, and
     * every other item gets the selector with isSelected cleared, so the selector draws its
     * unselected state.
     */
    fun changeResourece(view: View, isMany: Boolean, isClickEnable: Boolean = true) {
        if (isMany && isClickEnable) {
            view.background =
                view.resources.getDrawable(R.drawable.bg_select_bible_focus_image_selected, null)
            view.isSelected = true
        } else {
            view.background =
                view.resources.getDrawable(R.drawable.bg_select_bible_focus_image_selector, null)
            view.isSelected = false
        }
    }


    /**
     * Returns true only for the six my-list codes; each bind uses it to decide whether the add
     * field is shown.
     */
    fun checkMyListCategory(cateCode: Int): Boolean {
        return when (cateCode) {
            CODE_CATEGORY_MY_CONTENT, CODE_CATEGORY_MY_QUOTE, CODE_CATEGORY_MY_GOAL, CODE_CATEGORY_MY_TODO, CODE_CATEGORY_MY_IDEA, CODE_CATEGORY_MY_THANK -> true
            else -> false
        }
    }

    /**
     * Returns the index of the first item with this code, or -1 when none matches.
     */
    fun getItemPosition(cateCode: Int): Int{
        return asyncListDiffer.currentList.indexOfFirst { it.category.categoryCode == cateCode }
    }

    /**
     * The preference is read again before the diff, so a changed display type takes effect on the
     * next submit; onSubmitList runs after the new list is committed.
     */
    fun submitList(newItemList: List<CategoryItem>, onSubmitList: Runnable? = null) {
        isImage = PrefsStore2.getString("DIALOG_CATEGORY_SHOWT_TYPE", "text")?.equals("image")!!
        asyncListDiffer.submitList(newItemList, onSubmitList)
    }


    override fun getItemCount(): Int {
        return asyncListDiffer.currentList.size
    }

    /**
     * The id is just the position, so it changes whenever an item moves.
     */
    override fun getItemId(positon: Int): Long {
        return positon.toLong()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads from the differ's committed list, which stays in step with the positions
        // RecyclerView was last notified about.
        val currentList = asyncListDiffer.currentList[position]
        CLog.d("TMKIM", "sk ${bigCategory} 인데 지금 바인드됨")
        if (holder is ViewHolderTypeNormalImage) {
            holder.bind(currentList, position)
        } else if (holder is ViewHolderTypeNormalText) {
            holder.bind(currentList, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // Type 0 inflates a grid card, and any other type inflates a list row.
        val view = if (viewType == 0) {
            ViewHolderTypeNormalImage(
                LayoutCategoryGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        } else {
            ViewHolderTypeNormalText(
                LayoutCategoryListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
        return view
    }

}
