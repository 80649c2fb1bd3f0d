/*
 * Builds and runs the settings screen. onCreate inflates the binding and gets SettingViewModel.
 * initView then fills the photo, banner, delivery and learn-count parts. After that, applySetting
 * styles and wires the support, lock-screen, app-info, general, shortcut, affirmation,
 * call-permission, AI and history rows. setBanner parses remote-config banner data into private
 * fields, and getBanner later draws from them, so initView has to run before applySetting. Most
 * rows read or write PrefsStore or LockScreenConfig and open dialogs whose callbacks rewrite the
 * row summaries. Learn counts load on the IO dispatcher and are drawn on the main thread. onResume
 * checks the phone-state permission and battery-optimization state again to show or hide the
 * warning rows.
 */
package net.melsara.setting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callalin.delivery.DialogDeliverySetting
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.AiFeatureChecker
import lib.page.core.AlarmTimeDialog
import lib.page.core.AppConfig
import lib.page.core.BannerConfig
import lib.page.core.LearnCountRepository
import lib.page.core.LockScreenConfig
import lib.page.core.OffAppDialog
import lib.page.core.PhonePermissionDialog
import lib.page.core.PrefsStore
import lib.page.core.ThemeSettingDialog
import lib.page.core.UnlockWordDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.UiUtil
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions
import dagger.hilt.android.AndroidEntryPoint
import lib.page.core.BaseActivity2
import net.melsara.R
import net.melsara.ai.AiCounselActivity
import net.melsara.data.ScreenItem
import net.melsara.databinding.ActivitySettingBinding
import net.melsara.myAffirmation.UserAffirmationActivity
import net.melsara.setting.dialog.DialogMainPhotoOnOff
import net.melsara.setting.dialog.ShowCommentarySettingDialogFragment
import net.melsara.setting.lockscreen.DialogCoverOnOff
import net.melsara.setting.lockscreen.DialogLockscreenNext
import net.melsara.tutorial.TutorialActivity

/**
 * The annotation names BaseActivity2 as the class that Hilt_SettingActivity extends, which lets
 * Hilt inject into this activity while it keeps that base's members, such as mFirebaseRemoteConfig
 * and startPermissionRequest, which are used below without a declaration here.
 */
@AndroidEntryPoint(BaseActivity2::class)
class SettingActivity : Hilt_SettingActivity() {

    /**
     * Set in onCreate before initView and applySetting. Every setup method reaches views through
     * it, so calling any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySettingBinding
    /**
     * Scoped to this activity through ViewModelProvider. It must be assigned before applySetting,
     * because setLockScreenSettingTheme and setAiCounsel read from it.
     */
    lateinit var viewModel: SettingViewModel
    /**
     * The banner fields start empty and hidden. setBanner fills them from remote config, and
     * getBanner treats an empty URL or image as "not configured".
     */
    private var bannerUrl: String = ""
    private var bannerText: String = ""
    private var bannerImg: String = ""
    private var isShowBanner = false
    var callDialog: PhonePermissionDialog? = null

    /**
     * The counts are kept as text and parsed in updateLearnCountUi. The default "0" shows zero
     * until the IO load finishes.
     */
    private var mTotalCount: String = "0"
    private var mTodayCount: String = "0"
    /**
     * Holds the COVER_MAIN preference as read when the lock-screen rows are set up. The default is
     * true when the preference was never stored.
     */
    private var originalCoverBoolean = false


    private fun onCloseButtonClick(view: View) {
        finish()
    }

    /**
     * Opens the unlock-word dialog and hands it a listener bound to this activity, so the dialog's
     * result can come back to this screen.
     */
    private fun onLockScreenButtonClick(view: View) {
        EventLogger.sendEventLog("click_setting_btn_string")
        UnlockWordDialog(this).apply {
            listener = OkButtonTextListener(this@SettingActivity)
            show()
        }
    }

    /**
     * Styles the rows first and then attaches the click handlers. setShortCutTheme depends on the
     * banner fields that setBanner filled during initView.
     */
    fun applySetting() {
        setSupportTheme()
        setLockScreenSettingTheme()
        setSupportClickListener()
        setLockScreenClickListener()

        setAppInfoTheme()
        setGeneralTheme()
        setShortCutTheme()
        setMyAffirmation()
        setCallPermission()
        setAiCounsel()
        setHistory()
    }

