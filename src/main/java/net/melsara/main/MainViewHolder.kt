/*
 * Binds one main-screen content item into a list row: its text, a themed category tag, and up to
 * five images in a scrollable strip. bind resets the row, builds the image URL list and schedules
 * PreDrawImageLayout, which runs once after layout has measured the row. That runnable inflates
 * one image cell per URL only when the row has enough spare height. It also collects a
 * per-category boolean preference, so the strip shows only while both the room check and the
 * preference hold. imagePrefJob and imageShowingKey carry that state between bind, the runnable
 * and setTextThemeColor.
 */
package net.melsara.main

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import lib.page.core.PrefsStore2
import lib.page.core.mn1
import lib.page.core.setCategoryName
import lib.page.core.util.CLog
import lib.page.core.util.GeneralViewHolder
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

import net.melsara.R
import net.melsara.ThemeColors
import net.melsara.category.CategoryViewModel
import net.melsara.data.ScreenItem
import net.melsara.databinding.ItemMainImageBinding
import net.melsara.databinding.LayoutMainItemBinding

/**
 * onclick receives the whole URL list, the tapped index and whether the item is the user's own
 * content; parent is the inflation parent for image cells.
 */
class MainViewHolder(binding: LayoutMainItemBinding, var parent:ViewGroup, var onclick : ((urlList:List<String>,idx:Int, isMyContent : Boolean)->Unit)?) : GeneralViewHolder<ScreenItem>(binding) {

    var mBinding = binding
    /**
     * Preference key for the bound item's image-visibility flag. It stays null until a
     * PreDrawImageLayout run with a lifecycle owner reaches its second coroutine, and until then
     * setTextThemeColor skips the visibility update.
     */
    var imageShowingKey : String? = null
    /**
     * Holds at most one preference collection per holder. resetView cancels it, and
     * PreDrawImageLayout cancels it again before replacing it, so a recycled row never reacts to
     * the previous item's preference.
     */
    private var imagePrefJob: Job? = null
    /** The commentary button's preference collection for the bound item (MainItemAdapter). */
    var commentaryJob: Job? = null
    /**
     * One tag background per holder, recoloured on each bind and theme change; the cast throws
     * ClassCastException if the resource is not a GradientDrawable.
     */
    private val shapeDrawable = ContextCompat.getDrawable(binding.root.context, R.drawable.bg_tag_text) as GradientDrawable
    /**
     * A single span instance is reused for the count label of every image cell this holder
     * inflates.
     */
    val spanColor = ForegroundColorSpan(binding.root.context.getColor(R.color.white))
    /**
     * Items outside the user's own category store only an image name, which is expanded into a
     * fixed remote .webp path; for own content the stored value is already the full URL and is
     * returned unchanged.
     */
    private fun getUrl (isMyContent:Boolean, url: String) :String {
        CLog.d("GHLEE_SF","url : "+ url)

        return if (!isMyContent) "https://cdn.example/app/quote/$url.webp" else url
    }

    /**
     * Cleared and refilled on every bind. The same list object is handed to PreDrawImageLayout and
     * to the click callbacks, so they see its contents at the moment they run.
     */
    val urlList = mutableListOf<String>()
    /**
     * With images, layout is deferred to a one-shot pre-draw listener on fieldMain so measured
     * heights are available; textList starts empty each bind and collects the count labels as
     * cells are inflated. With no images, the strip is hidden and the content gets the larger
     * bottom padding.
     */
    private fun imageSetting (list:List<String>, item: ScreenItem, isMyContent: Boolean) {

        val textList = mutableListOf<TextView>()
        if(list.isNotEmpty()){
                OneShotPreDrawListener.add(mBinding.fieldMain,
                    PreDrawImageLayout(mBinding.fieldMain, MainViewHolder@this, list, isMyContent, textList, item)
                )

        } else {

            mBinding.fieldContent.setPadding(0, 0, 0, UiUtil.getPixel(35))
            mBinding.fieldContent.requestLayout()
            mBinding.scroll.setVisibility(View.GONE)
        }
    }

