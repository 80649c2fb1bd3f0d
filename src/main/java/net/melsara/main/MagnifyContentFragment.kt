/*
 * Shows a single piece of content as a full-screen page: a main text, a sub text, a category tag,
 * up to five images and an optional commentary button. onViewCreated reads the "item" argument and
 * drives setup in order: it caches the commentary type, fills the texts, themes the tag, starts
 * the image-preference observer and the commentary-button observer, and wires the click listeners.
 * The host injects category-click and swipe callbacks through setters. setOverscroll drives swipe
 * navigation: a bounce-back after an overscroll calls the swipe callback and removes this
 * fragment. shareScreen renders the content area with a themed header band into a bitmap, then
 * saves it to the gallery or sends it through a share chooser.
 */
package net.melsara.main

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import com.callalin.delivery.ImageSaver
import net.melsara.R
import net.melsara.ThemeColors
import net.melsara.ai.data.SystemRepository
import net.melsara.category.CategoryViewModel
import net.melsara.data.ScreenItem
import net.melsara.databinding.FragmentMainMagnifyBinding
import net.melsara.databinding.ItemMainImageBinding
import net.melsara.main.MainItemAdapter.CommentaryType
import net.melsara.room.model.Content

import lib.page.core.AppContextHolder
import lib.page.core.ChangeCallback
import lib.page.core.CycleOverScroller
import lib.page.core.ImageTransformation
import lib.page.core.RecyclerDirection
import lib.page.core.SwipeDirection
import lib.page.core.ViewDragState
import lib.page.core.gallery.PagingGalleryActivity
import lib.page.core.gallery.PagingViewModel
import lib.page.core.isSupabaseLoggedIn
import lib.page.core.setCategoryName
import lib.page.core.util.CLog
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

/**
 * Hilt supplies systemRepository before onViewCreated uses it; the host must be MainActivity,
 * because onDestroyView casts the activity to it.
 */
@AndroidEntryPoint(Fragment::class)
class MagnifyContentFragment : Hilt_MagnifyContentFragment() {
    companion object {
        const val TAG = "MagnifyContentFragment"
    }

    /** Called by the over-scroll decorator when the content is held without moving. */
    fun interface OverscrollAction {
        fun onMiddle()
    }

    /**
     * Set by setSwipeListener and invoked only from the bounce-back branch of the overscroll state
     * listener; a null value makes the swipe a no-op, but the fragment is still removed.
     */
    private var swipeNext: ((SwipeDirection) -> Unit)? = null
    /**
     * Receives the content's category code when the tag is tapped; nothing happens if it was never
     * set or the code is null.
     */
    private var clickCategory: ((Int) -> Unit)? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws from the !! in the getter.
     */
    var _binding: FragmentMainMagnifyBinding? = null
    val binding: FragmentMainMagnifyBinding get() = _binding!!
    @Inject
    lateinit var systemRepository: SystemRepository

    /**
     * Written by setItemType during onViewCreated and read later by the commentary-button
     * collector, so setItemType must run before setAiButtonVisible.
     */
    private var itemType: CommentaryType? = null

    /**
     * Created once on first use and reused as the highlight span for the page number in every
     * image counter.
     */
    private val spanColor: ForegroundColorSpan by lazy {
        ForegroundColorSpan(this.requireContext().getColor(R.color.white))
    }

    /**
     * Resolved on first use from the view's context, so the view must exist; setThemeColorText
     * then recolours it and assigns it as the tag background.
     */
    private val shapeDrawable: GradientDrawable by lazy {
        ContextCompat.getDrawable(binding.root.context, R.drawable.bg_tag_text) as GradientDrawable
    }

    /**
     * Content that is not the user's own stores only a name, which is expanded into a remote webp
     * address; the user's own content already stores a full location and is returned unchanged.
     */
    internal fun getUrl(isMyContent: Boolean, url: String) =
        if (!isMyContent) {
            "https://content.example/quote/$url.webp"
        } else {
            url
        }