    /**
     * The AI row is made visible here without a check. The separate fieldAi container and the
     * profile button are gated by AiFeatureChecker in initView.
     */
    private fun setAiCounsel() {
        ViewExtensions.apply {
            binding.textAiCounsel.visibility = View.VISIBLE
            binding.textAiCounsel.text = binding.textAiCounsel.resources.getText(R.string.ai_counsel)

            binding.fieldAiCounsel.visibility = View.VISIBLE
            // onThrottleClick comes from ViewExtensions, which is brought into scope by the
            // surrounding apply block.
            binding.fieldAiCounsel.onThrottleClick {
                ShowCommentarySettingDialogFragment().show(
                    supportFragmentManager,
                    "ShowCommentarySettingDialogFragment"
                )
            }
            binding.itemAiCounsel.apply {
                // The 24dp icon is converted to pixels so that Glide decodes the bitmap at the
                // size it is shown at.
                val iconSize = dpToPx(root.context, 24f)
                Glide.with(root).load(R.drawable.ic_ai_counsel_setting).override(iconSize, iconSize).into(imageItemSettingIcon)
                textItemSettingTitle.text = resources.getText(R.string.title_commentary_enablement)

                // The handler prints any exception thrown while collecting, so a failing flow does
                // not crash the screen.
                lifecycleScope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
                    // onEach sits upstream of flowWithLifecycle. Because of this, both the toggle
                    // state and the summary text update only while the activity is at least
                    // STARTED, and they resume on return.
                    viewModel.showCommentaryButton
                        .onEach { isShow -> binding.itemAiCounsel.checkItemSettingToggle.isChecked = isShow }
                        .flowWithLifecycle(lifecycle)
                        .collect { isShow ->
                            textItemSettingSummary.text = root.resources.getText(
                                if (isShow) R.string.commentary_enabled else R.string.commentary_disabled
                            )
                        }
                }
            }

            // collectLatest cancels the handling of an older URL when a newer one arrives. Each
            // emission loads the newest profile image into the button.
            lifecycleScope.launch {
                viewModel.userProfileUrl.collectLatest { profileUrl ->
                    Glide.with(this@SettingActivity).load(profileUrl).into(binding.btnProfile)
                }
            }

            binding.btnProfile.onThrottleClick {
                // The Intent has both a deep-link URI and an explicit target class.
                // AiCounselActivity is always the one started, and the URI path tells it which
                // section to open (profile or history).
                val profileIntent = Intent(Intent.ACTION_VIEW, "melsara-ai-counsel://ai-counsel/profile".toUri(), this@SettingActivity, AiCounselActivity::class.java)
                EventLogger.sendEventLog("ai_click_setting_profile_btn")
                // Forwards the JSON of the current item that this screen was started with. An
                // empty string is sent when the caller passed none.
                profileIntent.putExtra(AiCounselActivity.MAIN_ITEM_KEY, intent.getStringExtra("current_content") ?: "")
                // resolveActivity returns null when nothing can handle the Intent. Returning early
                // avoids an ActivityNotFoundException from startActivity.
                if (packageManager.resolveActivity(profileIntent, 0) == null) return@onThrottleClick
                startActivity(profileIntent)
            }
            binding.fieldAiCounselFeature.question.onThrottleClick {
                EventLogger.sendEventLog("ai_click_setting_request_btn")
                // This entry uses no URI, so AiCounselActivity opens on its default view, unlike
                // the profile and history entries.
                val profileIntent = Intent(this@SettingActivity, AiCounselActivity::class.java)
                profileIntent.putExtra(AiCounselActivity.MAIN_ITEM_KEY, intent.getStringExtra("current_content") ?: "")
                if (packageManager.resolveActivity(profileIntent, 0) == null) return@onThrottleClick
                startActivity(profileIntent)
            }
            binding.fieldAiCounselFeature.questionHistory.onThrottleClick {
                EventLogger.sendEventLog("ai_click_setting_profile_btn")
                val profileIntent = Intent(Intent.ACTION_VIEW, "melsara-ai-counsel://ai-counsel/history".toUri(), this@SettingActivity, AiCounselActivity::class.java)
                profileIntent.putExtra(AiCounselActivity.MAIN_ITEM_KEY, intent.getStringExtra("current_content") ?: "")
                if (packageManager.resolveActivity(profileIntent, 0) == null) return@onThrottleClick
                startActivity(profileIntent)
            }
        }
    }

    /**
     * Reads the banner JSON from remote config under a key derived from the package name. Any
     * failure leaves isShowBanner false and keeps the other banner fields as they were.
     */
    private fun setBanner() {
        try {
            val configSettings = FirebaseRemoteConfigSettings.Builder().build()
            mFirebaseRemoteConfig?.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig?.fetchAndActivate()

            // Takes the third dot-separated segment of the package name. For example, "x.y.z"
            // gives the key "z_banner". A name with fewer than three segments throws, and the
            // catch below handles it.
            val bannerKey =
                AppConfig.getAppContext().packageName.split('.')[2] + "_banner"
            val bannerConfigure = mFirebaseRemoteConfig?.getString(bannerKey)
            CLog.d("devlog", "bannerConfigure    ${bannerConfigure?.length}")

            // Gson returns null for a null or empty string, which sends a missing key or null
            // config to the else branch.
            val adConfig = Gson().fromJson(bannerConfigure, BannerConfig::class.java)
            if (adConfig != null) {
                CLog.d(
                    "devlog",
                    "adConfig != null    adConfig.is_show_banner   ${adConfig.isShowBanner}   bannerText    $bannerText    bannerUrl    $bannerUrl"
                )
                isShowBanner = adConfig.isShowBanner
                bannerText = adConfig.bannerText
                bannerUrl = adConfig.bannerUrl
                bannerImg = adConfig.bannerImg
            } else {
                CLog.d("devlog", "adConfig = null")
                isShowBanner = false
            }
        } catch (e: Exception) {
            CLog.d("devlog", "e   :::   $e")
            isShowBanner = false
        }
    }

    /**
     * Stores the switch state globally in LockScreenConfig.swapButton and updates the summary to
     * match. The event name ends in "true" or "false".
     */
    private fun onGeneralSwitchChanged(button: CompoundButton?, isChecked: Boolean) {
        EventLogger.sendEventLog("enable_setting_switch_$isChecked")
        LockScreenConfig.swapButton = isChecked
        if (isChecked) {
            binding.itemSwitchScreen.textItemSettingSummary.text = resources.getString(R.string.subtitle_switch_delivery_on)
        } else {
            binding.itemSwitchScreen.textItemSettingSummary.text = resources.getString(R.string.subtitle_switch_delivery_off)
        }
    }

    /**
     * The dialog's callback passes the chosen mode value back, and that value rewrites the theme
     * summary through setThemeSummaryText.
     */
    private fun onThemeDialogClick(view: View) {
        val dialog = ThemeSettingDialog(this).apply {
            themeChangeListener = { setThemeSummaryText(it) }
        }
        dialog.show()
    }

    private fun onOffAppClick(view: View) {
        EventLogger.sendEventLog("click_setting_off_app")
        val dialog = OffAppDialog(this).apply {
            listener = OffAppTimeoutListener(this@SettingActivity)
        }
        dialog.show()
    }

    private fun onOffAlarmClick(view: View) {
        EventLogger.sendEventLog("click_setting_off_alram")
        val dialog = AlarmTimeDialog(this).apply {
            listener = OffForAlarmListener(this@SettingActivity)
        }
        dialog.show()
    }

    /**
     * This handler is only attached when bannerUrl is non-empty (see getBanner).
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    private fun onBannerClick(view: View) {
        EventLogger.sendEventLog("click_setting_banner")
        val uri = Uri.parse(bannerUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri) //바로 url로 이동하기!
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun onAppInfoClick(view: View) {
        EventLogger.sendEventLog("click_setting_app_info")
        goPlaystore()
    }

    /**
     * Both photo preferences default to true, so a fresh install shows the "all on" summary.
     */
    private fun setPhoto() {
        var isAffirmation = PrefsStore.getBoolean("MAIN_PHOTO_AFFIRMATION", true)
        var isQuote = PrefsStore.getBoolean("MAIN_PHOTO_QUOTE", true)
        binding.photo.textItemSettingTitle.text = getString(R.string.setting_photo_top)
        binding.photo.imageItemSettingIcon.setImageResource(R.drawable.icon_setting_picture)
        binding.photo.textItemSettingSummary.visibility = View.VISIBLE

        setPhotoText(isAffirmation, isQuote)

        ViewExtensions.apply {
            binding.photo.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_delivery")
                var bundle: Bundle = Bundle()
                var e = DialogMainPhotoOnOff()
                e.arguments = bundle
                // When the dialog is dismissed, the summary is rebuilt from PrefsStore. This
                // relies on the dialog having written its choice there before it closes.
                e.setOnDismissListener { _, _ ->
                    setPhotoText(
                        PrefsStore.getBoolean("MAIN_PHOTO_AFFIRMATION", true),
                        PrefsStore.getBoolean("MAIN_PHOTO_QUOTE", true)
                    )
                }
                e.show(supportFragmentManager, "dialog_photo")
            }
        }
    }

    /**
     * Maps the two flags to four summaries. For example, affirmation true and quote false selects
     * setting_photo_affirmation_on, and both false selects setting_photo_all_off.
     */
    fun setPhotoText(isAffirmation: Boolean, isQuote: Boolean) {
        if (isAffirmation && isQuote) {
            binding.photo.textItemSettingSummary.text = getString(R.string.setting_photo_all_on)
        } else if (isAffirmation && !isQuote) {
            binding.photo.textItemSettingSummary.text = getString(R.string.setting_photo_affirmation_on)
        } else if (!isAffirmation && isQuote) {
            binding.photo.textItemSettingSummary.text = getString(R.string.setting_photo_quote_on)
        } else {
            binding.photo.textItemSettingSummary.text = getString(R.string.setting_photo_all_off)
        }
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, at density 2.75,
     * 24dp becomes 66 px and 1.5dp becomes 4 px (4.125 truncated).
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale).toInt()
    }

    /**
     * Visibility follows isShowBanner alone. An image banner replaces the row background and
     * blanks its title and icons, while a text banner shows bannerText with the shortcut icon.
     */
    fun getBanner() {
        binding.itemShortcut.root.visibility = if (isShowBanner) View.VISIBLE else View.GONE

        // Without a URL the row gets no click listener, so a banner that is shown but has no link
        // does nothing when tapped.
        if (bannerUrl != "") {
            binding.itemShortcut.root.setOnClickListener { onBannerClick(it) }
        }

        if (bannerImg != "") {
            // The loaded drawable becomes the row's background instead of going into an ImageView.
            // Until then the transparent placeholder is used.
            Glide.with(this).load(bannerImg)
                .placeholder(R.drawable.transparent)
                .centerInside()
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        binding.itemShortcut.root.background = resource
                    }
                })
            binding.itemShortcut.textItemSettingTitle.text = ""
            binding.itemShortcut.shortIcon.visibility = View.GONE
            binding.itemShortcut.imageItemSettingIcon.visibility = View.GONE

        } else {
            // Text-only branch: the icons are restored, and the summary is hidden so that only
            // bannerText appears.
            binding.itemShortcut.shortIcon.setImageResource(R.drawable.icon_shortcut)
            binding.itemShortcut.shortIcon.visibility = View.VISIBLE
            binding.itemShortcut.imageItemSettingIcon.visibility = View.VISIBLE
            binding.itemShortcut.textItemSettingTitle.text = bannerText
            binding.itemShortcut.textItemSettingSummary.visibility = View.GONE

        }
    }

    /**
     * Builds the summary for the "off app" row. Mode "0" shows the first entry of items_off_app. A
     * future hideTimeMil shows when the app appears again. A time that has already passed falls
     * back to that same first entry.
     */
    fun getShownOffAppTime(): String {
        val type = LockScreenConfig.offForApp

        val time = LockScreenConfig.hideTimeMil.toLong()
        val currentTime = System.currentTimeMillis() //현재 시간 불러옴

        return when {
            type.contentEquals("0") -> {
                resources.getStringArray(R.array.items_off_app)[0]
            }
            time > currentTime -> {
                // The time is formatted by DateUtils with minute resolution and FORMAT_SHOW_TIME.
                // The result is inserted into the des_app_appear_after_set_time template.
                val formattedTime = DateUtils.getRelativeDateTimeString(AppConfig.getAppContext(), time, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString()
                resources.getString(R.string.des_app_appear_after_set_time, formattedTime)
            }
            else -> {
                resources.getStringArray(R.array.items_off_app)[0]
            }
        }
    }

    /**
     * Opens the Play Store listing from a string resource. An empty resource means nothing
     * happens.
     */
    fun goPlaystore() {
        val googlePlayURL = resources.getString(R.string.url_playstore)
        if (googlePlayURL.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayURL))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Same as goPlaystore, but uses the url_rate resource, which is opened from the rating row.
     */
    fun goPlaystoreRate() {
        val googlePlayURL = resources.getString(R.string.url_rate)
        if (googlePlayURL.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayURL))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Runs before applySetting. setBanner must fill the banner fields here before setShortCutTheme
     * reads them. updateLearnCount starts loading in the background without waiting.
     */
    fun initView() {
        binding.btnClose.setOnClickListener { onCloseButtonClick(it) }

        setPhoto() //대표사진 설정
        setBanner() //광고 보이냐 안보이냐 설정
        setDelivery() //배송설정
        updateLearnCount()

        // The profile button and the AI field are shown only when AiFeatureChecker reports the
        // feature is available for this context.
        binding.btnProfile.visibility = if (AiFeatureChecker.isAvailable(this)) View.VISIBLE else View.GONE
        binding.fieldAi.visibility = if (AiFeatureChecker.isAvailable(this)) View.VISIBLE else View.GONE


        (binding.root as? ConstraintLayout)?.let {
            // Only applied when the root layout is a ConstraintLayout, because the ad layout and
            // the content field are positioned through constraints.
            updateBannerBottom(it, binding.layoutAd.id, binding.fieldContent.id)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The status bar is set dark, with light icons, before super.onCreate and before the
        // content is inflated.
        window.apply {
            statusBarColor = getColor(R.color.theme1_appbar)
            WindowInsetsControllerCompat(this, this.decorView).isAppearanceLightStatusBars = false
        }

        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.lifecycleOwner = this
        // Must come before initView and applySetting, because the lock-screen and AI rows read
        // from the ViewModel.
        viewModel = ViewModelProvider(this)[SettingViewModel::class.java]
        initView()


        applySetting()

    }

    /**
     * Runs each time the screen comes back, for example after the user changes a permission or the
     * battery setting in system settings. The call-alert and battery-warning rows are updated to
     * match.
     */
    override fun onResume() {
        super.onResume()
        // Only on Android 12 (S) and above is READ_PHONE_STATE checked. Below that, the call-alert
        // row keeps whatever visibility it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val isGranted =
                ContextCompat.checkSelfPermission(binding.root.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            binding.itemCallAlert.root.visibility = if (isGranted) View.GONE else View.VISIBLE
        }
        // The battery warning hides only when Utils.isRequirePermissionOK passes and PowerManager
        // confirms the app ignores battery optimizations. If the service is null, the comparison
        // with true fails, so the warning shows.
        binding.itemCautionBattery.root.visibility = if (Utils.isRequirePermissionOK(binding.root.context) && ContextCompat.getSystemService(binding.root.context, PowerManager::class.java)?.isIgnoringBatteryOptimizations(binding.root.context.packageName) == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Shows the launcher icon with rounded corners and a title made of app_name, a space, "v" and
     * versionName. Tapping it opens the Play Store page.
     */
    fun setAppInfoTheme() {

        binding.itemAppInfo.let {
            // The cast assumes the icon sits in a LinearLayout. The width is overridden through
            // UiUtil.getPixel(32).
            val params = it.imageItemSettingIcon.layoutParams as LinearLayout.LayoutParams
            params.width = UiUtil.getPixel(32)
            it.imageItemSettingIcon.layoutParams = params
            it.textItemSettingSummary.visibility = View.GONE

            Glide.with(this).load(R.mipmap.ic_launcher_round).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(20))).into(
                it.imageItemSettingIcon
            )

            it.textItemSettingSummary.text = ""
            val title = "${resources.getText(R.string.app_name)} v${packageManager.getPackageInfo(packageName, 0).versionName}"
            it.textItemSettingTitle.text = title
            it.root.setOnClickListener { this.onAppInfoClick(it) }
        }
    }

    /**
     * On Android 12 and above, the header and field for the call alert become visible only when
     * READ_PHONE_STATE is missing. onResume keeps the row itself in sync later.
     */
    fun setCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val isGranted =
                ContextCompat.checkSelfPermission(binding.root.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

            if (!isGranted) {
                binding.textCallAlert.visibility = View.VISIBLE
                binding.fieldCallAlert.visibility = View.VISIBLE
            }
        }


        binding.itemCallAlert.imageItemSettingIcon.setImageResource(R.drawable.ic_call_permission)
        binding.itemCallAlert.textItemSettingTitle.setText(lib.page.core.R.string.title_call_default_permission)
        binding.itemCallAlert.textItemSettingSummary.setText(lib.page.core.R.string.sub_title_call_permission_in_setting)

        ViewExtensions.apply {
            binding.itemCallAlert.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_call_alert")
                // checkPhoneCallPermission comes from the base activity; here it is called with
                // true.
                checkPhoneCallPermission(true)
            }
        }
    }

    /**
     * The event name carries the negation of the argument: passing true logs
     * "cover_setting_enable_false". The summary reuses the commentary enabled and disabled
     * strings.
     */
    fun setCoverSubText(coverMain: Boolean) {
        EventLogger.sendEventLog("cover_setting_enable_${!coverMain}")
        binding.itemCoverMain.textItemSettingSummary.text = if (coverMain) {
            resources.getText(R.string.commentary_enabled).toString()
        } else {
            resources.getText(R.string.commentary_disabled).toString()
        }
    }

    /**
     * The delivery field stays hidden unless AppConfig.DELIVERY_DB_PATH is set. Tapping it opens
     * DialogDeliverySetting with an empty argument bundle.
     */
    fun setDelivery() {
        if (!AppConfig.DELIVERY_DB_PATH.isNullOrEmpty()) {
            binding.fieldDelivery.visibility = View.VISIBLE
            binding.delivery.textItemSettingTitle.text = getString(R.string.title_delivery_setting)
            binding.delivery.imageItemSettingIcon.setImageResource(R.drawable.ic_setting_delivery)
            binding.delivery.textItemSettingSummary.visibility = View.GONE

            ViewExtensions.apply {
                binding.delivery.root.onThrottleClick {
                    EventLogger.sendEventLog("click_setting_delivery")
                    var bundle: Bundle = Bundle()
                    var e: DialogDeliverySetting = DialogDeliverySetting()
                    e.arguments = bundle
                    e.show(supportFragmentManager, "delivery_select")
                }
            }
        }
    }

    fun setGeneralTheme() {
        // The bold and size rows are always hidden here, so nothing else in this method configures
        // them.
        binding.itemContentBold.root.visibility = View.GONE
        binding.itemContentSize.root.visibility = View.GONE

        // The swap-button row is hidden when DELIVERY_DB_PATH is empty, but it is still labelled
        // and wired below.
        if (AppConfig.DELIVERY_DB_PATH.isEmpty()) {
            binding.itemSwitchScreen.root.visibility = View.GONE
        }

        binding.itemSwitchScreen.imageItemSettingIcon.setImageResource(R.drawable.icon_button_switch)
        binding.itemSwitchScreen.textItemSettingTitle.text = resources.getString(R.string.title_switch_delivery)
        // The checked state is set before the listener is attached at the end of this block.
        // Because of that, restoring the stored value does not call onGeneralSwitchChanged or log
        // an event.
        if (LockScreenConfig.swapButton) {
            binding.itemSwitchScreen.textItemSettingSummary.text = resources.getString(R.string.subtitle_switch_delivery_on)
            binding.itemSwitchScreen.checkItemSettingToggle.isChecked = true
        } else {
            binding.itemSwitchScreen.textItemSettingSummary.text = resources.getString(R.string.subtitle_switch_delivery_off)
            binding.itemSwitchScreen.checkItemSettingToggle.isChecked = false
        }
        binding.itemSwitchScreen.checkItemSettingToggle.visibility = View.VISIBLE
        binding.itemSwitchScreen.checkItemSettingToggle.setButtonDrawable(getDrawable(R.drawable.checkbox_setting_theme1))
        binding.itemSwitchScreen.checkItemSettingToggle.isClickable = true
        binding.itemSwitchScreen.checkItemSettingToggle.setOnCheckedChangeListener(this::onGeneralSwitchChanged)

        binding.itemTheme.textItemSettingTitle.text = resources.getString(R.string.title_setting_theme)

        // The theme summary is filled from the stored UI_DARK_MODE value through
        // setThemeSummaryText.
        setThemeSummaryText(PrefsStore.getInt(0, "UI_DARK_MODE"))

        binding.itemTheme.imageItemSettingIcon.setImageResource(R.drawable.icon_theme_setting)
        binding.itemTheme.root.setOnClickListener { this.onThemeDialogClick(it) }

        // The notification-colour row is hidden but still gets its icon, title and click handler.
        binding.itemNotiColor.root.visibility = View.GONE
        binding.itemNotiColor.imageItemSettingIcon.setImageResource(R.drawable.ic_alarm_color)
        binding.itemNotiColor.textItemSettingTitle.setText(R.string.title_notibar_color)
        binding.itemNotiColor.textItemSettingSummary.visibility = View.GONE

        ViewExtensions.apply {
            binding.itemNotiColor.root.onThrottleClick(InfoDialogClickListener)
        }

        binding.itemOkButtonNext.let {
            it.imageItemSettingIcon.setImageResource(R.drawable.setting_auto_next)
            it.textItemSettingTitle.text = resources.getString(R.string.title_lockscreen_next)

            ViewExtensions.apply {
                it.root.onThrottleClick {
                    EventLogger.sendEventLog("click_setting_ok_next")
                    val bundle: Bundle = Bundle()
                    // The dialog reports the chosen value through its callback, and
                    // setNextOkButton rewrites the summary from it.
                    val e = DialogLockscreenNext { isNext -> setNextOkButton(isNext) }
                    e.arguments = bundle
                    e.show(supportFragmentManager, "DialogLockscreenNext")
                }
            }

            // NEXT_OK_BUTTON defaults to true, so an unset preference shows the "on" summary.
            if (PrefsStore.getBoolean("NEXT_OK_BUTTON", true)) {
                it.textItemSettingSummary.text = resources.getString(R.string.on_lockscreen_next)
            } else {
                it.textItemSettingSummary.text = resources.getString(R.string.off_lockscreen_next)
            }
        }
    }

    /**
     * Opens UserAffirmationActivity in history mode. The same activity also serves the mine,
     * favorite and dismiss rows, told apart by the "type" extra.
     */
    fun setHistory() {
        binding.itemHistory.imageItemSettingIcon.setImageResource(R.drawable.ic_read_history)
        binding.itemHistory.textItemSettingTitle.text = getString(R.string.txt_read_history)
        binding.itemHistory.textItemSettingSummary.visibility = View.GONE

        ViewExtensions.apply {
            binding.itemHistory.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_history")
                Intent(this@SettingActivity, UserAffirmationActivity::class.java).apply {
                    putExtra("type", UserAffirmationActivity.TYPE_HISTORY)
                    startActivity(this)
                }
            }
        }
    }

    fun setLockScreenClickListener() {
        binding.itemOffApp.root.setOnClickListener { this.onOffAppClick(it) }
        binding.itemOffForAlarm.root.setOnClickListener { this.onOffAlarmClick(it) }
        binding.itemOkButtonString.root.setOnClickListener { this.onLockScreenButtonClick(it) }

        // A long press flips the KEY_VISIBLE_AD_INFO preference, which starts out false. Returning
        // true consumes the press, so the normal click does not also fire.
        binding.itemOkButtonString.root.setOnLongClickListener {
            PrefsStore.putBoolean("KEY_VISIBLE_AD_INFO", !PrefsStore.getBoolean("KEY_VISIBLE_AD_INFO", false))
            true
        }
    }

    fun setLockScreenSettingTheme() {
        binding.itemOffApp.let {
            it.imageItemSettingIcon.setImageResource(R.drawable.setting_off)
            it.textItemSettingTitle.text = resources.getText(R.string.title_off_app)
            // The summary is computed once, when the row is set up. It is not refreshed when the
            // off-app dialog's listener runs here.
            it.textItemSettingSummary.text = getShownOffAppTime()
        }

        binding.itemOffForAlarm.let {
            it.imageItemSettingIcon.setImageResource(R.drawable.setting_alarm)
            it.textItemSettingTitle.text = resources.getText(R.string.setting_turn_off_alarm_title)
            // If the ViewModel's interval summary is empty or null, the summary line is hidden
            // instead of being left blank.
            val summaryText = viewModel.summaryOffForAlarmInterval
            if (!TextUtils.isEmpty(summaryText)) {
                it.textItemSettingSummary.visibility = View.VISIBLE
                it.textItemSettingSummary.text = summaryText
            } else {
                it.textItemSettingSummary.visibility = View.GONE
            }
        }

        binding.itemOkButtonString.let {
            it.imageItemSettingIcon.setImageResource(R.drawable.setting_nextword)
            it.textItemSettingTitle.text = resources.getText(R.string.title_ok_button_next)
            it.textItemSettingSummary.text = viewModel.loadUnlockWord()
        }

        binding.itemCoverMain.let {
            it.imageItemSettingIcon.setImageResource(R.drawable.icon_setting_view)
            it.textItemSettingTitle.text = resources.getText(R.string.title_cover_main)
            // COVER_MAIN defaults to true, so the first summary shows the enabled text.
            originalCoverBoolean = PrefsStore.getBoolean("COVER_MAIN", true)
            setCoverSubText(originalCoverBoolean)

            ViewExtensions.apply {
                binding.itemCoverMain.root.onThrottleClick {
                    EventLogger.sendEventLog("click_setting_cover")
                    val bundle: Bundle = Bundle()
                    var e: DialogCoverOnOff = DialogCoverOnOff { isCoverMain -> setCoverSubText(isCoverMain) }
                    e.arguments = bundle
                    e.show(supportFragmentManager, "DialogCoverOnOff")

                    // The result is set as soon as the dialog opens, before any choice is made.
                    // Whatever launched this screen therefore receives RESULT_OK with result 1
                    // whenever the cover row is tapped.
                    setRemoveCoverMainActivity()
                }
            }
        }
    }

    /**
     * Wires three rows that each open UserAffirmationActivity with a different type constant:
     * mine, favorite and dismissed.
     */
    fun setMyAffirmation() {

        binding.headerMyAffirmation.text
        ViewExtensions.apply {
            binding.itemMyAffirmation.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_user_affirmation")
                Intent(this@SettingActivity, UserAffirmationActivity::class.java).apply {
                    putExtra("type", UserAffirmationActivity.TYPE_MINE)
                    startActivity(this)
                }
            }
        }
        binding.itemMyAffirmation.imageItemSettingIcon.setImageResource(R.drawable.ic_my_list)
        binding.itemMyAffirmation.textItemSettingTitle.setText(R.string.title_my_affirmation)
        binding.itemMyAffirmation.textItemSettingSummary.visibility = View.GONE

        ViewExtensions.apply {
            binding.itemFavoriteAffirmation.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_user_favorite")
                Intent(this@SettingActivity, UserAffirmationActivity::class.java).apply {
                    putExtra("type", UserAffirmationActivity.TYPE_FAVORITE)
                    startActivity(this)
                }
            }
        }
        binding.itemFavoriteAffirmation.imageItemSettingIcon.setImageResource(R.drawable.ic_favorite_setting)
        binding.itemFavoriteAffirmation.textItemSettingTitle.setText(R.string.title_favorite_affirmation)
        binding.itemFavoriteAffirmation.textItemSettingSummary.visibility = View.GONE

        ViewExtensions.apply {
            binding.itemDismissAffirmation.root.onThrottleClick { //삭제한 긍정확언
                EventLogger.sendEventLog("click_setting_user_dismiss")
                Intent(this@SettingActivity, UserAffirmationActivity::class.java).apply {
                    putExtra("type", UserAffirmationActivity.TYPE_DISMISS)
                    startActivity(this)
                }
            }
        }
        binding.itemDismissAffirmation.imageItemSettingIcon.setImageResource(R.drawable.ic_dismiss_setting)
        binding.itemDismissAffirmation.textItemSettingTitle.setText(R.string.title_deleted_affirmation)
        binding.itemDismissAffirmation.textItemSettingSummary.visibility = View.GONE
    }

    fun setNextOkButton(isNextOkButton: Boolean) {
        if (isNextOkButton) {
            binding.itemOkButtonNext.textItemSettingSummary.text = resources.getString(R.string.on_lockscreen_next)
        } else {
            binding.itemOkButtonNext.textItemSettingSummary.text = resources.getString(R.string.off_lockscreen_next)
        }
    }

    /**
     * The result is only delivered when this activity finishes, and a later setResult call
     * replaces it.
     */
    fun setRemoveCoverMainActivity() {
        val intent = Intent()
        intent.putExtra("result", 1)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * The row starts out hidden, and getBanner then sets its final visibility from isShowBanner.
     */
    fun setShortCutTheme() {
        binding.itemShortcut.root.visibility = View.GONE
        getBanner()
    }

    fun setSupportClickListener() {
        ViewExtensions.apply {
            binding.itemShare.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_share_friend")
                // FLAG_ACTIVITY_NEW_TASK is set on the inner Intent, and the chooser then wraps
                // it. The shared text is only the url_share resource.
                val intent = Intent(Intent.ACTION_SEND)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, "${resources.getString(R.string.url_share)}")
                startActivity(Intent.createChooser(intent, "share link"))
            }
        }

        ViewExtensions.apply {
            binding.itemFeedback.root.onThrottleClick {
                // An empty url_voc resource means no page opens, but the feedback event is still
                // logged.
                val url = resources.getString(R.string.url_voc)
                if (url.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                EventLogger.sendEventLog("click_setting_feedback")
            }
        }

        ViewExtensions.apply {
            binding.itemCopyCurrentAffirmation.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_copy_current")
                val gson = Gson()
                // This intent is the activity's own launch Intent, because the local val with the
                // same name is declared further down. A missing extra gives null from Gson, and
                // the content then becomes "".
                val current = gson.fromJson(intent.getStringExtra("current_content"), ScreenItem::class.java)
                CLog.d("TESTER", "ccontent $current")
                // The shared text is the formatted des_share_from_app line, a newline, the share
                // URL, a blank line, and then the current item's main content (empty if
                // unavailable).
                val copy = getString(
                    R.string.des_share_from_app,
                    getString(R.string.app_name)
                ) + "\n${getString(R.string.url_share)}" + "\n\n" + (current?.contentData?.content?.mainContent ?: "")
                val intent = Intent(Intent.ACTION_SEND)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_TEXT, copy)
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, "Share with"))
            }
        }


        ViewExtensions.apply {
            binding.itemGoPlaystore.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_playstore")
                goPlaystoreRate()
            }
        }

        ViewExtensions.apply {
            binding.itemTutorial.root.onThrottleClick {
                EventLogger.sendEventLog("click_setting_tutorial")
                startActivity(Intent(this@SettingActivity, TutorialActivity::class.java))
            }
        }

        ViewExtensions.apply {
            // The exception handler keeps a failure from startPermissionRequest, which gets this
            // class name and true, from crashing the screen. The trace is printed instead.
            binding.itemCautionBattery.root.onThrottleClick {
                try {
                    EventLogger.sendEventLog("click_setting_caution_battery")
                    startPermissionRequest(SettingActivity::class.java.name, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Sets the icons and text for the support rows. The battery warning's visibility uses the same
     * test as onResume, so the first draw matches what later resumes show.
     */
    fun setSupportTheme() {
        binding.itemCautionBattery.imageItemSettingIcon.setImageResource(R.drawable.setting_warning)
        binding.itemCautionBattery.imageItemSettingIcon.setImageResource(R.drawable.setting_warning)
        binding.itemCautionBattery.textItemSettingTitle.setText(R.string.caution_batter_01)
        binding.itemCautionBattery.textItemSettingSummary.setText(R.string.caution_batter_02)
        binding.itemCautionBattery.root.visibility = if (Utils.isRequirePermissionOK(binding.root.context) && ContextCompat.getSystemService(
                binding.root.context,
                PowerManager::class.java
            )?.isIgnoringBatteryOptimizations(binding.root.context.packageName) == true
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.itemShare.imageItemSettingIcon.setImageResource(R.drawable.setting_share)
        binding.itemShare.textItemSettingTitle.text = resources.getText(R.string.title_share)
        binding.itemShare.textItemSettingSummary.visibility = View.GONE

        binding.itemFeedback.imageItemSettingIcon.setImageResource(R.drawable.setting_send)
        binding.itemFeedback.textItemSettingTitle.text = resources.getText(R.string.title_voice_of_customer)
        binding.itemFeedback.textItemSettingSummary.text = resources.getText(R.string.des_voice_of_customer)

        binding.itemCopyCurrentAffirmation.imageItemSettingIcon.setImageResource(R.drawable.setting_copy_item)
        binding.itemCopyCurrentAffirmation.textItemSettingTitle.text = getString(R.string.title_copy_current_affirmation)
        binding.itemCopyCurrentAffirmation.textItemSettingSummary.visibility = View.GONE

        binding.itemGoPlaystore.imageItemSettingIcon.setImageResource(R.drawable.setting_rating)
        binding.itemGoPlaystore.textItemSettingTitle.text = resources.getText(R.string.setting_go_google_play_title)
        binding.itemGoPlaystore.textItemSettingSummary.text = resources.getText(R.string.setting_go_google_play_description)
    }

    /**
     * Maps the stored mode: 0 means system, 1 light, 2 dark. Any other value leaves the summary as
     * it was.
     */
    fun setThemeSummaryText(darkModeConfig: Int) {
        when (darkModeConfig) {
            0 -> binding.itemTheme.textItemSettingSummary.text = getString(R.string.system_setting_theme)
            1 -> binding.itemTheme.textItemSettingSummary.text = getString(R.string.light_setting_theme)
            2 -> binding.itemTheme.textItemSettingSummary.text = getString(R.string.dark_setting_theme)
        }
    }

    /**
     * Clears the background and greys the text. The right padding is 8dp, compared with 14dp in
     * toggleOn. At density 2, for example, that is 16 px against 28 px.
     */
    fun toggleOff(txt: TextView) {
        txt.setBackgroundResource(0)
        txt.setTextColor(Color.parseColor("#9b9b9b"))
        txt.setPadding(
            dpToPx(txt.context, 15f),
            dpToPx(txt.context, 1.5f),
            dpToPx(txt.context, 8f),
            dpToPx(txt.context, 1.5f)
        )
    }

    /**
     * Applies the selected toggle background from the core library and makes the text white. The
     * left and vertical padding are the same as in toggleOff.
     */
    fun toggleOn(txt: TextView) {
        txt.background = txt.resources.getDrawable(lib.page.core.R.drawable.bg_weather_toggle_select)
        txt.setTextColor(Color.WHITE)
        txt.setPadding(
            dpToPx(txt.context, 15f),
            dpToPx(txt.context, 1.5f),
            dpToPx(txt.context, 14f),
            dpToPx(txt.context, 1.5f)
        )
    }

    /**
     * The cast relies on the root view's context being this activity, which holds because the
     * binding is inflated with the activity's layoutInflater.
     */
    fun updateLearnCount() {
        (binding.root.context as AppCompatActivity).lifecycleScope.launch(Dispatchers.IO) {
            // Both counts are read on the IO dispatcher, and the repository returns them as
            // strings.
            mTotalCount = LearnCountRepository.getTotalCount()
            mTodayCount = LearnCountRepository.getTodayCount()
            // Views can only be changed on the main thread, so drawing the counts switches back to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                updateLearnCountUi()
            }
        }
    }

    /**
     * toInt requires the stored counts to be plain integer text, otherwise it throws
     * NumberFormatException. UiUtil.getDecimal then formats each number for display.
     */
    fun updateLearnCountUi() {
        binding.fieldLearnInfo.textTotal.text = UiUtil.getDecimal(mTotalCount.toInt())
        binding.fieldLearnInfo.textToday.text = UiUtil.getDecimal(mTodayCount.toInt())
    }

}
