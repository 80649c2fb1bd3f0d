/*
 * Shows a bottom sheet that cannot be cancelled by the user and that walks the user through the
 * runtime permissions the app still lacks, one at a time: location, and notifications on Android
 * 13 and later. listUp builds requestList and one row view per key. The OK button starts the chain
 * through requestAction, which removes the front key and launches its request. On each onResume,
 * checkMoreList drops rows for permissions granted since then, and the sheet either asks for the
 * next key or rebuilds the list and waits. When nothing is left, a done flag goes to PrefsStore2,
 * the sheet dismisses and onDismiss reports "category" or an empty string to the listener.
 */
package lib.page.core.permissions

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.ErrorLogger
import lib.page.core.PermissionRequest
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.databinding.DialogBottomSheetPermissionBinding
import lib.page.core.databinding.LayoutBottomSheetPermissionBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions.onThrottleClick

/**
 * The binding is only valid between onCreateView and onDestroyView, and every row and header
 * change below goes through it.
 */
class MultiPermissionBottomSheetDialog : BaseCoreBottomSheetDialog() {

    /**
     * Argument keys read in onCreateView, the keys kept in requestList and idViewMap, and the
     * preference key and values for the pick mode.
     */
    companion object {
        private const val CATEGORY_REQ = "CATEGORY_REQUEST"
        private const val AUTO_START = "AUTO_START"
        private const val ONETIME_REQUEST = "ONETIME_REQUEST"

        /**
         * listUp only ever adds CONST_NOTI and CONST_LOCATION, while requestAction also has
         * branches for the phone and battery keys.
         */
        private const val CONST_NOTI = "noti"

        private const val CONST_LOCATION = "loca"

        private const val CONST_PHONE = "phone"

        private const val CONST_BATTERY = "battery"

        /**
         * onCreateView writes PICK_LOCATION under PICK_MODE and then reads the same key back to
         * name the show event.
         */
        private const val PICK_MODE = "PICK_MODE"
        private const val PICK_LOCATION = "LOCATION"
        private const val PICK_NOTI = "NOTIFICATION"
        private const val OVERLAY_REQUESTED = "OVERLAY_REQUESTED"

    }

    /**
     * Polling job started by requestNotiPermission in the activity's lifecycleScope, so it is not
     * tied to this fragment; onDestroyView cancels it.
     */
    var mainAccessJob: Job? = null

    var isCategoryRequest = false
    /**
     * When true, each onResume requests the next pending key; checkMoreList turns it off once the
     * list runs out, so the rebuilt list is shown but not requested again until OK is pressed.
     */
    var isAutoStart: Boolean = false
    /**
     * In the shown code this is only read for logging in onResume.
     */
    var isContinueStart: Boolean = true
    /**
     * From the ONETIME_REQUEST argument; when true, an empty list after a resume is not rebuilt,
     * so the sheet dismisses instead of showing denied rows again.
     */
    var isOnetimeRequest = false
    /**
     * Pending keys in display order; requestAction removes the front entry before asking for it,
     * so an empty list means every request was launched, not that every one was granted.
     */
    val requestList: MutableList<String> = mutableListOf()

    /**
     * Maps each key to its row so checkMoreList can remove the row of a permission granted after
     * the list was built.
     */
    val idViewMap: MutableMap<String, View> = mutableMapOf()

    var _binding: DialogBottomSheetPermissionBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so callbacks and coroutines may
     * only touch it while the view exists.
     */
    val binding: DialogBottomSheetPermissionBinding get() = _binding!!

    /**
     * Invoked from onDismiss with either "category" or an empty string.
     */
    var dismissListener: ((String) -> Unit)? = null
    /**
     * Set in onDismiss; a later onResume then dismisses again instead of continuing the request
     * chain.
     */
    var isDismissing = false


    /**
     * Brings the list in line with the current grant state after a resume. A granted key is
     * removed from requestList, its row from the layout and its entry from idViewMap. Removing a
     * key that requestAction already took out leaves the list unchanged but still drops the row.
     * Example: the list was [loca, noti], loca was taken out and granted, so the list stays [noti]
     * and the location row disappears.
     */
    private suspend fun checkMoreList() {
        val activity = activity ?: return
        // Notifications need a runtime grant only from API 33, so below that there is no
        // notification row to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notiPerm = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
            if (notiPerm == PackageManager.PERMISSION_GRANTED) {
                requestList.remove(CONST_NOTI)
                binding.fieldPermission.removeView(idViewMap[CONST_NOTI])
                idViewMap.remove(CONST_NOTI)
            }
        }