    /**
     * Returns null when the content field has not been laid out yet, so callers must treat null as
     * "nothing to share".
     */
    internal suspend fun getBitmapFromView(bgDrawable: Drawable): Bitmap? {
        if (binding.fieldMain.width == 0 || binding.fieldMain.height == 0) return null

        // The output is as wide as fieldMain and UiUtil.getPixel(60) pixels taller; for example, a
        // 1080×1600 field with a 150-pixel band gives a 1080×1750 bitmap.
        val data = Bitmap.createBitmap(
            binding.fieldMain.width,
            binding.fieldMain.height + UiUtil.getPixel(60),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(data)
        // The background drawable is stretched over a separate full-size bitmap, then copied to
        // the top-left of the output, so it also fills the extra band.
        val bgBitmap = Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )
        val inputCanvas = Canvas(bgBitmap)

        bgDrawable.setBounds(
            0,
            0,
            inputCanvas.width,
            inputCanvas.height
        )
        bgDrawable.draw(inputCanvas)
        canvas.drawBitmap(bgBitmap, 0f, 0f, null)
        // Shifts the origin down by the band height so the field is drawn below the band and the
        // background shows through at the top.
        canvas.translate(0f, UiUtil.getPixel(60).toFloat())
        // fieldShareExtra is made visible only for the duration of the draw, so it appears in the
        // captured image but not on screen; both visibility changes are switched to the main
        // thread.
        withContext(Dispatchers.Main) {
            binding.fieldShareExtra.visibility = View.VISIBLE
        }
        binding.fieldMain.draw(canvas)
        withContext(Dispatchers.Main) {
            binding.fieldShareExtra.visibility = View.INVISIBLE
        }
        return data
    }

