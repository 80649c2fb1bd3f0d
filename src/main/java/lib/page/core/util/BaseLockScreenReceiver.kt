/*
 * Starts a lock-screen activity of the subclass's mainClass when the screen turns on or off, the
 * device boots, or the phone state changes, and falls back to a full-screen notification when the
 * app cannot draw overlays. onReceive first stops if a call is active, then checks canLoadUi,
 * which uses the subclass's turn-off and alarm-time checks. Screen-off launches the activity
 * directly. Screen-on counts today's lock screens and, from Q on while in the background, may post
 * the notification after 300 ms. State is shared through PrefsStore (PREV_CALL_STATE and the daily
 * counters) and AppContextHolder (status, mode, channel id), and mainClass must be set before any
 * launch path runs.
 */
package lib.page.core.util

import android.Manifest
import android.app.ActivityOptions
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Calendar
import lib.page.core.AppContextHolder
import lib.page.core.ErrorLogger
import lib.page.core.EventBus
import lib.page.core.CallStateEvent
import lib.page.core.PrefsStore
import lib.page.core.R

/**
 * T is the activity class that gets launched; subclasses supply the turn-off, alarm-time and PIN
 * checks, the PIN UI and boot handling.
 */
abstract class BaseLockScreenReceiver<T> : BroadcastReceiver() {


    /**
     * Read by startActivity and startFullScreenIntent; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainClass: Class<T>


    /**
     * Extra keys put on every launch intent so the started activity can tell it came from this
     * receiver and by which path.
     */
    val KEY_IS_LOCK_SERVICE = "LOCK_SCREEN_KEY"
    val KEY_START_ACTIVITY_TYPE = "KEY_START_ACTIVITY_TYPE"

    /**
     * TYPE_NOTI_ACTIVITY marks a launch through the full-screen notification; startActivity sends
     * TYPE_START_LOCK_ACTIVITY, which nothing in this class assigns, so it sends 0.
     */
    val TYPE_NOTI_ACTIVITY = 1
    val TYPE_START_ACTIVITY = 2
    var TYPE_START_LOCK_ACTIVITY = 0
        private set

    /**
     * Set by the call-state callbacks in checkPhoneStatus: true when idle or hung up, false while
     * ringing or off-hook.
     */
    var isIdle = true

    /**
     * When either of these returns true, canLoadUi blocks every UI launch that onReceive would
     * make.
     */
    abstract fun checkTurnOff(): Boolean
    abstract fun checkAlarmTime(): Boolean
    /**
     * The default false sends showLockScreenUi straight to showMainUi.
     */
    open fun checkPinCode(): Boolean {
        return false
    }

    abstract fun showPinCodeUI(context: Context)
    abstract fun bootComplete(context: Context)


    /**
     * Returns true only when both checks are false; for example, turn-off false with alarm-time
     * true gives false.
     */
    private fun canLoadUi(): Boolean {
        val isTurnOff = checkTurnOff()
        val isAlarmTime = checkAlarmTime()
        CLog.d("DEVA_RECV", "isTurnOff :: $isTurnOff || isAlarmTime :: $isAlarmTime")
        return !(isTurnOff || isAlarmTime)
    }

