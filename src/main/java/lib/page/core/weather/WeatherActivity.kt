/*
 * Shows a weather screen and picks its location source at startup. With a location permission it
 * shows the GPS-based fragment; without one it asks an IP lookup service, and if that fails it
 * uses configured or fixed sample coordinates. Location results arrive as EventBus events, which
 * store lat/lon, start a reverse geocode for the street name and switch which completion buttons
 * are visible. locationType, set by the show methods and the GPS handler, decides whether refresh
 * asks for permission or requests a fresh location. Finishing stores the next delivery time and
 * returns RESULT_OK with a "delivery_done" flag.
 */
package lib.page.core.weather

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.BaseActivity2
import lib.page.core.EventBus
import lib.page.core.PrefsStore2
import lib.page.core.AppContextHolder
import lib.page.core.R
import lib.page.core.Subscribe
import lib.page.core.databinding.ActivityWeatherBinding
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions.onThrottleClick
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Back presses are ignored, so inside this class the screen closes through finish, which
 * completeWithAd reaches once the ad callback runs or directly when no ad placement applies.
 */
class WeatherActivity : BaseActivity2() {
    lateinit var binding: ActivityWeatherBinding
    /**
     * True only when the screen was opened from the box and "is_box_preload" is stored as false;
     * it selects the "delivery_after_box" placement in both initView and completeWithAd.
     */
    var afterAd: Boolean = false
    /**
     * Read from the "from_box" extra; when true and afterAd is false, no ad is preloaded and
     * completion finishes directly.
     */
    var fromBox: Boolean = false

    /**
     * Keeps the last dialog built by showPermissionDialog so the CallPermissionLocationEvent
     * handler can dismiss it; null until that dialog is first shown.
     */
    var permissionDialog: DialogLocationPermission? = null
    val PERMISSION_TAG = "LOCATION_PERMISSION_FRAGMENT"
    /**
     * Each show method looks up this tag first, so only the first call places a weather fragment
     * and later calls leave the existing one in place.
     */
    val WEATHER_TAG = "WEATHER_FRAGMENT"

    /**
     * Sample coordinates: refresh then asks for permission instead of requesting a new location.
     */
    val TYPE_SAMPLE = -1
    val TYPE_GPS = 1
    /**
     * Starts as the sample value (-1) and is overwritten by showCurrentWeather(lat, lon),
     * showCurrentWeatherGeoIp, onCreate's GPS branch and the LocationEvent handler.
     */
    var locationType = -1
    /**
     * refreshWeather treats geo IP like the sample type, because neither comes from a granted
     * permission.
     */
    val TYPE_GEO_IP = 0

