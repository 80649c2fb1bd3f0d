/*
 * Shows one search result at a time in a dimmed popup, taking the item list and the current index
 * from the activity-scoped SearchViewModel. The host passes a starting index through newInstance;
 * onViewCreated copies it into the view model and calls refreshData. refreshData draws the item at
 * curPosition: its text, a styled tag, an optional rounded image and the favorite and dismiss
 * states. Every navigation control changes curPosition first and then calls refreshData. The
 * favorite and dismiss toggles change the item's userData in place and pass the item to
 * editFavoriteOrDismiss.
 */
package net.melsara.ui.search.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels

import com.bumptech.glide.Glide

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.EventLogger
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

import net.melsara.R
import net.melsara.databinding.DialogSearchContentPopupBinding
import net.melsara.ui.search.SearchViewModel

class SearchContentDialog : BaseCoreDialogFragment() {
    /**
     * Assigned in onCreateView, so it must be set before refreshData or any click handler runs.
     */
    lateinit var binding: DialogSearchContentPopupBinding

    /**
     * Scoped to the host activity, so testList and curPosition are the same objects the search
     * screen uses, and index changes made here are visible there.
     */
    private val searchViewModel: SearchViewModel by activityViewModels()

    private fun refreshData() {
        // getOrNull makes an out-of-range or negative curPosition a no-op, and the views keep
        // whatever the previous call drew.
        searchViewModel.testList.value.getOrNull(searchViewModel.curPosition)?.let { item ->

            binding.textPos.text = "${searchViewModel.curPosition + 1}/${searchViewModel.testList.value.size}"

            // The dismiss button is selected when isShown is false; a missing userData counts as
            // shown, so the button is unselected.
            binding.btnDismiss.isSelected = !(item.userData?.isShown ?: true)
            binding.btnFavorite.isSelected = item.userData?.isFavorite ?: false

            binding.textContent.text = item.content
            binding.textTitle.text = item.title
            binding.textSubContent.text = item.subContent

            // Picks the base tag style from userData.contentType: 1 gets the affirmation look, and
            // any other value, or null userData, gets the quote look.
            if (item.userData?.contentType == 1) {
                binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_affirmation_tag, null)
                binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_tag_affirmation, null), null, null, null
                )
                binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_affirmation, null))
            } else {
                binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_quote_tag, null)
                binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_tag_quote, null), null, null, null
                )
                binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_quote, null))
            }

            // Category codes listed here override the title text and the styling chosen above. Any
            // other category keeps item.title and the contentType style.
            when (item.category) {
                1001 -> {
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_affirmation_tag, null)
                    binding.textTitle.text = resources.getString(R.string.category_mycontent)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_affirmation, null), null, null, null
                    )
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_affirmation, null))
                }
                1003 -> {
                    binding.textTitle.text = resources.getString(R.string.category_mycontent_quote)
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_quote_tag, null)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_quote, null), null, null, null
                    )
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_quote, null))
                }
                1004 -> {
                    binding.textTitle.text = resources.getString(R.string.goal)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_goal, null), null, null, null
                    )
                    // Unlike the cases above, the codes from 1004 to 1007 share the mylist
                    // background and colour and differ only in text and icon.
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_mylist, null))
                }
                1005 -> {
                    binding.textTitle.text = resources.getString(R.string.todo)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_todo, null), null, null, null
                    )
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_mylist, null))

                }
                1006 -> {
                    binding.textTitle.text = resources.getString(R.string.idea)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_idea, null), null, null, null
                    )
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_mylist, null))
                }
                1007 -> {
                    binding.textTitle.text = resources.getString(R.string.thank_diary)
                    binding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_tag_thank, null), null, null, null
                    )
                    binding.textTitle.background = resources.getDrawable(R.drawable.bg_text_mylist_tag, null)
                    binding.textTitle.setTextColor(resources.getColorStateList(R.color.color_tag_mylist, null))
                }
            }

            // Reset on every refresh so an image from the previous item does not stay visible when
            // the next item has none.
            binding.img1.visibility = View.GONE
            val imageName = item.image
            // Both null and empty names skip the image, leaving img1 hidden.
            if (imageName != null && imageName.isNotEmpty()) {
                setTextContentImageMargin(16)
                binding.img1.visibility = View.VISIBLE
                // Local content URIs are loaded as-is, anything else is a remote image name
                val imagePath = if (!imageName.startsWith("content://")) {
                    "https://media.example/quote/" + imageName + ".webp"
                } else {
                    imageName
                }
                val context = requireContext()
                // The corner radius scales with horizontal density from a 160 dpi base: at xdpi
                // 320 it is 320 / 160 * 12 = 24 px.
                val radiusPx = Math.round(context.resources.displayMetrics.xdpi / 160 * 12)
                val requestOptions = RequestOptions()
                    .fitCenter()
                    .transform(RoundedCorners(radiusPx))
                Glide.with(binding.root.context)
                    .load(imagePath)
                    .override(binding.img1.width, binding.img1.height)
                    .apply(requestOptions)
                    .into(binding.img1)
            }

            // Posted so the check runs after the new text has been laid out. The gradient then
            // shows only when the scroll view can still scroll down.
            binding.viewGradient.post {
                binding.viewGradient.isVisible = binding.scrollView.canScrollVertically(1)
            }

            // Only img1 changes visibility in this class, so the other four image views count only
            // through whatever visibility the layout gives them.
            if (binding.img1.isVisible ||
                binding.img2.isVisible ||
                binding.img3.isVisible ||
                binding.img4.isVisible ||
                binding.img5.isVisible
            ) {
                // With an image the dialog field gets a fixed height of UiUtil.getPixel(460), so
                // the scroll view scrolls; otherwise the field wraps its content.
                binding.fieldDialog.layoutParams = (binding.fieldDialog.layoutParams as FrameLayout.LayoutParams).apply {
                    height = UiUtil.getPixel(460)
                }
            } else {
                binding.fieldDialog.layoutParams = (binding.fieldDialog.layoutParams as FrameLayout.LayoutParams).apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    private fun setTextContentImageMargin(pixel: Int) {
        val defaultDpi = 160
        // xdpi is a float, so the ratio keeps fractions: at xdpi 480 it is 3, and a request of 16
        // gives a 48 px top margin.
        val dpi = requireContext().resources.displayMetrics.xdpi / defaultDpi
        val topPadding = Math.round(dpi * pixel)
        // Only the top margin changes; the left, right and bottom margins are copied back
        // unchanged.
        val params = binding.textContent.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            params.leftMargin,
            topPadding,
            params.rightMargin,
            params.bottomMargin
        )
        binding.textContent.layoutParams = params
    }

    /**
     * Advances whenever the list is non-empty and the position is not its last index. Otherwise
     * it dismisses at position 0, steps back on a non-empty list, and else does nothing.
     */
    fun moveCurrenItem() {
        val listData = searchViewModel.testList.value
        // With five items, position 4 cannot advance, since 5 == 4 + 1, so it steps back to 3. A
        // single item at position 0 dismisses the popup instead.
        if (listData.isNotEmpty() && listData.size != searchViewModel.curPosition + 1) {
            searchViewModel.curPosition += 1
            refreshData()
        } else if (searchViewModel.curPosition == 0) {
            this@SearchContentDialog.dismiss()
        } else {
            if (listData.isNotEmpty()) {
                searchViewModel.curPosition -= 1
                refreshData()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = DialogSearchContentPopupBinding.inflate(inflater, container, false)

        // A fresh LayoutParams replaces the window's whole attribute set with only the dim-behind
        // flag at 80% dim.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.8f
        dialog?.window?.attributes = layoutParams
        // Transparent so that only the layout's own background shapes show around the content.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.scrollView.isVerticalScrollBarEnabled = false
        binding.textCategory.text = resources.getString(R.string.search_result)

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window is full width, and its height
        // follows the content.
        dialog?.window?.setLayout(-1, -2)

        // Without arguments no refresh happens, and the views keep their inflated defaults.
        arguments?.let {
            searchViewModel.curPosition = it.getInt("pos")
            refreshData()
        }

        binding.btnNext.onThrottleClick {
            val listData = searchViewModel.testList.value
            // Scrolls back to the top before the switch so the next item starts at its beginning.
            binding.scrollView.scrollTo(0, 0)
            // The only bound here is the last index. On an empty list, size 0 never equals
            // curPosition + 1, so the index still moves, and refreshData then finds no item.
            if (listData.size != searchViewModel.curPosition + 1) {
                EventLogger.sendEventLog("click_user_item_next_popup")

                searchViewModel.curPosition += 1
                refreshData()
            }
        }

        binding.btnPre.onThrottleClick {
            val listData = searchViewModel.testList.value
            binding.scrollView.scrollTo(0, 0)
            // Stops at index 0; there is no wrap-around to the end of the list.
            if (searchViewModel.curPosition != 0) {
                EventLogger.sendEventLog("click_user_item_pre_popup")
                searchViewModel.curPosition -= 1
                refreshData()
            }

        }

        binding.btnFavorite.onThrottleClick {
            val listData = searchViewModel.testList.value

            val model = listData.getOrNull(searchViewModel.curPosition)
            if (model != null) {
                // Toggles only when both userData and isFavorite are non-null. The model is
                // changed in place before it is passed on for saving.
                model.userData?.isFavorite?.also { isFavorite ->
                    model.userData!!.isFavorite = !isFavorite
                    binding.btnFavorite.isSelected = !isFavorite
                    searchViewModel.editFavoriteOrDismiss(model)
                }
            }
        }

        binding.btnDismiss.onThrottleClick {
            val listData = searchViewModel.testList.value

            val model = listData.getOrNull(searchViewModel.curPosition)
            if (model != null) {
                model.userData?.isShown?.also { isDismiss ->
                    model.userData!!.isShown = !isDismiss
                    // The button takes the old isShown value, which equals the negation of the new
                    // one. This matches the rule in refreshData, where the button is selected when
                    // isShown is false.
                    binding.btnDismiss.isSelected = isDismiss
                    searchViewModel.editFavoriteOrDismiss(model)
                }
            }
        }


        binding.btnShare.onThrottleClick {
            val listData = searchViewModel.testList.value

            listData.getOrNull(searchViewModel.curPosition)?.let {
                EventLogger.sendEventLog("click_user_item_share_popup")
                // The shared text is the app's share line, then the share URL string, a blank
                // line, and the item's content.
                val text =
                    "${getString(R.string.des_share_from_app, getString(R.string.app_name))}\n${getString(
                        R.string.url_share
                    )}\n\n${it.content}"
                val intent = Intent(Intent.ACTION_SEND)
                // The chooser is started from the fragment, and the flags set here ride along on
                // the wrapped send intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_TEXT, text)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, "Share with"))
            }
        }

        // Logs the event first and then dismisses; curPosition keeps its last value in the shared
        // view model.
        binding.btnClose.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_close_popup")
            this@SearchContentDialog.dismiss()
        }
    }

    companion object {
        /** The popup opened at position pos of testList (read back in onViewCreated). */
        fun newInstance(pos: Int) = SearchContentDialog().apply { arguments = Bundle().apply { putInt("pos", pos) } }
    }
}