    /**
     * 통화상태 체크
     *
     * @param context Context
     * @return 통화중 여부
     */
    private fun isDuringCall(context: Context?): Boolean {
        // The result stays false unless a non-idle state is read, so any exception, including a
        // null context hitting !!, lets onReceive go on.
        var isNotIdle = false
        try {
            val thm =
                context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            CLog.d("DEVB_PHONE isDuringCall")

            val currentState: Int
            //안드로이드 S 이상
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //현재 권한체크의 유무를 판별하기 위해 ContextCompat.checkSelfPermission()을 호출 후 값을 받습니다.
                val permission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                )
                // From S on, the per-subscription call state needs READ_PHONE_STATE; without it
                // the state counts as idle, so calls never block the receiver.
                currentState = if (permission == PackageManager.PERMISSION_GRANTED) {
                    val state = thm.callStateForSubscription
                    CLog.d("DEVB_PHONE $state")
                    state
                } else {
                    //권한이 부여 되지 않았음.
                    TelephonyManager.CALL_STATE_IDLE
                }
                //안드로이드 S 미만
            } else {
                currentState = thm.callState
                CLog.d("DEVB_PHONE $currentState")
            }
            // Both ringing and off-hook block the receiver. Only ringing is saved, so a later
            // phone-state broadcast knows a call came in and can bring the lock screen back.
            if (currentState != TelephonyManager.CALL_STATE_IDLE) {
                if (currentState == TelephonyManager.CALL_STATE_RINGING)
                    PrefsStore.putInt("PREV_CALL_STATE", currentState)
                isNotIdle = true
            }

        } catch (e: Exception) {
        }
        return isNotIdle
    }


    /**
     * Each call builds a new listener and hands it to PhoneStateUtil.getInstance; the
     * TelephonyManager comes from the application context, while UI launches use the given
     * context.
     */
    fun checkPhoneStatus(context:Context){
     val telephonyMgr =
            AppContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val stateListener :PhoneStateUtil.StateListener = object : PhoneStateUtil.StateListener{
            // Hang-up is the only callback that reopens the lock screen, going through the PIN
            // check in showLockScreenUi.
            override fun onHangUp() {
                isIdle = true
                CLog.d("DEVB_PHONE", "CALL_STATE_HANG_UP")
                showLockScreenUi(context)
            }

            override fun onIdle() {
                isIdle = true
                CLog.d("DEVB_PHONE", "CALL_STATE_IDLE")
            }

            // Off-hook and ringing both post a CallStateEvent so EventBus subscribers can react to
            // the call.
            override fun onOffHook() {
                isIdle = false
                CLog.d("DEVB_PHONE", "CALL_STATE_OFFHOOK")

                EventBus.getDefault().post(CallStateEvent())
            }

            override fun onRinging() {
                isIdle = false
                CLog.d("DEVB_PHONE", "CALL_STATE_RINGING")
                EventBus.getDefault().post(CallStateEvent())
            }
        }

        // Up to API 30 the legacy listen call is used. Above it, registerTelephonyCallback needs
        // READ_PHONE_STATE, and without the permission the phone counts as idle and the UI is
        // shown at once.
        if (Build.VERSION.SDK_INT <= 30) {
            telephonyMgr.listen(PhoneStateUtil.getInstance(stateListener).listenr,PhoneStateListener.LISTEN_CALL_STATE)
        }else{
            val permission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )
            if (permission == PackageManager.PERMISSION_GRANTED) {
                telephonyMgr.registerTelephonyCallback(
                    context.mainExecutor,
                    PhoneStateUtil.getInstance(stateListener).callback
                )
            }else{
                isIdle = true
                CLog.d("DEVB_PHONE", "DENIED_PHONE_PERMISSION!!")
                showLockScreenUi(context)
            }
        }
    }

    /**
     * Creates the high-importance channel only when it is missing and never changes a channel that
     * already exists. It returns false only if the channel still cannot be found after that.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotiChannelHigh(context: Context): Boolean {
        var isNotiEnabled = true
        // The channel's sound is the app's own mute_noti raw resource, addressed by an
        // android.resource URI.
        val builtInNotifSound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.mute_noti)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannel = NotificationManagerCompat.from(context).getNotificationChannel(
                AppContextHolder.RECEIVE_CHANNEL_ID
        )
        if(notificationChannel == null){
            var channel = NotificationChannel(AppContextHolder.RECEIVE_CHANNEL_ID, context.getString(R.string.noti_channel_app_running),
                    NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.setSound(builtInNotifSound, audioAttributes)
            channel.vibrationPattern = longArrayOf(0L)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(channel)
        }

        val androidNoti = mNotificationManager.getNotificationChannel(AppContextHolder.RECEIVE_CHANNEL_ID)
        if(androidNoti == null) {
            isNotiEnabled = false
        }
        return isNotiEnabled
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // canLoad is read before the call check so the log and every branch below use the same
        // value.
        val canLoad = canLoadUi()
        CLog.i("ScreenOnOffReceiver onReceive() action : ${intent.action}")
        // This runs before any action is handled, so a boot broadcast received during a call skips
        // bootComplete as well.
        if(isDuringCall(context)) {
            CLog.d("return cause during Call or Not agree use LockScreen")
            return
        }
        if(intent.action == TelephonyManager.ACTION_PHONE_STATE_CHANGED){
            // A stored 1 is CALL_STATE_RINGING written by isDuringCall. Reaching this point means
            // the call is no longer active, so the lock screen is shown once and the marker is
            // reset to 0.
            if(PrefsStore.getInt(0, "PREV_CALL_STATE") == 1) {
                CLog.e("phoneState : ${intent.getStringExtra(TelephonyManager.EXTRA_STATE)}")
                if(canLoad) showLockScreenUi(context)
                PrefsStore.putInt("PREV_CALL_STATE", 0)
            }
        }
        CLog.d("DEVA_RECV", "canLoad :: $canLoad")
        // Boot is handled whatever canLoad says; the screen branches need canLoad.
        if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
            bootComplete(context)
        } else {
            if (canLoad && TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                // Any pending unique work named OVERLAY_WORK is cancelled before the lock activity
                // is launched.
                WorkManager.getInstance(AppContextHolder.getAppContext()).cancelUniqueWork("OVERLAY_WORK")

                try {
                    val wm = AppContextHolder.getAppContext().getSystemService(
                            Context.WINDOW_SERVICE) as WindowManager
                }
                catch (e:Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                // Status is set to BACKGROUND before the launch; the delayed checks in the
                // screen-on branch and showMainUi only act while it is still BACKGROUND.
                AppContextHolder.status = AppContextHolder.AppStatus.BACKGROUND
                startActivity(context)
            } else if (canLoad && TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                CLog.d("DEVA_RECV", "STATUS :: ${AppContextHolder.status}")
                // 락스크린 카운트 기록.
                userLogLockScreenCount()
                CLog.v("checkKeyGuard = : ${checkKeyguard(context)}, isBG = ${context.isBackground()}, overlay : ${Settings.canDrawOverlays(context)}")
                // Screen-on never launches the activity directly. Only from Q on, while the
                // process is not in the foreground, it may post the full-screen notification.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (context.isBackground())) {
                        // Handler() binds to the looper of the calling thread, the main thread for
                        // onReceive. After 300 ms the status, API level and overlay permission are
                        // checked again before notifying.
                        Handler().postDelayed({
                            if (AppContextHolder.status == AppContextHolder.AppStatus.BACKGROUND && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!Settings.canDrawOverlays(context)) {
                                    if (AppContextHolder.status == AppContextHolder.AppStatus.BACKGROUND) {
                                        if (createNotiChannelHigh(context)) {
                                            CLog.d("DEVA_RECV", "startFullScreenIntent")
                                            startFullScreenIntent(context)
                                        }
                                    }
                                }
                            }
                        }, 300)
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. LOCK_MODE is
     * set before the launch, and failures go to ErrorLogger instead of being thrown.
     */
    open fun startActivity(context: Context) {
        try {
            AppContextHolder.mode = AppContextHolder.AppMode.LOCK_MODE
            val intent = Intent(context, mainClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_IS_LOCK_SERVICE, true)
            intent.putExtra(KEY_START_ACTIVITY_TYPE, TYPE_START_LOCK_ACTIVITY)
            intent.putExtra("delivery_reset", true)
            intent.putExtra("LOCK_MODE", true)
            context.startActivity(intent)
            // Logged only if startActivity returned without throwing.
            EventLogger.sendEventLog("main_from_service")
        } catch (e: Exception) {
            ErrorLogger.record(e, e)
        }
    }

    /**
     * In this class it is only used for the screen-on log line.
     */
    fun checkKeyguard(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val isLock = km.isKeyguardLocked
        return isLock
    }

    companion object {
        val LOCK_COMMAND = "LOCK_COMMAND"

        // Alert Notification Id
        var FULLSCREEN_NOTI_ID = 33
    }

    /**
     * With a PIN the subclass UI takes over; otherwise showMainUi chooses between a direct launch
     * and the notification fallback.
     */
    fun showLockScreenUi(context: Context){
        if(checkPinCode()){
            showPinCodeUI(context)
        }else{
            showMainUi(context)
        }
    }

    fun showMainUi(context: Context){
        CLog.d("DEVA_RECV", "startActivity")
        if(Settings.canDrawOverlays(context))
            startActivity(context)
        else{
            // Without overlay permission, fall back to a full-screen notification
            Handler().postDelayed({
                // Checked again after the delay because the status or the permission may change in
                // those 300 ms; if status is not BACKGROUND or API is below O, nothing happens.
                if (AppContextHolder.status == AppContextHolder.AppStatus.BACKGROUND && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!Settings.canDrawOverlays(context)) {
                        if (AppContextHolder.status == AppContextHolder.AppStatus.BACKGROUND) {
                            if (createNotiChannelHigh(context)) {
                                CLog.d("DEVA_RECV", "startFullScreenIntent")
                                startFullScreenIntent(context)
                            }
                        }
                    }
                }
            }, 300)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)

    fun startFullScreenIntent(context: Context){
        // The previous full-screen notification is cleared first so only one is shown at a time.
        cancelNoti(context)
        CLog.d("DEVA_RECV", "startFullScreenIntent")
        AppContextHolder.mode = AppContextHolder.AppMode.LOCK_MODE
        val alertMode = Intent(AppContextHolder.getAppContext(), mainClass)
        alertMode.action = "fullscreen_activity"
        alertMode.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        alertMode.putExtra(KEY_IS_LOCK_SERVICE, true)
        alertMode.putExtra(KEY_START_ACTIVITY_TYPE, TYPE_NOTI_ACTIVITY)
        //  Android 14부터 Background에서 activity 실행 제한
        var options:ActivityOptions? = null

        // From API 34 the PendingIntent must opt in to background activity starts; below that
        // options stay null and no bundle is passed.
        if(Build.VERSION.SDK_INT >= 34) {
            options = ActivityOptions.makeBasic()
            options.let {
                it.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
            }
        }
        // Request code 0 with the fixed fullscreen_activity action identifies this PendingIntent;
        // the same intent serves as both the tap and the full-screen target.
        val contentIntent = PendingIntent.getActivity(context, 0, alertMode,
            PendingIntent.FLAG_MUTABLE, options?.toBundle())

        CLog.d("SOUND :: android.resource://" +context.packageName + "/" +
                R.raw.mute_noti)
        val builtInNotifSound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.mute_noti)

        val imageIcon =
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)

        val mBuilder = NotificationCompat.Builder(context, AppContextHolder.RECEIVE_CHANNEL_ID)
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
        mBuilder.setContentText(context.getString(R.string.dialog_full_screen_intent))
        mBuilder.setContentTitle(context.getString(R.string.app_name))
        mBuilder.setColor(Color.WHITE)
        mBuilder.setAutoCancel(true)
        mBuilder.setChannelId(AppContextHolder.RECEIVE_CHANNEL_ID)
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        mBuilder.setLocalOnly(true)
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        mBuilder.setCategory("service")
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setContentIntent(contentIntent)
        // With high priority, the full-screen intent lets the system open the activity over the
        // lock screen when allowed, or else show the notification as a heads-up.
        mBuilder.setFullScreenIntent(contentIntent, true)
        mBuilder.setSound(builtInNotifSound)

        val note = mBuilder.build()
        val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From O on, the notification is posted only if the channel exists; below O channels do
        // not apply, so it is always posted.
        val isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        val isNotNull = if(isOreo){
            null != mNotificationManager.getNotificationChannel(AppContextHolder.RECEIVE_CHANNEL_ID)
        }else{
            true
        }

        if(isNotNull) {
            mNotificationManager.notify(FULLSCREEN_NOTI_ID, note)
            EventLogger.sendEventLog("main_from_noti")
        }
    }

    fun cancelNoti(context: Context){
        Log.d("DEVA", "CANCEL NOTIFICATION!!")
        val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(33)
    }

    /**
     * Keeps a per-day count of screen-on events in PrefsStore. For example, a stamp from day 100
     * with count 4 and a screen-on on day 101 gives yesterday 4, today 1, and the stamp moves to
     * now.
     */
    fun userLogLockScreenCount() {
        try{
            val recordTime = PrefsStore.getLong(0L, "RECORD_TIME_TODAY")

            val recordCal = Calendar.getInstance()
            recordCal.setTimeInMillis(recordTime)

            val nowTime = System.currentTimeMillis()

            // A zero stamp means no record yet: the count goes from 0 to 1 and the current time is
            // stamped.
            if (recordTime == 0L)// 최초 동작인 경우
            {
                PrefsStore.putInt(
                        "RECORD_TODAY_LOCK_COUNT",
                        PrefsStore.getInt(0, "RECORD_TODAY_LOCK_COUNT") + 1
                )

                PrefsStore.putLong("RECORD_TIME_TODAY", nowTime)
            }
            else if (Calendar.getInstance().get(Calendar.YEAR) == recordCal.get(Calendar.YEAR) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == recordCal.get(Calendar.DAY_OF_YEAR))// 오늘 저장된 데이터 입력.
            {
                PrefsStore.putInt(
                        "RECORD_TODAY_LOCK_COUNT",
                        PrefsStore.getInt(0, "RECORD_TODAY_LOCK_COUNT") + 1
                )
            }
            else // 다음날
            {
                // "Yesterday" takes the last recorded day's count even if several days have passed
                // since then.
                PrefsStore.putLong("RECORD_TIME_TODAY", nowTime)

                PrefsStore.putInt(
                        "RECORD_YESTERDAY_LOCK_COUNT",
                        PrefsStore.getInt(0, "RECORD_TODAY_LOCK_COUNT")
                )

                PrefsStore.putInt(
                        "RECORD_TODAY_LOCK_COUNT",
                        1
                )
            }
        } catch (e : Exception){
            // On any exception the counters keep whatever was written before the failure, and the
            // error goes to Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }
}