    /**
     * Map.getOrDefault needs API 24, hence the annotation. Fine location is checked before coarse,
     * and both branches do the same work. A denial raises a stored counter while it is below 2.
     * Stored 0 gives a toast and stores 1; 1 gives a toast and stores 2; from 2 on, the counter
     * stays at 2 and the app details settings screen opens instead.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun handlePermissionResult(grantedResult: Map<String, @JvmSuppressWildcards Boolean>) {
        if (grantedResult.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)) {
            // NOTE :: 정밀 위치 권한 허용
            showCurrentWeather()
            // The fragment is placed first so the screen has content while this location request
            // is still running.
            LocationUtils.getLocation(this@WeatherActivity)
            EventLogger.sendEventLog("granted_permission_location")
            // initView runs again after a grant, which sets the click listeners again and repeats
            // the ad preload for the current placement.
            initView()

        } else if (grantedResult.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
            // NOTE :: 대략적 위치 권한 허용
            showCurrentWeather()
            LocationUtils.getLocation(this@WeatherActivity)
            EventLogger.sendEventLog("granted_permission_location")
            initView()
        } else {
            // NOTE :: 권한 거부 - 2회 미만이면 안내 토스트, 이후에는 앱 설정 화면으로 이동
            val deniedPermission = PrefsStore2.getInt(0, "DENIED_LOCATION_PERMISSION")
            if (deniedPermission < 2) {
                PrefsStore2.putInt("DENIED_LOCATION_PERMISSION", deniedPermission + 1)
                Toast.makeText(
                    this@WeatherActivity,
                    getString(R.string.new_weather_permision),
                    Toast.LENGTH_SHORT
                ).show()
                EventLogger.sendEventLog("denied_permission_location")

            } else {
                CLog.d("DEV_WEATHER", "PERMISSION 거절했음")
                // Opens this app's details page in system settings. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents
                // list.
                val i = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                val uri = Uri.fromParts("package", AppContextHolder.appContext.packageName, null)
                i.setData(uri)
                i.addCategory(Intent.CATEGORY_DEFAULT)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(i)
            }
        }
    }

    /**
     * The location source is chosen before initView. fromBox and afterAd are read before initView
     * too, so its ad placement choice sees their values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_weather)

        // 사용자 온도 단위 설정 정보가 없을 경우에만 기본값 저장
        if (PrefsStore2.getInt(-1, "WEATHER_USER_SETTING_IS_CELSIUS") == -1) {
            PrefsStore2.putInt("WEATHER_USER_SETTING_IS_CELSIUS", LocationUtils.getTempType())
        }

        val isFineLocation = ContextCompat.checkSelfPermission(this, (Manifest.permission.ACCESS_FINE_LOCATION))
        val isCoarseLocation = ContextCompat.checkSelfPermission(this, (Manifest.permission.ACCESS_COARSE_LOCATION))

        // The IP lookup runs only when neither fine nor coarse location is granted; with either
        // one granted, the GPS fragment is shown directly.
        if (isFineLocation != PackageManager.PERMISSION_GRANTED && isCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            val conn = WeatherConnection.getConn()
            val geoIp = conn.create(WeatherConnection.OpenWeatherService::class.java)

            // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
            // thread, so the fragment transactions below run on the UI thread.
            geoIp.getGeoIp().enqueue(object : Callback<IpApiModel> {
                override fun onResponse(call: Call<IpApiModel>, response: Response<IpApiModel>) {
                    val body = response.body()

                    if (body != null) {
                        // Only status "success" uses the IP coordinates. Any other status, a null
                        // body or a failed call all fall back to sample coordinates:
                        // openAdConfig's values when present, otherwise the fixed pair.
                        if (body.status == "success") {
                            EventLogger.sendEventLog("weather_get_geoIp")
                            // The event is posted before the fragment is shown; when this activity
                            // is subscribed, getLocationEvent(GeoIpLocationEvent) stores the
                            // coordinates, looks up the address and shows the user-complete
                            // button.
                            EventBus.getDefault().post(GeoIpLocationEvent(body.lat, body.lon))
                            showCurrentWeatherGeoIp(body.lat, body.lon)
                        } else {
                            // Same sample fallback as the failure path: the event switches the
                            // buttons to sample mode, and the show call marks locationType as
                            // sample.
                            val config = openAdConfig
                            if (config != null) {
                                EventBus.getDefault().post(SampleLocationEvent(config.weatherSampleLat, config.weatherSampleLon))
                                showCurrentWeather(config.weatherSampleLat, config.weatherSampleLon)
                            } else {
                                EventBus.getDefault().post(SampleLocationEvent(21.280693, -157.834549))
                                showCurrentWeather(21.280693, -157.834549)
                            }
                        }
                    } else {// 응답 본문이 없으면 샘플 위치 사용
                        val config = openAdConfig
                        if (config != null) {
                            EventBus.getDefault().post(SampleLocationEvent(config.weatherSampleLat, config.weatherSampleLon))
                            showCurrentWeather(config.weatherSampleLat, config.weatherSampleLon)
                        } else {
                            EventBus.getDefault().post(SampleLocationEvent(21.280693, -157.834549))
                            showCurrentWeather(21.280693, -157.834549)
                        }
                    }
                }

                override fun onFailure(call: Call<IpApiModel>, t: Throwable) {
                    val config = openAdConfig
                    if (config != null) {
                        EventBus.getDefault().post(SampleLocationEvent(config.weatherSampleLat, config.weatherSampleLon))
                        showCurrentWeather(config.weatherSampleLat, config.weatherSampleLon)
                    } else {
                        EventBus.getDefault().post(SampleLocationEvent(21.280693, -157.834549))
                        showCurrentWeather(21.280693, -157.834549)
                    }
                }
            })
        } else {//GPS
            // Set before showing, because the no-argument show method leaves locationType
            // unchanged.
            locationType = TYPE_GPS
            showCurrentWeather()
        }

        fromBox = intent.getBooleanExtra("from_box", false)
        // Example: from_box true with is_box_preload stored false gives afterAd true. from_box
        // true with the preference missing reads the default true, so afterAd is false. from_box
        // false always gives false.
        afterAd = fromBox && !PrefsStore2.getBoolean("is_box_preload", true)

        initView()

        // Inside run the receiver is the Intent, so the bare getBooleanExtra/getIntExtra calls
        // read extras, and this@WeatherActivity names the activity.
        intent?.run {
            // Launches that are not deliveries start a location request right away, whatever path
            // the permission check above took.
            if (!getBooleanExtra("isDelivery", false)) {
                CLog.d("DEV_WEATHER", "ICON_CLICK")
                LocationUtils.getLocation(this@WeatherActivity)
            }
            // -1 is the "absent" default for both resource extras, so a missing extra leaves the
            // layout's own background.
            if (getIntExtra("bg_color", -1) != -1) {
                binding.fieldRoot.setBackgroundColor(getIntExtra("bg_color", -1))
            }
            if (getIntExtra("btn_bg_res", -1) != -1) {
                binding.btnPrayCheck.setBackgroundResource(getIntExtra("btn_bg_res", -1))
            }
            // Both values are kept for onSettingClick, which passes them to the settings dialog
            // only when themeColor is not -1.
            themeColor = getIntExtra("theme_color", -1)
            checkBoxRes = getIntExtra("checkbox_res", -1)
        }

        // When any theme color is given, the bottom gradient becomes a fixed dark gray running
        // from half-transparent to opaque; the theme color value itself is not used for these
        // colors.
        if (themeColor != -1) {
            val bg = binding.bottomGradient.background
            val colors: IntArray
            if (bg is GradientDrawable) {
                val c = Color.parseColor("#323232")
                // Alpha 128 out of 255 is about 50% opacity with the same RGB as #323232.
                val c2 = Color.argb(128, Color.red(c), Color.green(c), Color.blue(c))
                colors = intArrayOf(c2, c)
                bg.colors = colors
            }
        }

        // NOTE :: 완료버튼 유도 체크
        lifecycleScope.launch {
            var sessionCount = PrefsStore2.getInt(0, typeName)
            sessionCount += 1
            if (sessionCount > 5) {
                PrefsStore2.putInt(typeName, 0)
                EventLogger.sendEventLog("show_delivery_done_focus")
                binding.doneTooltip.visibility = View.VISIBLE
                val anim = AnimationUtils.loadAnimation(binding.root.context, R.anim.anim_down_up)
                binding.doneTooltip.animation = anim
                binding.doneTooltip.animation.start()
                // Capping progress at 0.99 stops the Lottie animation just before its last frame.
                binding.doneLottie.setMaxProgress(0.99f)
                binding.doneLottie.visibility = View.VISIBLE

                // lifecycleScope cancels this coroutine when the activity is destroyed, so the
                // view changes after each delay do not run on a dead screen. The tooltip animates
                // for 10 s, then both views stay 5 s more before hiding.
                delay(10000)
                binding.doneTooltip.animation.cancel()
                binding.doneLottie.setMaxProgress(0.99f)
                binding.doneLottie.visibility = View.VISIBLE

                delay(5000)
                binding.doneTooltip.visibility = View.GONE
                binding.doneLottie.visibility = View.GONE
            } else {
                PrefsStore2.putInt(typeName, sessionCount)
            }
        }
    }

    /**
     * The ad preload uses the same three cases as completeWithAd: after-box placement,
     * weather-complete placement, or none when opened from the box without afterAd. The delivery
     * time label uses the interval preference, then "DEFAULT_WEATHER_TIME", then "09:00".
     */
    fun initView() {
        if (afterAd) {
            preloadAd("delivery_after_box")
        } else if (!fromBox) {
            preloadAd("delivery_weather_complete")  // 콘텐츠 로드
        }
        val defaultWeatherTime = PrefsStore2.getString("DEFAULT_WEATHER_TIME", "09:00")
        binding.textWeatherDelivery.text =
            PrefsStore2.getString(DialogWeatherSettingCore.WEATHER_DELIVERY_INTERVAL_TIME, defaultWeatherTime)

        binding.btnPraySkip.setOnClickListener {
            onSampleCompleteClick(it)
        }
        binding.btnPrayCheck.setOnClickListener {
            onUserCompleteClick(it)
        }
        binding.btnWeatherDelivery.setOnClickListener {
            onSettingClick(it)
        }
        binding.btnWeatherRefresh.setOnClickListener {
            onAddressPressClick(it)
        }

        updateBannerBottom(binding.fieldRoot, binding.adView.root.id, binding.fieldContent.id)
    }