    /**
     * Scoped to the activity, so this fragment shares the same MainViewModel instance with the
     * activity's other fragments.
     */
    internal val viewModel by lazy {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMainMagnifyBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared before the activity call, so nothing after this line may touch
        // binding.
        _binding = null
        (activity as MainActivity).setVisibleOriginal(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or absent "item" argument leaves screenItem null; each setup step below then
        // falls back to its null branch.
        val screenItem: ScreenItem? = arguments?.getParcelable("item")
        // Must come before setAiButtonVisible, whose collector reads the cached itemType.
        val type = setItemType(screenItem)
        if (screenItem != null) {
            screenItem.contentData?.content?.let { _ ->
                initView(screenItem.contentData?.content!!, screenItem.contentData?.categoryCode ?: 1001)
            }
        }
        // A category name on the item takes priority; otherwise the tag text is derived from the
        // content's category code, and it stays unchanged if both are missing.
        if (screenItem != null && screenItem.category != null) {
            binding.textTag.text = screenItem.category!!.categoryName
        } else screenItem?.let {
            if (screenItem.contentData?.categoryCode != null) {
                binding.textTag.setCategoryName(screenItem.contentData?.categoryCode!!, requireContext())
            }
        }
        setOverscroll(screenItem)
        setTagTheme(screenItem)
        sharedPreferenceObserve(screenItem)
        setAiButtonVisible()
        setClickListener(type, screenItem)
        // Appends ".app" to the app name, so an app name "Melsara" would display "Melsara.app".
        binding.textAppName.text = "${resources.getString(R.string.app_name)}.app"
    }

    private fun setClickListener(type: CommentaryType, screenItem: ScreenItem?) {
        binding.textTag.onThrottleClick {
            screenItem?.contentData?.categoryCode?.let {
                clickCategory?.invoke(it)
            }
        }
        binding.viewCommentary.onThrottleClick {
            // Runs on the IO dispatcher in the view's lifecycle scope, so the commentary work is
            // cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block =  CommentaryClickCoroutine(type, screenItem, this@MagnifyContentFragment))
        }
    }

    /**
     * Public overload that stores the category-click callback; it is unrelated to the private
     * setClickListener that wires the views.
     */
    fun setClickListener(click: (Int) -> Unit) {
        clickCategory = click
    }

    fun setSwipeListener(swipeNext: (SwipeDirection) -> Unit) {
        this.swipeNext = swipeNext
    }

    fun setThemeColorText() {
        val theme = ThemeColors.themeIdx

        ThemeColors.applyTitleStyle(binding.textCenter)
        ThemeColors.applySubTextStyle(binding.textSub)

        setAiTheme()

        // The AI label takes the background theme colour, and both AI icons are tinted with the
        // button colour through SRC_IN, which keeps each icon's shape and replaces its colours.
        binding.textAi.setTextColor(ThemeColors.getBgThemeColor(requireContext()))
        binding.iconAi.colorFilter = PorterDuffColorFilter(ThemeColors.getBgThemeButtonColor(requireContext()), PorterDuff.Mode.SRC_IN)
        binding.iconNextAi.colorFilter = PorterDuffColorFilter(ThemeColors.getBgThemeButtonColor(requireContext()), PorterDuff.Mode.SRC_IN)


        shapeDrawable.setColor(ThemeColors.getBgThemeTagColor(requireContext()))
        binding.textTag.background = shapeDrawable
    }

    /**
     * Uses the fragment's lifecycleScope rather than the view's, but every step still reads
     * binding, so it is meant to be called while the view exists.
     */
    fun shareScreen(bg: Drawable, isGallery: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            getBitmapFromView(bg)?.let { bm ->
                withContext(Dispatchers.Main) {
                    if (isGallery) {
                        ImageSaver.saveBitmapToGallery(bm, binding.root)
                    } else {
                        val context = requireContext()
                        // Writes into a my_images folder under the external cache directory;
                        // FileProvider.getUriForFile throws unless the provider's path
                        // configuration covers this location.
                        val cachePath = File(context.getExternalCacheDir(), "my_images/")
                        cachePath.mkdirs()
                        // A fixed file name, so each share overwrites the previous image.
                        val file = File(cachePath, "share.png")

                        try {
                            FileOutputStream(file).use { out ->
                                bm.compress(Bitmap.CompressFormat.PNG, 70, out)
                                out.flush()
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            return@withContext
                        } catch (e: IOException) {
                            e.printStackTrace()
                            return@withContext
                        }

                        // The authority is the package name plus ".provider" and must match the
                        // provider declared for the app.
                        val contentUri =
                            FileProvider.getUriForFile(context, "${AppContextHolder.getAppContext().packageName}.provider", file)

                        val shareIntent = Intent(Intent.ACTION_SEND)
                        // The read-permission flag lets the receiving app open the content URI
                        // without storage access to the file.
                        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        shareIntent.type = "image/png"
                        context.startActivity(Intent.createChooser(shareIntent, "Share with"))
                    }
                }
            }
        }
    }

    private fun initView(content: Content, memoType: Int) {
        binding.textCenter.text = content.mainContent
        setThemeColorText()
        // Empty or null text hides the view entirely with GONE, so it takes no layout space.
        binding.textCenter.visibility =
            if (!content.mainContent.isNullOrEmpty()) View.VISIBLE else View.GONE

        binding.textSub.text = content.subContent1
        binding.textSub.visibility =
            if (!content.subContent1.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Each call returns a new lambda; the lambda opens the paging gallery at the tapped index with
     * every URL wrapped as a PagingItem and returns the intent it started. isSurprise is accepted
     * but not read.
     */
    private fun onClickImage() = { list: List<String>, position: Int, isSurprise: Boolean ->
        val intent = Intent(requireContext(), PagingGalleryActivity::class.java)
        intent.putExtra("start_index", position)
        val ar = list.map {
            PagingViewModel.PagingItem(it)
        }
        intent.putExtra("list", ArrayList(ar))
        startActivity(intent)
        intent
    }

    internal fun inflateImageLayout(
        position: Int,
        urls: MutableList<String>,
        isSurprise: Boolean
    ): ItemMainImageBinding {
        CLog.d("DEVLOG", "이미지 있어요")
        // Inflated with the fragment's layoutInflater and not attached; the caller adds the
        // returned root to its container.
        val itemBinding = ItemMainImageBinding.inflate(layoutInflater)
        // Glide shows the placeholder while loading and the error image on failure, and applies
        // ImageTransformation to the loaded result.
        Glide.with(requireContext())
            .load(urls[position])
            .placeholder(R.drawable.bg_transparent_main_image)
            .error(R.drawable.image_error)
            .apply(RequestOptions().transform(ImageTransformation()))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    itemBinding.loadingLottie.apply {
                        pauseAnimation()
                        visibility = View.GONE
                    }
                    // Returning false in both callbacks leaves Glide to set the result or error
                    // drawable itself; these callbacks only stop and hide the loading animation.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    itemBinding.loadingLottie.apply {
                        pauseAnimation()
                        visibility = View.GONE
                    }
                    return false
                }
            })
            .into(itemBinding.img)

        // The image and the pinch button open the same gallery at this image's index.
        itemBinding.img.onThrottleClick { onClickImage()(urls, position, isSurprise) }
        itemBinding.btnPinch.onThrottleClick { onClickImage()(urls, position, isSurprise) }

        // The counter is filled only when there is more than one image; for position 0 of 3 it
        // reads "1 / 3", with only "1" coloured by spanColor.
        if (urls.size != 1) {
            val spannableString = SpannableString("${position + 1} / ${urls.size}").apply {
                setSpan(spanColor, 0, "${position + 1}".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            itemBinding.textCount.text = spannableString
        }
        // The counter is visible only while the image has focus and is hidden again when focus
        // leaves.
        itemBinding.img.setOnFocusChangeListener { v, hasFocus ->
            itemBinding.textCount.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        return itemBinding
    }


    private fun setAiTheme() {
    }

    private fun setAiButtonVisible() {
        // The empty exception handler swallows any failure from the login check or the repository
        // flow, so the button simply keeps its current visibility.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            if (this@MagnifyContentFragment.requireContext().isSupabaseLoggedIn()) {
                // The collection stays active for the view's lifetime, and each emitted flag
                // recomputes visibility: the button shows only if the flag is on and itemType is
                // not Unspecified.
                systemRepository.getShowCommentaryButton()
                    .flowOn(Dispatchers.IO)
                    .collect { isOn ->
                        binding.viewCommentary.visibility =
                            if (itemType != CommentaryType.Unspecified && isOn) View.VISIBLE else View.GONE
                    }
            } else {
                binding.viewCommentary.visibility = View.GONE
            }
        }

    }