    /**
     * Builds one image cell but does not attach it; the caller adds the returned root to
     * fieldImage. Inflating against parent with attachToRoot false gives the root layout params
     * without adding it there.
     */
    fun inflateImageLayout(idx: Int, urlList: List<String>, isMyContent : Boolean) : ItemMainImageBinding {

        CLog.d("GHLEE", "이미지 있어요")

        val bind = ItemMainImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // Shows the placeholder while loading and the error drawable on failure; the transforms
        // run in order, mn1 first and RoundedCorners second, with the radius from
        // UiUtil.getPixel(12).
        Glide
            .with(mBinding.root.context)
            .load(urlList[idx])
            .placeholder(R.drawable.bg_transparent_main_image)
            .error(R.drawable.image_error)
            .apply(
                RequestOptions().transform(
                    mn1(),
                    RoundedCorners(UiUtil.getPixel(12))
                )
            )
            .listener(object : RequestListener<Drawable> {
                // Stops and hides the loading animation; returning false lets Glide still put the
                // drawable into the target.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    val lottieView = bind.loadingLottie

                    lottieView.pauseAnimation()
                    lottieView.visibility = View.GONE

                    return false
                }

                // Same teardown on failure; returning false lets Glide show the error drawable.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    val lottieView = bind.loadingLottie

                    lottieView.pauseAnimation()
                    lottieView.visibility = View.GONE

                    return false
                }
            })
            .into(bind.img)

        // Tapping either the image or the pinch button fires the same callback at this cell's
        // index.
        bind.img.onThrottleClick {

            onclick?.invoke(urlList, idx , isMyContent)
        }

        bind.btnPinch.onThrottleClick {

            onclick?.invoke(urlList, idx , isMyContent)
        }

        // The count label is filled only when there is more than one image. For idx 9 of 12 the
        // text is "10 / 12", and the span covers the first two characters, the length of "10".
        if (urlList.size != 1 ) {
            val sString = SpannableString("${idx + 1} / ${urlList.size}")

            sString.setSpan(spanColor, 0, (idx + 1).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            bind.textCount.setText(sString)
        }

        // The count label is shown only while the image has focus.
        bind.img.setOnFocusChangeListener { view, b ->

            bind.textCount.visibility = if (b) View.VISIBLE else View.GONE
        }


        return bind
    }

    /**
     * Must run before imageSetting. It stops the old item's preference collection and removes the
     * old image cells, so a recycled row neither keeps nor duplicates them.
     */
    private fun resetView() {

        imagePrefJob?.cancel()
        mBinding.fieldImage.removeAllViews()


        ThemeColors.themeIdx.apply {

            ThemeColors.applyTitleStyle(mBinding.textCenter)
        }

    }


    /**
     * Reapplies theme colours to the texts, tag and icons without rebinding. When the preference
     * key is known, the strip shows only if cells were inflated and the stored flag, defaulting to
     * true, is set.
     */
    fun setTextThemeColor() {

        val context = mBinding.root.context


        ThemeColors.themeIdx.apply {

            ThemeColors.applyTitleStyle(mBinding.textCenter)

            ThemeColors.applySubTextStyle(mBinding.textSub)
        }

        shapeDrawable.setColor(ThemeColors.getBgThemeTagColor(context))

        mBinding.textAi.setTextColor(
            ThemeColors.getBgThemeColor(context)
        )
        mBinding.iconAi.colorFilter =
            PorterDuffColorFilter(
                ThemeColors.getBgThemeButtonColor(context),
                PorterDuff.Mode.SRC_IN
            )

        mBinding.iconNextAi.colorFilter =
            PorterDuffColorFilter(
                ThemeColors.getBgThemeButtonColor(context),
                PorterDuff.Mode.SRC_IN
            )

        mBinding.textTag.background = shapeDrawable

        imageShowingKey?.let { key ->

            CLog.d("SADF", "key $key")

            val isFlag = PrefsStore2.getBoolean(key, true)

            mBinding.scroll.isVisible = mBinding.fieldImage.childCount != 0 && isFlag
        }
    }

    /**
     * Order matters: the URL list is rebuilt first, then resetView clears the previous item, then
     * imageSetting schedules the new layout.
     */
    override fun bind(item: ScreenItem) {

        super.bind(item)

        val screenItem = item.contentData
        // A null category code falls back to 1001 before the own-category check.
        val categoryCode = screenItem.categoryCode ?: 1001
        val isMyContent = CategoryViewModel.isMyCategory(categoryCode)

        urlList.clear()
        // Images are added in slot order 1 to 5 and null slots are skipped. An item with only
        // image1 and image3 yields a two-element list, where index 1 refers to image3.
        screenItem.content.let { content ->

            content.image1?.let {

                urlList.add(getUrl(isMyContent, it))
            }

            content.image2?.let {

                urlList.add(getUrl(isMyContent, it))
            }

            content.image3?.let {

                urlList.add(getUrl(isMyContent, it))
            }
            content.image4?.let {

                urlList.add(getUrl(isMyContent, it))
            }

            content.image5?.let {

                urlList.add(getUrl(isMyContent, it))
            }

            resetView()

            imageSetting(urlList, item, isMyContent)

            CLog.w("GHLEE", "bind 작동 item " + content )
            CLog.w("GHLEE", "bind 작동 urlList " + urlList )

            // Both null and empty sub-text hide the view.
            if (content.subContent1.isNullOrEmpty()) {

                mBinding.textSub.visibility = View.GONE
            } else {

                mBinding.textSub.visibility = View.VISIBLE
                mBinding.textSub.text = content.subContent1

                ThemeColors.themeIdx.apply {

                    ThemeColors.applySubTextStyle(mBinding.textSub)
                }
            }


            // A bound category supplies the tag name directly; otherwise the name is looked up
            // from the content's category code.
            item.category?.let { category->

                mBinding.textTag.text = category.categoryName
            } ?: run {

                mBinding.textTag.apply {

                   // With no category code, setTagText is skipped and the tag text is left empty.
                   text = ""
                   setCategoryName(screenItem.categoryCode ?: return@run, mBinding.root.context)
                }
            }



            ThemeColors.themeIdx.apply {

                val context = mBinding.root.context

                shapeDrawable.setColor(ThemeColors.getBgThemeTagColor(context))

                // subjectCode 2 gets a two-layer icon whose front layer is tinted with the tag
                // colour. Any other subject code gets the single untinted affirmation icon. A
                // missing category or subject code falls through to the my-list two-layer icon.
                item.category?.subjectCode?.let { subjectCode->

                    if(subjectCode == 2) {

                        mBinding.textTag.apply {

                            val part1ResId = R.drawable.icon_quote_main_part1
                            val part2ResId = R.drawable.icon_quote_main_part2

                            val backDrawable = ContextCompat.getDrawable(context, part2ResId)

                            val frontDrawable = ContextCompat.getDrawable(context, part1ResId)

                            frontDrawable?.colorFilter =
                                PorterDuffColorFilter(
                                    ThemeColors.getBgThemeTagColor(context),
                                    PorterDuff.Mode.SRC_IN
                                )

                            // LayerDrawable draws the array in order, so part2 is the back layer
                            // and the tinted part1 sits on top.
                            val layers = arrayOf(backDrawable, frontDrawable)

                            setCompoundDrawablesWithIntrinsicBounds(LayerDrawable(layers),null, null, null )

                        }

                    } else {

                        mBinding.textTag.setCompoundDrawablesWithIntrinsicBounds((ContextCompat.getDrawable(context, R.drawable.icon_affirmation_main)),null, null, null )

                    }

                } ?: run {

                    mBinding.textTag.apply {

                        val part1ResId = R.drawable.icon_mylist_main_part1
                        val part2ResId = R.drawable.icon_mylist_main_part2

                        val backDrawable = ContextCompat.getDrawable(context, part2ResId)

                        val frontDrawable = ContextCompat.getDrawable(context, part1ResId)

                        frontDrawable?.colorFilter =
                            PorterDuffColorFilter(
                                ThemeColors.getBgThemeTagColor(context),
                                PorterDuff.Mode.SRC_IN
                            )

                        val layers = arrayOf(backDrawable, frontDrawable)

                        setCompoundDrawablesWithIntrinsicBounds(LayerDrawable(layers),null, null, null )

                    }


                }
            }

            // Reassigned after setColor so the tag shows the recoloured shape.
            mBinding.textTag.background = shapeDrawable

            CLog.w("GHLEE_0217", "textCenter = " + mBinding.textCenter.text)
        }
    }

    /**
     * Runs once, after fieldMain has been measured for the bound item. It places the image cells
     * and keeps the strip's visibility and padding in step with the category's preference for as
     * long as its job lives.
     */
    class PreDrawImageLayout(private val view: View, private val holder: MainViewHolder, private val urls : List<String>, private val isMyContent : Boolean, private val textViews : MutableList<TextView>, private val item : ScreenItem) : Runnable {

        override fun run() {
            // If no lifecycle owner is found, neither coroutine starts, so no cells are added and
            // the strip's visibility is left unchanged.
            val lifecycleOwner = try {
                holder.mBinding.root.findViewTreeLifecycleOwner()
            } catch (e: Throwable) {
                null
            }

            val holderHeight = holder.mBinding.root.measuredHeight
            val fieldMainHeight = holder.mBinding.fieldMain.measuredHeight
            // The strip needs the row to be at least UiUtil.getPixel(200) taller than fieldMain.
            // If that call gave 400, a 1000-pixel row with a 700-pixel fieldMain would fail, since
            // 1000 is less than 1100.
            val enoughRoom = holderHeight >= fieldMainHeight + UiUtil.getPixel(200)

            lifecycleOwner?.lifecycleScope?.launch {

                if (enoughRoom) {
                    // Cells are cleared first so a repeated run does not append a second set.
                    holder.mBinding.fieldImage.removeAllViews()
                    urls.forEachIndexed { index, url ->
                        val binding = holder.inflateImageLayout(index, urls, isMyContent)
                        textViews.add(binding.textCount)
                        holder.mBinding.fieldImage.addView(binding.root)
                    }
                }
            }

            holder.imagePrefJob?.cancel()
            // The empty handler swallows any failure in this coroutine, so an error just ends the
            // collection.
            holder.imagePrefJob = lifecycleOwner?.lifecycleScope?.launch(CoroutineExceptionHandler { _, _ -> }) {


                val sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(holder.mBinding.root.context)

                // The category's subject picks the preference key: none gives the my-list key, 2
                // gives the quote key, and 1 or any other value gives the affirmation key.
                val key = when(item.category?.subjectCode){

                    null->
                        "MAIN_PHOTO_MY_LIST"

                    1->
                        "MAIN_PHOTO_AFFIRMATION"

                    2->
                        "MAIN_PHOTO_QUOTE"

                    else->
                        "MAIN_PHOTO_AFFIRMATION"
                }

                // Saved so setTextThemeColor can re-read the same flag later.
                holder.imageShowingKey = key

                CLog.w(
                    "GHLEE_0217",
                    "mBinding.root.measuredHeight " + holder.mBinding.root.measuredHeight + " 200 = " + UiUtil.getPixel(
                        200
                    )
                )
                CLog.w(
                    "GHLEE_0217",
                    "mBinding.fieldMain.measuredHeight = " + holder.mBinding.fieldMain.measuredHeight
                )

                CLog.e(
                    "GHLEE_0217",
                    "isVisible  $enoughRoom isEmpty ${urls.isEmpty()}"
                )


                // Emits the stored flag right away and again whenever this key changes
                callbackFlow {
                    // Only changes to this key are forwarded; a null changed key is ignored.
                    val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
                        changedKey?.takeIf { it == key }?.let {
                            trySend(prefs.getBoolean(it, true))
                        }
                    }
                    sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
                    // The current value is sent after registering, so a change between the two
                    // steps is not lost.
                    trySend(sharedPrefs.getBoolean(key, true))
                    // Cancelling the collection unregisters the listener.
                    awaitClose { sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener) }
                }

                    .catch { }

                    .flowOn(Dispatchers.IO)

                    .flowWithLifecycle(lifecycleOwner.lifecycle)

                    .collect { openImage->

                        val isVisible = enoughRoom && openImage

                        // Visible only when the room check passed and the preference is true; with
                        // too little room the strip stays hidden even if the flag is set.
                        holder.mBinding.scroll.isVisible = isVisible

                        if (isVisible) {

                            // The count labels gathered while inflating are handed to
                            // ScrollFadeListener for this strip's scrolling.
                            holder.mBinding.scroll.setOnScrollChangeListener(
                                ScrollFadeListener(
                                    textViews
                                )
                            )
                            // A visible strip gets UiUtil.getPixel(10) of bottom padding; a hidden
                            // one gets getPixel(35), the same as the no-image case in
                            // imageSetting.
                            holder.mBinding.fieldContent.setPadding(
                                0,
                                0,
                                0,
                                UiUtil.getPixel(10)
                            )
                        } else {
                            holder.mBinding.fieldContent.setPadding(
                                0,
                                0,
                                0,
                                UiUtil.getPixel(35)
                            )

                            holder.mBinding.fieldContent.requestLayout()
                        }
                    }
            }
        }


    }

}
