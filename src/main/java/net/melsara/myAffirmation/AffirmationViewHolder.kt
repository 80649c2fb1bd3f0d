/*
 * Fills one saved-item row from an AffirmationItem that may carry a property, a history entry,
 * content and user content (myContent), and any of these can be null. The title tag style is set
 * in three passes: property, then history, then myContent. Each later pass overwrites the earlier
 * ones, so user content wins. Images are gathered into one GalleryImage list shown by a nested
 * ChildUserRecyclerAdapter, and tapping one opens PagingGalleryActivity at that index. getUrl
 * turns non-user image names into full URLs, and the share button sends the item's text through a
 * system chooser.
 */
package net.melsara.myAffirmation

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lib.page.core.GalleryImage
import lib.page.core.r73
import lib.page.core.gallery.PagingGalleryActivity
import lib.page.core.gallery.PagingViewModel
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import net.melsara.R
import net.melsara.category.CategoryViewModel
import net.melsara.data.AffirmationItem
import net.melsara.databinding.ItemMyAffirmationBinding
import net.melsara.room.model.Content
import net.melsara.room.userModel.History

class AffirmationViewHolder(
    val mBinding: ItemMyAffirmationBinding,
) : RecyclerView.ViewHolder(mBinding.root) {
    /**
     * Resources of the row's root, read once when the holder is built and used for every drawable,
     * colour and string lookup in bind.
     */
    var resource = mBinding.root.resources

    /**
     * Runs each time a row is shown; position is not read, and isDeleteEnabled only controls
     * btnDelete.
     */
    fun bind(data: AffirmationItem, position: Int, isDeleteEnabled: Boolean) {
        val property = data.property
        val history: History? = data.history

        val content: Content? = data.content
        val myContent: r73? = data.myContent

        val title = data.title
        // A null or empty title hides the tag, though the myContent branch below makes it visible
        // again with its own label.
        mBinding.textTitle.visibility = if (title.orEmpty().isEmpty()) View.GONE else View.VISIBLE
        if (history != null) {
            mBinding.btnMore.visibility = View.GONE
        }

        title?.let { mBinding.textTitle.text = it }

        property?.let {
            // contentType 1 selects the affirmation look; any other value, including 0, selects
            // the quote look.
            if (it.contentType == 1) {
                mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_affirmation_tag, null))
                mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resource.getDrawable(R.drawable.icon_tag_affirmation, null), null, null, null
                )
                mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_affirmation, null))
            } else {
                mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_quote_tag, null))
                mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resource.getDrawable(R.drawable.icon_tag_quote, null), null, null, null
                )
                mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_quote, null))
            }
        }

        // Same two looks, keyed on history sortOrder. This pass runs after the property pass, so
        // it wins when both exist; for example, contentType 1 with sortOrder 2 ends as a quote
        // tag.
        history?.sortOrder?.let { sortOrder ->
            if (sortOrder.toInt() == 1) {
                mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_affirmation_tag, null))
                mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resource.getDrawable(R.drawable.icon_tag_affirmation, null), null, null, null
                )
                mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_affirmation, null))
            } else {
                mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_quote_tag, null))
                mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                    resource.getDrawable(R.drawable.icon_tag_quote, null), null, null, null
                )
                mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_quote, null))
            }
        }

        var urls: MutableList<GalleryImage> = mutableListOf()
        if (myContent != null) {
            mBinding.textTitle.visibility = View.VISIBLE
            // The subcontent line starts hidden here and is shown again only by the quote source
            // or, later, by content subContent1.
            mBinding.textSubcontent.visibility = View.GONE

            // Each known category code replaces the title text, icon, background and colour; a
            // code matching no branch keeps the text and style left by earlier passes.
            when (myContent.categoryCode) {
                CategoryViewModel.CODE_CATEGORY_MY_GOAL -> {
                    mBinding.textTitle.text = resource.getString(R.string.goal)
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(
                            R.drawable.icon_tag_goal,
                            null
                        ), null, null, null
                    )
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_mylist_tag, null))
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_mylist, null))
                }

                CategoryViewModel.CODE_CATEGORY_MY_TODO -> {
                    mBinding.textTitle.text = resource.getString(R.string.todo)
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(
                            R.drawable.icon_tag_todo,
                            null
                        ), null, null, null
                    )
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_mylist_tag, null))
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_mylist, null))
                }

                CategoryViewModel.CODE_CATEGORY_MY_IDEA -> {
                    mBinding.textTitle.text = resource.getString(R.string.idea)
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(
                            R.drawable.icon_tag_idea,
                            null
                        ), null, null, null
                    )
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_mylist_tag, null))
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_mylist, null))
                }

                CategoryViewModel.CODE_CATEGORY_MY_THANK -> {
                    mBinding.textTitle.text = resource.getString(R.string.thank_diary)
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(
                            R.drawable.icon_tag_thank,
                            null
                        ), null, null, null
                    )
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_mylist_tag, null))
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_mylist, null))
                }

                CategoryViewModel.CODE_CATEGORY_MY_QUOTE -> {
                    // The source line shows only for a non-null, non-empty source, prefixed by a
                    // dash; for example, source Author gives "- Author".
                    if (myContent.source?.isEmpty() == false) {
                        mBinding.textSubcontent.visibility = View.VISIBLE
                        mBinding.textSubcontent.text = "- ${myContent.source}"
                    }
                    mBinding.textTitle.text = resource.getString(R.string.category_mycontent_quote)
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_quote_tag, null))
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(
                            R.drawable.icon_tag_quote,
                            null
                        ), null, null, null
                    )
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_quote, null))
                }

                CategoryViewModel.CODE_CATEGORY_MY_CONTENT -> {
                    mBinding.textTitle.setBackground(resource.getDrawable(R.drawable.bg_text_affirmation_tag, null))
                    mBinding.textTitle.text = resource.getString(R.string.category_mycontent)
                    mBinding.textTitle.setCompoundDrawablesWithIntrinsicBounds(
                        resource.getDrawable(R.drawable.icon_tag_affirmation, null), null, null, null
                    )
                    mBinding.textTitle.setTextColor(resource.getColorStateList(R.color.color_tag_affirmation, null))
                }
            }

            // The isMyCategory result goes to getUrl: true keeps each stored image string as it
            // is, and false turns it into a content URL.
            val isMyContent = CategoryViewModel.categoryCodes.isMyCategory(myContent.categoryCode)
            // Slots are read 1 to 5 and null slots are skipped, so list indexes follow fill order;
            // for example, image1 and image3 set give indexes 0 and 1.
            myContent.image1?.let { urls.add(GalleryImage(getUrl(isMyContent, it))) }
            myContent.image2?.let { urls.add(GalleryImage(getUrl(isMyContent, it))) }
            myContent.image3?.let { urls.add(GalleryImage(getUrl(isMyContent, it))) }
            myContent.image4?.let { urls.add(GalleryImage(getUrl(isMyContent, it))) }
            myContent.image5?.let { urls.add(GalleryImage(getUrl(isMyContent, it))) }
        }

        // Content images are added as well unless the user content has a fifth image
        if (myContent?.image5 == null) {
            // Content images always go through getUrl with false. Because this runs only when
            // myContent.image5 is null, at most four user images come first, so the list holds at
            // most nine entries.
            content?.image1?.let { url -> urls.add(GalleryImage(getUrl(false, url))) }
            content?.image2?.let { url -> urls.add(GalleryImage(getUrl(false, url))) }
            content?.image3?.let { url -> urls.add(GalleryImage(getUrl(false, url))) }
            content?.image4?.let { url -> urls.add(GalleryImage(getUrl(false, url))) }
            content?.image5?.let { url -> urls.add(GalleryImage(getUrl(false, url))) }
        }

        // A null property or a null isShown leaves btnDismiss unselected; a null property or a
        // null isFavorite leaves btnFavorite unselected.
        mBinding.btnDismiss.isSelected = property?.isShown == false
        mBinding.btnFavorite.isSelected = property?.isFavorite ?: false

        if (urls.isEmpty()) {
            // With no images the nested gallery is hidden.
            mBinding.recyclerGallery.visibility = View.GONE
        } else {
            mBinding.recyclerGallery.visibility = View.VISIBLE
            // A new adapter is built on each bind. Its callback receives the tapped index and
            // sends it as start_index, together with every URL wrapped as a PagingItem in an
            // ArrayList under list.
            mBinding.recyclerGallery.adapter = ChildUserRecyclerAdapter(urls) {
                EventLogger.sendEventLog("click_user_item_image")
                val intent = Intent(mBinding.root.context, PagingGalleryActivity::class.java)
                intent.putExtra("start_index", it)
                intent.putExtra("list", ArrayList(urls.map { vu -> PagingViewModel.PagingItem(vu.url) }))
                mBinding.root.context.startActivity(intent)
            }
        }

        // User text has priority over content mainContent; with both null the view shows empty
        // text.
        mBinding.textContent.text = myContent?.text ?: content?.mainContent

        // This runs after the quote-source step. A non-empty subContent1 replaces the source line;
        // otherwise the line is hidden unless user content has already set it.
        if (content?.subContent1?.isNotEmpty() == true) {
            mBinding.textSubcontent.visibility = View.VISIBLE
            mBinding.textSubcontent.text = content?.subContent1.toString()
        } else if (myContent == null) {
            mBinding.textSubcontent.visibility = View.GONE
        }

        // User content uses its own regDate. Otherwise the property timestamp is tried first and
        // the history regDate second. A property timestamp of 0 or less falls through to history, a
        // history regDate of 0 or less gives an empty string, and Locale.ENGLISH keeps the digits Latin.
        mBinding.textDate.text = if (myContent == null) {
            // With no usable property timestamp and no history, the whole expression is null,
            // which displays as empty text.
            property?.timestamp?.takeIf { it > 0 }?.let {
                SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date(it))
            } ?: history?.let {
                if (it.regDate > 0) SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date(it.regDate)) else ""
            }
        } else when {
            myContent.regDate > 0 -> {
                SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date(myContent.regDate))
            }

            else -> {
                ""
            }
        }

        // Only the caller's flag decides whether the delete button shows; nothing else in bind
        // reads it.
        mBinding.btnDelete.visibility = if (isDeleteEnabled) View.VISIBLE else View.GONE

        // Clicks are throttled. The message is built at tap time: the share description with the
        // app name, the share URL, a blank line, then content mainContent, falling back to user
        // text. This is the reverse of textContent's priority.
        ViewExtensions.onThrottleClick(mBinding.btnShare) {
            EventLogger.sendEventLog("click_user_item_share")

            val context = it.context
            val msg = context.getString(R.string.des_share_from_app, context.getString(R.string.app_name)) + "\n" +
                context.getString(R.string.url_share) + "\n\n" +
                (data.content?.mainContent ?: data.myContent?.text)

            val sendIntent = Intent(Intent.ACTION_SEND)
            // NEW_TASK lets startActivity work from the view's context even when that context is
            // not an Activity.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
            sendIntent.type = "text/plain"
            // The chooser, titled "Share with", lists the apps that accept text/plain.
            context.startActivity(Intent.createChooser(sendIntent, "Share with"))
        }
    }

    /**
     * Strings for user categories come back unchanged. Any other string is taken as a file name
     * and placed in the content quote path with a .webp ending; for example, abc becomes
     * .../quote/abc.webp.
     */
    fun getUrl(isMyContent: Boolean, url: String): String {
        return if (isMyContent) {
            url
        } else {
            "https://content.example/quote/$url.webp"
        }
    }
}