    /**
     * The subject code is checked before the category code; for example, subjectCode 2 with
     * category 1001 yields Quote, and category 1003 with no subject code yields MyQuote.
     */
    private fun setItemType(screenItem: ScreenItem?): CommentaryType {
        val subjectCode = screenItem?.contentData?.subjectCode
        val category = screenItem?.contentData?.categoryCode
        val it = when {
            subjectCode == 1 -> CommentaryType.Affirmation
            subjectCode == 2 -> CommentaryType.Quote
            category == 1001 -> CommentaryType.MyAffirmation
            category == 1003 -> CommentaryType.MyQuote
            else -> CommentaryType.Unspecified
        }
        itemType = it
        return it
    }

    private fun setOverscroll(screenItem: ScreenItem?) {
        // The callback handed to CycleOverScroller exits if the fragment is no longer attached;
        // otherwise it runs ScreenItemLongClickCoroutine for the item, and any failure is
        // swallowed by the empty handler.
        val dg = CycleOverScroller(RecyclerDirection(binding.scrollView)) {
            if(!this@MagnifyContentFragment.isAdded) return@CycleOverScroller
            screenItem?.let {
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    ScreenItemLongClickCoroutine(this@MagnifyContentFragment, it).run()
                }
            }
        }

        // Only STATE_BOUNCE_BACK triggers navigation; the other states only log.
        dg.setChangeOverScrollStateListener(object : ChangeCallback {
            override fun onChanged(prev: ViewDragState?, newState: ViewDragState) {
                when (newState) {
                    ViewDragState.STATE_IDLE -> {
                        CLog.d("DEVLOG", "STATE_IDLE")
                    }

                    ViewDragState.STATE_DRAG_START_SIDE -> {
                        CLog.d("DEVLOG", "STATE_DRAG_START_SIDE")
                    }

                    ViewDragState.STATE_DRAG_END_SIDE -> {
                        CLog.d("DEVLOG", "STATE_DRAG_END_SIDE")
                    }

                    ViewDragState.STATE_BOUNCE_BACK -> {
                        CLog.d("DEVLOG", "overscroll 동작중")
                        // A bounce-back after dragging at the start side moves to the previous
                        // item only when cutIdx is not 0; with cutIdx 0 the fragment stays.
                        if (prev == ViewDragState.STATE_DRAG_START_SIDE) {
                            val index = arguments?.getInt("cutIdx") ?: 0
                            if(index != 0) {
                                swipeNext?.invoke(SwipeDirection.TOP)
                                // commitNowAllowingStateLoss removes this fragment synchronously,
                                // even after state has been saved.
                                activity?.supportFragmentManager?.beginTransaction()?.remove(this@MagnifyContentFragment)?.commitNowAllowingStateLoss()
                            }
                            CLog.d("DEVLOG", "STATE_DRAG_START_SIDE")
                        } else {
                            // Every other bounce-back, including one with no previous state,
                            // swipes to the next item and removes the fragment.
                            swipeNext?.invoke(SwipeDirection.BOTTOM)
                            activity?.supportFragmentManager!!.beginTransaction()!!.remove(this@MagnifyContentFragment)?.commitNowAllowingStateLoss()
                            CLog.d("DEVLOG", "e;se STATE_DRAG_START_SIDE")
                        }
                    }
                }
            }
        })
        // A missing cutIdx argument defaults to 0, the same value the start-side check uses to
        // block the backward swipe.
        dg.setDragDirection(arguments?.getInt("cutIdx") ?: 0)
    }

    /**
     * The tag icon is chosen by the category's subject code: null gives the layered my-list icon,
     * 2 gives the layered quote icon, and any other value gives the single affirmation icon.
     */
    private fun setTagTheme(screenItem: ScreenItem?) {
        if (screenItem?.category?.subjectCode != null) {
            if (screenItem?.category?.subjectCode == 2) {
                binding.textTag.setCompoundDrawablesWithIntrinsicBounds(
                    LayerDrawable(
                        arrayOf(
                            ContextCompat.getDrawable(this@MagnifyContentFragment.requireContext(), R.drawable.icon_quote_main_part2),
                            (ContextCompat.getDrawable(this@MagnifyContentFragment.requireContext(), R.drawable.icon_quote_main_part1)
                                ?.apply {
                                    // In the layered icons, only the top part1 layer is tinted
                                    // with the tag theme colour; the part2 layer underneath keeps
                                    // its own colours.
                                    colorFilter = PorterDuffColorFilter(
                                        ThemeColors.getBgThemeTagColor(requireContext()),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                })
                        )
                    ), null, null, null
                )
            } else {
                binding.textTag.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        this@MagnifyContentFragment.requireContext(),
                        R.drawable.icon_affirmation_main
                    ), null, null, null
                )
            }
        } else {
            binding.textTag.setCompoundDrawablesWithIntrinsicBounds(
                LayerDrawable(
                    arrayOf(
                        ContextCompat.getDrawable(this@MagnifyContentFragment.requireContext(), R.drawable.icon_mylist_main_part2),
                        (ContextCompat.getDrawable(this@MagnifyContentFragment.requireContext(), R.drawable.icon_mylist_main_part1)
                            ?.apply {
                                colorFilter = PorterDuffColorFilter(
                                    ThemeColors.getBgThemeTagColor(requireContext()),
                                    PorterDuff.Mode.SRC_IN
                                )
                            })
                    )
                ), null, null, null
            )
        }
    }


    /**
     * Picks the preference key that toggles images for this kind of item, again by subject code:
     * null maps to the my-list key, 2 to the quote key, and anything else to the affirmation key.
     */
    private fun sharedPreferenceObserve(screenItem: ScreenItem?) {
        val type = screenItem?.category?.subjectCode
        val pr = when (type) {
            null -> "MAIN_PHOTO_MY_LIST"
            2 -> {
                "MAIN_PHOTO_QUOTE"
            }

            else -> {
                "MAIN_PHOTO_AFFIRMATION"
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            callbackFlow {
                val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // The listener re-reads this key after a change to any preference, so the
                // collector can receive the same value several times and rebuild the image strip
                // each time.
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                    val isShowing = prefs.getBoolean(pr, true)
                    trySend(isShowing)
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                // Emits the current value right after registering, so the first collection does
                // not wait for a change; the default is true when the key is unset.
                val isShowing = prefs.getBoolean(pr, true)
                trySend(isShowing)

                // Unregisters the listener when collection stops; flowWithLifecycle cancels
                // collection below STARTED and restarts it later, which registers a new listener
                // and emits a fresh value.
                awaitClose {
                    prefs.unregisterOnSharedPreferenceChangeListener(listener)
                }

            }.catch {
            }.flowOn(Dispatchers.IO)
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { booleanValue ->
                    val contentData = screenItem?.contentData
                    if (contentData != null) {
                        // Content that is null leaves the scroll area's visibility as it was.
                        val cont = contentData.content ?: return@collect
                        // Only image1 decides whether the strip shows; images 2 to 5 are added
                        // whenever they are non-null, even if empty.
                        if (!cont.image1.isNullOrEmpty() && booleanValue) {

                            binding.scroll.visibility = View.VISIBLE
                            val isMyContent: Boolean =
                                CategoryViewModel.isMyCategory(contentData.categoryCode ?: 1001)
                            val viewLists: MutableList<TextView> = ArrayList()
                            val imgLists: MutableList<String> = ArrayList()
                            cont.image1?.let { imgLists.add(getUrl(isMyContent, it)) }
                            cont.image2?.let { imgLists.add(getUrl(isMyContent, it)) }
                            cont.image3?.let { imgLists.add(getUrl(isMyContent, it)) }
                            cont.image4?.let { imgLists.add(getUrl(isMyContent, it)) }
                            cont.image5?.let { imgLists.add(getUrl(isMyContent, it)) }
                            // Clearing first means each emission rebuilds the strip from scratch
                            // instead of appending duplicates.
                            binding.fieldImage.removeAllViews()
                            imgLists.forEachIndexed { index, _ ->
                                val inflate = inflateImageLayout(index, imgLists, isMyContent)
                                viewLists.add(inflate.textCount)
                                binding.fieldImage.addView(inflate.root)
                            }

                            // The listener receives every counter view in image order.
                            binding.scroll.setOnScrollChangeListener(
                                ScrollFadeListener(viewLists)
                            )
                        } else {
                            // Turning the preference off, or an empty first image, hides the whole
                            // image area.
                            binding.scroll.visibility = View.GONE
                        }
                    }
                }
        }
    }
}
