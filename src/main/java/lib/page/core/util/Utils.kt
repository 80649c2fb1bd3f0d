/*
 * Gathers helpers used across the app: dp-to-pixel conversion, drawing drawables and centred text
 * into bitmaps, and a lock-screen setup flow. The setup flow reads runtime permission state and
 * boolean preferences in PrefsStore2. getLockScreenStatus runs its checks in a fixed order,
 * returns the first step still unmet as a LockPermissionStatus and logs an event for it. Helpers
 * that take no Context use AppContextHolder.appContext, so that holder must be set before they
 * run. Device helpers cover manufacturer checks, a vendor permission screen, screen state and
 * low-RAM detection.
 */
package lib.page.core.util

import android.Manifest
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.TypedValue
import android.view.Display
import androidx.core.content.ContextCompat
import lib.page.core.AppContextHolder
import lib.page.core.PrefsStore2
import lib.page.core.StringUtils

class Utils {
    /**
     * getLockScreenStatus returns one of these to name the next setup step the caller should show,
     * or STATUS_COMPLETE when none is left.
     */
    enum class LockPermissionStatus {
        STATUS_TUTORIAL,
        STATUS_PERMISSION,
        STATUS_BIBLE_SELECT,
        STATUS_OVERLAY,
        STATUS_NOTI,
        STATUS_XIAOMI_OS,
        STATUS_HUAWEI_OS,
        STATUS_COMPLETE
    }

    companion object {
        /**
         * applyDimension multiplies dp by the display density, and toInt truncates; at density
         * 1.5, 15 dp gives 22.5 and becomes 22 px.
         */
        fun getPixel(context: Context, dp: Int): Int {
            return (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.resources.displayMetrics
            )).toInt()
        }

        /**
         * Same conversion against the application context's display metrics.
         */
        fun getPixel(dp: Int): Int {
            return getPixel(AppContextHolder.appContext, dp)
        }

