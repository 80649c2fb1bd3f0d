/*
 * Runs the main screen, a ViewPager2 of content items with overlays for a cover view and a
 * magnified view, plus share, copy, favourite, theme, wallpaper, delivery and permission controls.
 * Items reach the screen through the view model's flows collected in onCreate. They are submitted
 * to pagerAdapter, and onPageCallback then reports the selected item back to the view model and
 * asks for more when the last page is reached. Fields such as previousPosition, coverPending,
 * animationEnable, deliveryEnable and permissionDialog are shared by lifecycle callbacks, click
 * handlers and helper objects, which get at them through the public getters and setters. onResume
 * re-reads preferences and intent extras on each return, so extras meant to act once are removed
 * from the intent after use.
 */
package net.melsara.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.drawToBitmap
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.callalin.delivery.DeliveryOthersActivity
import com.callalin.delivery.DialogDeliverySetting
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.AiFeature
import lib.page.core.AppConfig
import lib.page.core.AppContextHolder
import lib.page.core.AppLauncher
import lib.page.core.BaseActivity2
import lib.page.core.CoroutineErrorHandler
import lib.page.core.DeliveryCategory
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryManager
import lib.page.core.MainItemRequestEvent
import lib.page.core.MainItemResponseEvent
import lib.page.core.PermissionCallback
import lib.page.core.PrefsStore
import lib.page.core.SwipeDirection
import lib.page.core.UnlockWord
import lib.page.core.UnlockWordEvent
import lib.page.core.Holder
import lib.page.core.RewardEarnedHolder
import lib.page.core.gallery.GalleryDatabase
import lib.page.core.gallery.PagingGalleryActivity
import lib.page.core.gallery.PagingViewModel
import lib.page.core.permissions.CommonPermissionBottomSheetDialog
import lib.page.core.util.AnimationUtil
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons.repeatOnCreated
import lib.page.core.util.PinchZoomActivity
import lib.page.core.util.ToastUtil2
import lib.page.core.util.UiUtil
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.LockScreenActivity
import net.melsara.ThemeColors
import net.melsara.ai.AiCounselActivity
import net.melsara.category.ThemeViewmodel
import net.melsara.category.theme.ThemeActivity
import net.melsara.data.ScreenItem
import net.melsara.databinding.ActivityMainBinding
import net.melsara.dialog.DialogColorPicker
import net.melsara.dialog.DialogShareCopyDownload
import net.melsara.dialog.DialogTextSize
import net.melsara.lockscreen.ScreenService
import net.melsara.room.model.Content
import net.melsara.ui.search.SearchFragment
import net.melsara.util.CallSettingContract
import net.melsara.util.CallThemeColorContract
import net.melsara.util.CategoryContract
import net.melsara.util.ServiceWorker
import net.melsara.util.SubmitWorker
import lib.page.core.EventBus
import lib.page.core.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * With a base class given, Hilt generates Hilt_MainActivity as a subclass of LockScreenActivity,
 * and this class extends that generated class to get field injection such as searchFragment.
 */
