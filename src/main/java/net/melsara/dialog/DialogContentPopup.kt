/*
 * Shows a dialog that pages through a list of affirmation items one at a time, with previous and
 * next, favorite, dismiss, share and close actions. The list comes from the "list" argument or, if
 * that is missing or empty, from the shared UserAffirmationViewModel. The current index is kept in
 * viewModel.curPosition, so the popup and its host activity share one position. Every button and
 * flow event changes that index or the current item and then calls refreshData, which redraws the
 * text, tag style, images and dialog height from list[curPosition].
 */
package net.melsara.dialog

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collectLatest
import lib.page.core.AffirmationProperty
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.category.CategoryViewModel
import net.melsara.data.AffirmationItem
import net.melsara.databinding.DialogContentPopupBinding
import net.melsara.myAffirmation.UserAffirmationActivity
import net.melsara.myAffirmation.UserAffirmationViewModel

/**
 * A dialog fragment for one item at a time. list and viewModel.curPosition together pick the shown
 * item, and refreshData draws whatever they select.
 */
class DialogContentPopup : BaseCoreDialogFragment() {
    lateinit var binding: DialogContentPopupBinding
    /**
     * The items being paged. It is assigned once in onViewCreated and is not reassigned
     * afterwards, so later changes to affirmationList only trigger a redraw of this same list.
     */
    var list: List<AffirmationItem>? = null
    /**
     * activityViewModels returns the activity's instance, so curPosition, viewType and the edit
     * calls are shared with the host screen instead of being owned by this popup.
     */
    val viewModel by activityViewModels<UserAffirmationViewModel>()
    /**
     * Used only as the category label when viewType is TYPE_HISTORY.
     */
    var title: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogContentPopupBinding.inflate(inflater, container, false)
        // A new LayoutParams object replaces every window attribute with its default, apart from
        // the dim flag and the 0.8 dim amount set here.
        val windowParam = WindowManager.LayoutParams()
        windowParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        windowParam.dimAmount = 0.8f
        dialog?.window?.attributes = windowParam
        // A transparent window background lets the rounded or shaped root layout show without the
        // default dialog frame behind it.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Makes the window span the full width while its height follows the content; refreshData
        // can later pin fieldDialog to a fixed height.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Each emission of affirmationList redraws the current item. collectLatest drops a redraw
        // still running when a newer value arrives.
        repeatOnStarted {
            viewModel.affirmationList.collectLatest {
                refreshData()
            }
        }

        arguments?.let { bundle ->
            val position = bundle.getInt("pos")
            // The "pos" argument seeds the shared index; a missing key gives 0.
            viewModel.curPosition = position
            // This runs before list is assigned below, so on a first open list is null and nothing
            // is drawn. The view is filled by a later refreshData call, such as the one from the
            // affirmationList collector.
            refreshData()
            bundle.getString("type")?.let {
                if (it == UserAffirmationActivity.TYPE_HISTORY)
                    // History entries hide the more button, so clickMoreBtn is never reached from
                    // that view.
                    binding.btnMore.visibility = View.GONE
            }

            bundle.getString("title")?.let {
                title = it
            }

            // From API 33 the typed getParcelableArrayList overload is used; older versions use
            // the untyped one. Both results are copied into a read-only List.
            list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArrayList("list", AffirmationItem::class.java)
                    ?.toList()
            } else {
                bundle.getParcelableArrayList<AffirmationItem>("list")
                    ?.toList()
            }

