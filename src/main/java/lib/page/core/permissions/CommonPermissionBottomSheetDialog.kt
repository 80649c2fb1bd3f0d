/*
 * Shows a non-cancelable bottom sheet that lists the permissions the app still lacks (posting
 * notifications on API 33 and up, and drawing over other apps) and guides the user through
 * granting them one at a time. listUp rebuilds the queue requestList and one inflated row per
 * entry, keeping each row in idViewMap. The OK button sets isAutoStart and calls requestAction,
 * which pops the head of the queue and opens the matching system prompt or settings screen. Each
 * onResume runs checkMoreList to drop granted entries, then either stores the
 * one-time-request-done flag and dismisses when the queue is empty, or moves on to the next
 * request while isAutoStart is set. While a settings screen is open, a coroutine polls for the
 * grant and can relaunch the main activity named in the arguments.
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
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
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
import lib.page.core.ExtraPermissionActivity
import lib.page.core.PermissionRequest
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.databinding.DialogBottomSheetPermissionBinding
import lib.page.core.databinding.LayoutBottomSheetPermissionBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.GradientSpan
import lib.page.core.util.UiUtil
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions.onThrottleClick

class CommonPermissionBottomSheetDialog : BaseCoreBottomSheetDialog() {
    companion object {
        /**
         * Queue keys: the CONST_ values are the entries stored in requestList and the keys of
         * idViewMap, and requestAction compares against them to choose which request to open.
         */
        const val CONST_NOTI: String = "noti"
        const val CONST_OVERLAY: String = "overlay"
        const val CONST_BATTERY: String = "battery"
        private const val CONST_PHONE: String = "phone"
        /**
         * PICK_MODE is a preference key whose stored value, PICK_NOTI or PICK_OVERLAY, decides in
         * listUp whether the notification row or the overlay row comes first.
         */
        const val PICK_MODE: String = "PICK_MODE"
        private const val AUTO_START: String = "AUTO_START"
        const val PICK_NOTI: String = "NOTIFICATION"
        const val PICK_OVERLAY: String = "OVERLAY"
        /**
         * Preference key set to true by requestOverlay each time the overlay settings screen is
         * opened.
         */
        const val OVERLAY_REQUESTED: String = "OVERLAY_REQUESTED"
        private const val ONETIME_REQUEST: String = "ONETIME_REQUEST"
        private const val CATEGORY_REQ = "CATEGORY_REQUEST"

        /**
         * Builds the dialog with its settings stored in the arguments Bundle, so onCreateView
         * reads them back and they survive fragment re-creation. className is the fully qualified
         * activity that the polling coroutines relaunch once a grant is seen. ONETIME_REQUEST is
         * always written as true here, which makes checkMoreList skip its rebuild when the queue
         * runs empty.
         */
        fun newInstance(className: String, autoStart: Boolean, categoryREQ: Boolean): CommonPermissionBottomSheetDialog {
            val args = Bundle()
            val fragment = CommonPermissionBottomSheetDialog()
            args.putString("ClassName", className)
            args.putBoolean(AUTO_START, autoStart)
            args.putBoolean(ONETIME_REQUEST, true)
            args.putBoolean(CATEGORY_REQ, categoryREQ)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView; the binding getter
     * throws a NullPointerException outside that window, so any code reached later must not touch
     * binding.
     */
    var _binding: DialogBottomSheetPermissionBinding? = null
    val binding: DialogBottomSheetPermissionBinding get() = _binding!!

    /**
     * Ordered queue of pending permission keys; requestAction takes from the front, and
     * checkMoreList removes entries that have been granted.
     */
    val requestList: MutableList<String> = mutableListOf()
    /**
     * Maps each queue key to its row view, so a granted permission's row can be found and removed
     * without rebuilding the whole list.
     */
    val idViewMap: MutableMap<String, View> = mutableMapOf()
    /**
     * When true, each onResume moves on to the next queued request without further user input; the
     * OK button turns it on, and checkMoreList turns it off before rebuilding.
     */
    var isAutoStart = false
    var isCategoryRequest = false
    var isContinueStart: Boolean = true
    /**
     * Polling coroutine started by requestNotiPermission or requestOverlay; onDestroyView cancels
     * it. A new request overwrites the reference without cancelling the earlier job.
     */
    var mainAccessJob: Job? = null
    /**
     * Set in onDismiss so that a resume after dismissal closes the dialog again instead of running
     * the queue.
     */
    var isDismissing = false
    /**
     * Called from onDismiss with "category" or an empty string; set through addDismissListener.
     */
    var dismissListener: ((String) -> Unit)? = null
    /**
     * Read from the arguments in onCreateView; when true, an emptied queue ends the flow rather
     * than being rebuilt.
     */
    var isOnetimeRequest: Boolean = false

    val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { _: Boolean ->
        }

    /**
     * Null-tolerant substring test used by all the package-name branches: a null name gives false,
     * and the match is case-sensitive.
     */
    private fun containsPackage(name: String?, packageName: String): Boolean {
        return name?.let {
            it.contains(packageName, false)
        } ?: false
    }

    /**
     * Runs on every resume. A granted notification permission removes both its queue entry and its
     * row. A granted overlay removes its queue entry and its row from the screen and from idViewMap.
     */
    private suspend fun checkMoreList() {
        // A detached fragment has no activity, so the whole check is skipped.
        activity?.let { activity ->
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    requestList.remove(CONST_NOTI)
                    // removeView on the container is passed null if no row was mapped for this
                    // key; the map entry is then dropped so later checks don't find a stale view.
                    binding.fieldPermission.removeView(idViewMap[CONST_NOTI])
                    idViewMap.remove(CONST_NOTI)
                }

            }
            if (Settings.canDrawOverlays(activity)) {
                requestList.remove(CONST_OVERLAY)
                binding.fieldPermission.removeView(idViewMap[CONST_OVERLAY])
                idViewMap.remove(CONST_OVERLAY)
            }
            // Only dialogs created without the one-time flag reach this branch. It rebuilds the
            // list from the current grant state with auto-start off, so the user has to press OK
            // again.
            if (requestList.isEmpty() && !isOnetimeRequest) {
                isAutoStart = false
                listUp()
            }
        }
    }
    /**
     * Rebuilds both the queue and the visible rows from scratch, based on the current grant state.
     * Because it clears requestList, calling it in the middle of a sequence restarts the order
     * from the first missing permission.
     */
    private fun listUp() {
        activity?.let { activity ->
            requestList.clear()
            idViewMap.clear()
            // Views, map and queue are cleared together so that idViewMap never points at a row
            // that is no longer in fieldPermission.
            binding.fieldPermission.removeAllViews()

            // POST_NOTIFICATIONS exists only on API 33 and up, so on older devices the
            // notification entry is never queued.
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestList.add(CONST_NOTI)
                }
            }
            if (!Settings.canDrawOverlays(activity)) {
                requestList.add(CONST_OVERLAY)
            }

            // onCreateView writes PICK_NOTI just before its first listUp, so the swap takes effect
            // only if the stored value is PICK_OVERLAY when listUp runs.
            val pickMode = PrefsStore2.getString(PICK_MODE, "")
            if (pickMode == PICK_OVERLAY) {
                val notiPosition = requestList.indexOf(CONST_NOTI)
                val overlayPosition = requestList.indexOf(CONST_OVERLAY)
                // The swap needs both entries to be present. For example, [noti, overlay] becomes
                // [overlay, noti]; with only one entry the order is left as it is.
                if (notiPosition >= 0 && overlayPosition >= 0) {
                    java.util.Collections.swap(requestList, requestList.indexOf(CONST_NOTI), requestList.indexOf(CONST_OVERLAY))
                }
            }
            else if (pickMode != PICK_NOTI) EventLogger.sendEventLog("PERMISSION_PRIORITY_NOT_INIT")


            // Each row is inflated from a fresh binding and filled in with texts that depend on
            // the queue key and the app package.
            requestList.forEachIndexed { index, item ->
                val entryItem =

                    LayoutBottomSheetPermissionBinding.inflate(LayoutInflater.from(activity))
                // Default texts; the package-name branches below may replace any of the four
                // before the row is filled in.
                var notiTitle = activity.getString(R.string.txt_common_noti_title)
                var notiDesc = activity.getString(R.string.txt_notification_desc)
                var overlayTitle = activity.getString(R.string.txt_overlay)
                var overlayDesc = activity.getString(R.string.txt_overlay_desc)



                val packageName = activity.packageName
                // The branches are tested in order and only the first match applies; a package
                // matching none of them gets the same title color as the first branch and keeps
                // the default texts.
                if (containsPackage(packageName, "wordbit")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#30519b"))
                } else if (containsPackage(packageName, "bitbible") || containsPackage(packageName, "dydbook")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#7658f0"))
                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    // Inside this branch the overlay title depends on which of the two package
                    // substrings matched.
                    overlayTitle = if (containsPackage(packageName, "dydbook")) {
                        activity.getString(R.string.txt_bible_overlay_title)
                    } else {
                        activity.getString(R.string.txt_bb_overlay_title)
                    }
                    overlayDesc = activity.getString(R.string.txt_overlay_subtitle)
                } else if (containsPackage(packageName, "quickquran")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#7658f0"))
                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    overlayTitle = activity.getString(R.string.txt_bb_overlay_title)
                    overlayDesc = activity.getString(R.string.txt_overlay_subtitle)
                }
                else if (containsPackage(context?.packageName, "quicktanakh")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#7658f0"))
                    notiTitle = activity.getString(R.string.bible_noti_permission_title)
                    notiDesc = activity.getString(R.string.bible_noti_permission_subtitle)
                    overlayTitle = activity.getString(R.string.txt_qt_overlay_title)
                    overlayDesc = activity.getString(R.string.txt_overlay_subtitle)
                }
                else if (containsPackage(packageName, "joymemory.kanji")
                    || containsPackage(packageName, "joymemory.hanja")
                    || containsPackage(packageName, "joymemory.cht")
                    || containsPackage(packageName, "joymemory.chengyus")) {


                    // This branch changes only the overlay title; the title color keeps whatever
                    // the inflated layout sets.
                    overlayTitle = activity.getString(R.string.txt_hanja_overlay)
                }
                else if (containsPackage(packageName, "dayword")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#4C3A32"))
                }
                else if (containsPackage(packageName, "melsara")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#7658f0"))
                    overlayTitle = activity.getString(R.string.txt_yessi_overlay_title)
                    entryItem.textTitle.setPadding(UiUtil.getPixel(2), 0, 0, 0)
                    entryItem.textDesc.setPadding(UiUtil.getPixel(2), 0, 0, 0)
                    // Text sizes set through the textSize property are in scaled pixels.
                    entryItem.textTitle.textSize = 18f
                    entryItem.textDesc.textSize = 16f
                    entryItem.textDesc.setPadding(0, 0, 0, UiUtil.getPixel(3))
                    entryItem.textTitle.setPadding(0, UiUtil.getPixel(4), 0, 0)
                }
                else if (containsPackage(packageName, "wellbit")) {
                    entryItem.textTitle.setTextColor(Color.parseColor("#00939d"))
                    overlayTitle = activity.getString(R.string.txt_common_overlay_title)
                    entryItem.textTitle.setPadding(UiUtil.getPixel(2), 0, 0, 0)
                    entryItem.textDesc.setPadding(UiUtil.getPixel(2), 0, 0, 0)
                    entryItem.textTitle.textSize = 18f
                    entryItem.textDesc.textSize = 16f
                    entryItem.textDesc.setPadding(0, 0, 0, UiUtil.getPixel(3))
                    entryItem.textTitle.setPadding(0, UiUtil.getPixel(4), 0, 0)
                }
                else entryItem.textTitle.setTextColor(Color.parseColor("#30519b"))

                // Only the two keys that listUp itself queues get an icon and text; the row view
                // is recorded so that checkMoreList can remove it later.
                if (item == CONST_NOTI) {
                    entryItem.imgIcon.setImageDrawable(
                        AppCompatResources.getDrawable(activity, R.drawable.ic_noti_permission))
                    entryItem.textTitle.text = notiTitle
                    entryItem.textDesc.text = notiDesc
                    idViewMap[CONST_NOTI] = entryItem.root
                } else if (item == CONST_OVERLAY) {
                    entryItem.imgIcon.setImageDrawable(
                        AppCompatResources.getDrawable(activity, R.drawable.ic_overlay_permission))
                    entryItem.textTitle.text = overlayTitle
                    entryItem.textDesc.text = overlayDesc
                    idViewMap[CONST_OVERLAY] = entryItem.root
                }

                // Hides the divider under the last row; with two entries, only index 1 has its
                // divider hidden.
                if (requestList.lastIndex == index) entryItem.itemDivider.visibility =
                    View.GONE

                binding.fieldPermission.addView(entryItem.root)


            }
        }
    }


    /**
     * Takes the next queued permission and opens its prompt or settings screen. The entry is
     * removed before the screen opens, so the next onResume call, driven by isAutoStart, moves on
     * to the following entry whether or not this one was granted. With an empty queue it dismisses
     * instead.
     */
    private fun requestAction() {
        CLog.e("requestAction : ${requestList.size}")

        if (requestList.isNotEmpty()) {
            activity?.let { activity ->
                try {
                    // first() would throw on an empty list; the isNotEmpty check above prevents
                    // that.
                    val first = requestList.first()
                    requestList.remove(first)

                    if (first == CONST_NOTI) {
                        requestNotiPermission()
                    } else if (first == CONST_OVERLAY) {
                        requestOverlay()
                    } else if (first == CONST_PHONE) {
                        requestCallPermission()
                    } else if (first == CONST_BATTERY) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                        intent.data = Uri.parse("package:" + activity.packageName)
                        startActivity(intent)
                    }

                    // The done flag is written as soon as the last entry has been started, before
                    // the user has answered it.
                    if (requestList.isEmpty()) {
                        PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
                    }

                } catch (e: Exception) {
                    // Any failure while starting a request is logged; the popped entry stays
                    // removed.
                    ErrorLogger.log(e, e)
                }
            }
        }
        else {
            dismissAllowingStateLoss()

        }
    }

    /**
     * Builds a PermissionRequest for phone state with a callback bound to the activity and starts
     * it.
     */
    private fun requestCallPermission() {
        activity?.let { activity ->
            val request = PermissionRequest()
            request.permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
            request.callback = CallPermissionCallback(activity)
            request.request()

        }
    }

    private fun requestNotiPermission() {
        activity?.let { activity ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                val permIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                activity.startActivity(permIntent)
                // Polling for the notification grant is started only when overlay permission is
                // already held.
                if (Settings.canDrawOverlays(activity)) {
                    try {
                        arguments?.let {
                            val mainClassName = it.getString("ClassName")
                            if (mainClassName != null) {
                                // Class.forName throws for an unknown class name; the catch below
                                // then skips the polling.
                                val mainActivityClass = Class.forName(mainClassName)
                                // Runs in the activity's lifecycle scope on the IO dispatcher, so
                                // the loop does not block the main thread.
                                mainAccessJob =
                                    activity.lifecycleScope.launch(Dispatchers.IO) {
                                        var loopCount = 0
                                        while (isActive) {
                                            // The grant is checked before each one-second delay,
                                            // and the loop stops after 20 delays, which is about
                                            // 20 seconds; cancellation through mainAccessJob also
                                            // ends it.
                                            if (Utils.hasNotiPermission(activity) || loopCount >= 20) break
                                            CLog.d("Loop Loop")
                                            delay(1000)
                                            loopCount += 1
                                        }
                                        // The check is repeated after the loop because the loop
                                        // may have ended by timeout or cancellation rather than by
                                        // a grant.
                                        if (Utils.hasNotiPermission(activity)) {
                                            // Starting an activity and dismissing the dialog need
                                            // the main thread.
                                            withContext(Dispatchers.Main) {
                                                CLog.e("Start MainActivity")
                                                val intent = Intent(this@CommonPermissionBottomSheetDialog.activity,
                                                    mainActivityClass)
                                                // CLEAR_TOP brings back an existing instance of the
                                                // main activity and closes the activities above it;
                                                // NEW_TASK is set with it.
                                                intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                            or
                                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                )
                                                intent.putExtra(
                                                    "PERMISSION_AUTO_START", true
                                                )
                                                // SHOW_CATEGORY_REQUEST is added only for category
                                                // requests that still have entries left in the
                                                // queue.
                                                if (isCategoryRequest && requestList.isNotEmpty()) {
                                                    intent.putExtra("SHOW_CATEGORY_REQUEST", true)
                                                }
                                                activity.startActivity(intent)
                                                dismissAllowingStateLoss()
                                            }
                                        }
                                    }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else {
                // First-time path: asks through PermissionRequest with a NotiPermissionCallback,
                // and the result comes back through that callback.
                val request = PermissionRequest()
                request.permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                request.callback = NotiPermissionCallback()
                request.request()
            }
        }
    }

    /**
     * Marks that overlay was requested, opens the system overlay settings for this package, and
     * 200 ms later starts ExtraPermissionActivity with type "permission_overlay". It also starts a
     * poll, run like the notification one, that waits for the overlay grant.
     */
    private fun requestOverlay() {
        PrefsStore2.putBoolean(OVERLAY_REQUESTED, true)
        startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity?.packageName))
        )
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                val extraPermissionIntent =
                    Intent(activity, ExtraPermissionActivity::class.java)
                extraPermissionIntent.putExtra("type", "permission_overlay")
                // This runs 200 ms later on the main looper; if the fragment has been detached by
                // then, activity is null and nothing starts.
                activity?.startActivity(extraPermissionIntent)
            },
            200
        )
        try {
            arguments?.let {
                val mainClassName = it.getString("ClassName")
                if (mainClassName != null) {
                    val mainActivityClass = Class.forName(mainClassName)
                    // Uses the fragment's own lifecycleScope, so the poll also stops if the
                    // fragment is destroyed, in addition to being cancelled from onDestroyView.
                    mainAccessJob = lifecycleScope.launch(Dispatchers.IO) {
                        var loopCount = 0
                        while (isActive) {
                            // Same limit as the notification poll: at most 20 one-second waits,
                            // and the grant is checked before each wait.
                            if (Settings.canDrawOverlays(activity) || loopCount >= 20) break
                            CLog.d("Loop Loop")
                            delay(1000)
                            loopCount += 1
                        }
                        if (Settings.canDrawOverlays(activity)) {
                            withContext(Dispatchers.Main) {
                                // Marks the one-time flow as done only when no other entry is
                                // still queued; otherwise the relaunch below carries the category
                                // extra when it applies.
                                if (requestList.isEmpty()) {
                                    CLog.i("JDI_0417", "Overlay RequestEmpty set Done")
                                    PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
                                }
                                val intent = Intent(
                                    activity,
                                    mainActivityClass)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            or Intent.FLAG_ACTIVITY_NEW_TASK
                                )
                                intent.putExtra(
                                    "PERMISSION_AUTO_START", true
                                )
                                if (isCategoryRequest && requestList.isNotEmpty()) {
                                    intent.putExtra("SHOW_CATEGORY_REQUEST", true)
                                }
                                startActivity(intent)
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // a missing or unknown main class only skips the return to it
        }
    }

    /**
     * onThrottleClick is the throttled click extension imported from ViewExtensions. OK turns on
     * auto-start, rebuilds the queue from the current grant state and starts its first request.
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
     * Only one listener is kept; a second call replaces the first.
     */
    fun addDismissListener(dismissListener: (String) -> Unit) {
        this.dismissListener = dismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The notification-first order is stored before listUp runs, so listUp reads PICK_NOTI
        // unless the stored value is changed in between.
        PrefsStore2.putString(PICK_MODE, PICK_NOTI)

        _binding = DialogBottomSheetPermissionBinding.inflate(inflater, container, false)

        binding.lifecycleOwner = this.viewLifecycleOwner

        // The defaults apply when no arguments were set: auto-start is on, while one-time and
        // category are off.
        isOnetimeRequest = arguments?.getBoolean(ONETIME_REQUEST, false) ?: false
        isAutoStart = arguments?.getBoolean(AUTO_START, true) ?: true
        isCategoryRequest = arguments?.getBoolean(CATEGORY_REQ, false) ?: false
        CLog.d("onCreate: autoStart : $isAutoStart, categoryREQ : $isCategoryRequest")

        // 내용
        if (isCategoryRequest) {
            // Category layout: the permission rows are hidden and a title is shown that highlights
            // one phrase, using a string chosen by how many permissions remain.
            EventLogger.sendEventLog("show_category_bonus_permission")
            val context = binding.root.context
            val permissionRemainCount = Utils.remainPermissionCount(context)

            binding.fieldPermission.visibility = View.GONE
            binding.lottieCharacter.visibility = View.INVISIBLE
            binding.imgCharacter.visibility = View.VISIBLE
            binding.textCharacterMsg.visibility = View.INVISIBLE


            // A remaining count of 1 selects the first message; any other count, for example 2,
            // selects the second.
            val descPath =
                if (permissionRemainCount == 1) R.string.txt_remain_permission_allow_msg
                else R.string.txt_remain_permission_allow_msg2
            val txt = getString(descPath)
            val bonusCategory = getString(R.string.txt_bonus_category)

            var color: String
            var matchingText: String
            var wholeText: String = txt

            try {
                val packageName = this.context?.packageName
                val isWordbit = containsPackage(packageName, "wordbit")
                // The first package test wins, so a package matching both groups is treated as the
                // first group only.
                val isBible = !isWordbit && (containsPackage(packageName, "bitbible") || containsPackage(packageName, "dydbook") || containsPackage(packageName, "quickquran") || containsPackage(packageName, "quicktanakh"))

                if (isWordbit) {
                    color = "#03a9f4"
                    matchingText = bonusCategory
                    wholeText = txt
                }
                else if (isBible) {
                    // The same count rule picks between the two strings of this branch: 1 gives
                    // the first, anything else gives the second.
                    wholeText = if (permissionRemainCount == 1) {
                        getString(R.string.txt_bible_limit_mode_desc)
                    } else {
                        getString(R.string.txt_bible_limit_mode_two_desc)
                    }
                    color = "#7658f0"
                    matchingText = getString(R.string.txt_bible_limit_highlight)
                }
                else {
                    if (containsPackage(packageName, "melsara")) {
                        binding.lottieYessi.visibility = View.VISIBLE
                        binding.imgCharacter.visibility = View.GONE
                        binding.btnOk.setBackgroundResource(R.drawable.bg_rounded_50)
                        binding.textTitle.textSize = 20f
                        // The current layout params are changed in place and assigned back, which
                        // makes the view request a new layout with the new margin; the cast
                        // assumes the parent gives margin layout params.
                        binding.fieldBtnOk.layoutParams = (binding.fieldBtnOk.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, 0, 0, UiUtil.getPixel(20)) }
                        binding.btnLater.layoutParams = (binding.btnLater.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, UiUtil.getPixel(20), 0, 0) }
                    }
                    else if (containsPackage(packageName, "wellbit")) {
                        binding.lottieYessi.visibility = View.VISIBLE
                        binding.imgCharacter.visibility = View.GONE
                        binding.btnOk.setBackgroundResource(R.drawable.bg_rounded_50_wellbit)
                        binding.textTitle.textSize = 20f
                        binding.fieldBtnOk.layoutParams = (binding.fieldBtnOk.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, 0, 0, UiUtil.getPixel(20)) }
                        binding.btnLater.layoutParams = (binding.btnLater.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, UiUtil.getPixel(20), 0, 0) }
                    }
                    color = "#03a9f4"
                    matchingText = bonusCategory
                    wholeText = txt
                }


                // Here the highlight is a left-to-right gradient span over matchingText; other
                // packages get a solid foreground color below.
                if (containsPackage(packageName, "melsara")) {
                    val gradientSpan = GradientSpan(
                        Color.parseColor("#7654ff"), Color.parseColor("#f76df3"),
                        GradientSpan.Direction.LEFT_TO_RIGHT)
                    val spannable = SpannableString(wholeText)
                    try {
                        // If matchingText does not occur in wholeText, indexOf gives -1 and
                        // setSpan throws; the catch then shows the plain text instead.
                        val i = spannable.indexOf(matchingText)
                        spannable.setSpan(gradientSpan, i, matchingText.length + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.textTitle.text = SpannableString.valueOf(spannable)
                        binding.textTitle.visibility = View.VISIBLE
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        binding.textTitle.text = wholeText
                        binding.textTitle.visibility = View.VISIBLE
                    }
                }
                else {
                    val spannable2 = SpannableStringBuilder(wholeText)
                    try {
                        // indexOf returns -1 when matchingText is absent, setSpan then throws, and
                        // the catch shows the plain text, as in the gradient branch above.
                        val indexOf = spannable2.indexOf(matchingText)
                        spannable2.setSpan(ForegroundColorSpan(Color.parseColor(color)), indexOf, matchingText.length + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.textTitle.text = SpannableString.valueOf(spannable2)
                        binding.textTitle.visibility = View.VISIBLE
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        binding.textTitle.text = wholeText
                        binding.textTitle.visibility = View.VISIBLE
                    }
                }

            }
            catch (e: Exception) {
                // Any other failure in the branches above still shows the unstyled text.
                binding.textTitle.text = wholeText
                binding.textTitle.visibility = View.VISIBLE
            }


            val textLater = getString(R.string.txt_later)
            binding.btnLater.visibility = View.VISIBLE
            val spannableLater = SpannableString(textLater)
            // The underline covers the whole label from 0 to its length; the flags argument of 0
            // is passed through as given.
            spannableLater.setSpan(UnderlineSpan(), 0, textLater.length, 0)
            binding.btnLater.text = (spannableLater)
            binding.btnOk.text = (getString(R.string.txt_grant_in_one_sec))
            binding.btnLater.onThrottleClick {
                // The queue is cleared before dismissing, so for a category request onDismiss
                // reports "category", just as it does when every permission has been granted.
                requestList.clear()
                dismissAllowingStateLoss()
                EventLogger.sendEventLog("click_squirrel_permission_later_category")
            }
        } else {
            // The PICK_OVERLAY default is used only if the key is missing; the value was just
            // written above, so PICK_NOTI is what gets logged.
            EventLogger.sendEventLog("show_squirrel_permission_" + PrefsStore2.getString(
                PICK_MODE, PICK_OVERLAY))
        }


        // 그 외 설정
        setCancelable(false)

        // 클릭 리스너 설정
        setClickListener()

        // 리스트 구성
        listUp()


        // requireActivity throws when the fragment is detached; the catch then leaves the button's
        // default background.
        try {
            val packageName = requireActivity().packageName
            // The first matching branch decides the OK button drawable, and some branches also
            // change the character views; a package matching none of them uses the same theme as
            // the first branch.
            val btnColorRes = when {
                packageName.contains("wordbit", false) -> R.drawable.theme_wordbit
                packageName.contains("bitbible", false) ||
                        packageName.contains("dydbook", false) ||
                        packageName.contains("quickquran", false) ||
                        packageName.contains("quicktanakh", false) -> {
                    binding.lottieCharacter.visibility = View.INVISIBLE
                    binding.imgCharacter.visibility = View.VISIBLE
                    binding.imgCharacter.setImageResource(R.drawable.ic_permission_bird)
                    binding.imgCharacter.setBackgroundResource(R.drawable.ic_bird_bg)
                    R.drawable.theme_bible
                }
                packageName.contains("melsara", false) -> {
                    binding.lottieCharacter.visibility = View.GONE
                    val padding = UiUtil.getPixel(16)
                    val padding2 = UiUtil.getPixel(10)
                    binding.textCharacterMsg.setPadding(padding, padding2, padding, padding2)
                    binding.textCharacterMsg.setBackgroundResource(R.drawable.bg_yessi_permission_top)
                    R.drawable.theme_yessi
                }
                packageName.contains("wellbit", false) -> {
                    binding.lottieCharacter.visibility = View.GONE
                    val padding = UiUtil.getPixel(16)
                    val padding2 = UiUtil.getPixel(10)
                    binding.textCharacterMsg.setPadding(padding, padding2, padding, padding2)
                    binding.textCharacterMsg.setBackgroundResource(R.drawable.bg_wellbit_permission_top)
                    R.drawable.theme_wellbit
                }
                packageName.contains("tmtm", false) ||
                        packageName.contains("tesbit", false) ||
                        packageName.contains("examebit", false) -> R.drawable.theme_tmtm
                packageName.contains("joymemory", false) -> R.drawable.theme_hanja
                packageName.contains("dayword", false) -> R.drawable.theme_dayword
                else -> R.drawable.theme_wordbit
            }
            binding.btnOk.setBackgroundResource(btnColorRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The polling coroutine is cancelled here so that it cannot start an activity or dismiss
        // after the view is gone.
        mainAccessJob?.cancel()
        // View binding 사용 후 null 처리
        this._binding = null
    }

    /**
     * isDismissing is set after the base dismissal so that any later onResume dismisses at once.
     * The listener gets "category" only for a category request whose queue is empty.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isDismissing = true
        CLog.e("JDI_0417", "onDismiss : $this")
        if (isCategoryRequest && requestList.isEmpty()) dismissListener?.invoke("category")
        else dismissListener?.invoke("")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        // The unmatched request codes are ignored.
        when (requestCode) {
            // If request is cancelled, the result arrays are empty.
            100 -> {
                if (grantResults.isNotEmpty()) {
                    val grantResult = grantResults[0]
                }
            }
        }
    }


    /**
     * Each return to the dialog, for example from a settings screen or a permission prompt, drives
     * the next step of the sequence.
     */
    override fun onResume() {
        super.onResume()
        CLog.e("JDI_0417", "onResume : $this, $isDismissing")
        if (isDismissing) {
            dismissAllowingStateLoss()
            return
        }
        // The coroutine runs on the main dispatcher of the fragment's lifecycleScope, so
        // checkMoreList can change views directly.
        lifecycleScope.launch {
            checkMoreList()
            CLog.i("JDI_0417", "${this@CommonPermissionBottomSheetDialog} isAutoStart : $isAutoStart , continueStart : $isContinueStart")


            // An empty queue at this point means every permission is handled. The done flag is
            // stored and the sheet is closed, and the return skips requestAction.
            if (requestList.isEmpty()) {
                CLog.i("JDI_0417", "All RequestEmpty set Done")
                PrefsStore2.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
                dismissAllowingStateLoss()
                return@launch
            }
            // Without auto-start the dialog waits for the OK button. With it, requestAction runs,
            // pops the next entry and opens its screen.
            if (isAutoStart )
                requestAction()
        }
    }

    /**
     * onStart runs after the dialog window is set up, so the Material bottom sheet container can
     * be found by its library ID.
     */
    override fun onStart() {
        super.onStart()
        val d: Dialog? = dialog
        if (d != null) {
            val bottomSheet = d.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                // Both the container's drawable and its color are cleared, so only the inflated
                // layout's own background shows.
                bottomSheet.setBackground(null)
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