        /**
         * Float overload, so fractional dp values such as 0.5 are scaled before the result is
         * truncated.
         */
        fun getPixel(context: Context, dp: Float): Int {
            return (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            )).toInt()
        }

        /**
         * Reverses the dp scaling: at 480 dpi the divisor is 480 / 160 = 3, so 90 px becomes 30
         * dp.
         */
        private fun pxToDp(px: Float): Float {
            return px / (AppContextHolder.appContext.resources.displayMetrics.densityDpi / 160f)
        }

        /**
         * Returns null when the resource can't be loaded; otherwise the drawable is stretched to
         * fill a new width by height bitmap, whatever its own size or aspect ratio.
         */
        fun getBitmapFromVectorDrawable(
            context: Context,
            drawableId: Int,
            width: Int,
            height: Int
        ): Bitmap? {
            var drawable = ContextCompat.getDrawable(context, drawableId)
            if (drawable == null) {
                return null
            }
            val bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Bounds must be set before draw, or the drawable would paint into its default empty
            // rectangle.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * Draws grey text centred across a decoded raster resource and returns the result.
         */
        fun writeOnDrawable(drawableId: Int, text: String, textSize: Int): Bitmap {
            // The decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw
            // into a mutable bitmap.
            val bm = BitmapFactory.decodeResource(
                AppContextHolder.appContext.resources,
                drawableId
            ).copy(Bitmap.Config.ARGB_8888, true)
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#7e7e7e");
            paint.textSize = textSize.toFloat();
            paint.textAlign = Paint.Align.CENTER
            val canvas = Canvas(bm)

            // The baseline sits 5 px below the vertical centre, so glyphs sit roughly around the
            // middle rather than above it.
            canvas.drawText(text, ((bm.width / 2f)), ((bm.height / 2f)) + 5, paint)
            return bm
        }

        /**
         * Unlike writeOnDrawable, the bitmap is sized from the text: for text 100 px wide with
         * bounds 20 px tall, the drawable is drawn at 150 by 34 px. Returns null when the drawable
         * can't be loaded.
         */
        fun writeOnVectorDrawable(drawableId: Int, text: String, textSize: Int): Bitmap? {
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#7e7e7e");
            paint.textSize = textSize.toFloat();
            paint.textAlign = Paint.Align.CENTER

            // measureText gives the advance width, while getTextBounds gives the ink height used
            // for the bitmap height.
            val nWidth = paint.measureText(text)
            val bounds: Rect = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)

            val nHeight = bounds.height()


            val destWidth: Int = (nWidth * 1.5).toInt()
            val destHeight: Int = (nHeight * 1.7).toInt()
            var bm =
                getBitmapFromVectorDrawable(
                    AppContextHolder.appContext,
                    drawableId,
                    destWidth,
                    destHeight
                )?.copy(Bitmap.Config.ARGB_8888, true)
            var canvas = bm?.let { Canvas(it) };

            var x = if (canvas != null) (canvas.width / 2).toFloat() else 0f
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are centred vertically.
            var y =
                if (canvas != null) ((canvas.height / 2).toFloat() - (paint.descent() + paint.ascent()) / 2) else 0.0f


            canvas?.drawText(text, x, y, paint)

            return bm

        }


        //  ****
        // permission
        //  ****

        // 패키지 권한 요청 여부
        val CONST_ONETIME_REQUEST_DONE = "onetime_request_done"


        // 모든 퍼스트런 권한 조건 체크
        fun isRequirePermissionOK(context: Context): Boolean {
            // True only when both the notification and the overlay checks pass.
            return hasNotiPermission(context) && hasOverlay(context)
        }

        // 첫 튜토리얼 진행 여부
        fun isSawTutorial(): Boolean {
            return PrefsStore2.getBoolean("tutorial_complete", false)
        }

        // 첫 튜토리얼 진행 여부 저장
        fun setSawTutorial() {
            PrefsStore2.putBoolean("tutorial_complete", true)
        }

        // 알림 퍼미션 필요 조건
        // os 버전이 13 이상이면서 알림 퍼미션이 없는 경우
        fun hasNotiPermission(context: Context): Boolean {
            // Below API 33 notifications need no runtime grant, so the check always passes there.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            else true
        }

        // 오버레이 퍼미션 필요 조건
        // os 버전이 10 이상이면서 오버레이 퍼미션이 없는 경우
        fun hasOverlay(context: Context): Boolean {
            // Below API 29 the overlay check is skipped and passes.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) Settings.canDrawOverlays(context) else true
        }

        // 성경선택 프래그먼트 완료 여부
        val CONST_BIBLE_SELECT_REQUEST_DONE = "KEY_BIBLE_REQUEST_DONE"

        // 잠금화면 퍼미션 허용 여부
        val CONST_COMMON_LOCKSCREEN_PERMISSION = "common_lockscreen_permission_granted"
        val CONST_CHINA_LOCKSCREEN_PERMISSION = "lockscreen_permission_granted"

        // 설정 해야하는 퍼미션 개수 반환
        fun remainPermissionCount(context: Context): Int {
            // Result ranges from 0 to 2, one for each of the overlay and notification checks that
            // fails.
            var count = 0

            if (!hasOverlay(context)) {
                count += 1
            }

            if (!hasNotiPermission(context)) {
                count += 1
            }

            return count
        }

        // 잠금 퍼미션 상태 확인 순서
        // 1. 알림 퍼미션
        // 2. 오버레이 퍼미션
        // 3. 성경 선택 (bitbible 패키지)
        // 4. 중국 OS 퍼미션 (샤오미, 화웨이)
        fun getLockScreenStatus(
            context: Context,
            hasRestrict: Boolean = true,
            isNotiRequested: Boolean = false,
            hasTutorial: Boolean = true
        ): LockPermissionStatus {

            // With hasRestrict false, missing permissions are reported one at a time, notification
            // first. The notification step is skipped once isNotiRequested is true, but a missing
            // overlay still stops here.
            if (hasRestrict.not()) {
                if (hasNotiPermission(context).not() && isNotiRequested.not()) {
                    EventLogger.sendEventLog("PERMISSION_NO_RESTRICT_STATUS_NOTI")
                    return LockPermissionStatus.STATUS_NOTI
                }

                if (hasOverlay(context).not()) {
                    EventLogger.sendEventLog("PERMISSION_NO_RESTRICT_STATUS_OVERLAY")
                    return LockPermissionStatus.STATUS_OVERLAY
                }
            }

            // 최초 1회만 퍼미션 확인 요청
            if (((isSawTutorial() && hasTutorial).not()) && hasRestrict && PrefsStore2.getBoolean(
                    CONST_ONETIME_REQUEST_DONE,
                    false
                ).not()
            ) {
                CLog.i("BEN_0417", "Request Permission")
                // This branch runs only while the one-time flag is unset and hasRestrict is true,
                // and it applies when either the tutorial is unseen or hasTutorial is false. It
                // reports both permissions together, so a first run keeps returning
                // STATUS_PERMISSION until both are granted.
                if (hasNotiPermission(context).not() || hasOverlay(context).not()) {
                    EventLogger.sendEventLog("PERMISSION_RESTRICT_STATUS_PERMISSION")
                    return LockPermissionStatus.STATUS_PERMISSION
                }
            }

            // The first call that gets this far sets both the one-time flag and the tutorial flag.
            // Later calls then skip the STATUS_PERMISSION branch, so this check has side effects
            // and is not a pure query.
            if (isSawTutorial().not()) {
                PrefsStore2.putBoolean(CONST_ONETIME_REQUEST_DONE, true)
                setSawTutorial()
            }

            // The bible selection step applies only when the package name contains the fixed
            // substring and the selection flag is still unset.
            if (PrefsStore2.getBoolean(CONST_BIBLE_SELECT_REQUEST_DONE, false)
                    .not() && StringUtils.containsText(context.packageName, "bitbible", false)
            ) {
                EventLogger.sendEventLog("PERMISSION_STATUS_BIBLE_SELECT")
                return LockPermissionStatus.STATUS_BIBLE_SELECT
            }

            // Manufacturer steps are skipped once the stored grant flag is true; on any other
            // manufacturer, flow falls through to complete.
            if (PrefsStore2.getBoolean(CONST_CHINA_LOCKSCREEN_PERMISSION, false).not()) {
                val manufacturer = Build.MANUFACTURER.uppercase()
                if (manufacturer == "XIAOMI") {
                    EventLogger.sendEventLog("PERMISSION_STATUS_XIAOMI_OS")
                    return LockPermissionStatus.STATUS_XIAOMI_OS
                }

                if (manufacturer == "HUAWEI") {
                    EventLogger.sendEventLog("PERMISSION_STATUS_HUAWEI_OS")
                    return LockPermissionStatus.STATUS_HUAWEI_OS
                }
            }

            // An event is logged on every call that reaches here, not just the first.
            EventLogger.sendEventLog("PERMISSION_STATUS_COMPLETE")
            return LockPermissionStatus.STATUS_COMPLETE
        }


        // 중국 롬 여부 체크
        @JvmStatic
        fun isLockPermissionRequired(): Boolean {
            // Matches the two manufacturer names that getLockScreenStatus maps to its vendor
            // steps; the name is upper-cased so letter case doesn't matter.
            return when (Build.MANUFACTURER.uppercase()) {
                "XIAOMI", "HUAWEI" -> true
                else -> false
            }
        }

        @JvmStatic
        fun isMotorolaOrXiaomiOrHuawei(): Boolean {
            // Same check with one more manufacturer name added.
            return when (Build.MANUFACTURER.uppercase()) {
                "XIAOMI", "MOTOROLA", "HUAWEI" -> true
                else -> false
            }
        }

        /**
         * Scans every installed application for the vendor security app's package. When found, it
         * opens that app's permission editor with this app's package name as an extra. If the
         * package is absent, nothing happens.
         */
        fun goToXiaomiPermissions(context: Context) {
            val packages = context.packageManager.getInstalledApplications(0)
            for (packageInfo in packages) {
                if (packageInfo.packageName == "com.miui.securitycenter") { // this the native security center app name
                    try {
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                        intent.putExtra("extra_pkgname", context.packageName)
                        // Only ActivityNotFoundException is caught here; it is printed and the
                        // method returns normally.
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun isScreenOn(context: Context): Boolean {
            val dm: DisplayManager =
                context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val pm: PowerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // An empty display list makes any return false, so the result is false as well. Both
            // conditions must hold: a display that is not off and an interactive power state.
            return dm.displays.any { it.state != Display.STATE_OFF } && pm.isInteractive
        }

        /**
         * The preference, defaulting to AppContextHolder.COMPATIBLE_ANDROID_GO, gates the whole
         * check. When it is off, the device is reported as not low-RAM without asking
         * ActivityManager.
         */
        fun checkAndroidGo(): Boolean {
            val isEnable = PrefsStore2.getBoolean(
                "compatible_android_go",
                AppContextHolder.COMPATIBLE_ANDROID_GO
            )
            return try {

                if (!isEnable) return false

                var am =
                    AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val isAndroidGo = am.isLowRamDevice

                // 안드로이드 고에디션 확인
                if (isAndroidGo && !PrefsStore2.getBoolean(
                        "reg_check_go",
                        false
                    )
                ) {
                    // The reg_check_go flag makes the event log only once per install, on the
                    // first low-RAM detection.
                    PrefsStore2.putBoolean("reg_check_go", true)
                    EventLogger.sendEventLog("USE_ANDROID_GO")
                }
                CLog.d(
                    "ALEX_ANDROID",
                    "IS GO EDITION :: $isAndroidGo"
                )

                // Any exception from the service lookup or preferences makes the method return
                // false.
                return isAndroidGo
            } catch (e: Exception) {
                false
            }
        }
    }
}