        // 위치권한
        val locationPerm = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        if (locationPerm == PackageManager.PERMISSION_GRANTED) {
            requestList.remove(CONST_LOCATION)
            binding.fieldPermission.removeView(idViewMap[CONST_LOCATION])
            idViewMap.remove(CONST_LOCATION)
        }


        // Reached after the last request was launched. Unless this is a one-time request, the list
        // is rebuilt from the real grant state and auto start is turned off, so denied permissions
        // are shown again but wait for OK. If the rebuild finds everything granted, the list stays
        // empty and onResume dismisses.
        if (requestList.isEmpty() && !isOnetimeRequest) {
            isAutoStart = false
            listUp()
        }
    }

    /**
     * Rebuilds requestList, idViewMap and the row views from scratch, clearing all three first so
     * repeated calls never duplicate rows. Location is added before notifications, which is also
     * the order in which requestAction asks for them.
     */
    private fun listUp() {
        val activity = activity ?: return

        requestList.clear()
        idViewMap.clear()
        binding.fieldPermission.removeAllViews()

        // 위치권한
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestList.add(CONST_LOCATION)
        }

        // 알림
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // nothing to request
        } else {
            requestList.add(CONST_NOTI)
        }

        // One row is inflated per key; its title color and notification texts depend on the
        // package name prefix, tested in order with the first match winning.
        requestList.forEachIndexed { idx, requestString ->
            val it = LayoutBottomSheetPermissionBinding.inflate(LayoutInflater.from(activity))
            var notiTitle = activity.getString(R.string.txt_notification)
            var notiDesc = activity.getString(R.string.txt_notification_desc)
            var overTitle = activity.getString(R.string.txt_overlay)
            var overDesc = activity.getString(R.string.txt_overlay_desc)

            when {
                activity.packageName.startsWith("wordbit") -> {
                    it.textTitle.setTextColor(Color.parseColor("#30519b"))
                }
                activity.packageName.startsWith("bitbible") || activity.packageName.startsWith("dydbook") -> {
                    it.textTitle.setTextColor(Color.parseColor("#7658f0"))

                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    overTitle = if (activity.packageName.startsWith("dydbook")) {
                        activity.getString(R.string.txt_bible_overlay_title)
                    } else {
                        activity.getString(R.string.txt_bb_overlay_title)
                    }
                    overDesc = activity.getString(R.string.txt_overlay_subtitle)
                }
                activity.packageName.startsWith("quickquran") -> {
                    it.textTitle.setTextColor(Color.parseColor("#7658f0"))
                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    overTitle = if (activity.packageName.startsWith("dydbook")) {
                        activity.getString(R.string.txt_bible_overlay_title)
                    } else {
                        activity.getString(R.string.txt_bb_overlay_title)
                    }
                    overDesc = activity.getString(R.string.txt_overlay_subtitle)
                }
                context?.packageName?.startsWith("quicktanakh") == true -> {
                    it.textTitle.setTextColor(Color.parseColor("#7658f0"))

                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    overTitle = activity.getString(R.string.txt_qt_overlay_title)
                    overDesc = activity.getString(R.string.txt_overlay_subtitle)
                }
                context?.packageName?.startsWith("weather") == true -> {
                    it.textTitle.setTextColor(Color.parseColor("#424242"))

                    notiTitle = activity.getString(R.string.txt_weather_noti_title)
                    notiDesc = activity.getString(R.string.txt_weather_noti_subtitle)
                }
                else -> {
                    it.textTitle.setTextColor(Color.parseColor("#30519b"))
                }
            }
            // Only the notification and location keys get an icon, texts and an idViewMap entry;
            // any other key would add a row with none of these set here.
            if (requestString == CONST_NOTI) {
                it.imgIcon.setImageResource(R.drawable.ic_noti_permission)
                it.textTitle.text = notiTitle
                it.textDesc.text = notiDesc
                idViewMap[CONST_NOTI] = it.root
            } else {
                if (requestString == CONST_LOCATION) {
                    it.imgIcon.setImageResource(R.drawable.ic_location)
                    it.textTitle.text = activity.getString(R.string.txt_weather_location_title)
                    it.textDesc.text = activity.getString(R.string.txt_weather_location_subtitle)
                    idViewMap[CONST_LOCATION] = it.root
                }
            }
            // The divider under the last row is hidden: with [loca, noti] only the notification
            // row loses it.
            if (requestList.lastIndex == idx) {
                it.itemDivider.visibility = View.GONE
            }
            binding.fieldPermission.addView(it.root)
        }
    }

    /**
     * Handles one key per call. The front key is removed before its request starts, so each key is
     * tried once per list build, and the next call comes from onResume. If that removal empties
     * the list, the done flag is stored at once, before the user has answered the last prompt.
     * With an empty list on entry the sheet simply dismisses.
     */
    private fun requestAction() {

        CLog.e("requestAction : ${requestList.size}")
        if (requestList.isNotEmpty()) {
            val activity = activity ?: return

            try {
                val requestString = requestList.first()
                requestList.remove(requestString)
                when (requestString) {

                    CONST_LOCATION -> {
                        requestLocation()
                    }

                    CONST_NOTI -> {
                        requestNotiPermission()
                    }

                    CONST_PHONE -> {
                        requestCallPermission()
                    }

                    // Opens the system screen that asks to exempt this package from battery
                    // optimizations; nothing in this class checks the outcome.
                    CONST_BATTERY -> {
                        val intent = Intent().apply {
                            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                            data = Uri.parse("package:${activity.packageName}")
                        }
                        startActivity(intent)
                    }
                }
                if (requestList.isEmpty()) {
                    PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e, e)
            }

        } else { // 권한 다 수행함
            dismissAllowingStateLoss()
        }
    }

    /**
     * Asks for READ_PHONE_STATE with a callback built on the current activity; returns without
     * doing anything when the fragment is detached.
     */
    private fun requestCallPermission() {
        val activity = activity ?: return

        PermissionRequest().apply {
            permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
            listener = CallPermissionCallback(activity)
            request()
        }
    }

    /**
     * Asks for fine and coarse location together, but checkMoreList only looks at fine location to
     * decide whether the row is done.
     */
    private fun requestLocation() {
        PermissionRequest().apply {
            permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            listener = LocationPermissionCallback()
            request()
        }
    }

    /**
     * The standard rationale flag picks the path. When it is false (never asked, or the user chose
     * not to be asked again), the runtime prompt is shown. When it is true, the app's notification
     * settings screen is opened instead.
     */
    private fun requestNotiPermission() {
        val activity = activity ?: return
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            PermissionRequest().apply {
                permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                listener = NotiPermissionCallback()
                request()
            }

        } else {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName).apply {
                activity.startActivity(this)
            }


            // Only with overlay permission does the sheet follow the trip to settings. A missing
            // ClassName argument returns without polling, and a failing Class.forName is caught
            // below.
            if (Settings.canDrawOverlays(activity)) {
                try {
                    val className = arguments?.getString("ClassName") ?: return
                    val c = Class.forName(className)
                    // Polls on the IO dispatcher, checking at counts 0 through 20 with a
                    // one-second delay between checks, so it gives up after about 20 seconds;
                    // isActive lets the cancel in onDestroyView end it early.
                    mainAccessJob = activity.lifecycleScope.launch(Dispatchers.IO) {
                        var count = 0
                        while (isActive) {
                            if (Utils.hasNotiPermission(activity) || count >= 20) {
                                break
                            }
                            CLog.d("Loop Loop")
                            delay(1000)
                            count++
                        }
                        // Checked again because the loop also ends on timeout; only a granted
                        // permission relaunches the named activity.
                        if (Utils.hasNotiPermission(activity)) {
                            withContext(Dispatchers.Main) {
                                CLog.e("Start MainActivity")
                                val mainIntent = Intent(this@MultiPermissionBottomSheetDialog.activity, c)
                                // Activity가 이미 실행중인 경우, 기존의 애셋을 삭제하고 인텐트를 최상단으로
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                // These extras mark the start as coming from the permission flow;
                                // SHOW_CATEGORY_REQUEST is added only in category mode while keys
                                // are still pending.
                                mainIntent.putExtra("PERMISSION_AUTO_START", true)
                                if (isCategoryRequest && requestList.isNotEmpty()) {
                                    mainIntent.putExtra("SHOW_CATEGORY_REQUEST", true)
                                }
                                activity.startActivity(mainIntent)
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * OK rebuilds the list from the current grant state before requesting, so permissions granted
     * elsewhere are skipped, and it turns auto start on so onResume keeps the chain going.
     */
    private fun setClickListener() {
        binding.btnOk.onThrottleClick {
            EventLogger.sendEventLog("click_squirrel_permission_ok" + if (isCategoryRequest) "_category" else "")
            isAutoStart = true
            listUp()
            requestAction()
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun addDismissListener(listener: (String) -> Unit) {
        dismissListener = listener
    }


    /**
     * Reads the arguments, applies category mode, builds the rows and themes the OK button. With
     * no arguments the sheet is not one-time, not in category mode, and auto start is on, so the
     * first onResume starts requesting without waiting for OK.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        PrefsStore2.putString(PICK_MODE, PICK_LOCATION)

        _binding = DialogBottomSheetPermissionBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        isOnetimeRequest = arguments?.getBoolean(ONETIME_REQUEST, false) ?: false
        isAutoStart = arguments?.getBoolean(AUTO_START, true) ?: true

        isCategoryRequest = arguments?.getBoolean(CATEGORY_REQ, false) ?: false

        CLog.d("onCreate: autoStart : $isAutoStart, categoryREQ : $isCategoryRequest")
        // Category mode hides the permission rows and the animated character, and replaces the
        // header with a count-dependent message and a Later button.
        if (isCategoryRequest) {
            EventLogger.sendEventLog("show_category_bonus_permission")
            binding.fieldPermission.visibility = View.GONE
            binding.lottieCharacter.visibility = View.INVISIBLE
            binding.imgCharacter.visibility = View.VISIBLE
            binding.textCharacterMsg.visibility = View.INVISIBLE

            // A count of exactly 1 picks the singular message; any other count, 0 included, picks
            // the plural one.
            val remainCount = Utils.remainPermissionCount(binding.root.context)
            var desc = if (remainCount == 1) {
                getString(R.string.txt_remain_permission_allow_msg)
            } else {
                getString(R.string.txt_remain_permission_allow_msg2)
            }
            var highLiText = getString(R.string.txt_bonus_category)
            var highLightColor = "#03a9f4"
            try {
                // First matching prefix wins; wordbit and unknown packages keep the default
                // message, highlight text and color.
                when (true) {
                    (context?.packageName?.startsWith("wordbit") == true) -> {
                    }

                    (context?.packageName?.startsWith("bitbible") == true),
                    (context?.packageName?.startsWith("dydbook") == true),
                    (context?.packageName?.startsWith("quickquran") == true),
                    (context?.packageName?.startsWith("quicktanakh") == true) -> {
                        highLightColor = "#7658f0"
                        desc = if (remainCount == 1) {
                            getString(R.string.txt_bible_limit_mode_desc)
                        } else {
                            getString(R.string.txt_bible_limit_mode_two_desc)
                        }
                        highLiText = getString(R.string.txt_bible_limit_highlight)
                    }

                    else -> {
                    }
                }
                val desc2 = SpannableStringBuilder(desc)
                try {
                    // If the highlight text is not in desc, indexOf returns -1 and setSpan throws.
                    // The inner catch takes that exception and shows the plain text instead.
                    val startIdx = desc2.indexOf(highLiText)
                    val endIdx = startIdx + highLiText.length
                    desc2.setSpan(ForegroundColorSpan(Color.parseColor(highLightColor)), startIdx, endIdx, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    binding.textTitle.text = SpannableString.valueOf(desc2)
                    binding.textTitle.visibility = View.VISIBLE
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.textTitle.text = desc
                    binding.textTitle.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                binding.textTitle.text = desc
                binding.textTitle.visibility = View.VISIBLE
            }

            // The underline spans the whole string, from index 0 to its length.
            val laterString = getString(R.string.txt_later)
            binding.btnLater.visibility = View.VISIBLE
            binding.btnLater.text = SpannableString(laterString).apply {
                setSpan(UnderlineSpan(), 0, laterString.length, 0)
            }



            binding.btnOk.text = getString(R.string.txt_grant_in_one_sec)

            // Clearing the list before dismissing means onDismiss sees an empty list in category
            // mode and passes "category" to the listener.
            binding.btnLater.onThrottleClick {
                requestList.clear()
                dismissAllowingStateLoss()
                EventLogger.sendEventLog("click_squirrel_permission_later_category")
            }
        } else {
            // The event suffix is read back from PICK_MODE, which was written at the top of this
            // method.
            EventLogger.sendEventLog("show_squirrel_permission_${PrefsStore2.getString(PICK_MODE, PICK_LOCATION)}")
        }
        // Back presses and outside taps cannot close the sheet; it closes through the dismiss
        // calls in this class.
        isCancelable = false

        setClickListener()
        // Fills requestList here so that the first onResume already has keys to request.
        listUp()

        try {
            // Picks the OK button background by package prefix, first match winning. The bible
            // family also swaps the animation for a static bird image, and weather hides both
            // character views. Any exception leaves the layout's default background.
            val theme_background = when {
                requireActivity().packageName.startsWith("wordbit") -> {
                    R.drawable.theme_wordbit
                }
                requireActivity().packageName.startsWith("bitbible") || requireActivity().packageName.startsWith("dydbook") ||
                        requireActivity().packageName.startsWith("quickquran") || requireActivity().packageName.startsWith("quicktanakh") -> {
                    binding.lottieCharacter.visibility = View.INVISIBLE
                    binding.imgCharacter.visibility = View.VISIBLE
                    binding.imgCharacter.setImageResource(R.drawable.ic_permission_bird)
                    binding.imgCharacter.setBackgroundResource(R.drawable.ic_bird_bg)
                    R.drawable.theme_bible
                }
                requireActivity().packageName.startsWith("yessi") -> {
                    R.drawable.theme_yessi
                }

                requireActivity().packageName.startsWith("weather") -> {
                    binding.lottieCharacter.visibility = View.GONE
                    binding.imgCharacter.visibility = View.GONE
                    binding.textCharacterMsg.setBackgroundResource(R.drawable.bg_rounded_weather_accent_30)
                    R.drawable.theme_weather
                }

                requireActivity().packageName.startsWith("tmtm") ||
                        requireActivity().packageName.startsWith("tesbit") ||
                        requireActivity().packageName.startsWith("examebit") -> {
                    R.drawable.theme_tmtm
                }

                requireActivity().packageName.startsWith("joymemory") -> { // 조이메모리
                    R.drawable.theme_hanja
                }

                else -> {
                    R.drawable.theme_wordbit
                }
            }



            binding.btnOk.setBackgroundResource(theme_background)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return binding.root
    }

    /**
     * Cancels the notification polling job, which runs in the activity's scope and would otherwise
     * outlive this view, then drops the binding so binding throws from here on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainAccessJob?.cancel()
        _binding = null
    }

    /**
     * Sets isDismissing so a later resume does not restart requests. The listener gets "category"
     * only in category mode with no keys left, otherwise an empty string.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isDismissing = true
        CLog.e("PERM_DEBUG", "onDismiss : $this")
        if (isCategoryRequest && requestList.isEmpty()) {
            dismissListener?.invoke("category")
        } else {
            dismissListener?.invoke("")
        }
    }

    /**
     * Clears the material bottom sheet container's background so only the inflated layout's own
     * background shows; either lookup may return null, and that case is skipped.
     */
    override fun onStart() {
        super.onStart()

        val dialog: Dialog? = dialog
        if (dialog != null) {
            val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                bottomSheet.background = null
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Each return to the sheet, including after a permission prompt or a settings screen, brings
     * the list up to date and then either finishes or moves on to the next key.
     */
    override fun onResume() {
        super.onResume()
        CLog.e("PERM_DEBUG", "onResume : $this, $isDismissing")
        if (isDismissing) {
            dismissAllowingStateLoss()
            return
        }
        // Runs in the fragment's lifecycleScope, so this work stops when the fragment is
        // destroyed.
        lifecycleScope.launch {
            checkMoreList()
            CLog.i("PERM_DEBUG", "${this@MultiPermissionBottomSheetDialog} isAutoStart : $isAutoStart , continueStart : $isContinueStart")


            // An empty list here means the rebuild after the last request found nothing missing,
            // or this is a one-time request; either way the done flag is stored and the sheet
            // closes.
            if (requestList.isEmpty()) {
                CLog.i("PERM_DEBUG", "All RequestEmpty set Done")
                PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
                dismissAllowingStateLoss()
                return@launch
            }

            // With auto start on, the next pending key is requested; otherwise the sheet waits for
            // OK.
            if (isAutoStart) {
                requestAction()
            }
        }
    }
}