    /**
     * super is not called, so back does nothing and the screen stays until a completion button
     * finishes it.
     */
    override fun onBackPressed() {
        // 뒤로 가기 무시
    }

    /**
     * SECTION :: 날씨 샘플 보여주기(위치 권한 없을 때)
     * */
    fun showCurrentWeather(lat:Double, lon:Double) {
        // Set before the tag check, so locationType becomes sample even when an existing fragment
        // is kept.
        locationType = TYPE_SAMPLE
        if (supportFragmentManager.findFragmentByTag(WEATHER_TAG) == null) {
            val fragment = CurrentWeatherFragment.newInstanceSample(lat, lon)
            // commitAllowingStateLoss lets a late network callback commit after state has been
            // saved instead of throwing; a fragment added that way may not survive a state
            // restore.
            supportFragmentManager.beginTransaction().replace(R.id.container_weather, fragment, WEATHER_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * SECTION :: 날씨 보여주기
     * */
    fun showCurrentWeather() {
        // Leaves locationType as it is; callers that mean GPS set it first.
        if (supportFragmentManager.findFragmentByTag(WEATHER_TAG) == null) {
            val fragment = CurrentWeatherFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_weather, fragment, WEATHER_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * SECTION :: 날씨 보여주기(GEOIP)
     * */
    fun showCurrentWeatherGeoIp(lat:Double, lon:Double) {
        // Geo IP coordinates come from the IP lookup in onCreate; refresh then treats them like
        // the sample type.
        locationType = TYPE_GEO_IP
        if (supportFragmentManager.findFragmentByTag(WEATHER_TAG) == null) {
            val fragment = CurrentWeatherFragment.newInstanceGeoIp(lat, lon)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_weather, fragment, WEATHER_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * SECTION :: 새로고침/설정/위치 가이드 보여주기
     * [hasPermission] :: 위치 권한 여부
     * */
    fun showGuide(hasPermission: Boolean) {
        // "FIRST_LOCATION_RECV2" is cleared at once, so the refresh guide plays at most once. The
        // end and cancel listeners do the same thing: show the settings guide, then after 3 s hide
        // it and move on to the location guide or clear its flag.
        if (PrefsStore2.getBoolean("FIRST_LOCATION_RECV2", true)) {
            PrefsStore2.putBoolean("FIRST_LOCATION_RECV2", false)
            binding.refreshGuideLayout.visibility = View.VISIBLE
            // One play plus four repeats, five runs in all, unless a tap cancels it first.
            binding.refreshAnimation.repeatCount = 4
            binding.refreshAnimation.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    binding.refreshGuideLayout.visibility = View.GONE
                    binding.settingGuide1.visibility = View.VISIBLE
                    binding.settingGuidePointer.visibility = View.VISIBLE
                    // TimerTask runs on a background thread. GuideHideEvent still reaches
                    // getHideEvent on the main thread through ThreadMode.MAIN, and
                    // showLocationGuide is wrapped in runOnUiThread because it touches views.
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            EventBus.getDefault().post(CurrentWeatherFragment.GuideHideEvent())
                            if (!hasPermission) {
                                runOnUiThread {
                                    showLocationGuide(hasPermission)
                                }
                            } else {
                                // With permission, the location guide flag is cleared so later
                                // resumes skip it.
                                PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", false)
                            }
                        }
                    }, 3000)
                }

                override fun onAnimationCancel(animation: Animator) {
                    binding.refreshGuideLayout.visibility = View.GONE
                    binding.settingGuide1.visibility = View.VISIBLE
                    binding.settingGuidePointer.visibility = View.VISIBLE
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            EventBus.getDefault().post(CurrentWeatherFragment.GuideHideEvent())
                            if (!hasPermission) {
                                runOnUiThread {
                                    showLocationGuide(hasPermission)
                                }
                            } else {
                                PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", false)
                            }
                        }
                    }, 3000)
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            binding.refreshGuideLayout.setOnClickListener {
                onShowGuideClick(it)
            }
            binding.refreshAnimation.playAnimation()
        } else {
            if (!hasPermission) {
                showLocationGuide(hasPermission)
            } else {
                PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", false)
            }
        }
    }

    /**
     * Cancelling the animation fires onAnimationCancel, which moves on to the settings guide
     * without waiting for the remaining repeats.
     */
    private fun onShowGuideClick(v: View) {
        binding.refreshAnimation.cancelAnimation()
    }

    /**
     *  SECTION :: 위치 권한 없는 유저
     * [hasPermission] :: 위치 권한 여부
     */
    fun showLocationGuide(hasPermission: Boolean) {
        // The first call stores the current time as the denial time. The guide then shows for 10
        // days (864,000,000 ms) and hides after that. Example: stored at T, a call at T+9 days
        // gives 777,600,000 < 864,000,000, so it shows; at T+11 days the flag is cleared.
        if (PrefsStore2.getBoolean("LOCATION_GUIDE_VISIBLE", true) || !hasPermission) {
            var denyTime = PrefsStore2.getLong(-1L, "LOCATION_DENIED")
            if (denyTime == -1L) {
                denyTime = System.currentTimeMillis()
                PrefsStore2.putLong("LOCATION_DENIED", denyTime)
            }
            // 10*24*60*60 is computed as Int 864,000, then multiplying by 1000L makes the result a
            // Long.
            if (System.currentTimeMillis() - denyTime < 10 * 24 * 60 * 60 * 1000L) {// 거부한 후 10일
                PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", true)
                binding.locationGuide1.visibility = View.VISIBLE
                binding.locationGuidePointer.visibility = View.VISIBLE
            } else {
                PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", false)
            }
        }
    }

    /**
     * Hides the settings guide that showGuide revealed, when its 3-second timer posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getHideEvent(ev:CurrentWeatherFragment.GuideHideEvent) {
        CLog.d("DEV_WEATHER", "HIDE_GUIDE")
        binding.settingGuide1.visibility = View.GONE
        binding.settingGuidePointer.visibility = View.GONE
    }

    /**
     * Clearing the flag hides the location guide on later resumes only while permission is
     * granted, because showLocationGuide's check also passes when hasPermission is false.
     */
    private fun onAddressPressClick(v: View) {
        EventLogger.sendEventLog("weather_press_addr")
        PrefsStore2.putBoolean("LOCATION_GUIDE_VISIBLE", false)
        binding.locationGuide1.visibility = View.GONE
        binding.locationGuidePointer.visibility = View.GONE

        refreshWeather()
    }

    /**
     * Sample and geo IP types post PermissionLocationEvent, which showLocationPermission in this
     * class handles. The GPS type only requests a new location.
     */
    fun refreshWeather() {
        CLog.d("DEV_WEATHER", "REFRESH_CLICK!! :: $locationType")
        if (locationType == TYPE_SAMPLE || locationType == TYPE_GEO_IP) {
            EventLogger.sendEventLog("weather_press_permission_refresh")
            EventBus.getDefault().post(PermissionLocationEvent())
        } else {
            EventLogger.sendEventLog("weather_refresh_gps")
            getInterstitialAd()
        }
    }

    /**
     * Returns true only for non-delivery launches with fine or coarse permission, and as a side
     * effect places the GPS fragment if none exists. A null intent or a delivery launch returns
     * false.
     */
    fun checkLocationPermission(): Boolean {
        intent?.let {
            if (!it.getBooleanExtra("isDelivery", false)) {
                val isFineLocation = ContextCompat.checkSelfPermission(this@WeatherActivity, (Manifest.permission.ACCESS_FINE_LOCATION))
                val isCoarseLocation =
                    ContextCompat.checkSelfPermission(this@WeatherActivity, (Manifest.permission.ACCESS_COARSE_LOCATION))
                if (isFineLocation == PackageManager.PERMISSION_GRANTED || isCoarseLocation == PackageManager.PERMISSION_GRANTED) {
                    showCurrentWeather()
                    return true
                }
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        // "ONETIME_FREE_PASS" is set by the close button and used up on the next resume: that
        // resume skips the restrict overlay once and clears the pass, and the one after shows the
        // overlay again if overlay permission is still missing.
        if (!Utils.hasOverlay(this)) {
            if (PrefsStore2.getBoolean("ONETIME_FREE_PASS", false)) {
                PrefsStore2.putBoolean("ONETIME_FREE_PASS", false)
            } else {
                EventLogger.sendEventLog("show_restrict")
                binding.fieldRestrictMode.root.visibility = View.VISIBLE

                // A different description is chosen when exactly one permission is still missing.
                binding.fieldRestrictMode.textDesc.text = getString(
                    if (Utils.remainPermissionCount(this@WeatherActivity) == 1){
                        R.string.txt_limit_mode_desc
                    }else{
                        R.string.txt_limit_mode_two_desc
                    }
                )
                binding.fieldRestrictMode.root.onThrottleClick {
                    EventLogger.sendEventLog("click_restrict")
                    startPermissionRequest(WeatherActivity::class.java.name)
                }
                binding.fieldRestrictMode.btnClose.onThrottleClick{
                    PrefsStore2.putBoolean("ONETIME_FREE_PASS", true)
                    EventLogger.sendEventLog("click_restrict_close")
                    binding.fieldRestrictMode.root.visibility = View.GONE
                    startPermissionRequest(WeatherActivity::class.java.name)
                }
            }
        } else {
            binding.fieldRestrictMode.root.visibility = View.GONE
        }


        // Shows the street name cached by getAddress before any new geocode finishes.
        val address = PrefsStore2.getString("CRR_ADDRESS", null)
        if (address != null) {
            binding.areaName.text = address
        }
        if (Utils.isScreenOn(this)) {
            val isFineLocation = ContextCompat.checkSelfPermission(this@WeatherActivity, (Manifest.permission.ACCESS_FINE_LOCATION))
            val isCoarseLocation = ContextCompat.checkSelfPermission(this@WeatherActivity, (Manifest.permission.ACCESS_COARSE_LOCATION))
            val permissionAllow = isFineLocation == PackageManager.PERMISSION_GRANTED || isCoarseLocation == PackageManager.PERMISSION_GRANTED

            showGuide(permissionAllow)

            CLog.d("DEV_WEATHER", "onResume!!")
            intent?.let {
                // Delivery launches skip checkLocationPermission through short-circuiting. For
                // non-delivery launches, that call may itself place the fragment before the daily
                // check below.
                if (it.getBooleanExtra("isDelivery", false) || checkLocationPermission()) {
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    val todayString = sdf.format(Date())
                    val deliberyToday = PrefsStore2.getString("DELIVERY_WEATHER_DATE", null)
                    CLog.d("DEV_WEATHER", "DILIVERY_TODAY :: $todayString :: $deliberyToday")
                    if ((isCoarseLocation == PackageManager.PERMISSION_GRANTED || isFineLocation == PackageManager.PERMISSION_GRANTED)) {
                        // Runs once per calendar day. If the stored yyyyMMdd string is missing or
                        // differs from today's, the fragment is shown, today is stored and a
                        // location request starts; a second resume on the same day does none of
                        // this.
                        if (deliberyToday == null || deliberyToday != todayString) {
                            showCurrentWeather()
                            PrefsStore2.putString("DELIVERY_WEATHER_DATE", todayString)
                            LocationUtils.getLocation(this@WeatherActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Tomorrow is now plus 24 hours. Only delivery launches store an arrival time: tomorrow's
     * yyyy-MM-dd joined with the stored HH:mm. Example: a time of "09:00" on any day D gives D+1
     * 09:00 in local time, in epoch milliseconds.
     */
    override fun finish() {
        val timeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY,24)

        val tomorrowDate = calendar.time
        val defaultTime = PrefsStore2.getString("DEFAULT_WEATHER_TIME", null)

        val deliveryTimeString = PrefsStore2.getString(DialogWeatherSettingCore.WEATHER_DELIVERY_INTERVAL_TIME, defaultTime)
        if (intent.getBooleanExtra("isDelivery", false)) {
            val t = dateFormatter.format(tomorrowDate) + " " + deliveryTimeString
            val arriveMillis = timeFormatter.parse(t).time
            PrefsStore2.putLong(DialogWeatherSettingCore.WEATHER_DELIVERY_ARRIVE_TIME, arriveMillis)
        }

        // Declared after the isDelivery check, so that check read the activity's launch intent;
        // from here on, `intent` means this result intent.
        val intent = Intent()
        intent.putExtra("delivery_done", true)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    /**
     * Asks for up to 10 results and uses the first with a non-empty thoroughfare. It shows that on
     * screen and caches it under "CRR_ADDRESS" for onResume. No match leaves the label and cache
     * unchanged, and any exception from the geocoder is swallowed.
     */
    fun getAddress(lat: Double, lon: Double) {
        try {
            var appContext = AppContextHolder.appContext
            var usedLocale = LocationUtils.getLocale(appContext)
            val currentGeocoder = Geocoder(appContext, usedLocale)
            val sdkVersion = Build.VERSION.SDK_INT
            if (Build.VERSION_CODES.TIRAMISU <= sdkVersion) {
                // From API 33 the lookup is asynchronous. runOnUiThread sets the label on the main
                // thread whichever thread delivers onGeocode.
                currentGeocoder.getFromLocation(lat, lon, 10, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) {
                        if (addresses.size == 0) {

                        } else {
                            val validAddress = addresses.firstOrNull {
                                CLog.d("DEV_WEATHER", "ADDR1 :: " + it.getAddressLine(0))
                                return@firstOrNull (it.thoroughfare != null && it.thoroughfare.length > 0)
                            } ?: return@onGeocode
                            runOnUiThread { showThoroughfare(validAddress) }
                            PrefsStore2.putString("CRR_ADDRESS", validAddress?.thoroughfare)
                        }

                    }
                })
            } else {
                // Below API 33 the blocking call runs on the caller's thread; the event handlers
                // that call getAddress run on the main thread.
                val results = currentGeocoder.getFromLocation(lat, lon, 10)
                if (results == null) {

                } else {
                    if (results.size == 0) {

                    } else {
                        val validAddress = results.firstOrNull {
                            return@firstOrNull (it.thoroughfare != null && it.thoroughfare.length > 0)
                        }
                        if (validAddress != null) {
                            CLog.d("DEV_WEATHER", "ADDR2 :: " + validAddress?.thoroughfare)
                            runOnUiThread { showThoroughfare(validAddress) }
                            PrefsStore2.putString("CRR_ADDRESS", validAddress.thoroughfare)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * A null address sets the text to null, which leaves the label empty.
     */
    private fun showThoroughfare(address: Address?) {
        binding.areaName.text = address?.thoroughfare
    }

    private fun onSampleCompleteClick(v: View) {
        // Resetting the counter makes the done tooltip wait for five more opens before it shows
        // again.
        PrefsStore2.putInt(typeName, 0)
        EventLogger.sendEventLog("weather_sample_complete")
        completeWithAd()
    }

    private fun onUserCompleteClick(v: View) {
        // Same reset as the sample button; only the logged event name differs.
        PrefsStore2.putInt(typeName, 0)
        EventLogger.sendEventLog("weather_user_complete")
        completeWithAd()
    }

    /**
     * The ad placement follows the same cases as the preload in initView. finish is passed as the
     * showNativeAd callback, so the screen closes only when that callback runs.
     */
    private fun completeWithAd() {
        if (afterAd) {
            // SECTION :: After AD
            showNativeAd("delivery_after_box") {
                finish()
            }
        } else if (!fromBox) {
            // SECTION :: 완료 버튼 클릭 시 광고 표시
            showNativeAd("delivery_weather_complete") {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantedResult ->
        handlePermissionResult(grantedResult)
    }

    /**
     * The sample-mode bottom button takes the same permission path as refresh in sample mode.
     */
    private fun onPermissionCheckClick(v: View) {
        EventLogger.sendEventLog("weather_press_sample_bottom_btn")
        EventBus.getDefault().post(PermissionLocationEvent())
    }

    /**
     * The dialog's time callback updates the delivery label at once. Theme color and checkbox
     * resource are applied only when a theme color extra was supplied.
     */
    private fun onSettingClick(v: View) {
        val settingCore = DialogWeatherSettingCore(this@WeatherActivity)
        settingCore.onTimeChangedToWeather = {
            binding.textWeatherDelivery.text = it
        }
        if (themeColor != -1) {
            settingCore.setThemeColor(themeColor)
            settingCore.setCheckboxRes(checkBoxRes)
        }
        settingCore.show()
    }

    /**
     * Only starts a new location request.
     */
    fun getInterstitialAd() {
        LocationUtils.getLocation(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showLocationPermission(ev: PermissionLocationEvent) {
        // Below two recorded denials the system permission prompt is launched; from two on, the
        // custom explanation dialog is shown first. The prompt is launched only when SDK_INT is
        // above N.
        val deniedPermission = PrefsStore2.getInt(0, "DENIED_LOCATION_PERMISSION")
        if (deniedPermission < 2) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                locationPermissionLauncher.launch(
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                )
            }
        } else {
            showPermissionDialog()
        }
    }

    fun showPermissionDialog() {
        // Builds a new dialog on each call and keeps only the latest in permissionDialog. If
        // launching the system prompt throws ActivityNotFoundException, the general app list
        // settings screen opens instead.
        permissionDialog = DialogLocationPermission(this)
        permissionDialog?.onClickAllowBtn = {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    locationPermissionLauncher.launch(
                        arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                }

            } catch (notFoundEx: ActivityNotFoundException) {
                notFoundEx.printStackTrace()
                val i = Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS")
                startActivity(i)
            }
        }
        permissionDialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showLocationPermission(ev:CallPermissionLocationEvent) {
        // Launches the prompt whatever the denial count is, then dismisses the held dialog. The
        // reference stays set after dismissal.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            locationPermissionLauncher.launch(
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }

        if (permissionDialog != null) {
            permissionDialog!!.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLocationEvent(ev: LocationEvent) {
        // Marks the GPS source, so refresh requests a new location. It shows the user-complete
        // button and hides the sample skip and permission buttons.
        locationType = TYPE_GPS
        lon = ev.longitude
        lat = ev.latitude
        getAddress(lat, lon)
        if (intent.getBooleanExtra("isDelivery", false)) {
            EventLogger.sendEventLog("weather_user_location_delivery")
        } else {
            EventLogger.sendEventLog("weather_user_location_icon")
        }
        binding.btnPraySkip.visibility = View.GONE
        binding.btnPrayCheck.visibility = View.VISIBLE
        binding.btnPermissionCheck.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLocationEvent(ev: SampleLocationEvent) {
        // locationType is not changed here; showCurrentWeather(lat, lon) sets the sample type. The
        // permission button's listener is attached each time this event arrives.
        lon = ev.longitude
        lat = ev.latitude
        getAddress(lat, lon)
        if (intent.getBooleanExtra("isDelivery", false)) {
            EventLogger.sendEventLog("weather_sample_location_delivery")
        } else {
            EventLogger.sendEventLog("weather_sample_location_icon")
        }
        binding.btnPraySkip.visibility = View.VISIBLE
        binding.btnPrayCheck.visibility = View.GONE
        binding.btnPermissionCheck.visibility = View.VISIBLE
        binding.btnPermissionCheck.setOnClickListener {
            onPermissionCheckClick(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLocationEvent(ev: GeoIpLocationEvent) {
        // Uses the same button layout as GPS, but logs the sample event names.
        lon = ev.longitude
        lat = ev.latitude
        getAddress(lat, lon)
        if (intent.getBooleanExtra("isDelivery", false)) {
            EventLogger.sendEventLog("weather_sample_location_delivery")
        } else {
            EventLogger.sendEventLog("weather_sample_location_icon")
        }
        binding.btnPraySkip.visibility = View.GONE
        binding.btnPrayCheck.visibility = View.VISIBLE
        binding.btnPermissionCheck.visibility = View.GONE
    }

    /**
     * -1.0 until the first location event; the three getLocationEvent handlers write both values
     * before geocoding.
     */
    var lon: Double = -1.0
    var lat: Double = -1.0
    var themeColor = -1
    var checkBoxRes = -1
    /**
     * Preference key for the done-tooltip open counter, read in onCreate and reset by both
     * completion buttons.
     */
    var typeName = "weather_delivery_count"
}
