/*
 * An abstract base activity that reads Firebase Remote Config JSON into preferences and config
 * fields. It uses those values to build the banner and rectangle ad controllers. It then runs
 * interstitial-style ads, permission prompts, consent forms and usage-time accounting across the
 * activity lifecycle. Ad dialogs are cached per action string in adDialogMap: the load and preload
 * methods fill it, showInterstitialAd and the showInterstitialAdInstant overloads show from it,
 * and releaseAd and releaseAllAdMap empty it. Permission requests work as a queue:
 * runRequirePermission takes the head of a list, and each request handler passes the remaining
 * list back to it. initialize must run before the ad fields are used; onCreate calls it, and
 * preloadMultiAd or an urgent remote fetch can run it again.
 */
package lib.page.core

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.permissions.CallPermissionBottomSheetDialog
import lib.page.core.permissions.CommonPermissionBottomSheetDialog
import lib.page.core.permissions.NotificationPermissionBottomSheetDialog
import lib.page.core.permissions.OverlayPermissionBottomSheetDialog
import lib.page.core.user.UserRepository
import lib.page.core.util.BaseLockScreenReceiver
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions
import lib.page.core.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

abstract class BaseActivity2 : AppCompatActivity() {
    /**
     * Holds at most one cached dialog per action string. It is assigned in onCreate, so no ad
     * method that touches it may run before onCreate. A present key makes every
     * showInterstitialAdInstant overload return early without calling its callback, until
     * releaseAd or releaseAllAdMap removes the key.
     */
    lateinit var adDialogMap: HashMap<String, AdDialog>

    /**
     * Returns the same Remote Config key that initialize and getWeatherBGResrouce read the weather
     * background JSON from.
     */
    fun getWeatherBGResrouceKey(): String = "weather_bg_resource"