@AndroidEntryPoint(LockScreenActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Inflated at the start of onCreate, and view access in this class goes through it, so nothing
     * that touches views may run before then.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * The viewModels() delegate creates the view model on first access and returns the same
     * instance after configuration changes, as long as the activity is not finished.
     */
    val viewModel: MainViewModel by viewModels()

    /**
     * A single adapter for the pager; its asyncListDiffer.currentList is what the rest of the
     * class indexes with the pager's current item.
     */
    val pagerAdapter by lazy { MainItemAdapter() }

    /**
     * -1 means no page has been handled yet. showMoreMode writes it inside a posted block, so
     * while onPageSelected runs it still holds the page shown before.
     */
    private var previousPosition = -1

    /**
     * A null result or any non-zero code drops the cover and magnify overlays and calls
     * fetchContent(true, false); only an explicit 0 leaves the screen untouched.
     */
    val categoryContract =
        registerForActivityResult(
            CategoryContract()
        ) {
            // The null check comes first because a null Int compared with != 0 would also pass;
            // written this way, both null and non-zero lead to the refetch.
            if (it == null || it != 0) {
                findAndRemoveFragment("CoverContentFragment")
                findAndRemoveFragment("MagnifyContentFragment")

                CLog.d("DEVC_38", "fetch from categoryContract")
                viewModel.fetchContent(true, false)
            }
        }

    /**
     * Uses the same result rule as categoryContract, but instead of refetching it decides between
     * removing the cover and showing it again.
     */
    private val settingContract =
        registerForActivityResult(
            CallSettingContract()
        ) {
            CLog.d("DEVC_38", "fetch from settingContract result -> $it")
            if (it == null || it != 0) {
                // COVER_MAIN defaults to true. When it is set, the cover fragment is removed;
                // otherwise cover mode is entered with isFirst false.
                if (PrefsStore.getBoolean("COVER_MAIN", true)) findAndRemoveFragment("CoverContentFragment") else setCoverMode(true, false)
            }
        }

    /**
     * The result is ignored. Returning here runs onResume, which calls setWallPaper and re-applies
     * the saved background.
     */
    private val themeColorContract =
        registerForActivityResult(
            CallThemeColorContract()
        ) {}

    /**
     * Handles an intent delivered to the running instance. It may advance one page, re-enable the
     * daily delivery, and open at most one of three dialogs, checked in the order text size, font
     * colour, background colour.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onResume reads the lock-screen extras from the activity's intent.
        intent?.let { setIntent(it) }
        CLog.d("DEVC_38", "onNewIntent ")
        CLog.d("DEVA_0907", "onNewIntent ")

        // NEXT_OK_BUTTON defaults to true. ViewPager2 clamps the index to the adapter's range, so
        // on the last page this leaves the pager where it is.
        if (PrefsStore.getBoolean("NEXT_OK_BUTTON", true)) binding.viewpager.let { it.currentItem += 1 }

        // it is the same object just passed to setIntent, so each removeExtra below also clears
        // the flag for later reads of getIntent, and the dialog does not reopen.
        intent?.let { it ->
            if (it.getBooleanExtra("delivery_reset", false)) {
                CLog.w("onNewIntent 222")
                deliveryEnable = true
            }

            if (it.hasExtra("showDialogTextSize") && it.getBooleanExtra("showDialogTextSize", false)) {
                it.removeExtra("showDialogTextSize")

                // commitNow attaches the dialog before addListener is called on it. The state-loss
                // variant matters because onNewIntent can arrive after the state was saved, when a
                // plain commit throws.
                val dial = DialogTextSize().apply { arguments = Bundle() }
                supportFragmentManager.beginTransaction().add(dial, "DialogTextSizePopup").commitNowAllowingStateLoss()

                // 저장하지 않고 닫으면 원래 글자 크기로 되돌린다
                var textSize = PrefsStore.getTextSize()
                dial.addListener(
                    TextSizeReference(this),
                    { isSave: Boolean -> if (!isSave) setTextSize(textSize) }
                )
            } else if (it.hasExtra("showDialogColorPicker_FONT") &&
                it.getBooleanExtra("showDialogColorPicker_FONT", false)
            ) {
                it.removeExtra("showDialogColorPicker_FONT")

                // Both values are captured before the picker can change them. THEME_POS defaults
                // to 9999, the position userChangeColor stores for a custom colour, and
                // THEME_COLOR defaults to 0.
                var nt = PrefsStore.getInt(9999, "THEME_POS")
                var nt2 = PrefsStore.getInt(0, "THEME_COLOR")
                // isBackground false makes this picker the text-colour one, whose changes go
                // through ColorChangeReference. A cancel writes the captured pair back to
                // PrefsStore and ThemeColors, then repaints.
                val dial = DialogColorPicker().apply {
                    arguments = Bundle().apply { putBoolean("isBackground", false) }
                }
                supportFragmentManager.beginTransaction().add(dial, "DialogColorPicker").commitNowAllowingStateLoss()
                dial.addListener(
                    ColorChangeReference(this),
                    { isSave: Boolean ->
                        if (!isSave) {
                            PrefsStore.putInt("THEME_POS", nt)
                            PrefsStore.putInt("THEME_COLOR", nt2)
                            ThemeColors.color = nt2
                            ThemeColors.position = nt
                            reLoadItemText()
                        }
                    }
                )
            } else if (it.hasExtra("showDialogColorPicker_BG") &&
                it.getBooleanExtra("showDialogColorPicker_BG", false)
            ) {
                // The background picker previews through userChangeBgColor, which only paints the
                // image view, so nothing reaches preferences until the listener below sees a save.
                it.removeExtra("showDialogColorPicker_BG")
                CLog.d("BG", "showDialogColorPicker_BG")
                val dial = DialogColorPicker().apply {
                    arguments = Bundle().apply { putBoolean("isBackground", true) }
                }
                supportFragmentManager.beginTransaction().add(dial, "DialogColorPicker").commitNowAllowingStateLoss()
                // On save, the previewed colour is stored under KEY_BG_PICKER_SELECTION, or
                // nothing if no colour was picked. On cancel, setWallPaper repaints from saved
                // preferences. Either way REORDER_TO_FRONT brings an existing ThemeActivity
                // forward rather than stacking a new one.
                dial.addListener(
                    BgColorChangeReference(this),
                    { isSave: Boolean ->
                        CLog.d("DEVA", "saveTheme isSave $isSave , userBGColor $userBGColor ")
                        if (isSave) {
                            userBGColor?.run {
                                PrefsStore.putInt(ThemeViewmodel.KEY_BG_PICKER_SELECTION, this)
                                CLog.d("BG", "userBGColor $userBGColor")
                            }
                        } else {
                            setWallPaper()
                            CLog.d("BG", "setWallPaper")
                        }

                        val intent =
                            Intent(this, ThemeActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            }
                        startActivity(intent)
                    }
                )
            }
        }
    }

    /**
     * Turns off screenshot sharing, which onScreenShotTriggerOnlyBtn checks through
     * animationEnable. onTrimMemory or setAnimationEnable can switch it back on.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        animationEnable = false
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        CLog.d("DEVC_38", "onTrimMemory : $level")
        // TRIM_MEMORY_RUNNING_CRITICAL is 15. Only the running levels, below UI_HIDDEN (20), are
        // considered: critical turns screenshot sharing off until a later call arrives with a
        // lower level.
        if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            animationEnable = level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
        }
    }

    /**
     * Called by the pager on each selection, and called directly by setCoverMode and the dismiss
     * button to redo the per-page work without a scroll. It logs direction, handles the tutorial,
     * checks for the magnified view, saves item state and loads more at the end.
     */
    val onPageCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // 혹시 array가 비어있다면 가드처리
                if (pagerAdapter.asyncListDiffer.currentList.isEmpty()) return

                // A higher index than before counts as moving forward. Moving forward also retires
                // the slide tutorial for good, while moving back only logs.
                if (previousPosition != -1) {
                    if (previousPosition < position) {
                        goneTutorial()

                        EventLogger.sendEventLog("paging_next_item")
                    } else {
                        EventLogger.sendEventLog("paging_previous_item")
                    }
                }
                // Called on each selection, but showTutorial does nothing once
                // COMPLETE_SLIDE_TUTORIAL is stored or while the animation is already visible.
                showTutorial()
                // showMoreMode only posts its work to the next animation frame, so the launch
                // returns at once and the view-holder measurement happens after the pager's
                // layout.
                lifecycleScope.launch(Dispatchers.Main) { showMoreMode(position) }

                CLog.i("DEVA_0907", "onPageSel : position =  $position, previousPosition = $previousPosition")

                CLog.i("DEVC_38", "onPageSel : ${position}, ${pagerAdapter.asyncListDiffer.currentList}")

                // Uses the pager's current item rather than position. For a real selection they
                // match, and in the manual calls the pager has already been moved or its list
                // replaced.
                pagerAdapter.asyncListDiffer.currentList.getOrNull(binding.viewpager.currentItem)?.apply {
                    viewModel.checkFavorite(this)
                    viewModel.saveBookmark(this, position)
                    // The service's ongoing notification shows the item last seen.
                    viewModel.saveHistory(this).invokeOnCompletion { sendBroadcast(Intent(AppContextHolder.INTENT_ACTION_REFRESH_CONTENT).setPackage(packageName)) }
                }
                // Counts study only when the page changed. A manual replay for the same page, as
                // after a dismiss or leaving the cover, has previousPosition equal to position and
                // is skipped.
                if (previousPosition != position) viewModel.saveStudyCount()

                // 최대 포지션에 도달하면 다음페이지를 불러온다.
                if (position >= pagerAdapter.asyncListDiffer.currentList.size - 1) {
                    CLog.i("DEVC_38", "fetch from onPageSelected : $position, ${pagerAdapter.asyncListDiffer.currentList}")
                    CLog.d("DEVA_0701", "다음것 불러옴 ")
                    // With 10 items, selecting index 9 gives 9 >= 9 and requests the next page.
                    // Each further selection of the last page asks again.
                    viewModel.fetchContent(isLoadMore = true)
                }
                ((binding.viewpager.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position) as? MainViewHolder)
                    ?.setTextThemeColor()
            }
        }

    /**
     * Null means no permission sheet is open. Both the category button and onResume create one
     * only when this is null, and they rely on their dismiss listeners to clear it.
     */
    private var permissionDialog: CommonPermissionBottomSheetDialog? = null

    /** A cover asked for while nothing was shown; the next list shows it, unless that list is empty. */
    private var coverPending = false

    // 권한등록을 모두 진행하였는지 체크
    private var permissionRequested = false
    /**
     * Removes the fragment synchronously so the next step sees it gone; an unknown tag does
     * nothing.
     */
    private fun findAndRemoveFragment(tag: String) {
        supportFragmentManager.findFragmentByTag(tag)?.let { supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
    }

    /**
     * True while the magnified fragment is attached, whether or not its container is visible.
     */
    fun checkShowingFragment() = supportFragmentManager.findFragmentByTag("MagnifyContentFragment") != null

    /**
     * A true isCover puts a CoverContentFragment into field_cover and hides groupCover. False
     * shows groupCover and either hides the pager until the next selection (isFirst) or replays
     * the current selection.
     */
    fun setCoverMode(
        isCover: Boolean,
        isFirst: Boolean = true
    ) {
        // While the loading or empty state is showing, the cover waits for the first items.
        if (binding.fieldEmpty.isVisible) { coverPending = isCover; return }
        // groupCover is always the inverse of the cover, so the regular controls and the cover
        // never show together.
        binding.groupCover.visibility = if (!isCover) View.VISIBLE else View.GONE
        if (isCover) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.field_cover,
                    CoverContentFragment().apply {
                        arguments = bundleOf("isFirst" to isFirst)
                    },
                    "CoverContentFragment"
                ).commit()
        } else {
            if (isFirst) {
                // The pager stays invisible until showMoreMode's posted block, run on the next
                // page selection, sets it visible again.
                binding.viewpager.visibility = View.INVISIBLE
            } else {
                // Replays selection for the current page so the magnify check, bookmark, history
                // and theme colour run again once the cover is gone.
                onPageCallback.onPageSelected(binding.viewpager.currentItem)
            }
        }
    }

    /**
     * Passing GONE hides the ad, the share group and the AI button and shows fieldShareExtra;
     * VISIBLE reverses this. The screenshot path calls it on both sides of drawToBitmap.
     */
    fun setShareMode(visibilityValue: Int) {
        binding.fieldShareExtra.visibility = if (visibilityValue == View.VISIBLE) View.GONE else View.VISIBLE
        binding.adLayout.visibility = visibilityValue
        binding.groupShare.visibility = visibilityValue

        // The AI button is touched only when the feature is on; otherwise it keeps the GONE that
        // onResume gave it.
        if (AiFeature.isEnabled(this)) binding.startAi?.visibility = visibilityValue
    }

    fun setVisibleOriginal(visible: Boolean = true) {
        binding.fieldOriginal.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the AI bubble on at most four calls, counts 0 to 3, and only for users with
     * DO_IT_UPDATE. The counter is written on the IO dispatcher before the view changes on Main,
     * and exceptions are printed instead of crashing.
     */
    private fun hadleAiBubbleText() {
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            val count = PrefsStore.getInt(0, "IS_SHOW_BUBBLE_AI")
            // Example: a stored count of 3 passes, is written as 4 and shows the bubble. From then
            // on the check fails and the bubble stays hidden.
            if (count < 4 && PrefsStore.getBoolean("DO_IT_UPDATE", false)) {
                PrefsStore.putInt("IS_SHOW_BUBBLE_AI", count + 1)
                withContext(Dispatchers.Main) {
                    binding.rtlBubbleField.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Runs only after the slide tutorial is finished; goneTutorial calls it again right after
     * storing that flag, so the bubble can appear as soon as the tutorial goes away.
     */
    private fun handleQuoteBubbleText() {
        if (!PrefsStore.getBoolean("COMPLETE_SLIDE_TUTORIAL", false)) return

        var count = PrefsStore.getInt(0, "MAIN_QUOTE_BUBBLE")
        // Without DO_IT_UPDATE the bubble shows for counts 0, 1 and 2; at 3 only the dotted
        // category icon is set. With DO_IT_UPDATE it also shows at 3. Tapping the category button
        // stores 4, which ends it.
        if (count <= 3) {
            if (count == 3 && !PrefsStore.getBoolean("DO_IT_UPDATE", false)) {
                binding.btnCategory.setImageResource(R.drawable.ic_category_dot)
                return
            }
            if (PrefsStore.getBoolean("DO_IT_UPDATE", false)) {
                binding.textQuote?.text = resources.getString(R.string.txt_main_quote_bubble_update_user)
            } else {
                binding.textQuote?.text = resources.getString(R.string.txt_main_quote_bubble)
            }

            binding.rtlBubbleField.visibility = View.VISIBLE
            binding.bubbleQuote.visibility = View.VISIBLE
            count += 1
            PrefsStore.putInt("MAIN_QUOTE_BUBBLE", count)
            // Tapping the bubble reuses btnCategory's click handling through callOnClick, so the
            // permission gate and the bubble retirement there also apply.
            binding.bubbleQuote.onThrottleClick {
                EventLogger.sendEventLog("click_quote_bubble")
                binding.btnCategory.callOnClick()
            }
            binding.btnCategory.setImageResource(R.drawable.ic_category_dot)

            // 5초 뒤 말풍선을 숨긴다
            lifecycleScope.launch(Dispatchers.IO) {
                delay(5000)
                withContext(Dispatchers.Main) {
                    binding.bubbleQuote.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Copies the main text, the optional subContent1 and a trailing string resource of the current
     * item. When the pager has no item at that index, nothing is copied and no toast appears.
     */
    fun copyText() {
        val item = pagerAdapter.asyncListDiffer.currentList.getOrNull(binding.viewpager.currentItem)

        item?.let {
            val stringBuilder = StringBuilder()
            stringBuilder.append(it.contentData.content.mainContent)

            // A null, empty or whitespace-only sub-content adds nothing, not even the line break.
            if (!it.contentData.content.subContent1.isNullOrBlank()) {
                stringBuilder.append("\n").append(it.contentData.content.subContent1)
            }

            // append returns the same builder, so content is the full text and toString below
            // yields it.
            val content = stringBuilder.append("\n" + resources.getString(R.string.str_ai_text_copy) + "\n")

            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("text", content.toString())
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(this, resources.getString(R.string.complete_copy), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One injected instance is reused each time search opens; the transaction replaces
     * field_original with it.
     */
    @Inject lateinit var searchFragment: SearchFragment
    /**
     * The colour chosen in the background picker. It stays null until userChangeBgColor runs and
     * is persisted only when that dialog reports a save.
     */
    private var userBGColor: Int? = null
    /**
     * Set to true in onCreate and exposed through a getter and setter for code outside this class.
     */
    private var showNotiPermissionDialog = false

    /**
     * An EventBus subscriber delivered on the main thread; it only relabels the slider thumb with
     * the word carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeUnlockWord(event: UnlockWordEvent) {
        binding.textSliderThumb.text = event.word
    }

    /**
     * Answers a request for the current item with its Gson JSON, or an empty string when none can
     * be found, posted as a MainItemResponseEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainItemRequestEvent) {
        CLog.e("DEVA,", "onMessageEvent")
        val item =
            runCatching {
                // The modulo keeps the index inside the list. On an empty list it divides by zero
                // and throws ArithmeticException, which runCatching turns into null, giving "".
                pagerAdapter.asyncListDiffer.currentList.getOrNull(
                    binding.viewpager.currentItem % pagerAdapter.asyncListDiffer.currentList.size
                )
            }.getOrNull()?.let {
                Gson().toJson(it)
            } ?: ""
        EventBus.getDefault().post(MainItemResponseEvent(item))
    }

    /**
     * Back is passed on only when the last visible fragment is the search screen, so the back
     * stack entry from the search button is popped. On any other screen the press does nothing.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.fragments
                .lastOrNull { it.isVisible } is SearchFragment
        ) {
            super.onBackPressed()
        }
    }

    /**
     * Sets up in a fixed order: the view binding, window, service start and counters first, then
     * initView, the pager, the flow collectors, the click handlers and finally permission checks
     * and background work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CLog.e("onCreate")

        // Must come before anything else that touches binding, since the property is lateinit.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        showNotiPermissionDialog = true
        PrefsStore.putBoolean("IS_SAW_TUTORIAL", true)
        CLog.e("DEVA_0907", "onCreate 111")

        // false for isAppearanceLightStatusBars asks for light status-bar icons over the colour
        // set here.
        window.apply {
            statusBarColor = getColor(R.color.theme1_appbar)
            val wic = WindowInsetsControllerCompat(this, decorView)
            wic.isAppearanceLightStatusBars = false
        }

        // Registers this activity with AppContextHolder, so code holding only that class can reach
        // it.
        AppContextHolder.setMainClass(this)
        callUMPGDPR()

        CLog.d("DEVB_SERVICE", "START_SERVICE!!")
        // The service is started from the application context. On O and later it goes through
        // startForegroundService, and an exception there is printed and not rethrown, so onCreate
        // continues.
        with(AppContextHolder.getAppContext()) {
            val intent = Intent(this, ScreenService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ContextCompat.startForegroundService(this, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                startService(intent)
            }
        }

        // Incremented on each creation, including recreation after a configuration change.
        PrefsStore.putInt("MAIN_CREATE_COUNT", PrefsStore.getInt(
            0,
            "MAIN_CREATE_COUNT"
        ) + 1)

        initView()

        binding.viewpager.adapter = pagerAdapter
        // Keeps three pages bound on each side, so findViewHolderForAdapterPosition in
        // showMoreMode and reLoadItemText can find nearby holders.
        binding.viewpager.offscreenPageLimit = 3

        // Registered once here and unregistered in onDestroy, so the callback does not outlive the
        // view.
        binding.viewpager.registerOnPageChangeCallback(onPageCallback)

        // Routes every UiEvent from the view model to handleEvent.
        repeatOnCreated {
            viewModel.uiState.collectLatest {
                handleEvent(it)
            }
        }

        // main_refresh is a one-shot flag: it is cleared before the fetch so one request causes
        // one refetch.
        repeatOnCreated {
            if (PrefsStore.getBoolean("main_refresh", false)) {
                PrefsStore.putBoolean("main_refresh", false)
                CLog.d("DEVC_38", "fetch from main_refresh")
                viewModel.fetchContent(false, false)
            }

            CLog.e("DEVC_38", "[[[repeat onCreate Now]]]")
            // The empty state is for a load that found nothing: the list is followed from the first finished load on.
            viewModel.loaded.first { it }
            viewModel.contents.collectLatest {
                // Opened from the ongoing notification with an item (before any is seen it has none): the collector puts it first, once.
                if (it.isNotEmpty() && intent?.getParcelableExtra<Content>("noti_content") != null) return@collectLatest NotificationContentCollector(this@MainActivity).collect(it)
                // The list is submitted to the differ, and emptySet then switches between the
                // empty state and the pager based on the new list.
                pagerAdapter.submitList(it)
                emptySet(it.isEmpty())
                // setCoverMode deferred the request because fieldEmpty was visible.
                // emptySet(false) has just hidden it, so this call gets past the guard. An empty
                // list drops the request.
                if (coverPending) { coverPending = false; if (it.isNotEmpty()) setCoverMode(true) }
            }
        }

        repeatOnCreated {
            // withIndex pairs each emission with its index, 0 for the first, and one collector
            // handles them for this collection.
            val collector = BookmarkStateCollector(this@MainActivity)
            viewModel.bookmarkState.withIndex().collectLatest { collector.collect(it) }
        }

        clickListener()

        fixLocale()

        checkPhoneCallPermission()
        startWorker()
    }

    /**
     * Filled in by clickListener and invoked by the share dialog's first option; both arguments
     * are ignored by the current lambda.
     */
    var onScreenShotTriggerOnlyBtn: ((Uri?, Boolean) -> Unit)? = null

    /**
     * Wires the buttons and the adapter callbacks. Called once from onCreate, so each view gets
     * one listener.
     */
    fun clickListener() {
        // Added to the back stack, which is what lets onBackPressed pop the search screen.
        binding.btnSearch?.onThrottleClick {
            EventLogger.sendEventLog("click_move_search")
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.field_original, searchFragment, "SearchFragment")
                .addToBackStack("SearchFragment")
                .commit()
        }

        // Launching with the item's category code gives the same result handling as the category
        // button.
        pagerAdapter.setClickCategory { categoryCode ->
            categoryContract.launch(categoryCode)
        }

        pagerAdapter.setFieldLongClick { category ->
            viewModel.onScreenItemLongClick(category)
        }

        pagerAdapter.setFieldClick { view ->
            viewModel.onScreenItemClick(view)
        }

        // The commentary coroutine and the view model call start together; the view model part
        // runs on IO with CoroutineErrorHandler attached.
        pagerAdapter.setViewCommentaryClick { item, itemType ->
            CounselInterpretCoroutine(itemType, item, this@MainActivity).run()
            lifecycleScope.launch(Dispatchers.IO + CoroutineErrorHandler()) {
                viewModel.onViewCommentaryClick(item, itemType)
            }
        }

        // The gallery receives the URLs wrapped as GalleryItem in an ArrayList, plus the index to
        // open first.
        pagerAdapter.setOnclick { urlList, startIndex, _ ->
            Intent(this@MainActivity, PagingGalleryActivity::class.java).apply {
                putExtra("start_index", startIndex)
                putExtra(
                    "list",
                    ArrayList(urlList.map { PagingViewModel.GalleryItem(it) })
                )
            }.let {
                this@MainActivity.startActivity(it)
            }
        }

        binding.btnTheme.onThrottleClick {
            EventLogger.sendEventLog("click_btn_theme")
            themeColorContract.launch(null)
        }

        // bContinue is true only when the required permissions are missing and the one-time
        // category guide has not been requested. Otherwise the category screen opens and the quote
        // bubble is retired by storing 4.
        binding.btnCategory.onThrottleClick {
            val bContinue =
                if (Utils.isRequirePermissionOK(this@MainActivity) || PrefsStore.getBoolean(
                        "ONETIME_CATEGORY_GUIDE_REQ",
                        false
                    )
                ) {
                    categoryContract.launch(null)
                    EventLogger.sendEventLog("click_btn_category")
                    if (PrefsStore.getInt(0, "MAIN_QUOTE_BUBBLE") < 4) {
                        PrefsStore.putInt("MAIN_QUOTE_BUBBLE", 4)
                        binding.bubbleQuote.visibility = View.GONE
                        binding.btnCategory.setImageResource(R.drawable.selector_category)
                    }

                    false
                } else {
                    true
                }

            // The sheet opens only when no other permission sheet is open. PERMISSION_AUTO_START
            // is consumed from the intent so a later tap does not auto-start again.
            if (bContinue && permissionDialog == null) {
                val bPermissionAutoStart = intent.getBooleanExtra("PERMISSION_AUTO_START", false)
                CLog.e("CommonPermissionBottomSheetDialog Start in AutoStart: $bPermissionAutoStart, categoryReq: ${intent.getBooleanExtra("SHOW_CATEGORY_REQUEST", false)}")
                if (bPermissionAutoStart) intent.removeExtra("PERMISSION_AUTO_START")

                // The last argument true marks this as the category request.
                // CategoryPermissionCallback gets the dialog along with this activity.
                permissionDialog = CommonPermissionBottomSheetDialog.newInstance(MainActivity::class.java.name, bPermissionAutoStart, true)
                permissionDialog?.let { it.addDismissListener(CategoryPermissionCallback(this@MainActivity, it)) }
                permissionDialog?.show(supportFragmentManager, "permissionDialog")
            }
        }

        binding.btnSetting.onThrottleClick {

            CLog.e("PLZ_DEVC", "btnSettingClick")
            EventLogger.sendEventLog("click_btn_setting")

            // With no items the settings screen gets an empty string; otherwise it gets the
            // current item as JSON, indexed the same way as onMessageEvent.
            if (pagerAdapter.asyncListDiffer.currentList.isEmpty()) {
                settingContract.launch("")
            } else {
                pagerAdapter.asyncListDiffer.currentList.getOrNull(binding.viewpager.currentItem % pagerAdapter.asyncListDiffer.currentList.size)?.let {
                    settingContract.launch(Gson().toJson(it))
                }
            }
        }

        // A blank DELIVERY_DB_PATH makes the tap do nothing; initView also hides the button in
        // that case.
        binding.btnDelivery.onThrottleClick {
            if (!AppContextHolder.DELIVERY_DB_PATH.isBlank()) {
                EventLogger.sendEventLog("main_click_delivery_button")

                val bundle = Bundle()

                val dialog = DialogDeliverySetting().apply {
                    arguments = bundle
                }

                dialog.show(supportFragmentManager, "delivery_select")
            }
        }

        // Drops the current item locally as well as through the view model, so the pager updates
        // before any refetch.
        binding.btnDismiss.onThrottleClick {
            EventLogger.sendEventLog("click_btn_dismiss")
            // A copy is edited because the differ's current list must not change under it;
            // submitList then diffs the copy against it.
            val copyList = pagerAdapter.asyncListDiffer.currentList.toMutableList()
            if (copyList.isNotEmpty()) {
                messageTop(resources.getString(R.string.dismiss_item))
                val fragment = supportFragmentManager.findFragmentByTag("MagnifyContentFragment")
                fragment?.let {
                    val tr = supportFragmentManager.beginTransaction()
                    tr.remove(fragment).commitNowAllowingStateLoss()
                }
                val currentItem = copyList[binding.viewpager.currentItem]
                viewModel.dismissCurrent(currentItem)

                // Removing the only item shows the empty state directly instead of submitting an
                // empty list.
                if (copyList.size == 1) {
                    emptySet(true)
                } else {
                    val currentPosition = binding.viewpager.currentItem
                    copyList.remove(currentItem)

                    // The selection is replayed once the new list is applied. Example: in [A, B,
                    // C] on index 1, B is removed, [A, C] is applied and index 1 now shows C,
                    // which gets bookmarked and saved to history.
                    pagerAdapter.submitList(copyList) {
                        onPageCallback.onPageSelected(currentPosition)
                    }
                }
            }
        }

        // Sends the current item as JSON, or "" if none, to the AI screen, after the native ad
        // shown by showNativeAd.
        binding.startAi.onThrottleClick {
            EventLogger.sendEventLog("ai_click_main_btn")

            val intent = Intent(this, AiCounselActivity::class.java)

            val item =
                runCatching {
                    pagerAdapter.asyncListDiffer.currentList.getOrNull(
                        binding.viewpager.currentItem % pagerAdapter.asyncListDiffer.currentList.size
                    )
                }.getOrNull()?.let {
                    Gson().toJson(it)
                } ?: ""

            intent.putExtra(AiCounselActivity.MAIN_ITEM_KEY, item)

            // The activity is started only if the system can resolve it, so a missing component
            // does not throw.
            if (packageManager.resolveActivity(intent, 0) != null) {
                showNativeAd(AiCounselActivity.adAction, isMultiAd = true) {
                    startActivity(intent)
                }
            }
        }

        // When animationEnable is off because memory is low, only a toast appears. Otherwise the
        // controls are hidden, the root is drawn to a bitmap and the controls come back, all in
        // one main-thread run, before the bitmap is shared.
        this.onScreenShotTriggerOnlyBtn = { uri, isWhiteTheme ->
            if (animationEnable) {
                try {
                    lifecycleScope.launch {
                        setShareMode(View.GONE)
                        val bitmap = binding.root.drawToBitmap()
                        setShareMode(View.VISIBLE)
                        shareBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            } else {
                ToastUtil2.message(resources.getString(R.string.toast_share_disable))
            }
        }

        binding.btnShare.onThrottleClick {
            EventLogger.sendEventLog("click_btn_share")

            val fragment = DialogShareCopyDownload().apply { arguments = Bundle() }
            // The three options are: share a screenshot without the controls (unless memory is
            // critical), copy text, and save a screenshot without controls to the gallery.
            fragment.addListener(
                { onScreenShotTriggerOnlyBtn?.invoke(null, false) },
                CopyTextAction(this@MainActivity),
                { ShareScreenshotCoroutine(lifecycleScope, this@MainActivity, true).run() }
            )
            supportFragmentManager.beginTransaction().add(fragment, "DialogShareCopyDownload")
                .commitNowAllowingStateLoss()
        }
        binding.btnFavorite.onThrottleClick {
            CLog.e("sdsd", "btnFavorite")

            setFavorite()
        }

        binding.lottieBookmark.onThrottleClick {
            CLog.e("sdsd", "getOrNull ${pagerAdapter.asyncListDiffer.currentList.getOrNull(binding.viewpager.currentItem)}")

            setFavorite()
        }
    }

    /**
     * Toggles the favourite from the view model's current property. When no property is loaded
     * yet, the item is saved as a favourite.
     */
    fun setFavorite() {
        EventLogger.sendEventLog("click_btn_favorite")
        pagerAdapter.asyncListDiffer.currentList.getOrNull(binding.viewpager.currentItem)?.let { item ->
            viewModel.propertyTarget.value.property?.let { property ->
                CLog.e("sdsd", "property.favorite ${property.favorite}")
                // Example: favorite true leads to saveFavorite(false). Both false and null lead to
                // saveFavorite(true).
                if (property.favorite == true) viewModel.saveFavorite(false, item) else viewModel.saveFavorite(true, item)
            } ?: viewModel.saveFavorite(true, item)
        }
    }

    /**
     * Stores the colour with the custom position 9999, which applyThemeColor turns into a
     * pressed/normal colour pair, then repaints every visible text.
     */
    fun userChangeColor(color: Int) {
        CLog.d("DEVA", "color -> $color")
        PrefsStore.putInt("THEME_POS", 9999)
        PrefsStore.putInt("THEME_COLOR", color)
        ThemeColors.color = color
        ThemeColors.position = 9999

        reLoadItemText()
    }

    /**
     * Only previews the colour on the wallpaper view. Persisting happens in the picker's listener
     * in onNewIntent when the dialog reports a save.
     */
    fun userChangeBgColor(color: Int) {
        CLog.d("DEVA", "color -> $color")
        userBGColor = color
        binding.image.setImageDrawable(null)
        binding.image.setBackgroundColor(color)
    }

    /**
     * Moves one page back for PREVIOUS and one page forward for any other direction, with
     * ViewPager2 clamping at both ends.
     */
    fun swipeNext(direction: SwipeDirection) {
        CLog.i("DEVA_0701", "swipeNext")

        // 0 is View.VISIBLE, so the pager is shown again before it moves, in case a magnified view
        // had hidden it.
        setViewPager(0)

        when (direction) {
            SwipeDirection.PREVIOUS -> {
                binding.viewpager.let { it.currentItem -= 1 }
            }

            else -> {
                binding.viewpager.let { it.currentItem += 1 }
            }
        }
    }

    /**
     * STR_PHOTO loads the gallery image chosen in GalleryDatabase. Any other name is turned into
     * drawable ids for the wallpaper and its slide-thumb variant. Lookups run on IO and views are
     * set on Main.
     */
    private fun setThemeWithName(wallPaperName: String) {
        when {
            wallPaperName == ThemeViewmodel.STR_PHOTO -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    // With no selected image nothing changes and the previous wallpaper stays.
                    val uri = GalleryDatabase.getInstance().galleryDao().getSelectedImage() ?: return@launch

                    withContext(Dispatchers.Main) { WallpaperImageLoader(this@MainActivity, uri).load() }
                }
            }

            else -> {
                lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.getThemeImageResourceName(wallPaperName)?.let { wallPaperDetailName ->
                        CLog.d("wallPaperName detail : $wallPaperDetailName")

                        // getIdentifier returns 0 for a missing name. For the thumb,
                        // setBackgroundResource(0) removes the background.
                        val path = resources.getIdentifier(wallPaperDetailName, "drawable", packageName)
                        val path2 = resources.getIdentifier("${wallPaperDetailName}_slide_thumb", "drawable", packageName)

                        withContext(Dispatchers.Main) {
                            binding.image.setImageResource(path)
                            binding.textSliderThumb.setBackgroundResource(path2)
                        }
                    } ?: withContext(Dispatchers.Main) {
                        // 리소스 이름을 찾지 못한 경우
                        binding.image.setImageDrawable(null)
                    }
                }
            }
        }
    }

    /**
     * Picks between the pager and a magnified fragment for the item at position. When the item's
     * content is at least as tall as the space view, the item moves into MagnifyContentFragment
     * over the pager.
     */
    suspend fun showMoreMode(position: Int) {
        // Runs on the next animation frame so the holder for position has been laid out and its
        // height is known.
        binding.viewpager.postOnAnimation {
            binding.viewpager.visibility = View.VISIBLE

            val target =
                (binding.viewpager[0] as RecyclerView)
                    .findViewHolderForAdapterPosition(position) as? MainViewHolder

            CLog.e("DEVA_0701", "target = $target")

            // When no holder is bound yet, the height counts as 0, which leads to the pager unless
            // space itself measures 0.
            val curHeight = target?.mBinding?.fieldContent?.height ?: 0

            CLog.i("DEVA_0701", "기준 높이 = ${binding.space?.measuredHeight}")
            CLog.i("DEVA_0701", "cur height = $curHeight")

            if (curHeight >= binding.space.measuredHeight) {
                pagerAdapter.asyncListDiffer.currentList.getOrNull(position)?.let { item ->
                    supportFragmentManager.beginTransaction().apply {
                        // The slide animation plays only when moving forward and not at the first
                        // page; going back swaps with no animation.
                        if (previousPosition < position && position != 0) {
                            setCustomAnimations(
                                R.anim.slide_in_up,
                                R.anim.slide_out_down
                            )
                        }
                        replace(
                            R.id.container,
                            MagnifyContentFragment().apply {
                                arguments = bundleOf("item" to item, "cutIdx" to position)
                                this.setSwipeListener(SwipeNextCallback(this@MainActivity))
                                this.setClickListener(CategoryLauncherCallback(this@MainActivity))
                            },
                            "MagnifyContentFragment"
                        ).commitAllowingStateLoss()

                        // Hidden while the magnified fragment covers its area; the else branch or
                        // setViewPager/swipeNext shows it again.
                        setViewPager(View.GONE)

                        binding.container?.visibility = View.VISIBLE
                    }
                }
            } else {
                CLog.i("DEVA_0701", "else 동작됨")
                binding.container?.visibility = View.GONE
                setViewPager(visi = View.VISIBLE)
            }
            // Updated last, after the direction test above, so the next selection compares against
            // this page.
            previousPosition = position
        }
    }

    /**
     * When false, showDailyDelivery returns at once. Cleared by a delivery_done result and set
     * again by a delivery_reset intent or setDeliveryEnable.
     */
    private var deliveryEnable = true

    /**
     * Gates screenshot sharing. Cleared by low-memory callbacks and set again by onTrimMemory at
     * lower levels or by setAnimationEnable.
     */
    private var animationEnable = true

    fun setViewPager(visi: Int) {
        binding.viewpager.visibility = visi
    }

    /**
     * Receives the result of the daily delivery screen. RESULT_OK with delivery_done stops further
     * checks, and user_content shows a saved toast.
     */
    private val activityLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            CLog.d("devd_0719 ActivityLauncher : ${it.resultCode},  ${it.data?.getBooleanExtra("delivery_done", false)}")
            if (it.resultCode == Activity.RESULT_OK) {
                if (it.data?.getBooleanExtra("delivery_done", false) == true) {
                    deliveryEnable = false
                }
                if (it.data?.hasExtra("user_content") == true) {
                    ToastUtil2.message(getString(R.string.my_delivery_edit_save_toast))
                }
            }
        }

    /**
     * Builds the parts of the main screen that do not depend on items. Called once from onCreate,
     * before the adapter and the collectors are attached.
     */
    private fun initView() {
        handleQuoteBubbleText()

        binding.lottieSlide.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                // Only the start matters: the date and the learned counter appear, and the date
                // fades in over 500 ms while the slide animation plays.
                override fun onAnimationStart(p0: Animator) {
                    with(binding) {
                        fieldToday.visibility = View.VISIBLE
                        textToday.text = AppConfig.today().toString()
                        ObjectAnimator.ofFloat(fieldToday, View.ALPHA, 0.0F, 1.0F).setDuration(500).start()

                        // KEY_LEAREND_UNTILL defaults to 0, giving "+0"; onDestroy removes the key
                        // from the default preferences.
                        textCurrent.text = "+${PrefsStore.getInt(0, "KEY_LEAREND_UNTILL")}"
                        textCurrent.visibility = View.VISIBLE
                    }
                }
            }
        )

        CLog.d("DEVA", "BaseApplication2.DELIVERY_DB_PATH = ${AppContextHolder.DELIVERY_DB_PATH}")

        // The delivery icon and visibility both follow whether DELIVERY_DB_PATH is blank.
        if (!AppContextHolder.DELIVERY_DB_PATH.isBlank()) binding.btnDelivery.setImageResource(R.drawable.ic_main_delivery)

        binding.btnDelivery.visibility = if (!AppContextHolder.DELIVERY_DB_PATH.isBlank()) View.VISIBLE else View.GONE

        binding.textSliderThumb.text = loadUnlockWord()

        // 원격 설정에서 허용된 경우에만 슬라이드 lottie를 불러온다
        val slideComposition = Holder<LottieComposition?>()
        // The composition arrives asynchronously, and the holder stays empty until then.
        mFirebaseRemoteConfig?.getString("app_config")?.let {
            try {
                val json = JSONObject(it)
                if (json.optBoolean("lottie_slide_enable", false)) {
                    LottieCompositionFactory.fromRawRes(this@MainActivity, R.raw.lockscrenn_slide).addListener { composition ->
                        slideComposition.value = composition
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        // The slide listener plays the composition on press and, past 70%, saves the next bookmark and finishes.
        binding.slider.listeners.apply {
            clear()
            // Clearing first leaves exactly one slide listener. Each listener gets the shared
            // composition holder and two fresh RewardEarnedHolder instances.
            add(SlideStateListener(binding, this@MainActivity, slideComposition, RewardEarnedHolder(), RewardEarnedHolder()))
        }

        // Only afterTextChanged matters: each time the clock text changes, the date is recomputed,
        // so it rolls over at midnight without a separate timer.
        binding.textClock.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Uses the system clock instead of the text, because the clock view supplies its
                // own time format.
                override fun afterTextChanged(s: Editable?) {
                    val currentTime = System.currentTimeMillis()
                    binding.textDate.text = getDate(currentTime)
                }
            }
        )

        binding.textDate.let { view ->
            view.onThrottleClick {
                AppLauncher.launch(this, "calendar")
            }
        }

        binding.textClock.let { view ->
            view.onThrottleClick {
                AppLauncher.launch(this, "clock")
            }
        }

        // The app name with ".app" appended.
        binding.textAppName.text = resources.getString(R.string.app_name)+".app"

        updateBannerBottom(binding.root, binding.adLayout.id, binding.fieldOriginal.id)

        applyThemeColor()
    }

    /**
     * Maps each internal unlock key to the localized title at the same index, then returns the
     * title for the current key. Example: if "unlock" is current, titles[1] is returned; a missing
     * or empty title falls back to the key itself.
     */
    private fun loadUnlockWord(): String {
        val keys = arrayOf("happy", "unlock", "edit")
        val titles = resources.getStringArray(R.array.titles_unlock_word)
        val loadMap = HashMap<String, String>()
        for (i in titles.indices) loadMap[keys[i]] = titles[i]
        val unlockKey = UnlockWord.getCurrent()
        return loadMap[unlockKey]?.let {
            if (it.isNotEmpty()) it else unlockKey
        } ?: unlockKey
    }

    /**
     * Shows a toast with a custom layout, anchored at the bottom and lifted by
     * UiUtil.getPixel(128).
     */
    fun messageTop(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        val inflater = layoutInflater
        val layout: View =
            inflater.inflate(R.layout.layout_cutsom_toast, null)

        val text: TextView = layout.findViewById(R.id.toast_text)
        text.text = msg

        val marginBottom = UiUtil.getPixel(128)

        Toast(inflater.context).apply {
            setGravity(Gravity.BOTTOM, 0, marginBottom)
            this.duration = duration
            view = layout
            show()
        }
    }

    /**
     * Joins the locale's formatted date with the weekday, separated by one space, for example
     * "<date> Monday".
     */
    private fun getDate(currentTime: Long): String {
        val date =
            DateUtils.formatDateTime(
                AppContextHolder.getAppContext(),
                currentTime,
                DateUtils.FORMAT_SHOW_DATE
            )

        // 요일의 첫 글자를 대문자로 바꾼다
        val week =
            DateUtils.formatDateTime(
                AppContextHolder.getAppContext(),
                currentTime,
                DateUtils.FORMAT_SHOW_WEEKDAY
            ).run {
                // The first character becomes a pattern, and its first match, at index 0, is
                // replaced by its uppercase form; "monday" becomes "Monday".
                val re = this.substring(0, 1)
                val p = Pattern.compile(re)
                p.matcher(this).replaceFirst(re.uppercase(Locale.getDefault()))
            }

        return String.format("%s %s", date, week)
    }

    /**
     * Re-anchors btn_theme below btn_share, bottom-aligned with layout_bottom and between
     * layout_bottom's end and the parent end. onResume applies this when the AI button is hidden.
     */
    fun changeConstraintSet() {
        val set = ConstraintSet()
        set.clone(binding.fieldOriginal)
        set.connect(R.id.btn_theme, ConstraintSet.TOP, R.id.btn_share, ConstraintSet.BOTTOM)
        set.connect(R.id.btn_theme, ConstraintSet.BOTTOM, R.id.layout_bottom, ConstraintSet.BOTTOM)
        set.connect(R.id.btn_theme, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(R.id.btn_theme, ConstraintSet.START, R.id.layout_bottom, ConstraintSet.END)
        set.applyTo(binding.fieldOriginal)
    }

    /**
     * Set once the notification permission has been asked for in this activity instance, so
     * permissionCheck asks only once and after that goes straight to checkOverlay.
     */
    private var notiRequested = false

    /**
     * Runs on each return to the front. It checks the lock-screen permission state, refreshes the
     * wallpaper, may open the daily delivery, handles a lock-screen launch, and shows or hides the
     * AI entry.
     */
    override fun onResume() {
        super.onResume()
        CLog.d("DEVC_38", "onResume ")
        // permission_noti_first is stored only when absent, so the random value is drawn once and
        // kept afterwards.
        if (!PrefsStore.contains("permission_noti_first")) PrefsStore.putBoolean("permission_noti_first", Random().nextInt(2) == 1)

        fixLocale()

        // Missing permissions open the permission sheet once. Complete permissions without overlay
        // access show the restrict panel unless a one-time pass is stored. Other states change
        // nothing here.
        when (Utils.getLockScreenStatus(this)) {
            Utils.LockPermissionStatus.STATUS_PERMISSION -> {
                permissionRequested = true
                if (permissionDialog == null) {
                    val bPermissionAutoStart = intent.getBooleanExtra("PERMISSION_AUTO_START", false)
                    val bCategoryReq = intent.getBooleanExtra("SHOW_CATEGORY_REQUEST", false)
                    CLog.e("CommonPermissionBottomSheetDialog Start in AutoStart: $bPermissionAutoStart, categoryReq: $bCategoryReq")
                    if (bPermissionAutoStart) intent.removeExtra("PERMISSION_AUTO_START")
                    permissionDialog = CommonPermissionBottomSheetDialog.newInstance(MainActivity::class.java.name, bPermissionAutoStart, bCategoryReq)
                    permissionDialog?.addDismissListener {
                        permissionDialog = null
                    }
                    permissionDialog?.show(supportFragmentManager, "PermissionDialog")
                }
            }

            Utils.LockPermissionStatus.STATUS_COMPLETE -> {
                if (permissionRequested) {
                    permissionRequested = false
                    EventLogger.sendEventLog("permission_complete")
                }
                // nextStep is true when overlay permission is missing, which is the only case
                // where the restrict panel can show.
                val nextStep = Utils.hasOverlay(this).not()
                CLog.e("nextStep : $nextStep, oneTimePass : ${PrefsStore.getBoolean("ONETIME_FREE_PASS", false)}")
                if (nextStep) {
                    // A stored pass skips the panel for this resume and is used up here, but only
                    // while no permission request is running, so a resume caused by the request
                    // itself does not consume it.
                    if (true == PrefsStore.getBoolean("ONETIME_FREE_PASS", false)) {
                        if (!isRunningReqPermission) {
                            PrefsStore.putBoolean("ONETIME_FREE_PASS", false)
                        }
                    } else {
                        EventLogger.sendEventLog("show_restrict")

                        binding.fieldRestrictMode.root.visibility = View.VISIBLE
                        // The description depends on how many permissions remain: one remaining
                        // uses the single-permission text, any other count uses the two-permission
                        // text.
                        binding.fieldRestrictMode.textDesc.text = getString(
                            if (Utils.remainPermissionCount(this@MainActivity) == 1) lib.page.core.R.string.txt_limit_mode_desc
                            else lib.page.core.R.string.txt_limit_mode_two_desc
                        )

                        binding.fieldRestrictMode.root.onThrottleClick {
                            EventLogger.sendEventLog("click_restrict")
                            startPermissionRequest(MainActivity::class.java.name)
                        }
                        binding.fieldRestrictMode.btnClose.onThrottleClick {
                            PrefsStore.putBoolean("ONETIME_FREE_PASS", true)
                            EventLogger.sendEventLog("click_restrict_close")
                            binding.fieldRestrictMode.root.visibility = View.GONE
                            startPermissionRequest(MainActivity::class.java.name)
                        }
                    }
                } else {
                    binding.fieldRestrictMode.root.visibility = View.GONE
                }
            }

            else -> {
            }
        }

        // Called on each resume, so with several backgrounds selected a new random one can appear
        // each time.
        setWallPaper()

        // Makes the ad container transparent so the wallpaper shows behind it.
        adController?.let {
            val backgroundColor = resources.getColor(lib.page.core.R.color.transparent, null)
            it.containerView?.setBackgroundColor(backgroundColor)
        }

        // 최초 등록 후 하루가 지나면 데일리 딜리버리를 확인한다
        var regDailyTime = PrefsStore.getLong(0L, "REG_DAILY_PRAY")
        if (regDailyTime == 0L) {
            regDailyTime = System.currentTimeMillis()
            PrefsStore.putLong("REG_DAILY_PRAY", regDailyTime)
        }
        // 86400000 ms is 24 hours. Example: first registered at time T, a resume at T + 25 h
        // passes and the daily delivery is checked.
        if (System.currentTimeMillis() - regDailyTime >= 86400000L) {
            AppContextHolder.DELIVERY_DB_PATH?.let { path ->
                if (path.isNotEmpty()) showDailyDelivery()
            }
        }

        // The opposite of COVER_MAIN is what cover mode receives here, in line with the
        // settingContract handling.
        val isCover = PrefsStore.getBoolean("COVER_MAIN", true)
        CLog.d("devc_38", "LOCK_SCREEN_KEYd : ${intent.getBooleanExtra("LOCK_SCREEN_KEY", false)}")
        // The extra is removed at once so later resumes do not repeat the lock-screen start.
        if (intent.getBooleanExtra("LOCK_SCREEN_KEY", false)) {
            intent.removeExtra("LOCK_SCREEN_KEY")
            viewModel.onLockScreenStart()
            if (!isCover) setCoverMode(true)
        }

        // Read each resume, so the AI button, its bubble and its ad preload follow the feature
        // state at that moment.
        val isAi = AiFeature.isEnabled(this)
        binding.startAi?.visibility = if (!isAi) View.GONE else View.VISIBLE
        if (isAi) {
            hadleAiBubbleText()
            preloadMultiAd(AiCounselActivity.adAction)
        }
        if (!isAi) changeConstraintSet()
    }

    /**
     * Removes the page callback registered in onCreate and clears the learned-count key, so the
     * "+N" display begins from its default next time.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.viewpager.unregisterOnPageChangeCallback(onPageCallback)
        PreferenceManager.getDefaultSharedPreferences(PrefsStore.context)
            .edit().remove("KEY_LEAREND_UNTILL").apply()
    }

    /**
     * Retires the slide tutorial the first time the user moves forward while it is visible.
     */
    private fun goneTutorial() {
        if (binding.animSlideTutorial.visibility == View.VISIBLE) {
            // Storing this flag stops showTutorial for good and unlocks handleQuoteBubbleText,
            // which is called right after.
            PrefsStore.putBoolean("COMPLETE_SLIDE_TUTORIAL", true)
            handleQuoteBubbleText()
            binding.animSlideTutorial.cancelAnimation()
            binding.animSlideBg.visibility = View.GONE
            binding.animSlideTutorial.visibility = View.GONE
            // A page can be selected during the pager's layout, so the view leaves after that pass.
            binding.root.post { binding.root.removeView(binding.animSlideTutorial) }
        }
    }

    /**
     * Loads the slide animation only while the tutorial is unfinished and its view is hidden, so
     * repeated selections don't queue extra loads.
     */
    private fun showTutorial() {
        if (!PrefsStore.getBoolean("COMPLETE_SLIDE_TUTORIAL", false)) {
            if (binding.animSlideTutorial.visibility == View.GONE) {
                // The composition arrives asynchronously; the view becomes visible and starts
                // playing only once it is ready.
                LottieCompositionFactory.fromRawRes(this, R.raw.slide).addListener { composition ->
                    binding.animSlideTutorial.setComposition(composition)
                    binding.animSlideTutorial.visibility = View.VISIBLE
                    binding.animSlideTutorial.playAnimation()
                    binding.animSlideBg.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Repaints text colours in the clock, the current pager holder, the magnified fragment and the
     * cover fragment. An exception is recorded to Crashlytics instead of being thrown to the
     * caller.
     */
    fun reLoadItemText() {
        try {
            CLog.d("DEVA_1008", "reLoadItemText")
            applyThemeColor()
            (binding.viewpager.getChildAt(0) as? RecyclerView)
                ?.findViewHolderForAdapterPosition(binding.viewpager.currentItem)
                ?.let { it as? MainViewHolder }
                ?.let {
                    it.setTextThemeColor()
                }
            // The safe cast skips a fragment under this tag that is not the expected type.
            supportFragmentManager.findFragmentByTag("MagnifyContentFragment")?.let {
                (it as? MagnifyContentFragment)?.setThemeColorText()
            }
            supportFragmentManager.findFragmentByTag("CoverContentFragment")?.let {
                (it as? CoverContentFragment)?.setColorTheme()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Applies the theme colour to the clock and the date in the same way. Position 9999 builds a
     * state list from the stored colour, position 1 uses its own colour resources, and any other
     * position uses the defaults.
     */
    fun applyThemeColor() {
        val textClock = binding.textClock
        when (ThemeColors.position) {
            9999 -> {
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                )
                // Alpha 153 of 255 is 60%. Example: 0xFF3366CC gives a pressed colour of
                // 0x993366CC and a normal colour of 0xFF3366CC.
                val colors = intArrayOf(
                    ColorUtils.setAlphaComponent(ThemeColors.color, 153),
                    ThemeColors.color
                )
                val csl = ColorStateList(states, colors)
                textClock.setTextColor(csl)
            }

            1 -> {
                textClock.setTextColor(textClock.resources.getColorStateList(R.color.color_clock_text_1, null))
            }

            else -> {
                textClock.setTextColor(textClock.resources.getColorStateList(R.color.color_clock_text, null))
            }
        }

        val textDate = binding.textDate
        when (ThemeColors.position) {
            9999 -> {
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                )
                val colors = intArrayOf(
                    ColorUtils.setAlphaComponent(ThemeColors.color, 153),
                    ThemeColors.color
                )
                val csl = ColorStateList(states, colors)
                textDate.setTextColor(csl)
            }

            1 -> {
                textDate.setTextColor(textDate.resources.getColorStateList(R.color.color_date_text_1, null))
            }

            else -> {
                textDate.setTextColor(textDate.resources.getColorStateList(R.color.color_date_text, null))
            }
        }
    }

    /**
     * These accessors let code outside the class read and change otherwise private state, such as
     * the delivery and screenshot gates, the permission sheet and the last page.
     */
    fun setAnimationEnable(boolean: Boolean) {
        animationEnable = boolean
    }

    fun setDeliveryEnable(boolean: Boolean) {
        deliveryEnable = boolean
    }

    fun getDeliveryEnable() = deliveryEnable

    fun getShowNotiPermissionDialog() = showNotiPermissionDialog

    fun getAnimationEnable() = animationEnable

    fun getActivityLauncher() = activityLauncher

    fun getPreviousPosition() = previousPosition

    fun getPermissionDialog() = permissionDialog

    fun setPermissionDialog(permissionDialog: CommonPermissionBottomSheetDialog?) {
        this.permissionDialog = permissionDialog
    }

    fun getNotiRequested() = notiRequested

    fun setNotiRequested(boolean: Boolean) {
        this.notiRequested = boolean
    }

    /**
     * Asks for the notification permission at most once per instance. A denial, an existing grant
     * or an earlier request all lead to checkOverlay; a grant in this call does not.
     */
    fun permissionCheck() {
        if (!notiRequested) {
            if (!Utils.hasNotiPermission(this)) {
                notiRequested = true
                checkNotificationPermission(
                    callback = object : PermissionCallback {
                        override fun onDenied() {
                            checkOverlay()
                        }

                        override fun onGranted() {}
                    }
                )
            } else {
                checkOverlay()
            }
        } else {
            checkOverlay()
        }
    }

    /**
     * The size is stored first so the repaint in reLoadItemText reads the new value.
     */
    fun setTextSize(size: Float) {
        PrefsStore.setTextSize(size)
        reLoadItemText()
    }

    /**
     * Writes the bitmap to share.png under the external cache, replacing the previous one, and
     * shares it through FileProvider with read permission granted. A write failure is printed and
     * nothing is shared.
     */
    fun shareBitmap(bitmap: Bitmap) {
        val cachePath = File(externalCacheDir, "my_images/")
        cachePath.mkdirs()
        val file = File(cachePath, "share.png")
        try {
            // The PNG format is lossless, so the quality value 70 has no effect on the output.
            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream)
                stream.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // The authority is the package name plus ".provider" and must match a provider declared
        // for this app, or getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, contentUri)
            type = "image/png"
        }
        // The chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(intent, "Share with"))
    }

    /**
     * Finds the first enabled delivery category that is due and has not been read, and opens
     * DeliveryOthersActivity for it. Returns true only when that screen is launched.
     */
    private fun showDailyDelivery(): Boolean {
        if (!deliveryEnable) return false
        CLog.w("DEVC_0330", "Check Daily Delivery")
        DeliveryManager.getInstance()
        val list = ArrayList<DeliveryCategory>()
        val categories = DeliveryDatabase.getInstance().categoryDao.getAllDeliveryCategory()
        for (category in categories) {
            try {
                CLog.w("DEVC_0330", "Check Daily Delivery 0000 : $category")
                // Categories are rows of string values. A missing or non-positive enable skips the
                // row, and a non-numeric one throws, which the catch turns into a skip.
                val enable = category["enable"]
                if (enable == null || enable.toInt() <= 0) continue

                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                SimpleDateFormat("MM-dd", Locale.ENGLISH)
                val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                val defaultTime = category["default_time"]
                val userSetting = category["user_setting"]
                val readDate = category["read_date"]?.toLong() ?: 0L

                val calendar = Calendar.getInstance()
                // A blank user_setting falls back to default_time. The parsed "HH:mm" value lands
                // on the epoch day and is then moved to today below.
                val time = if (userSetting.isNullOrEmpty()) timeFormat.parse(defaultTime) else timeFormat.parse(userSetting)
                calendar.timeInMillis = time?.time ?: calendar.timeInMillis
                // Year, month and date come from the current day, so deliveryTime is today at the
                // parsed hour and minute.
                calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))
                calendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
                calendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE))
                val deliveryTime = calendar.timeInMillis

                val now = Calendar.getInstance()
                CLog.w("DEVC_0330", "Check Daily Delivery 1111")
                // Example with time 08:00: at 10:00 the row is due unless read_date is at or after
                // today 08:00. At 07:00 the calendar moves back to yesterday 08:00, and the row is
                // due unless read_date is after that.
                if (now.timeInMillis > deliveryTime) {
                    if (readDate >= deliveryTime) continue
                    dateFormat.format(now.time)
                } else {
                    calendar.add(Calendar.DATE, -1)
                    if (readDate > calendar.timeInMillis) continue
                    now.add(Calendar.DATE, -1)
                    dateFormat.format(now.time)
                }

                CLog.w("DEVC_0330", "Check Daily Delivery 222 : $category")
                // A missing or non-numeric code or type keeps the row out of the list, but the
                // loop still ends at the break below.
                val categoryCode = category["category_code"]?.toIntOrNull()
                if (categoryCode != null) {
                    val type = category["type"]?.toIntOrNull()
                    if (type != null) list.add(DeliveryCategory(categoryCode, type))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                continue
            }
            // 조건에 맞는 첫 카테고리만 처리한다
            break
        }

        // Launched through activityLauncher so the result can switch off later checks. SINGLE_TOP
        // and CLEAR_TOP reuse an open instance.
        if (list.isNotEmpty()) {
            CLog.w("DEVC_0330", "Check Daily Delivery result : $list")
            val intent = Intent(this, DeliveryOthersActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(DeliveryOthersActivity.KEY_DAILY_OTHERS, Gson().toJson(list))
            }
            activityLauncher.launch(intent)
            return true
        }
        return false
    }

    /**
     * Schedules two periodic jobs under unique names. KEEP leaves an existing schedule untouched,
     * so calling this from each onCreate does not restart the 6 h and 10 h timers.
     */
    fun startWorker() {
        try {
            // The initial delay equals the period, so the first run comes one full period after
            // the first schedule, not right away.
            PeriodicWorkRequest.Builder(ServiceWorker::class.java, 6, TimeUnit.HOURS)
                .setInitialDelay(6, TimeUnit.HOURS)
                .build().let {
                    WorkManager.getInstance(this)
                        .enqueueUniquePeriodicWork(packageName, ExistingPeriodicWorkPolicy.KEEP, it)
                }

            // A separate unique name keeps this job from replacing the ServiceWorker schedule
            // above.
            PeriodicWorkRequest.Builder(SubmitWorker::class.java, 10, TimeUnit.HOURS)
                .setInitialDelay(10, TimeUnit.HOURS)
                .build().let {
                    WorkManager.getInstance(this)
                        .enqueueUniquePeriodicWork(packageName + "_weeklySubmit", ExistingPeriodicWorkPolicy.KEEP, it)
                }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * A true isEmpty shows the empty message with an inline icon, hides the loader and pager,
     * removes the cover and clears the dismiss and favourite selection. False undoes only the
     * empty panel, and only when it is visible.
     */
    fun emptySet(isEmpty: Boolean) {
        CLog.i("DEVA_0701", "emptySet 작동됨")

        if (isEmpty) {
            binding.progressLoading.visibility = View.GONE
            setViewPager(View.GONE)
            binding.fieldEmpty.visibility = View.VISIBLE

            // 문구의 '@' 자리에 카테고리 아이콘을 넣는다
            val message = resources.getString(R.string.text_empty_item)
            // The icon span covers exactly the one character at the '@' position, so the rest of
            // the string keeps its text.
            val idx = message.indexOf("@", 0)
            val resource = SpannableString(resources.getString(R.string.text_empty_item)).also {
                it.setSpan(ImageSpan(this, R.drawable.icon_small_category_white, ImageSpan.ALIGN_BOTTOM), idx, idx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            binding.textEmpty.text = resource

            // The cover is removed because it would show an item that is no longer in the list.
            supportFragmentManager.findFragmentByTag("CoverContentFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }

            binding.btnDismiss.isSelected = false
            binding.btnFavorite.isSelected = false
        } else {
            // The check makes repeated non-empty lists cheap and leaves the pager's visibility to
            // showMoreMode when the empty panel is not involved.
            if (binding.fieldEmpty.isVisible) {
                setViewPager(View.VISIBLE)
                binding.fieldEmpty.visibility = View.GONE
            }
        }
    }

    /**
     * Picks one background at random from the comma-separated background_selection. A user-picked
     * colour, a random theme and a named theme each have their own branch.
     */
    fun setWallPaper() {
        val themeStrList = PrefsStore.getString("background_selection", "").split(",").toList()
        // random() on a one-element list always returns that element, so a single selection is
        // stable across resumes.
        val wallPaperName = themeStrList.random()
        CLog.d("wallPaperName : $wallPaperName : ${themeStrList.size}")

        // The user-pick option paints a solid colour only when a colour other than
        // BG_PICKER_DEFAULT is stored; otherwise the name falls through to the when below.
        if (wallPaperName == ThemeViewmodel.STR_USER_PICK && PrefsStore.getInt(ThemeViewmodel.BG_PICKER_DEFAULT, ThemeViewmodel.KEY_BG_PICKER_SELECTION) != ThemeViewmodel.BG_PICKER_DEFAULT) {
            binding.image.setImageDrawable(null)
            binding.image.setBackgroundColor(
                PrefsStore.getInt(
                    ThemeViewmodel.BG_PICKER_DEFAULT,
                    ThemeViewmodel.KEY_BG_PICKER_SELECTION
                )
            )
            return
        }

        when (wallPaperName) {
            // The view model chooses the theme and reports it through the callback, which records
            // the name and applies it.
            ThemeViewmodel.STR_RANDOM -> {
                viewModel.getRandomTheme { theme ->
                    viewModel.setThemeName(theme)
                    setThemeWithName(theme)
                }
            }

            else -> {
                setThemeWithName(wallPaperName)
                viewModel.setThemeName(wallPaperName)
            }
        }
    }

    fun setUserBGColor(color: Int?) {
        this.userBGColor = color
    }

    fun getUserBGColor() = userBGColor

    fun setPermissionRequested(permissionRequested: Boolean) {
        this.permissionRequested = permissionRequested
    }

    fun getPermissionRequested() = permissionRequested

    fun setPreviousPosition(position: Int) {
        previousPosition = position
    }

    fun setShowNotiPermissionDialog(showNotiPermissionDialog: Boolean) {
        this.showNotiPermissionDialog = showNotiPermissionDialog
    }

    /**
     * Reacts to one-off UI events from the view model on the collecting coroutine.
     */
    fun handleEvent(event: MainViewModel.UiEvent) {
        CLog.d("WTF_DEVC", "HandleEvent : $event, ${Thread.currentThread()}")
        when (event) {
            is MainViewModel.UiEvent.Loading -> {
                // The loading panel appears only after the empty list has been applied, so the old
                // pages are gone before the spinner shows.
                pagerAdapter.submitList(emptyList()) {
                    CLog.d("WTF_DEVC", "Sumbmit Empty Done : ${Thread.currentThread()}")
                    binding.fieldEmpty.visibility = View.VISIBLE
                    binding.progressLoading.visibility = View.VISIBLE
                    binding.textEmpty.text = getString(R.string.text_loading_item)
                }
            }

            is MainViewModel.UiEvent.ShowClock -> {
                EventLogger.sendEventLog("show_clock")
                binding.layoutClock.visibility = View.VISIBLE
            }

            is MainViewModel.UiEvent.CopyShareText -> {
                lifecycleScope.launch {
                    val shareDesc = "${getString(R.string.des_share_from_app, getString(R.string.app_name))}\n${getString(R.string.url_share)}\n\n${event.item.contentData.content.mainContent}"

                    val clipboardManager = binding.root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText(binding.root.context.getString(R.string.app_name), shareDesc)
                    clipboardManager.setPrimaryClip(clipData)
                }
            }

            is MainViewModel.UiEvent.ToggleFavorite -> {
                // The scale animation plays only when the favourite is not yet selected, so it
                // marks adding and not removing. performClick then runs the button's click
                // handling.
                if (!binding.btnFavorite.isSelected) AnimationUtil.doScale(binding.btnFavorite, 1f, 1f, 2f, 2f, 0, 500, false)
                binding.btnFavorite.performClick()
            }

            is MainViewModel.UiEvent.ClearList -> {
                // Clears the pager without touching the empty or loading panels.
                pagerAdapter.submitList(emptyList())
            }

            is MainViewModel.UiEvent.ZoomImage -> {
                startActivity(
                    Intent(
                        this,
                        PinchZoomActivity::class.java
                    ).apply {
                        putExtra(PinchZoomActivity.IMG_URL, null as String?)
                    }
                )
            }
        }
    }

}