            if (list.isNullOrEmpty()) {
                // Fallback when no list argument was passed or it was empty; this takes the view
                // model's list as it stands at this moment.
                list = viewModel.affirmationList.value
            }
        }

        binding.btnMore.setOnClickListener {
            // getOrNull makes an out-of-range curPosition a no-op. The cast assumes the host
            // activity is UserAffirmationActivity, and any other host makes it throw.
            list?.getOrNull(viewModel.curPosition)
                ?.let {
                    (activity as UserAffirmationActivity).clickMoreBtn(it)
                }
        }

        binding.btnNext.setOnClickListener {
            // Steps forward unless curPosition is already the last index. For example, with 5
            // items and curPosition 4 the check 5 != 5 fails and nothing happens.
            if (list != null && (list?.size != viewModel.curPosition + 1)) {
                EventLogger.sendEventLog("click_user_item_next_popup")
                viewModel.curPosition += 1
                refreshData()
            }
        }

        binding.btnPre.setOnClickListener {
            // Steps back unless already at index 0; there is no wrap-around in either direction.
            if (list != null && (viewModel.curPosition != 0)) {
                EventLogger.sendEventLog("click_user_item_pre_popup")
                viewModel.curPosition -= 1
                refreshData()
            }
        }

        binding.btnFavorite.setOnClickListener {
            // An item with a property flips favorite in place and mirrors it on the button. A null
            // favorite leaves everything unchanged. An item with no property but a history record
            // gets a new property with favorite and dismiss both true.
            list?.getOrNull(viewModel.curPosition)
                ?.let { item ->
                    val property = item.property
                    if (property != null) {
                        property.favorite?.also { favorite ->
                            item.property?.favorite = !favorite
                            binding.btnFavorite.isSelected = !favorite
                            // The item has already been mutated, so the view model receives the
                            // new favorite value; the true argument marks this as a favorite edit.
                            viewModel.editFavoriteOrDismiss(item, true)
                        }
                    } else {
                        item.history?.also { history ->
                            history.sortOrder?.toInt()?.let { sortOrder ->
                                val newProperty = AffirmationProperty(
                                    history.itemId,
                                    favorite = true,
                                    dismiss = true,
                                    sortOrder = sortOrder
                                )
                                // The new property is attached to the item so the next tap takes
                                // the in-place toggle branch above.
                                item.property = newProperty
                                binding.btnFavorite.isSelected = true
                                viewModel.editFavoriteOrDismissInHistory(newProperty)
                            }
                        }
                    }
                }
        }

        binding.btnDismiss.setOnClickListener {
            // Same structure as favorite, but the dismiss button is selected while dismiss is
            // false, matching refreshData. For example, an old value of true becomes false and
            // isSelected is set to the old value, true.
            list?.getOrNull(viewModel.curPosition)
                ?.let { item ->
                    val property = item.property
                    if (property != null) {
                        property.dismiss?.also { dismiss ->
                            item.property?.dismiss = !dismiss
                            binding.btnDismiss.isSelected = dismiss
                            // false marks this call as a dismiss edit rather than a favorite edit.
                            viewModel.editFavoriteOrDismiss(item, false)
                        }
                    } else {
                        item.history?.also { history ->
                            history.sortOrder?.toInt()?.let { sortOrder ->
                                val newProperty = AffirmationProperty(
                                    history.itemId,
                                    favorite = false,
                                    dismiss = false,
                                    sortOrder = sortOrder
                                )
                                // The history branch creates a property with dismiss false, so the
                                // button is shown selected, following the same selected-when-false
                                // rule.
                                item.property = newProperty
                                binding.btnDismiss.isSelected = true
                                viewModel.editFavoriteOrDismissInHistory(newProperty)
                            }
                        }
                    }
                }
        }

        binding.btnShare.onThrottleClick {
            list?.getOrNull(viewModel.curPosition)
                ?.let { item ->
                    EventLogger.sendEventLog("click_user_item_share_popup")
                    // Share text prefers content over myContent, which is the reverse of the order
                    // used for textContent in refreshData. If both are null, string concatenation
                    // appends the word null.
                    val content =
                        (item.content?.mainContent ?: item.myContent?.mainContent)
                    // The message is the app-intro string, the share link string, a blank line,
                    // then the item text.
                    val shareContent =
                        getString(
                            R.string.des_share_from_app,
                            getString(R.string.app_name)
                        ) + "\n" + getString(R.string.url_share) + "\n\n" + content
                    // ACTION_SEND with a text/plain type and the text in EXTRA_TEXT; createChooser
                    // always shows the app picker instead of using a default app.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        putExtra(Intent.EXTRA_TEXT, shareContent)
                        type = "text/plain"
                    }
                    startActivity(Intent.createChooser(intent, "Share with"))
                }
        }

        binding.btnClose.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_close_popup")
            dismiss()
        }

        repeatOnStarted {
            // Reacts to the view model's events after favorite, dismiss or move actions, and each
            // one may move the popup to another item.
            viewModel.uiState.collectLatest { uiEvent ->
                when (uiEvent) {
                    is UserAffirmationViewModel.UiEvent.FavoriteEvent -> {
                        EventLogger.sendEventLog("click_user_item_favorite_popup")
                        // Favorite events only move the popup in the favorite view; elsewhere the
                        // event is logged and the current item stays on screen.
                        if (viewModel.viewType != UserAffirmationActivity.TYPE_FAVORITE) {
                            return@collectLatest
                        }
                        moveCurrenItem()
                    }
                    is UserAffirmationViewModel.UiEvent.DismissEvent -> {
                        EventLogger.sendEventLog("click_user_item_dismiss_popup")
                        // The dismiss event follows the same rule, moving only in the dismiss
                        // view.
                        if (viewModel.viewType != UserAffirmationActivity.TYPE_DISMISS) {
                            return@collectLatest
                        }
                        moveCurrenItem()
                    }
                    is UserAffirmationViewModel.UiEvent.MoveEvent -> {
                        // Move events always move, whatever the viewType.
                        moveCurrenItem()
                    }
                }

            }
        }

        // The header label depends only on viewType. History uses the "title" argument when one
        // was given, and every unlisted type falls back to the my-list label.
        if (viewModel.viewType == UserAffirmationActivity.TYPE_FAVORITE) {
            binding.textCategory.text = resources.getString(R.string.category_favorite)
        } else if (viewModel.viewType == UserAffirmationActivity.TYPE_DISMISS) {
            binding.textCategory.text = resources.getString(R.string.title_deleted_affirmation)
        } else if (viewModel.viewType == UserAffirmationActivity.TYPE_HISTORY) {
            binding.textCategory.text = title?:resources.getString(R.string.txt_read_history)
        } else {
            binding.textCategory.text = resources.getString(R.string.myList)
        }

    }

    /**
     * With a null list nothing happens. A non-empty list steps forward unless curPosition is its
     * last index, and steps back when it is. An empty list closes the popup at position 0.
     */
    fun moveCurrenItem() {
        // With a single item at position 0 the first check fails (1 == 0 + 1), so the popup closes
        // instead of staying on an item that has just changed.
        list?.let { list ->
            if (list.isNotEmpty() && list.size != viewModel.curPosition + 1) {
                viewModel.curPosition += 1
                refreshData()
            } else if (viewModel.curPosition == 0) {
                dismiss()
            } else if (list.isNotEmpty()) {
                viewModel.curPosition -= 1
                refreshData()
            }
        }
    }

    fun refreshData() {
        CLog.d("DEVTAG_0717", "refresh data refreshData")
        // Draws list[curPosition]; a null list or an out-of-range index leaves every view as it
        // was.
        list?.getOrNull(viewModel.curPosition)
            ?.let { item ->
                binding.textPos.text = "${viewModel.curPosition + 1}/${list?.size}"

                // A null property leaves both buttons unselected. The dismiss button is selected
                // when dismiss is false, the inverse of the favorite button.
                binding.btnDismiss.isSelected = item.property?.dismiss == false
                binding.btnFavorite.isSelected = item.property?.favorite ?: false

                val quote = item.content
                val myContent = item.myContent

                // User-written content takes priority over the quote's text.
                binding.textContent.text =
                    (myContent?.mainContent ?: quote?.mainContent)

                binding.textTitle.text = item.title
                // Default tag styling: tagType 1 gets the affirmation background, icon and color,
                // and any other value, including a null property, gets the quote style.
                if (item.property?.tagType == 1) {
                    binding.textTitle.background =
                        resources.getDrawable(R.drawable.bg_text_affirmation_tag, null)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(
                            R.drawable.icon_tag_affirmation,
                            null
                        ), null, null, null
                    )
                    binding.textTitle.setTextColor(
                        resources.getColorStateList(
                            R.color.color_tag_affirmation,
                            null
                        )
                    )
                } else {
                    binding.textTitle.background =
                        resources.getDrawable(R.drawable.bg_text_quote_tag, null)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(
                            R.drawable.icon_tag_quote,
                            null
                        ), null, null, null
                    )
                    binding.textTitle.setTextColor(
                        resources.getColorStateList(
                            R.color.color_tag_quote,
                            null
                        )
                    )
                }

                // For user-written content the category code overrides both the tag text and the
                // styling set above; an unmatched code keeps the tagType styling and item.title.
                myContent?.also { category ->
                    when (category.categoryCode) {
                        CategoryViewModel.CODE_CATEGORY_MY_QUOTE -> {
                            binding.textTitle.text = resources.getString(R.string.category_mycontent_quote)
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_quote_tag, null)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_quote,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_quote,
                                    null
                                )
                            )
                        }
                        CategoryViewModel.CODE_CATEGORY_MY_CONTENT -> {
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_affirmation_tag, null)
                            binding.textTitle.text = resources.getString(R.string.category_mycontent)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_affirmation,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_affirmation,
                                    null
                                )
                            )
                        }
                        CategoryViewModel.CODE_CATEGORY_MY_THANK -> {
                            binding.textTitle.text = resources.getString(R.string.thank_diary)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_thank,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_mylist,
                                    null
                                )
                            )
                        }
                        CategoryViewModel.CODE_CATEGORY_MY_IDEA -> {
                            binding.textTitle.text = resources.getString(R.string.idea)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_idea,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_mylist,
                                    null
                                )
                            )
                        }
                        CategoryViewModel.CODE_CATEGORY_MY_TODO -> {
                            binding.textTitle.text = resources.getString(R.string.todo)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_todo,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_mylist,
                                    null
                                )
                            )
                        }
                        CategoryViewModel.CODE_CATEGORY_MY_GOAL -> {
                            binding.textTitle.text = resources.getString(R.string.goal)
                            binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(
                                    R.drawable.icon_tag_goal,
                                    null
                                ), null, null, null
                            )
                            binding.textTitle.background =
                                resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                            binding.textTitle.setTextColor(
                                resources.getColorStateList(
                                    R.color.color_tag_mylist,
                                    null
                                )
                            )
                        }
                    }
                }

                // Unlike the main text, the quote's sub-content wins over myContent. A non-empty
                // value is converted with toString, and null or empty passes through unchanged.
                val subContent = (quote?.subContent1 ?: myContent?.subContent1).let { subContent1 ->
                    if (subContent1?.isNotEmpty() == true) subContent1.toString()
                    else subContent1
                }

                binding.textSubContent.text = subContent

                // All five slots are hidden first so images from the previously shown item don't
                // stay visible after paging.
                binding.img1.visibility = View.GONE
                binding.img2.visibility = View.GONE
                binding.img3.visibility = View.GONE
                binding.img4.visibility = View.GONE
                binding.img5.visibility = View.GONE

                // myContent image values are given to Glide as they are, with no path added.
                if (!myContent?.image1.isNullOrEmpty()) {
                    binding.img1.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(myContent?.image1)
                        .into(binding.img1)
                }
                if (!myContent?.image2.isNullOrEmpty()) {
                    binding.img2.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(myContent?.image2)
                        .into(binding.img2)
                }
                if (!myContent?.image3.isNullOrEmpty()) {
                    binding.img3.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(myContent?.image3)
                        .into(binding.img3)
                }
                if (!myContent?.image4.isNullOrEmpty()) {
                    binding.img4.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(myContent?.image4)
                        .into(binding.img4)
                }
                if (!myContent?.image5.isNullOrEmpty()) {
                    binding.img5.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(myContent?.image5)
                        .into(binding.img5)
                }

                // Quote images are stored on the server by name
                if (!quote?.image1.isNullOrEmpty()) {
                    // Quote images are loaded after myContent ones. When both fill the same slot,
                    // Glide cancels the earlier request on that view and this image replaces it.
                    binding.img1.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load("https://content.example/quote/${quote?.image1}.webp")
                        .into(binding.img1)
                }
                if (!quote?.image2.isNullOrEmpty()) {
                    binding.img2.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load("https://content.example/quote/${quote?.image2}.webp")
                        .into(binding.img2)
                }
                if (!quote?.image3.isNullOrEmpty()) {
                    binding.img3.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load("https://content.example/quote/${quote?.image3}.webp")
                        .into(binding.img3)
                }
                if (!quote?.image4.isNullOrEmpty()) {
                    binding.img4.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load("https://content.example/quote/${quote?.image4}.webp")
                        .into(binding.img4)
                }
                if (!quote?.image5.isNullOrEmpty()) {
                    binding.img5.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load("https://content.example/quote/${quote?.image5}.webp")
                        .into(binding.img5)
                }

                // Show the fade only while the text can still scroll down
                binding.viewGradient.post {
                    // Deferred with post so the check runs after the new text and images have been
                    // laid out; checked immediately, canScrollVertically would still reflect the
                    // previous item.
                    binding.viewGradient.visibility =
                        if (binding.scrollView.canScrollVertically(1)) View.VISIBLE else View.GONE
                }

                // Any visible image pins fieldDialog to UiUtil.getPixel(460), and otherwise the
                // height wraps the text. The LayoutParams cast requires fieldDialog's parent to be
                // a FrameLayout.
                if (binding.img1.visibility == View.VISIBLE || binding.img2.visibility == View.VISIBLE
                    || binding.img3.visibility == View.VISIBLE || binding.img4.visibility == View.VISIBLE
                    || binding.img5.visibility == View.VISIBLE
                ) {
                    CLog.d("DEVTAG", " else 타쓰")
                    binding.fieldDialog.run {
                        val params = layoutParams as FrameLayout.LayoutParams
                        params.height = UiUtil.getPixel(460)
                        // Assigning layoutParams back, not just mutating params, is what makes the
                        // view request a new layout with the changed height.
                        layoutParams = params
                    }
                } else {
                    binding.fieldDialog.run {
                        val params = layoutParams as FrameLayout.LayoutParams
                        // The height is reset on every redraw so a fixed height from an item with
                        // images doesn't carry over to a text-only item.
                        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                        layoutParams = params
                    }
                }
            }
    }

    companion object
}