    /**
     * Reports the result only through the callback. With request set to false it reports denied
     * without checking anything. Below API 33 (TIRAMISU) there is no runtime POST_NOTIFICATIONS
     * permission, so it reports granted. Otherwise it either reports granted or shows a bottom
     * sheet that receives the callback and decides the outcome.
     */
    open fun checkNotificationPermission(
        request: Boolean = true, callback: PermissionCallback
    ) {
        if (!request) {
            callback.onDenied()
            return
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip
        // straight to granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Showing a fragment through a destroyed FragmentManager throws, so the method
                // returns here without calling the callback.
                if (supportFragmentManager.isDestroyed) return
                val fragment =
                    supportFragmentManager.findFragmentByTag("bottom_sheet_notification")
                // A sheet with this tag that is already added answers the earlier request, so no
                // second sheet is shown and this call's callback is never invoked.
                if (fragment is NotificationPermissionBottomSheetDialog && fragment.isAdded) {
                    return
                }
                try {
                    val bottomSheetFragment = NotificationPermissionBottomSheetDialog()
                    bottomSheetFragment.listener = callback
                    bottomSheetFragment.arguments = Bundle()
                    // The manager is checked again right before show, because the sheet
                    // construction above runs between the first check and this one.
                    if (supportFragmentManager.isDestroyed) return
                    bottomSheetFragment.show(
                        supportFragmentManager,
                        "bottom_sheet_notification"
                    )
                } catch (e: Exception) {
                    // Any exception while building or showing the sheet is reported as denied, so
                    // the caller still gets an answer.
                    e.printStackTrace()
                    callback.onDenied()
                }
            } else {
                callback.onGranted()
            }
        } else {
            callback.onGranted()
        }
    }

    val SAMPLE_AD_VIDEO_KEY = "ca-app-pub-3940256099942544/1044960115"

    val SAMPLE_AD_IMAGE_KEY = "ca-app-pub-3940256099942544/2247696110"

    val SAMPLE_AD_KEY = "ca-app-pub-3940256099942544/2247696110"
    /**
     * Main-looper handler created in onCreate. It delays ad start when the screen is off and
     * delays the overlay helper activity. startAds clears every pending callback on it when the
     * screen is off.
     */
    lateinit var handler: Handler
    lateinit var userRepository: UserRepository
    /**
     * Set by initialize. It stays null only if getting the Remote Config instance threw, in which
     * case every later read through it short-circuits.
     */
    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * Set to true by startAds and to false by onPause. startAdsAfterScreenOff and
     * initializeAdControllers read it to decide whether to start the controllers now.
     */
    var isResume = false
    var isRunning = false
    /**
     * Records whether the last permission list taken from an intent was non-empty when it was
     * handed to runRequirePermission.
     */
    var isRunningReqPermission = false
    /**
     * Set in each onResume. onPause adds the time since then to today's usage total. The initial 0
     * means the activity was never resumed, and onPause then skips the accounting.
     */
    var startTime: Long = 0
    /**
     * Read in onCreate; a subclass must set it to false before super.onCreate reaches setLockFlag,
     * or the activity is shown over the lock screen.
     */
    var useLockScreen: Boolean = true
    /**
     * Together with lastActionTime, this lets showNativeFullScreenAds drop a repeat request for
     * the same action that arrives within one second.
     */
    var lastAction = ""
    var lastActionTime: Long = 0

    companion object {
        /**
         * Fallback adTime given to the banner controller whenever the remote app config is
         * missing, unparsable or followed by an open-ad config failure.
         */
        private var DEFAULT_AD_TIME: Long = 20000
    }

    /**
     * A marker type with no members, accepted by the reward load methods.
     */
    interface RewardAdLoadListener

    /**
     * Filled by the load callbacks and cleared on load failure or after the ad is dismissed. A
     * null value makes the matching show method report onFail.
     */
    private var rewardedAd: RewardedAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * The key from the most recent reward load of either type. Dismissal of either ad kind reloads
     * with it. For example, loading a rewarded ad with K1 and then a rewarded interstitial with K2
     * leaves K2 here, so dismissing the rewarded ad reloads a RewardedAd with K2.
     */
    private var rewardedAdKey: String? = null

    /**
     * Order matters here. initialize runs before adDialogMap and handler exist, which works only
     * because isResume is still false, so initializeAdControllers does not call startAds, the
     * method that uses handler.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        CLog.v("JDI_0709", "onCreate : $this")
        CLog.w(
            "PERMISSION_REQUEST_LIST : ${intent.getStringArrayListExtra("PERMISSION_REQUEST_LIST")?.size}"
        )
        bundle?.clear()
        // Subscribes the @Subscribe methods on the bus returned by EventBus.getDefault();
        // onDestroy unregisters.
        EventBus.getDefault().register(
            this@BaseActivity2
        )
        initialize()
        adDialogMap = HashMap()
        handler = Handler(Looper.getMainLooper())
        // Must come after the subclass has had its chance to clear useLockScreen.
        if (useLockScreen) setLockFlag()
        // Creates the shared repository instance on first use; later activities reuse it.
        if (UserRepository.instance == null) {
            UserRepository.instance = UserRepository()
        }
        userRepository = UserRepository.instance!!
        // Runs after userRepository is assigned, so the isInitialized check inside finds it set.
        fetchMemo()
        // The calendar day (year and day of year) of the stored time is compared with today's. Any
        // difference logs once and stores the current time.
        val lastDailyLogTime = PrefUtil.getLong(0L, "LAST_DAILY_LOGGING")
        val now = Calendar.getInstance()
        // Encodes the day as year times 1000 plus day of year. Day of year never reaches 1000, so
        // the last day of one year and the first day of the next give different numbers. A stored
        // 0 maps to the epoch day, so a first run logs.
        val date = now[Calendar.YEAR] * 1000 + now[Calendar.DAY_OF_YEAR]
        now.timeInMillis = lastDailyLogTime
        val lastDate = now[Calendar.YEAR] * 1000 + now[Calendar.DAY_OF_YEAR]
        if (date != lastDate) {
            EventLogger.sendEventLog("DAILY_ACTIVE_LOG")
            PrefUtil.putLong("LAST_DAILY_LOGGING", System.currentTimeMillis())
            CLog.e("JDI_LOG", "Daily Logging : $date, $lastDate")
        }
        // The callback disables itself and then dispatches back again, so the press reaches the
        // next enabled callback or the default handling. Because it stays disabled, later back
        // presses skip the touch counter.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("OnBackPressed", "뒤로가기 눌림")
                isEnabled = false
                // Counts the back press as a touch, so showNativeAd treats the user as having
                // interacted.
                ViewExtensions.increaseTouchCount()
                this@BaseActivity2.onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * Main-thread subscriber with an empty body; receiving AdInfoEvent has no effect here.
     */
    fun onAdInfoEvent(event: AdInfoEvent) {
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    fun onAdStart(event: AdStartEvent) {
        CLog.d("JHCHOI", "AD ON/OFF EVENT?")
    }

    /**
     * Counts every ACTION_DOWN, before the views see it, into the TOUCH_COUNT preference.
     * showNativeAd shows an ad only when this count is above 0, and onNewIntent resets it to 0.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            ViewExtensions.increaseTouchCount()
            CLog.v(
                "PLZ_JDI",
                "DispatchTouchEvent $this : count : ${PrefUtil.getInt(0, ViewExtensions.TOUCH_COUNT)}"
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Loads the user content on the IO dispatcher into mUserContent. The coroutine belongs to
     * lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    private fun fetchMemo() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (::userRepository.isInitialized) {
                mUserContent = userRepository.getUserContent()
            }
        }
    }

    /**
     * Reads the currently active Remote Config values; no fetch is started here. Each JSON value
     * is parsed and written to PrefUtil or to a field. Any exception outside the inner try blocks
     * skips the rest of the reads and falls back to DEFAULT_AD_TIME. The ad controllers are
     * rebuilt at the end in every case.
     */
    private fun initialize() {
        var defaultTime = DEFAULT_AD_TIME
        try {
            // The default for is_show_gpt is true, and initializeAdControllers later copies it to
            // preferences.
            val isShowGptParam = mapOf("is_show_gpt" to true)

            CLog.v("FCM", "init remote config")
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Neither setDefaultsAsync nor setConfigSettingsAsync is awaited, so the getString
            // calls below read whatever values are active at that moment.
            remoteConfig.setDefaultsAsync(isShowGptParam)
            mFirebaseRemoteConfig = remoteConfig
            val configSettings =
                FirebaseRemoteConfigSettings.Builder().run { build() }
            mFirebaseRemoteConfig?.let {
                it.setConfigSettingsAsync(
                    configSettings
                )
            }

            val weatherData =
                mFirebaseRemoteConfig?.getString("weather_bg_resource")
            // The parsed object is not kept. Only a parse exception has an effect, by jumping to
            // the outer catch. An empty string parses to null without throwing.
            Gson().fromJson(
                weatherData, WeatherBgResource::class.java
            )
            // When box_configure is empty, Gson returns null and reading preload throws. The empty
            // catch swallows that, so the stored box preferences keep their previous values.
            try {
                val box =
                    mFirebaseRemoteConfig?.getString("box_configure")
                val boxConfig =
                    Gson().fromJson(
                        box, BoxConfig::class.java
                    )
                PrefUtil.putBoolean("is_box_preload", boxConfig.preload)
                PrefUtil.putString("box_location2", boxConfig.location)
            } catch (e: Exception) {

            }

            val elems = mFirebaseRemoteConfig?.getString("delivery_configure")
            CLog.e("FETCH RC SETTINGS :: $elems")

            // Remote Config returns an empty string for an unknown key, and this check skips
            // parsing in that case.
            if (elems != null && elems.length > 0) {

                try {
                    val deliveryData = Gson().fromJson(
                        elems, DeliveryConfig::class.java
                    )
                    PrefUtil.putString("delivery_queue", deliveryData.queue)
                    PrefUtil.putBoolean("delivery_queue_enable", deliveryData.queueEnable)
                    PrefUtil.putString("new_delivery_configure", deliveryData.newConfigure)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            val target = mFirebaseRemoteConfig?.getString("overlay_configure")
            CLog.e("FETCH RC SETTINGS :: $target")

            // Same empty-string guard for the overlay configuration; a parse failure leaves the
            // previous overlay preferences in place.
            if (target != null && target.length > 0) {

                try {
                    val overlayData = Gson().fromJson(
                        target, OverlayConfig::class.java
                    )
                    PrefUtil.putBoolean("SPECIFIC_OS_NOT_SHOW_AD", overlayData.specificOsNotShowAd)
                    PrefUtil.putInt("OVERLAY_POPUP_REPEAT", overlayData.popupRepeat)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // The per-app key is the package name with dots turned into underscores; for example
            // "a.b.c" becomes "a_b_c".
            val configName =
                AppConfig.getAppContext().packageName.replace(".", "_")
            val json =
                mFirebaseRemoteConfig?.getString(configName)
            CLog.d(
                json.toString()
            )
            // Empty JSON parses to null, so the block is skipped and defaultTime stays
            // DEFAULT_AD_TIME. Otherwise the remote adTime replaces it, along with the version
            // fields and preAdModel.
            Gson().fromJson(json, AppAdConfig::class.java)
                ?.let {
                    defaultTime = it.adTime
                    crrAppVersion = it.appVersion
                    emergencyAppVersion = it.emergencyAppVersion
                    preAdModel = it.preAdModel
                    AppConfig.flagWriteHistory = it.flagWriteHistory
                    Log.d("JHCHOI_AD", "FLAG_WRITE_HISTORY :: ${it.flagWriteHistory}")
                }

            // initializeAdConfig catches all of its own exceptions, so it never stops the open-ad
            // step that follows.
            initializeAdConfig()
            // A false result resets defaultTime even when the remote app config supplied an
            // adTime.
            if (!initializeOpenAd()) {
                defaultTime = DEFAULT_AD_TIME
            }
        } catch (ex: Exception) {
            defaultTime = DEFAULT_AD_TIME
        }
        // Outside the try block, so the controllers are rebuilt even after a parse failure, using
        // the fallback time.
        initializeAdControllers(defaultTime)
    }

    /**
     * Copies ad_configure flags into preferences and restarts the CMS timers when their remote
     * update terms change. An empty string makes the JSONObject constructor throw; the outer catch
     * swallows it and nothing is written.
     */
    private fun initializeAdConfig() {
        try {
            val config = mFirebaseRemoteConfig?.getString("ad_configure") ?: return
            val adConfig = JSONObject(config)
            val adRefreshTime = adConfig.optLong("ad_refresh_time")
            PrefUtil.putBoolean("native_admob_video_mute", adConfig.optBoolean("native_admob_video_mute", true))
            PrefUtil.putBoolean("active_preload", adConfig.optBoolean("active_preload", true))
            PrefUtil.putBoolean("install_ad_day_off", adConfig.optBoolean("install_ad_day_off", true))
            // Each opt call falls back to the stated default when the key is absent; for example a
            // missing adpopcorn_timeout stores 2000.
            PrefUtil.putLong("adpopcorn_timeout", adConfig.optLong("adpopcorn_timeout", 2000))
            try {
                PrefUtil.putBoolean("adpopcorn_destroy", adConfig.optBoolean("adpopcorn_destroy", false))

                // Example: with 60 stored and 30 in the remote config, it stores 30 and restarts
                // the banner CMS manager with the saved ad unit. If KEY_APP_AD is not saved, the
                // new term is not stored either, so the comparison repeats on the next run.
                val crrUpdateTerm = PrefUtil.getInt(60, "cms_update_term")
                val updateTerm = adConfig.optInt("cms_update_term", 60)
                if (crrUpdateTerm != updateTerm) {
                    CLog.v("JDI_HH", "cms_update_term :: ${adConfig.optInt("cms_update_term", 1)}")

                    val adUnitId = PrefUtil.getString("KEY_APP_AD", null)
                    if (adUnitId != null) {
                        PrefUtil.putInt("cms_update_term", updateTerm)
                        CLog.v("JDI_HH", "Key Ad : $adUnitId")
                        val cmsManager = BannerCmsManager.getInstance()
                        // Expects a running timer. If the timer is null, the exception is caught
                        // by the inner catch below, which also skips the rect step.
                        cmsManager.timer!!.cancel()
                        cmsManager.timer = null
                        BannerCmsManager.getInstance().start(adUnitId)
                    }

                }

                // The rect term follows the same rule, with a default of 1440.
                val rectUpdateTerm = PrefUtil.getInt(1440, "cms_rect_update_term")

                val rectupdate = adConfig.optInt("cms_rect_update_term", 1440)
                if (rectUpdateTerm != rectupdate) {
                    CLog.v("JDI_HH", "cms_rect_update_term :: ${adConfig.optInt("cms_rect_update_term", 1)}")

                    val adUnitId = PrefUtil.getString("KEY_APP_AD", null)
                    if (adUnitId != null) {
                        PrefUtil.putInt("cms_rect_update_term", rectupdate)
                        CLog.v("JDI_HH", "Key Ad : $adUnitId")
                        // Cancels the rect manager's current timer and starts it again with the
                        // saved ad unit, so the new term takes effect.
                        val rectCmsManager = RectCmsManager.getInstance()
                        rectCmsManager.timer!!.cancel()
                        rectCmsManager.timer = null
                        RectCmsManager.getInstance().start(adUnitId)
                    }

                }

            } catch (e: Exception) {

            }
        } catch (e: Exception) {
        }
    }

    // Returns false when the open ad configuration could not be read
    private fun initializeOpenAd(): Boolean {
        // Every config key here is built from the last segment of the package name. Any exception,
        // including the non-null assertions on the remote config and on openAdConfig, returns
        // false.
        try {
            // For example, package "x.y.weather" gives "weather" and the key "weather_open_ad".
            val packageParts = AppConfig.getAppContext().packageName.split(".")
            val crrAppName = packageParts[packageParts.size - 1]
            crrAppName.replace("2", "")
            val configData = crrAppName + "_open_ad"
            val openAdData = mFirebaseRemoteConfig!!.getString(configData)
            CLog.d("gmldus", "openAdConfigure    " + openAdData.length)
            CLog.d("JHCHOI_R_AD", "openAdConfigure    $openAdData")
            // Empty JSON parses to null, which leaves openAdConfig null. The openAdConfig!! below
            // then throws, so a missing open-ad config makes this method return false.
            val config =
                Gson().fromJson(openAdData, FirebaseOpenAdConfig::class.java)
            openAdConfig = config
            // FullAdManager.multiUnit is assigned even when the config is null, which clears it.
            FullAdManager.multiUnit = config?.interstitionNativeAd
            if (config != null) {
                // The preference is written only when the remote compatibleAndroidGo value differs
                // from the stored one, or from the AppConfig default when nothing is stored.
                if (PrefUtil.getBoolean(
                        "compatible_android_go", AppConfig.COMPATIBLE_ANDROID_GO
                    ) != config.compatibleAndroidGo
                ) {
                    PrefUtil.putBoolean(
                        "compatible_android_go", config.compatibleAndroidGo
                    )
                }
                PrefUtil.putBoolean("only_rectangle", config.onlyRectangle)
                PrefUtil.putBoolean("show_weather_delivery", config.showWeather)
                // Subscribers are told about a new config only when it was parsed.
                EventBus.getDefault().post(OpenAdReadyEvent(config))
            }
            openAdConfig?.interstitionNativeAd?.keyset?.forEach { _, _ -> }
            openAdConfig!!.multiUnit?.let {
                alwaysOpen = it.alwaysOpen
            }

            // The extra keysets are appended to the interstitial candidates in loadInterstitialAd
            // only while their enable flag is true. An empty string here parses to null, which
            // turns them off.
            val configureData = crrAppName + "_extra_open_ad"
            val extraOpenAdData = mFirebaseRemoteConfig?.getString(configureData)
            if (extraOpenAdData != null) {
                extraOpenAdConfig =
                    Gson().fromJson(extraOpenAdData, ExtraOpenAdConfig::class.java)
            }
            extraOpenAdConfig?.keysets?.let { list ->
                for (model in list) {
                }
            }

            // The second extra config uses the "_extra2_open_ad" suffix and follows the same
            // rules.
            val configExtra2AdKey = crrAppName + "_extra2_open_ad"
            val extra2OpenAdData = mFirebaseRemoteConfig?.getString(configExtra2AdKey)
            if (extra2OpenAdData != null) {
                extra2OpenAdConfig =
                    Gson().fromJson(extra2OpenAdData, ExtraOpenAdConfig::class.java)
            }
            extra2OpenAdConfig?.keysets?.let { list ->
                for (model in list) {
                }
            }

            // When the native full config is null, the stored refresh time falls back to
            // DEFAULT_AD_REFRESH_TIME. onResume reads that value as minutes.
            mFirebaseRemoteConfig?.let { remoteConfig ->
                val appAdDataStr = remoteConfig.getString(crrAppName + FullAdManager.appAdsConfigName)
                if (appAdDataStr != null) {
                    nativeFullAdConfig = Gson().fromJson(appAdDataStr, NativeFullAdConfig::class.java)
                    PrefUtil.putInt(
                        FullAdManager.KEY_RC_AD_REFRESH_TIME,
                        nativeFullAdConfig?.adRefreshTime ?: FullAdManager.DEFAULT_AD_REFRESH_TIME
                    )
                }
            }
            return true
        } catch (ignore: Exception) {
            return false
        }
    }

    /**
     * initialize can run more than once, so any existing controllers are stopped first. Their
     * pending handler posts are cleared and they are unregistered from the bus, so the replaced
     * instances stop acting and stop receiving events.
     */
    private fun initializeAdControllers(defaultTime: Long) {
        adController?.let {
            it.stop()
            it.handler.removeCallbacksAndMessages(null)
            if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it)
        }
        rectAdController?.let {
            it.stop()
            it.handler.removeCallbacksAndMessages(null)
            if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it)
        }
        // A new banner controller with creation time and ad time set before attach(this).
        adController = BannerAdController()
        adController?.createTime = System.currentTimeMillis()
        adController?.adTime = defaultTime
        adController?.attach(this)

        val defaultAdData =
            mFirebaseRemoteConfig?.getString("default_ad_setting")
        // An empty default_ad_setting leaves defaultAdSetting untouched, because of the length
        // check below.
        if (defaultAdData != null) {
            adController?.let {
                CLog.d("JHCHOI_DEFAULT", "DATA :: \n$defaultAdData")
                if (defaultAdData.length != 0) {
                    it.defaultAdSetting = Gson().fromJson(
                        defaultAdData, DefaultAdSetting::class.java
                    )
                }
            }
        }
        mFirebaseRemoteConfig?.let {
            // Copies the current is_show_gpt value, remote or the default true set in initialize,
            // into preferences.
            PrefUtil.putBoolean("is_show_gpt", it.getBoolean("is_show_gpt"))
        }

        // The rect controller gets the activity through its field rather than attach.
        rectAdController = RectAdManager()
        rectAdController?.createTime = System.currentTimeMillis()
        rectAdController?.activity = this
        // During onCreate isResume is false, so onResume starts the controllers later. When
        // initialize runs again while resumed, the new controllers start at once.
        if (isResume) startAds()
    }

    /**
     * Assigned by callUMPGDPR; loadForm reads it, so callUMPGDPR must run before loadForm.
     */
    private lateinit var consentInformation: ConsentInformation
    var checkGDPR = false
    private lateinit var consentForm: ConsentForm

    /**
     * Requests a consent info update. On success, and only when a form is available, it loads the
     * form. A failure only logs gdpr_not_required.
     */
    fun callUMPGDPR() {
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        val params: ConsentRequestParameters =
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build()
        consentInformation =
            UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(this, params, {
            CLog.d("JHCHOI_GDPR", "OnConsentInfoUpdateSuccess")
            // No form available means there is nothing to show, so ads keep running untouched.
            if (consentInformation.isConsentFormAvailable) {
                loadForm()
            }
        }, { formError ->
            CLog.d("JHCHOI_GDPR", "OnConsentInfoUpdateFailure")
            EventLogger.sendEventLog("gdpr_not_required")
        })

    }

    /**
     * Loads a consent form. When the status is REQUIRED, it stops both ad controllers and shows
     * the form. After dismissal, ads restart only if consent was obtained, and the form is loaded
     * again; it is shown again only while the status is still REQUIRED.
     */
    fun loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                this.consentForm = consentForm
                val consentStatus = consentInformation.consentStatus
                CLog.d(
                    "JHCHOI_GDPR", "OnConsentFormLoadSuccess :: $consentStatus"
                )
                if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    // Both controllers are stopped while the form is shown, so no ad loads before
                    // consent.
                    adController?.stop()
                    rectAdController?.stop()
                    this.consentForm.show(this, { formError ->
                        // Handle dismissal by reloading form.
                        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            // Ads restart only when consent was obtained; any other status leaves
                            // them stopped.
                            startAds()
                        }
                        loadForm()
                    })
                    EventLogger.sendEventLog("gdpr_required")
                }

            },
            { formError ->
                CLog.d("JHCHOI_GDPR", "OnConsentFormLoadFailure")
                EventLogger.sendEventLog("gdpr_load_form_fail")
            })
    }

    /**
     * Posts the same OpenAdStateEvent when there is no open-ad list, when showing throws, and when
     * the ad completes, so subscribers get one closing signal. When application is not an
     * AppConfig, nothing is shown or posted.
     */
    fun getOpenAD() {
        try {
            // A null config or an empty multiUnit list counts as "nothing to show".
            if (openAdConfig == null || openAdConfig?.multiUnit?.list.isNullOrEmpty()) {
                EventBus.getDefault().post(OpenAdStateEvent("", 4))
                return
            }
            try {
                Log.d("JHCHOI", "APP OPEN AD START ")
                if (application is AppConfig) {
                    (application as AppConfig).showAdIfAvailable(
                        this,
                        object : AppConfig.OnShowAdCompleteListener {
                            override fun onShowAdComplete() {
                                EventBus.getDefault().post(OpenAdStateEvent("", 4))
                            }
                        },
                        openAdConfig?.multiUnit
                    )
                }
            } catch (ex: Exception) {
                EventBus.getDefault().post(OpenAdStateEvent("", 4))
                ex.printStackTrace()
            }
        } catch (ex: java.lang.Exception) {
            EventBus.getDefault().post(OpenAdStateEvent("", 4))
            Log.d("JHCHOI", "onShowAdComplete error  $ex")
        }
    }

    /**
     * Parsed in initializeOpenAd; while enabled, their keysets extend the candidate list of every
     * interstitial load.
     */
    var extraOpenAdConfig: ExtraOpenAdConfig? = null
    var extra2OpenAdConfig: ExtraOpenAdConfig? = null

    /**
     * Needs openAdConfig with an event_list and a keyset entry for the action. Actions are matched
     * by exact split on commas without trimming, so "a, b" contains " b" but not "b". The
     * candidates are the main model, only if shown and of type admob, then the extra and extra2
     * keysets, in that order.
     */
    fun loadInterstitialAd(action: String) {
        CLog.w("JDI_LOG", "loadInter1111 : $action")
        val interstitionNativeAd = openAdConfig?.interstitionNativeAd ?: return
        CLog.w("JDI_LOG", "loadInter2222")
        val attList = interstitionNativeAd.event_list ?: return
        CLog.w("JDI_LOG", "loadInter3333")
        if (attList.split(",").contains(action)) {
            val model = interstitionNativeAd.keyset?.get(action)
            if (model != null) {
                val modelList =
                    ArrayList<FirebaseOpenAdConfig.KeysetModel>()

                // The list may stay empty when the main model is not admob and both extras are
                // disabled; it is still passed to load.
                if (model.isShow && model.type == "admob") {
                    modelList.add(model)
                }
                if (extraOpenAdConfig?.enable == true) extraOpenAdConfig?.keysets
                    ?.forEach { adKey ->
                        modelList.add(
                            adKey
                        )
                    }
                if (extra2OpenAdConfig?.enable == true) extra2OpenAdConfig?.keysets?.forEach { adKey ->
                    modelList.add(
                        adKey
                    )
                }

                // Reuses the cached dialog for this action. It loads only while the dialog has no
                // adModule, so a dialog that already holds one is not loaded again.
                var dialog = adDialogMap[action]
                CLog.e(
                    "JDI_LOG", "listSize : ${modelList.size}, already exist : $dialog"
                )
                if (dialog == null) {
                    dialog = AdDialog.newInstance(action, false)
                    adDialogMap.put(action, dialog)
                }

                if (dialog.adModule == null) {
                    dialog.load(
                        action, modelList, this@BaseActivity2
                    )
                }
            }
        }
    }

    /**
     * Same candidate rules as the other overload. An animation and text are applied only when the
     * dialog is created here; a cached dialog keeps the ones it was created with. Unlike the other
     * overload, this one calls load even when the dialog already holds a module.
     */
    fun loadInterstitialAd(
        action: String, animation: Int, text: String?
    ) {
        val interstitionNativeAd = openAdConfig?.interstitionNativeAd ?: return
        val attList = interstitionNativeAd.event_list ?: return
        if (attList.split(",").contains(action)) {
            val model = interstitionNativeAd.keyset?.get(action) ?: return
            val modelList =
                ArrayList<FirebaseOpenAdConfig.KeysetModel>()

            if (model.isShow && model.type == "admob") {
                modelList.add(model)
            }

            if (extraOpenAdConfig?.enable == true) extraOpenAdConfig?.keysets
                ?.forEach { adKey ->
                    modelList.add(
                        adKey
                    )
                }

            if (extra2OpenAdConfig?.enable == true) extra2OpenAdConfig?.keysets?.forEach { adKey ->
                modelList.add(
                    adKey
                )
            }

            CLog.e("JDI_LOG", "listSize : ${modelList.size}")

            var dialog = adDialogMap[action]
            if (dialog == null) {
                dialog = AdDialog.newInstanceWithAnimation(
                    animation, action, text ?: ""
                )
                adDialogMap.put(action, dialog)
            }
            dialog.load(action, modelList, this@BaseActivity2)
        }
    }

    /**
     * Drops the cached dialog without stopping or dismissing it; releaseAllAdMap is the path that
     * also stops and dismisses.
     */
    fun releaseAd(action: String) {
        adDialogMap.remove(action)
    }

    /**
     * A non-blank requestClassName lets requestNotification and requestOverlay poll for the grant
     * and continue the queue.
     */
    fun startPermissionRequest(className: String, requestBattery: Boolean = false) {
        requestClassName = className
        val permissionList = permissionListUp(requestBattery)
        runRequirePermission(permissionList)
    }

    /**
     * The default order is notification, overlay, then battery. Battery is added only when
     * requested and the app is not already exempt from optimization. Example: when both are
     * missing and the pick mode is PICK_OVERLAY, the swap gives overlay, notification, battery.
     */
    fun permissionListUp(requestBattery: Boolean): ArrayList<String> {
        val permissions =
            ArrayList<String>()
        if (!Utils.hasNotiPermission(this)) {
            permissions.add(CommonPermissionBottomSheetDialog.CONST_NOTI)
        }
        if (!Utils.hasOverlay(this)) {
            permissions.add(CommonPermissionBottomSheetDialog.CONST_OVERLAY)
        }
        if (requestBattery) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(this.packageName)) {
                permissions.add(CommonPermissionBottomSheetDialog.CONST_BATTERY)
            }
        }

        val pickMode = CommonPermissionBottomSheetDialog.PICK_MODE
        val mode = PrefUtil.getString(
            pickMode, ""
        )
        if (mode == CommonPermissionBottomSheetDialog.PICK_OVERLAY) {
            //둘다 있을 때는 순서변경
            if (permissions.indexOf(CommonPermissionBottomSheetDialog.CONST_NOTI) >= 0 && permissions.indexOf(
                    CommonPermissionBottomSheetDialog.CONST_OVERLAY
                ) >= 0
            ) {
                // Swaps by current index, so only the two entries trade places and battery stays
                // last.
                Collections.swap(
                    permissions,
                    permissions.indexOf(CommonPermissionBottomSheetDialog.CONST_NOTI),
                    permissions.indexOf(CommonPermissionBottomSheetDialog.CONST_OVERLAY)
                )
            }
        } else if (mode == CommonPermissionBottomSheetDialog.PICK_NOTI) {
            // notification first is already the default order
        }
        return permissions
    }

    /**
     * Takes the first entry off the list and starts its request. It returns true whenever the list
     * was non-empty, even if starting the request threw. The battery entry opens the exemption
     * screen without continuing the queue, and an unknown entry is consumed with no action.
     */
    fun runRequirePermission(intentList: ArrayList<String>): Boolean {
        if (!intentList.isEmpty()) {
            try {
                // Removing the head mutates the caller's list, so the request handlers receive
                // only the entries still waiting.
                val key = intentList[0].also {
                    intentList.removeAt(0)
                }
                if (key == CommonPermissionBottomSheetDialog.CONST_NOTI) {
                    requestNotification(intentList)
                } else if (key == CommonPermissionBottomSheetDialog.CONST_OVERLAY) {
                    requestOverlay(intentList)
                } else if (key == CommonPermissionBottomSheetDialog.CONST_BATTERY) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            } catch (ex: Exception) {
                // Only the message goes to Crashlytics, and the remaining entries are not
                // processed after a failure.
                FirebaseCrashlytics.getInstance().log(ex.message ?: "")
            }
            return true
        } else {
            return false
        }
    }

    /**
     * When the system says to show a rationale, it opens the app notification settings instead of
     * the system dialog and may poll for the grant. Otherwise it uses PermissionRequester, and
     * both outcomes continue with the remaining list.
     */
    fun requestNotification(p: ArrayList<String>) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this@BaseActivity2, android.Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            val intent = Intent(
                Settings.ACTION_APP_NOTIFICATION_SETTINGS
            )
                .putExtra(Settings.EXTRA_APP_PACKAGE, this@BaseActivity2.packageName)
            startActivity(intent)
            // Polling runs only when a requester class is set or AppConfig has a main class;
            // otherwise the queue stops after opening settings.
            if (requestClassName.isNotBlank() || AppConfig.getMainClass() != null) {
                try {
                    mainAccessJob = this@BaseActivity2.lifecycleScope.launch(
                        Dispatchers.IO
                    ) {
                        // wait up to 20 seconds for the user to grant the permission in settings
                        var count = 0
                        // Checks once a second, up to 20 times, so about 20 seconds. The job is
                        // stored in mainAccessJob, which onResume cancels, so coming back to the
                        // activity ends the loop.
                        while (isActive && !Utils.hasNotiPermission(this@BaseActivity2) && count < 20) {
                            CLog.d("Loop Loop")
                            delay(1000L)
                            count++
                        }
                        // The queue continues only if permission was granted; after the time runs
                        // out without a grant, the remaining list is dropped.
                        if (Utils.hasNotiPermission(this@BaseActivity2)) {
                            // Switches to the main thread because the next request shows UI or
                            // starts an activity.
                            withContext(Dispatchers.Main) {
                                runRequirePermission(p)
                            }
                        }
                    }
                } catch (ex: Exception) {

                }
            }
            return
        }
        PermissionRequester()
            .also { execute ->
                execute.permissions = arrayOf(
                    android.Manifest.permission.POST_NOTIFICATIONS
                )
                // A denial does not stop the queue, so the next permission is still requested.
                execute.listener = object : PermissionResultListener {
                    override fun onDenied() {
                        EventLogger.sendEventLog("permission_noti_denied")
                        runRequirePermission(p)
                    }

                    override fun onGranted() {
                        EventLogger.sendEventLog("permission_noti_granted")
                        runRequirePermission(p)
                    }
                }
                execute.request()
            }
    }

    fun requestOverlay(p: ArrayList<String>) {
        // This flag makes the next onResume log whether overlay was granted and then clear the
        // flag.
        PrefUtil.putBoolean(CommonPermissionBottomSheetDialog.OVERLAY_REQUESTED, true)
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")
        )
        startActivity(intent)
        // On every API level except 26, ExtraPermissionActivity is started 200 ms later on top of
        // the settings screen. The post goes through handler, so a startAds with the screen off
        // clears it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            handler.postDelayed({
                val permissionIntent = Intent(this, ExtraPermissionActivity::class.java)
                permissionIntent.putExtra("type", "permission_overlay")
                startActivity(permissionIntent)
            }, 200L)
        }
        if (requestClassName.isNotBlank() || AppConfig.getMainClass() != null) {
            try {
                mainAccessJob = lifecycleScope.launch(Dispatchers.IO) {
                    // wait up to 20 seconds for the user to grant the permission in settings
                    var count = 0
                    // Same polling rule as the notification path, checked with canDrawOverlays.
                    while (isActive && !Settings.canDrawOverlays(this@BaseActivity2) && count < 20) {
                        CLog.d("Loop Loop")
                        delay(1000L)
                        count++
                    }
                    if (Settings.canDrawOverlays(this@BaseActivity2)) {
                        withContext(Dispatchers.Main) {
                            runRequirePermission(p)
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Non-null while a call-permission sheet is shown; the dismiss listener clears it so a later
     * call can show a new one.
     */
    var callPermissionBottomSheet: CallPermissionBottomSheetDialog? = null

    fun checkPhoneCallPermission(force: Boolean = false) {
        // force skips the condition check; without it, the sheet appears only when
        // checkPhoneCallPermissionCondition is true.
        if (!force) if (!checkPhoneCallPermissionCondition()) return
        if (callPermissionBottomSheet == null) {
            callPermissionBottomSheet = CallPermissionBottomSheetDialog()
            callPermissionBottomSheet?.arguments = Bundle()
            callPermissionBottomSheet?.show(supportFragmentManager, null)
            callPermissionBottomSheet?.setOnDismiss {
                callPermissionBottomSheet = null
            }
        }
    }

    /**
     * True only when READ_PHONE_STATE is not granted and MAIN_CREATE_COUNT is exactly 3; for
     * example a count of 2 or 4 gives false.
     */
    private fun checkPhoneCallPermissionCondition(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) return false
        val showCount = PrefUtil.getInt(0, "MAIN_CREATE_COUNT")
        if (showCount == 3) return true
        return false
    }

    /**
     * Set once checkOverlay adds a dialog; while it is non-null, checkOverlay does nothing.
     */
    var overlayDialog: OverlayPermissionBottomSheetDialog? = null

    fun checkOverlay() {
        if (overlayDialog != null) return
        if (Utils.hasOverlay(this)) return
        overlayDialog = OverlayPermissionBottomSheetDialog()
        overlayDialog!!.arguments = Bundle()
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, where a plain commit would throw.
        supportFragmentManager.beginTransaction()
            .add(overlayDialog!!, "OverlayDialog")
            .commitAllowingStateLoss()
    }

    /**
     * Copied from the open-ad multiUnit config in initializeOpenAd.
     */
    var alwaysOpen: Boolean = false

    /**
     * These version strings come from the per-app Remote Config JSON read in initialize.
     */
    var crrAppVersion: String? = null
    var emergencyAppVersion: String? = null

    /**
     * Remembers the key so the dismissal handler can reload the same unit. The loaded ad goes into
     * rewardedAd, and a failure clears it, so showRewardAd then reports onFail.
     */
    private fun loadRAd(
        rewardKey: String,
        listener: RewardAdLoadListener?
    ) {
        this.rewardedAdKey = rewardKey
        CLog.d("JHCHOI_R_AD", "REWARD KEY :: $rewardedAdKey")
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            rewardKey,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    CLog.d("JHCHOI_R_AD", adError.toString())
                    rewardedAd = null
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    CLog.d("JHCHOI_R_AD", "Ad was loaded.")
                    rewardedAd = ad
                }
            }
        )
    }

    /**
     * The rewarded interstitial counterpart of loadRAd, with the same key and slot rules for
     * rewardedInterstitialAd.
     */
    private fun loadRInterstitialAd(
        rewardKey: String,
        listener: RewardAdLoadListener?
    ) {
        this.rewardedAdKey = rewardKey
        CLog.d("JHCHOI_R_AD", "REWARD KEY :: $rewardedAdKey")
        val adRequest = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            this,
            rewardKey,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    CLog.d("JHCHOI_R_AD", adError.toString())
                    rewardedInterstitialAd = null
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    CLog.d("JHCHOI_R_AD", "Ad was loaded.")
                    rewardedInterstitialAd = ad
                }
            }
        )
    }

    /**
     * Only the exact string "reward" chooses the rewarded ad; any other value chooses the rewarded
     * interstitial.
     */
    fun showRAd(type: String, listener: RewardAdListener) {

        if (type == "reward") {
            showRewardAd(listener)
        } else {
            showRewardInterstitialAd(listener)
        }
    }

    /**
     * The dismissal callback is set before show. After dismissal it clears the slot and reloads
     * with rewardedAdKey, so the next call can find a loaded ad. The listener hears only onFail,
     * when no ad is loaded.
     */
    fun showRewardAd(listener: RewardAdListener) {
        var rewardEarned = false
        rewardedAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    CLog.d("JHCHOI_R_AD", "Ad dismissed fullscreen content. reward : $rewardEarned")
                    rewardedAd = null
                    rewardedAdKey?.let { loadRAd(it, null) }
                }
            }
        if (rewardedAd != null) {

            rewardedAd!!.show(
                this
            ) { rewardItem ->
                rewardEarned = true
                val rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                CLog.d("JHCHOI_R_AD", "User earned the reward.")
            }
        } else {
            CLog.d("JHCHOI_R_AD", "The rewarded ad wasn't ready yet.")
            // Called when the ad has not loaded yet or a previous show already cleared the slot.
            listener.onFail()
        }
    }

    /**
     * The rewarded interstitial version of showRewardAd, with the same callback, reload and
     * failure rules.
     */
    fun showRewardInterstitialAd(listener: RewardAdListener) {
        var rewardEarned = false
        rewardedInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    CLog.d("JHCHOI_R_AD", "Ad dismissed fullscreen content. reward : $rewardEarned")
                    rewardedInterstitialAd = null
                    rewardedAdKey?.let { loadRInterstitialAd(it, null) }
                }
            }
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd!!.show(
                this
            ) { rewardItem ->
                rewardEarned = true
                val rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                CLog.d("JHCHOI_R_AD", "User earned the reward.")
            }
        } else {
            CLog.d("JHCHOI_R_AD", "The rewarded ad wasn't ready yet.")
            listener.onFail()
        }
    }

    /**
     * Reads the Remote Config singleton directly, not mFirebaseRemoteConfig. The
     * background_selection preference, defaulting to "WEATHER", picks the outer map, and name
     * picks the list. It returns null when the JSON is empty, the selection has no map or the name
     * is absent.
     */
    fun getWeatherBGResrouce(name: String): List<Any>? {
        val json = FirebaseRemoteConfig.getInstance().getString("weather_bg_resource")
        val resource = Gson().fromJson(
            json, WeatherBgResource::class.java
        )
        var list: List<Any>? = null
        if (resource != null) {
            val bgKey =
                PrefUtil.getString(
                    "background_selection", "WEATHER"
                )
            val map = resource.resources[bgKey]
            if (map != null && map.containsKey(name)) {
                list = resource.resources[bgKey]?.get(name)
            }
        }
        return list
    }

    /**
     * Checks only fine location; coarse-only access returns false.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reflects active_preload as written by initializeAdConfig, with true when nothing is stored;
     * it decides between the preload and instant show paths.
     */
    fun isPreload(): Boolean {
        return PrefUtil.getBoolean("active_preload", true)
    }

    /**
     * Replaced in initializeAdControllers, started by startAds, stopped in onPause and cleared in
     * onDestroy.
     */
    var adController: BannerAdController? = null
    var rectAdController: RectAdManager? = null
    /**
     * Taken from the per-app Remote Config JSON in initialize.
     */
    var preAdModel: PreAdConfig.KeysetConfig? = null

    /**
     * Moves the banner only when ad_configure says "bottom"; any other value, or no value, leaves
     * the layout as it is. Parse errors are caught and printed.
     */
    fun updateBannerBottom(
        rootView: ConstraintLayout, bannerId: Int, rectId: Int
    ) {
        val config = mFirebaseRemoteConfig?.getString("ad_configure") ?: return
        try {
            val bannerLocation = JSONObject(config).optString("banner_location", "top")
            if (bannerLocation == "bottom") {
                val set = ConstraintSet().apply {
                    clone(rootView)

                    // Both views' vertical constraints are cleared first, so the new connections
                    // do not fight the ones from the layout.
                    clear(bannerId, ConstraintSet.TOP)
                    clear(bannerId, ConstraintSet.BOTTOM)
                    clear(rectId, ConstraintSet.TOP)
                    clear(rectId, ConstraintSet.BOTTOM)

                    // Banner bottom -> Parent bottom
                    connect(
                        bannerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                    )
                    // Makes the rect view span from the parent top down to the top of the banner,
                    // which is pinned to the parent bottom.
                    connect(
                        rectId, ConstraintSet.BOTTOM, bannerId, ConstraintSet.TOP
                    )
                    connect(
                        rectId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
                    )
                }
                set.applyTo(rootView)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Must be set before onStart for the screenshot observer to register. onStop unregisters only
     * while it is non-null.
     */
    var onScreenShotTrigger: ((Uri) -> Unit)? = null

    /**
     * Waits until the activity is at least started. With native full ads enabled, it requests the
     * shared "" slot only when that slot is empty. Otherwise it loads an activity dialog through
     * the overload matching whether an animation was given.
     */
    fun preloadAd(action: String, animation: Int? = null, text: String? = null) {
        CLog.e("JDI_25", "PreloadAd: $this")
        if (isPreload()) {
            lifecycleScope.launchWhenStarted {
                if (nativeFullAdConfig?.enable == true) {
                    if (!FullAdManager.hasAd("")) {
                        CLog.v("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ NativeAdDialog :: All Empty, Request Again")
                        FullAdManager.requestAd("")
                    } else {
                        CLog.v("JDI_25", "NativeAdDialog Already Loading, action = $action")
                    }
                } else {
                    if (animation == null) {
                        loadInterstitialAd(action)
                    } else {
                        loadInterstitialAd(action, animation, text)
                    }
                }
            }
        }
    }

    /**
     * A missing native full config runs the whole of initialize again, which also rebuilds both ad
     * controllers. It then picks one of three sources: per-action app ads when multiple app ads
     * are enabled, the shared "" slot when only single app ads are, or an activity dialog.
     */
    fun preloadMultiAd(action: String, animation: Int? = null, text: String? = null) {
        if (nativeFullAdConfig == null) {
            initialize()
        }
        CLog.e("JDI_25", "preloadAdForAI PreloadAd action = $action, $this")
        if (isPreload()) {

            // The branch is chosen after the activity is started, so it reads the config as it
            // stands then.
            lifecycleScope.launchWhenStarted {

                CLog.v(
                    "JDI_AD",
                    "enable : ${nativeFullAdConfig?.enable}, enableMultipleAppAd : ${nativeFullAdConfig?.enableMultipleAppAd}"
                )
                if (nativeFullAdConfig?.enable == true && nativeFullAdConfig?.enableMultipleAppAd == true) {
                    CLog.e("JDI_AD", "preload Multi App Ad")
                    if (!FullAdManager.hasAd(action)) {
                        CLog.v("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ NativeAdDialog :: All Empty, Request Again")
                        FullAdManager.requestAd(action)
                    } else {
                        CLog.v("JDI_25", "NativeAdDialog Already Loading, action = $action")
                    }
                } else if (nativeFullAdConfig?.enable == true && nativeFullAdConfig?.enableMultipleAppAd != true) {
                    // The single-app path always uses the "" slot, whatever the action.
                    CLog.e("JDI_AD", "preload Single App Ad")
                    if (!FullAdManager.hasAd("")) {
                        FullAdManager.requestAd("")
                    }
                } else {
                    // Native full ads are disabled or missing, so the dialog cache in adDialogMap
                    // is used.
                    CLog.e("JDI_AD", "preload Activity Ad")
                    if (animation == null) {
                        loadInterstitialAd(action)
                    } else {
                        loadInterstitialAd(action, animation, text)
                    }
                }
            }

        }
    }

    /**
     * Shows a dialog cached by loadInterstitialAd. The action must still be in event_list. A
     * missing action, a missing dialog or an exception calls onFail. A null config or event_list,
     * or an action that is not listed, returns without calling the callback.
     */
    fun showInterstitialAd(
        callback: AdDialog.Listener?, action: String?, animation: Int? = null, text: String? = null
    ) {
        CLog.d("JDI_LOG", "showInterstitialAd111")
        if (action != null) {
            CLog.d("JDI_LOG", "showInterstitialAd222 : $action")
            val dialog = adDialogMap[action]
            if (dialog != null) {
                CLog.d("JDI_LOG", "showInterstitialAd33 : $dialog")
                try {
                    val interstitionNativeAd =
                        openAdConfig?.interstitionNativeAd ?: return
                    val attList = interstitionNativeAd.event_list ?: return
                    if (attList.split(",").contains(action)) {

                        // Values go into the dialog's existing arguments; if it has none, they are
                        // silently skipped.
                        if (animation != null) {
                            dialog.arguments?.putInt("animation", animation)
                        }
                        if (text != null) {
                            dialog.arguments?.putString("text", text)
                        }
                        dialog.show(
                            supportFragmentManager, "ADMOB_NATIVE", callback
                        )
                    } else {
                        CLog.d("JDI_LOG", "showInterstitialAd444")
                    }
                } catch (e: Exception) {
                    CLog.e("JDI_LOG", "showInterstitialAd555")
                    callback?.onFail()
                }
            } else {
                CLog.e("JDI_LOG", "showInterstitialAd666")
                callback?.onFail()
            }
        } else {
            CLog.e("JDI_LOG", "showInterstitialAd777")
            callback?.onFail()
        }
    }

    /**
     * Delegates to the isVisibleContinue overload with false.
     */
    fun showInterstitialAdInstant(callback: AdDialog.Listener?, action: String) {
        showInterstitialAdInstant(callback, action, false)
    }

    /**
     * Creates and shows a dialog right away instead of using a preloaded one. It returns silently
     * when the action is already cached or a launch for it is pending. It reports onFail on
     * Android Go when SPECIFIC_OS_NOT_SHOW_AD is true, its default.
     */
    fun showInterstitialAdInstant(callback: AdDialog.Listener?, action: String, animation: Int, text: String = "") {
        CLog.e("NativeAdmob :: ${adDialogMap.containsKey(action)}, action, size : ${adDialogMap.size}")
        if (adDialogMap.containsKey(action)) {
            return
        }

        if (Utils.checkAndroidGo() && PrefUtil.getBoolean("SPECIFIC_OS_NOT_SHOW_AD", true)) {
            callback?.onFail()
            return
        }

        // HashSet.add returns false for a repeat, so a second call made while the memo is loading
        // does nothing.
        if (!pendingInstantActions.add(action)) return
        launchWithMemo {
            // The pending mark is removed first, so later calls are blocked by the adDialogMap
            // entry instead.
            pendingInstantActions.remove(action)
            val nativeConfig = openAdConfig?.interstitionNativeAd
            val admobAds = nativeConfig?.event_list?.split(",")

            if (admobAds?.contains(action) == true) {

                CLog.d("JHCHOI_NT_AD", "ACTION CONTAIN? $action")
                val model = nativeConfig.keyset?.get(action)
                if (model != null) {

                    val dialog = AdDialog.newInstanceWithAnimation(
                        animation, action, text
                    )
                    // The entry stays until releaseAd or releaseAllAdMap, so later instant calls
                    // for this action return early.
                    adDialogMap[action] = dialog
                    dialog.show(
                        model,
                        supportFragmentManager,
                        "ADMOB_NATIVE",
                        callback
                    )
                } else {
                    callback?.onFail()
                }
            } else {
                callback?.onFail()
            }
        }
    }

    /**
     * Actions whose instant show is waiting for launchWithMemo. The block that removes them runs
     * on the main thread.
     */
    private val pendingInstantActions = HashSet<String>()

    /**
     * When MY_MEMO_AD_LOADING_KEY is true, its default, it loads the latest user content on IO and
     * stores it as JSON under MY_MEMO_AD_LOADING_VALUE. It then runs the block on the main thread.
     * Otherwise the block runs immediately on the caller's thread.
     */
    private fun launchWithMemo(n: () -> Unit) {
        if (PrefUtil.getBoolean(AdDialog.MY_MEMO_AD_LOADING_KEY, true)) {
            lifecycleScope.launch(Dispatchers.IO) {
                val content = userRepository.getLatestUserContent()
                // A null result leaves the previously stored memo in place, and the block still
                // runs.
                if (content != null) {
                    PrefUtil.putString(
                        AdDialog.MY_MEMO_AD_LOADING_VALUE,
                        Gson().toJson(
                            content
                        )
                    )
                }
                withContext(Dispatchers.Main) {
                    n()
                }
            }
        } else {
            n()
        }
    }

    /**
     * Same guards as the other instant overloads, but it builds the dialog arguments itself,
     * adding repeatAnimation and any stored memo JSON.
     */
    fun showInterstitialAdInstant(
        callback: AdDialog.Listener?,
        action: String,
        animation: Int,
        repeatAnimation: Int,
        text: String
    ) {
        CLog.e("NativeAdmob :: ${adDialogMap.containsKey(action)}, action, size : ${adDialogMap.size}")
        if (adDialogMap.containsKey(action)) {
            return
        }

        if (Utils.checkAndroidGo() && PrefUtil.getBoolean("SPECIFIC_OS_NOT_SHOW_AD", true)) {
            callback?.onFail()
            return
        }

        if (!pendingInstantActions.add(action)) return
        launchWithMemo {
            pendingInstantActions.remove(action)

            val nativeConfig = openAdConfig?.interstitionNativeAd
            val admobAds = nativeConfig?.event_list?.split(",")

            if (admobAds?.contains(action) == true) {

                CLog.d("JHCHOI_NT_AD", "ACTION CONTAIN? $action")
                val model = nativeConfig.keyset?.get(action)
                if (model != null) {
                    val dialog = AdDialog()
                    val bundle = Bundle()
                    bundle.putString("action", action)
                    bundle.putInt("animation", animation)
                    bundle.putInt("repeatAnimation", repeatAnimation)
                    bundle.putString("text", text)

                    // The memo is whatever launchWithMemo or an earlier run stored, so it can be
                    // from an earlier load; the key is left out when nothing is stored.
                    val memo =
                        PrefUtil.getString(
                            AdDialog.MY_MEMO_AD_LOADING_VALUE, null
                        )
                    if (memo != null) {
                        bundle.putString("memo", memo)
                    }
                    dialog.arguments = bundle
                    adDialogMap[action] = dialog
                    dialog.show(model, supportFragmentManager, "ADMOB_NATIVE", callback)
                } else {
                    callback?.onFail()
                }
            } else {
                callback?.onFail()
            }
        }
    }

    /**
     * Same flow as the animation overloads, using the isVisibleContinue flag when creating the
     * dialog.
     */
    fun showInterstitialAdInstant(callback: AdDialog.Listener?, action: String, isVisibleContinue: Boolean = false) {
        CLog.e("NativeAdmob :: ${adDialogMap.containsKey(action)}, action, size : ${adDialogMap.size}")
        if (adDialogMap.containsKey(action)) {
            return
        }

        if (Utils.checkAndroidGo() && PrefUtil.getBoolean("SPECIFIC_OS_NOT_SHOW_AD", true)) {
            callback?.onFail()
            return
        }

        if (!pendingInstantActions.add(action)) return
        launchWithMemo {
            pendingInstantActions.remove(action)

            val nativeConfig = openAdConfig?.interstitionNativeAd
            val admobAds = nativeConfig?.event_list?.split(",")

            if (admobAds?.contains(action) == true) {
                CLog.d("JHCHOI_NT_AD", "ACTION CONTAIN? $action")
                val model = nativeConfig.keyset?.get(action)
                if (model != null) {
                    val dialog = AdDialog.newInstance(
                        action, isVisibleContinue
                    )

                    adDialogMap[action] = dialog

                    dialog.show(
                        model,
                        supportFragmentManager,
                        "ADMOB_NATIVE",
                        callback
                    )
                } else {
                    callback?.onFail()
                }
            } else {
                callback?.onFail()
            }
        }
    }

    /**
     * Set by startPermissionRequest; when not blank, it turns on grant polling after a settings
     * screen is opened.
     */
    var requestClassName: String = ""

    /**
     * Runs afterWork after the ad closes or fails. It shows nothing and runs afterWork at once
     * when no touch has been counted. For example, right after onNewIntent resets the count, the
     * first call skips the ad.
     */
    fun showNativeAd(
        action: String,
        rawRes: Int? = null,
        repeatRes: Int? = null,
        message: String? = null,
        isMultiAd: Boolean = false,
        afterWork: () -> Unit
    ) {
        val count = PrefUtil.getInt(0, ViewExtensions.TOUCH_COUNT)

        CLog.w("JDI_25", "touchCount Count : $count")
        // Both listener outcomes run afterWork, so the caller continues whether or not an ad
        // appeared.
        if (count > 0) showNativeFullScreenAds(
            object : AdDialog.Listener {
                override fun onDismiss() {
                    afterWork()
                }

                override fun onFail() {
                    afterWork()
                }
            }, action, rawRes, repeatRes, message, isMultiAd
        )
        else afterWork()
    }

    /**
     * Forwards with no repeat animation.
     */
    private fun showNativeFullScreenAds(
        listener: AdDialog.Listener?,
        action: String,
        animation: Int? = null,
        text: String? = null,
        isMultiAd: Boolean = false
    ) {
        showNativeFullScreenAds(listener, action, animation, null, text, isMultiAd)
    }

    /**
     * The per-action gate for full-screen ads. In preload mode, the action must be listed and its
     * keyset must be shown. Native full ads go through FullAdManager, and other ads use the cached
     * dialog. When preloading is off, an instant overload is chosen by which extras were given.
     */
    private fun showNativeFullScreenAds(
        listener: AdDialog.Listener?,
        action: String,
        animation: Int? = null,
        repeatAnimation: Int? = null,
        text: String? = null,
        isMultiAd: Boolean = false
    ) {
        // the same action requested twice within a second is ignored
        if (lastAction == action && System.currentTimeMillis() - lastActionTime < 1000L) {
            CLog.w("Duplicate Deny")
            EventLogger.sendEventLog("Duplicate_RequestAd_Deny_$action")
            return
        }
        // The timestamp is updated before any checks. A repeat within one second is dropped with
        // no listener call, so showNativeAd's afterWork does not run for the dropped call.
        lastAction = action
        lastActionTime = System.currentTimeMillis()
        if (isPreload()) {
            val eventList = openAdConfig?.interstitionNativeAd?.event_list
            if (eventList != null && eventList.split(",").contains(action)) {
                if (openAdConfig?.interstitionNativeAd?.keyset?.get(action)?.isShow == true) {
                    if (nativeFullAdConfig?.enable == true) {
                        // With multiple app ads enabled, isMultiAd picks the per-action slot;
                        // otherwise the shared "" slot is used.
                        if (nativeFullAdConfig?.enableMultipleAppAd == true) {
                            CLog.d("GHLEE_0528", "showNativeAd ")
                            FullAdManager.showAd(
                                supportFragmentManager,
                                if (isMultiAd) action else "",
                                object : FullAdManager.ShowListener {
                                    override fun onDismiss() {
                                        CLog.d("GHLEE_0528", "native full ad closed : $action, multi : $isMultiAd")
                                        listener?.onDismiss()
                                    }

                                    override fun onFail() {
                                        listener?.onFail()
                                    }
                                }
                            )
                        } else {
                            FullAdManager.showAd(
                                supportFragmentManager,
                                "",
                                object : FullAdManager.ShowListener {
                                    override fun onDismiss() {
                                        listener?.onDismiss()
                                    }

                                    override fun onFail() {
                                        listener?.onFail()
                                    }
                                }
                            )
                        }
                        // FullAdManager reports through the listener, so the method returns here.
                        return
                    }
                    CLog.d("GHLEE_0528", "showNativeAd ")
                    showInterstitialAd(listener, action, animation, text)
                    return
                }
            }
            // An unlisted or hidden action reports onDismiss instead of onFail, so callers
            // continue as if an ad had closed.
            listener?.onDismiss()
        } else if (animation == null) {
            showInterstitialAdInstant(listener, action)
        } else if (repeatAnimation != null) {
            showInterstitialAdInstant(listener, action, animation, repeatAnimation, text ?: "")
        } else {
            showInterstitialAdInstant(listener, action, animation, text ?: "")
        }
    }

    private fun setLockFlag() {
        // Android 8.1 (API 27) and above can use setShowWhenLocked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Older versions fall back to window flags, which also ask the system to dismiss the
            // keyguard.
            setShowWhenLocked(true)
        } else {
            window.apply {
                addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )
            }
        }
    }

    /**
     * Stores the dialog in mLockDialog so showOverScreenPermission can dismiss it; any exception
     * while showing is swallowed.
     */
    fun showUseLockScreenPopup(listener: LockScreenDialog.Listener) {
        try {
            mLockDialog = UseLockScreenDialog(
                this, R.string.dialog_ask_use_app_ver_10, R.string.goto_setting
            )
            mLockDialog?.show()
        } catch (ex: java.lang.Exception) {
        }
    }

    var mLockDialog: LockScreenDialog? = null

    /**
     * Dismisses the lock dialog first, then shows the overlay sheet unless overlay is granted or a
     * sheet is already open. The post with 0 delay defers showing until the current main-thread
     * message has finished.
     */
    fun showOverScreenPermission() {
        //권한 팝업 체크
        mLockDialog?.dismiss()
        if (Utils.hasOverlay(this)) return
        CLog.e("$this overlayBottomSheetDialog : $overlayBottomSheetDialog")
        if (overlayBottomSheetDialog != null) return
        handler.postDelayed({ showOverScreenPermissionAfter() }, 0)
    }

    private fun showOverScreenPermissionAfter() {
        overlayBottomSheetDialog = OverlayPermissionBottomSheetDialog()
        overlayBottomSheetDialog!!.arguments = Bundle()
        // Clearing the reference on dismiss lets a later call show the sheet again.
        overlayBottomSheetDialog?.setOnDismiss {
            overlayBottomSheetDialog = null
        }
        try {
            // A destroyed FragmentManager cannot show fragments, so the method returns before
            // trying.
            if (supportFragmentManager.isDestroyed) return
            overlayBottomSheetDialog?.show(
                supportFragmentManager, "bottom_sheet_overlay"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callers of the reward show methods hear only about failure through this interface.
     */
    interface RewardAdListener {
        fun onFail()
    }

    /**
     * Non-null while the phone permission dialog is shown. onResume asks it to refresh, so it sees
     * changes made in settings.
     */
    var phonePermissionDialog: PhonePermissionDialog? = null

    /**
     * From API 31 (S), it grants at once only when READ_PHONE_STATE is granted and the app ignores
     * battery optimization; otherwise it shows a dialog that receives the listener. Older versions
     * grant at once.
     */
    fun checkPhoneStatePermission(listener: PermissionCheckListener) {
        val pm = AppConfig.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED ||
                !pm.isIgnoringBatteryOptimizations(AppConfig.getAppContext().packageName)
            ) {
                phonePermissionDialog = PhonePermissionDialog(this, listener)
                phonePermissionDialog?.setOnDismissListener { dialog ->
                    CLog.e(
                        "Dismissed"
                    )
                    phonePermissionDialog = null
                }
                phonePermissionDialog?.show()
            } else {
                listener.onGranted()
            }
        } else {
            listener.onGranted()
        }
    }

    /**
     * Order matters: the settings poll is cancelled first, then ads start, the lock-screen
     * notification is cleared, and an intent's permission list is run once.
     */
    override fun onResume() {
        super.onResume()
        // Returning to the activity ends any grant polling started by requestNotification or
        // requestOverlay.
        mainAccessJob?.cancel()
        CLog.w("JDI_0709", "onResume() : $this")
        Log.d("JHCHOI", "onResume() : $this")
        startAds()
        try {
            val wm =
                (AppConfig.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        } catch (ignore: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ignore)
        }
        val notificationMgr =
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Removes the full-screen notification posted under
        // BaseLockScreenReceiver.FULLSCREEN_NOTI_ID once the activity is in front.
        notificationMgr.cancel(BaseLockScreenReceiver.FULLSCREEN_NOTI_ID)

        this.intent?.let { intent ->
            val permissionRequestList = intent.getStringArrayListExtra("PERMISSION_REQUEST_LIST")
            if (permissionRequestList != null) {
                CLog.e("111 : $permissionRequestList")
                // The extra is removed before it is used, so a later resume with the same intent
                // does not start the list again.
                this.intent.removeExtra("PERMISSION_REQUEST_LIST")
                isRunningReqPermission = runRequirePermission(permissionRequestList)
            }
        }

        // Lets an open phone permission dialog pick up changes made in settings while the app was
        // away.
        phonePermissionDialog?.refreshState(true)
        startTime = System.currentTimeMillis()

        // Logs the overlay outcome once after requestOverlay and then clears the flag.
        if (PrefUtil.getBoolean(
                CommonPermissionBottomSheetDialog.OVERLAY_REQUESTED, false
            )
        ) {
            if (Utils.hasOverlay(this)) {
                EventLogger.sendEventLog("new_overlay_permission_allow")
                CLog.e("OVERLAY_ALLOW")
            } else {
                EventLogger.sendEventLog("new_overlay_permission_disallow")
                CLog.e("OVERLAY_DISALLOW")
            }
            PrefUtil.putBoolean(
                CommonPermissionBottomSheetDialog.OVERLAY_REQUESTED, false
            )
        }

        // Defaults to now, so with no stored load time the gap is 0 and nothing refreshes.
        val adLoadTime = PrefUtil.getLong(System.currentTimeMillis(), FullAdManager.KEY_AD_LOAD_TIME)
        // The stored value is in minutes, scaled by FullAdManager.UNIT_MINUTE to compare with
        // milliseconds.
        val refreshTime =
            PrefUtil.getInt(FullAdManager.DEFAULT_AD_REFRESH_TIME, FullAdManager.KEY_RC_AD_REFRESH_TIME) * FullAdManager.UNIT_MINUTE
        val timeGap = System.currentTimeMillis() - adLoadTime
        CLog.w("JDI_25", "timeGap : $timeGap, refreshTime : $refreshTime")
        if (timeGap > refreshTime) {
            FullAdManager.adFullMap.keys.map {
                val fullAdHolder = FullAdManager.adFullMap[it]
                // Only holders that are not already loading are refreshed; the keys are read from
                // adFullMap and each holder is looked up again.
                if (fullAdHolder != null && !fullAdHolder.isLoading) FullAdManager.refreshAd(
                    it, true
                )
            }
        }

        // When an urgent fetch is flagged, initialize runs again after the fetch, which rebuilds
        // the ad controllers.
        if (PrefUtil.getBoolean(Extensitons.KEY_URGENT_REMOTE_FETCH, false)) {
            Extensitons.performUrgentRemoteConfigFetch {
                initialize()
            }
        }
    }

    /**
     * The observer watches external image changes, including changes to descendant URIs, but only
     * when a screenshot trigger is set.
     */
    override fun onStart() {
        super.onStart()
        try {
            if (onScreenShotTrigger != null) {
                contentResolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        CLog.d("ad stopOnPause : $this")
        try {
            // Pauses Glide requests tied to this activity while it is not visible.
            Glide.with(this).onStop()
            if (onScreenShotTrigger != null) {
                contentResolver.unregisterContentObserver(contentObserver)
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Clearing isResume first means a pending startAdsAfterScreenOff does nothing after the pause.
     */
    override fun onPause() {
        super.onPause()
        isResume = false
        CLog.d("JDI_0702", "onPause : $this")
        CLog.d("ad Pause")

        CLog.d("JDI_0709", "onPause : $this ")
        adController?.stop()
        rectAdController?.stop()

        adReleaseJob = lifecycleScope.launch(Dispatchers.IO) {
        }
        // No time is recorded if the activity was never resumed.
        if (startTime == 0L) return
        val currentTime = System.currentTimeMillis()
        val dur = currentTime - startTime
        // Locale.ENGLISH keeps the "dt:yyyy-MM-dd" keys in ASCII digits whatever the device
        // locale, so reads and writes match.
        val df = SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH
        )
        val cal = Calendar.getInstance()
        val key = df.format(cal.time)
        // Going back one day from today gives the key for yesterday's total.
        cal.add(Calendar.DAY_OF_MONTH, -1)
        val prevKey = df.format(cal.time)

        val sealedTime = PrefUtil.getLong(0L, "dt:$key")
        if (sealedTime == 0L) { //오늘 첫사용이면
            // On the first pause of a day, yesterday's total is reported in whole minutes. For
            // example, 5,430,000 ms gives 5430 s, which integer-divides to 90 minutes.
            val prevSealTime = PrefUtil.getLong(0L, "dt:$prevKey")
            if (prevSealTime != 0L) {
                val yesterdayUsingTime = (prevSealTime / 1000 / 60).toInt()
                CLog.i("전날 이용 시간 : $yesterdayUsingTime")
                EventLogger.sendAddEventLog(
                    "PREV_MIN_DT", yesterdayUsingTime
                )
            }
        }
        // Each resume-to-pause span adds to today's total, because startTime is reset on every
        // onResume.
        val accumulateTime = sealedTime + dur
        CLog.i("오늘 누적 이용시간 : ${accumulateTime / 1000}")
        PrefUtil.putLong("dt:$key", accumulateTime)
    }

    /**
     * Passes the system's trim level to Glide so it can shrink its caches to match.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        val glide = Glide.get(this)
        glide.trimMemory(level)
    }

    /**
     * Clears Glide's memory cache completely when the system is low on memory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        val glide = Glide.get(this)
        glide.clearMemory()
    }

    /**
     * Uses the new intent directly, because this method does not update getIntent. It then
     * dismisses any added full-screen ad dialogs, resets the touch count and reloads the memo.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val permissionRequestList = intent?.getStringArrayListExtra("PERMISSION_REQUEST_LIST")
        if (permissionRequestList != null) {
            CLog.e("111 : $permissionRequestList")
            // The extra is removed before use, so the same list is not started twice.
            intent.removeExtra("PERMISSION_REQUEST_LIST")
            isRunningReqPermission = runRequirePermission(permissionRequestList)
        }
        CLog.d("DismissAd")
        FullAdManager.adFullMap.forEach {
            if (it.value.dialog == null) return@forEach
            // Only dialogs that are added are dismissed; dismissing one that is not added is
            // skipped.
            if (it.value.dialog?.isAdded == true) it.value.dialog?.dismiss()
            else Log.w("AdDismiss", "Dialog not added: skip dismiss")
        }
        // With the count at 0, showNativeAd skips the ad until the user touches the screen again.
        PrefUtil.putInt(ViewExtensions.TOUCH_COUNT, 0)
        fetchMemo()
    }

    /**
     * Sets isResume even when the screen is off. In that case it clears every pending handler
     * callback and tries once more after 200 ms. The retry starts the controllers without checking
     * the screen again, as long as the activity is still resumed.
     */
    fun startAds() {
        try {
            isResume = true
            if (isScreenOn(this)) {
                adController?.start(this)
                rectAdController?.start(this)
            } else {
                CLog.v(
                    "lcd_off_ad_enable = " + mFirebaseRemoteConfig?.getBoolean(
                        "lcd_off_ad_enable"
                    )
                )
                // Removing everything also drops other handler posts, such as the delayed overlay
                // activity from requestOverlay.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ startAdsAfterScreenOff() }, 200L)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs only from startAds' delayed post and does nothing once onPause has cleared isResume.
     */
    private fun startAdsAfterScreenOff() {
        CLog.d("JHCHOI", "ad start : $isResume")
        if (isResume) {
            adController?.start(
                this
            )
            rectAdController?.start(this)
        }
    }

    /**
     * Assigned each time onPause runs.
     */
    var adReleaseJob: Job? = null

    /**
     * The grant-polling job from the permission requests, cancelled in onResume.
     */
    var mainAccessJob: Job? = null
    /**
     * Unregisters from the bus and asks the bus to remove each controller's banner. Each
     * controller is unregistered, the banner one only when it is registered, and both references
     * are cleared. It then releases all cached dialogs and closes the repository database.
     */
    override fun onDestroy() {
        super.onDestroy()
        CLog.e("WTF_0702", "onDestroy : $this")
        EventBus.getDefault().unregister(this)
        adController?.let {
            CLog.e(
                "JDI", "removeBannerOnDestory"
            )
            it.handler.removeCallbacksAndMessages(null)
            EventBus.getDefault().post(RemoveBannerEvent(it.activity!!))
        }
        adController?.let {
            if (EventBus.getDefault().isRegistered(it)) {
                CLog.d("JHCHOI_DIALOG", "EVENTBUS UNREG!! :: ${it.activity?.localClassName}")
                EventBus.getDefault().unregister(
                    it
                )
            }
        }
        adController = null

        rectAdController?.let {
            CLog.e(
                "JDI", "removeBannerOnDestory"
            )
            it.handler.removeCallbacksAndMessages(null)
            EventBus.getDefault().post(RemoveBannerEvent(it.activity!!))
            // Unlike the banner controller, the rect controller is unregistered without first
            // checking isRegistered.
            EventBus.getDefault().unregister(it)
        }
        rectAdController = null

        releaseAllAdMap()
        // The repository instance is shared through UserRepository.instance, so other activities
        // use the same object whose database is closed here.
        userRepository.closeDatabase()
    }

    /**
     * Written by fetchMemo from the IO dispatcher.
     */
    var mUserContent: UserContent? = null

    var overlayBottomSheetDialog: OverlayPermissionBottomSheetDialog? = null

    /**
     * Only logs the outcome; the token is not stored or sent anywhere in this method.
     */
    fun fcmTokenCheck() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(OnCompleteListener<String> { task ->
                if (!task.isSuccessful) {
                    Log.w(
                        "JDI", "Fetching FCM registration token failed", task.exception
                    )
                    return@OnCompleteListener
                }
                CLog.d("JDI", "fcm token received")
            })
    }

    /**
     * The screen counts as on when any display is not STATE_OFF and the device is interactive. For
     * example, a display that is on while the device is not interactive gives false.
     */
    fun isScreenOn(context: Context): Boolean {
        val dm =
            (context.getSystemService(
                Context.DISPLAY_SERVICE
            ) as DisplayManager)
        val pm =
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        var isScreenOn = false
        for (display in dm.displays) {
            if (display.state != Display.STATE_OFF) {
                isScreenOn = true
            }
        }
        return isScreenOn && pm.isInteractive
    }

    /**
     * Reports each changed image URI to onScreenShotTrigger once, skipping a repeat of the last
     * URI. The trigger fires only when the query returns a cursor. A null URI throws at the
     * assertion, and the catch returns without calling super.
     */
    val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        // Remembers the last URI reported, because one image can produce several change callbacks.
        var lastUri: String? = null
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            CLog.e("OnChange : $uri")
            try {
                val projection = arrayOf<String?>(MediaStore.Images.Media.DATA)
                val cursor: Cursor? = contentResolver.query(uri!!, projection, null, null, null)
                cursor?.use {
                    if (lastUri != uri.toString()) {
                        lastUri = uri.toString()
                        onScreenShotTrigger?.invoke(uri)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return
            }
            try {
                super.onChange(selfChange, uri)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }
    /**
     * Set by initializeOpenAd; every interstitial load and show path returns or fails while it or
     * its event_list is null.
     */
    var openAdConfig: FirebaseOpenAdConfig? = null
    /**
     * Set by initializeOpenAd; its enable and enableMultipleAppAd flags choose between
     * FullAdManager and the activity dialogs.
     */
    var nativeFullAdConfig: NativeFullAdConfig? = null

    /**
     * Every cached dialog is force-stopped. Only dialogs that are added are destroyed and
     * dismissed, allowing state loss. Removing through the iterator avoids a
     * ConcurrentModificationException while the map is walked.
     */
    fun releaseAllAdMap() {
        try {
            val iterator = adDialogMap.entries.iterator()
            while (iterator.hasNext()) {
                val dialog = iterator.next().value
                dialog.forceStop()
                if (dialog.isAdded) {
                    dialog.destroy()
                    dialog.dismissAllowingStateLoss()
                }
                iterator.remove()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null key falls back to a fixed ad unit for each type. As in showRAd, only "reward" picks
     * the rewarded ad.
     */
    fun setAdmobRewardAd(
        type: String,
        key: String?,
        listener: RewardAdLoadListener?,
    ) {
        if (type == "reward") {
            if (key != null) {
                loadRAd(key, listener)
            } else {
                loadRAd("ca-app-pub-3940256099942544/5224354917", listener)
            }
        } else {
            if (key != null) {
                loadRInterstitialAd(key, listener)
            } else {
                loadRInterstitialAd("ca-app-pub-3940256099942544/5354046379", listener)
            }
        }
    }

    /**
     * Hides the action bar and the system bars. From API 30 the insets controller hides them, and
     * a swipe shows them briefly. Older versions set immersive system UI flags instead.
     */
    fun setFullScreen() {
        supportActionBar?.hide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            val insetsController = window.insetsController
            if (insetsController != null) {
                val hideFlags =
                    android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars()
                insetsController.hide(hideFlags)
                insetsController.systemBarsBehavior =
                    android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * A bus event carrying the parsed open-ad config. Two events are equal when their configs are
     * equal, and the hash follows the config.
     */
    class OpenAdReadyEvent(val adConfig: FirebaseOpenAdConfig) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenAdReadyEvent) return false

            return adConfig == other.adConfig
        }

        override fun hashCode(): Int {
            return adConfig.hashCode()
        }

        override fun toString(): String {
            return "OpenAdReadyEvent(adConfig=$adConfig)"
        }
    }
}
