/*
 * Intro screen that attempts an app-open ad and then opens MainActivity. onCreate registers for
 * bus events, parses the ad configuration stored in Firebase Remote Config, and hands its ad units
 * to the application to show. Results come back as AppOpenEvent codes. The fail, dismiss and
 * not-ready codes call next, which launches MainActivity once and finishes this screen. When no
 * units are configured or anything throws, getOpenAD posts not-ready itself so the flow moves on
 * without an ad.
 */
package net.melsara.base

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.launch
import lib.page.core.AppOpenEvent
import lib.page.core.BaseApplication2
import lib.page.core.LockScreenDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ToastUtil2
import net.melsara.main.MainActivity
import lib.page.core.EventBus
import lib.page.core.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseIntroActivity : FragmentActivity() {

    private var mNotiDialog: LockScreenDialog? = null
    private var mLockDialog: LockScreenDialog? = null

    /**
     * 광고 체크용
     */
    private var openAdConfig: FirebaseOpenAdConfig? = null

    fun getOpenAD() {
        try {
            // A missing config or unit set counts as not ready: code 4 is posted so onAppOpenEvent
            // calls next and the intro does not stall.
            if (openAdConfig !== null && openAdConfig!!.multiUnit !== null) {
                val multiUnit =
                    openAdConfig!!.multiUnit
                CLog.i("ad Unit : $multiUnit")
                // A null list is treated the same as an empty one.
                if (multiUnit!!.list?.isNotEmpty() == true) {
                    (application as BaseApplication2).showAdIfAvailable(
                        this,
                        { Log.d("JHCHOI", "onShowAdComplete") },
                        multiUnit
                    )
                } else {
                    EventBus.getDefault().post(AppOpenEvent("", 4))
                }
            } else {
                EventBus.getDefault().post(AppOpenEvent("", 4))
            }
        } catch (e: Exception) {
            // Any exception also posts code 4 so navigation still happens, and the message is
            // shown as a toast from lifecycleScope.
            EventBus.getDefault().post(AppOpenEvent("", 4))
            Log.d("JHCHOI", "onShowAdComplete error  $e")
            lifecycleScope.launch {
                ToastUtil2.message("오류 발생 : ${e.message}")
            }
        }
    }


    fun initOpenAdConfig() {
        try {
            val firebaseRemoteConfig =
                FirebaseRemoteConfig.getInstance()
            val configSettings =
                FirebaseRemoteConfigSettings.Builder()
                    .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            val packageName =
                BaseApplication2.getAppContext().packageName
            val tempStrs =
                packageName.split(".")
            // The key is built from the last package segment, e.g. a package "a.b.c" gives "c" and
            // the key "c_open_ad".
            val appName =
                tempStrs[tempStrs.size - 1]
            appName.replace("2", "")
            val versionCode =
                firebaseRemoteConfig.getString(appName + "_open_ad")
            CLog.d("gmldus", "openAdConfigure    " + versionCode.length)
            CLog.d("gmldus", "openAdConfigure    $versionCode")
            val gson =
                Gson()
            // Gson returns null for an empty string, so openAdConfig can end up null even without
            // an exception.
            openAdConfig =
                gson.fromJson(
                    versionCode,
                    FirebaseOpenAdConfig::class.java
                )
        } catch (e: Exception) {
            // Failures are printed and toasted, leaving openAdConfig unset so getOpenAD falls back
            // to code 4.
            e.printStackTrace()
            ToastUtil2.message("오류 발생222 : ${e.message}")
        }
    }

    /**
     * 다른 앱 위에 그리기 권한 허용 여부
     */
    val isClearTutorial: Boolean
        get() = Settings.canDrawOverlays(this)

    /**
     * Guards next against repeated calls from several events; it is never reset, so this activity
     * navigates at most once.
     */
    var isRunning = false
    operator fun next() {
        if (!isRunning) {
            isRunning = true
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP closes any activities above an existing MainActivity in the task, and
            // finish removes the intro from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Delivered on the main thread because next starts an activity. Codes 1 (loaded) and 2 (shown)
     * only log, codes 0 (fail), 3 (dismiss) and 4 (not ready) move on via next, and -1 or others
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppOpenEvent(event: AppOpenEvent) {
        when (event.type) {
            -1 -> CLog.d("GHLEES", "IDLE")
            1 -> {
                CLog.d("GHLEES", "LOADED")
                EventLogger.sendEventLog("overlay_app_open_event_Load")
            }

            0 -> {
                CLog.d("GHLEES", "FAIL")
                EventLogger.sendEventLog("overlay_app_open_event_fail")
                next()
            }

            2 -> {
                CLog.d("GHLEES", "SHOW")
                CLog.d(
                    "JHCHOI_APP_OPEN",
                    "EVENT SHOW!!"
                )
                EventLogger.sendEventLog("overlay_app_open_event_show")
            }

            3 -> {
                CLog.d("GHLEES", "DISMISS")
                EventLogger.sendEventLog("overlay_app_open_event_dismiss")
                next()
            }

            4 -> {
                CLog.d("GHLEES", "NOTREADY")
                next()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must precede getOpenAD, which may post code 4 right away; an unregistered
        // activity would miss it and never advance.
        EventBus.getDefault().register(this)
        // The config is parsed first so getOpenAD has units to read.
        initOpenAdConfig()
        getOpenAD()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events reaching a destroyed activity and releases the bus's
        // reference to it.
        EventBus.getDefault().unregister(this)
    }
}
