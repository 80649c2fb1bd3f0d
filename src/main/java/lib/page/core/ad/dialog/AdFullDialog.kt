/*
 * Holds a full-screen dialog that works through an ordered list of ad keysets, building one ad
 * module at a time until one loads, then shows it. load() copies the list into a queue and calls
 * peekAndInit, which skips unusable entries, builds the module for the entry's type and starts its
 * load. Each module is constructed with this dialog, and onLoadFail destroys the current module
 * and moves on to the next entry. show() attaches the dialog only if the current module reports
 * loaded. onViewCreated hands the ad layout to that module, and onDismiss destroys it and notifies
 * the listener.
 */
package lib.page.core.ad.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.crashlytics.FirebaseCrashlytics
import lib.page.core.AdBase
import lib.page.core.AdLoadTracker
import lib.page.core.AdPieNativeAdController2
import lib.page.core.AdmobAdModule
import lib.page.core.AdpieMrecAdModule
import lib.page.core.AdpopcornMrecAdModule
import lib.page.core.AdpopcornNativeAdModule
import lib.page.core.BannerEventHandler
import lib.page.core.ExelbidNativeAdModule
import lib.page.core.NativePubmaticFull
import lib.page.core.PangleMrecFullAd
import lib.page.core.PangleNativeAdModule
import lib.page.core.PrefsStore2
import lib.page.core.PubmaticMrec320x480Ad
import lib.page.core.PubmaticMrecAd
import lib.page.core.PubnativeBannerController
import lib.page.core.PubnativeNativeAdModule
import lib.page.core.TappxMrecAdModule
import lib.page.core.TaboolaMrecController
import lib.page.core.YandexNativeFullAd
import lib.page.core.YandexNewMrecAdModule
import lib.page.core.databinding.DialogNativeAdBinding
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.FirebaseOpenAdConfig.KeysetModel
import lib.page.core.util.ViewExtensions
import androidx.fragment.app.FragmentManager
import java.util.LinkedList
import java.util.Queue

class AdFullDialog : BaseCoreDialogFragment() {

    /**
     * Null until load(). peekAndInit drains it with poll, so each entry is tried at most once per
     * load. show() clears it when attaching fails, which ends any further fallback.
     */
    private var adQueue: Queue<KeysetModel>? = null

    /**
     * Set by load(). While it is null, peekAndInit builds no module, and the entry it already
     * polled is lost.
     */
    var mContext: Context? = null

    /**
     * The module for the latest entry peekAndInit built. It is not reset when the queue runs out,
     * so show() decides by its isLoaded() result.
     */
    var adModule: AdBase? = null

    /**
     * Set right after the module's load call, and read by show() to name the show event.
     */
    var currentModel: KeysetModel? = null

    /**
     * Filled by onLoaded and displayed only in the debug labels in onViewCreated.
     */
    var loadedType: String = ""
    var loadedLevelName: String = ""
    /**
     * Caller-supplied label appended to most event names and passed to AdLoadTracker when no entry
     * is left.
     */
    var actionName: String = ""

    companion object

    /**
     * show() calls onFail when no module exists or attaching fails, and onNotLoaded when a module
     * exists but is not loaded yet. onDismiss follows the dialog's own dismissal.
     */
    interface AdListener2 {
        fun onDismiss()
        fun onNotLoaded()
        fun onFail()
    }

    /** 현재 시도할 항목 */
    private fun peekAndInit() {
        var currentAdSetModel: KeysetModel? = null
        // Polls until a usable entry is found or the queue is empty. For example, with
        // [A(isShow=false), B], A is polled and discarded, and B is chosen.
        while (adQueue?.isEmpty() == false && currentAdSetModel == null) {
            currentAdSetModel = adQueue?.poll()
            if (currentAdSetModel != null && !currentAdSetModel.isShow) {
                currentAdSetModel = null
            }

            //android api 29 에서 yandex_new_native_full 제외
            if (currentAdSetModel != null && Build.VERSION.SDK_INT == 29 && currentAdSetModel.type == "yandex_new_native_full")
                currentAdSetModel = null
        }

        CLog.e("WTF_JDI", "PeekAndInit : ${currentAdSetModel?.type}, name : ${currentAdSetModel?.name}, ${actionName}")

        if (mContext != null) {
                when {
                    // Queue exhausted: the action is tracked as not loaded, and adModule keeps its
                    // previous value.
                    currentAdSetModel == null -> {
                        //로드할 광고 없음
                        AdLoadTracker.track(actionName, false)
                        return
                    }
                    currentAdSetModel.type == "adpie_mrec_full" -> {
                        adModule = AdpieMrecAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "admob" -> {
                        adModule = AdmobAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "exelbid_native_full" -> {
                        CLog.e("JDI_LOG", "PeekAndInit exelbid_nativefull Init")
                        adModule = ExelbidNativeAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "yandex_new_native_full" -> {
                        adModule = YandexNativeFullAd(mContext!!, this)
                    }

                    currentAdSetModel.type == "pubnative_native_full" -> {
                        adModule = PubnativeNativeAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "pubmatic_native_full" -> {
                        CLog.e("JDI_LOG", "PeekAndInit pubmatic_nativefull Init")
                        adModule = NativePubmaticFull(mContext!!, this)
                    }

                    currentAdSetModel.type == "exelbid_mrec_full" -> {
                        CLog.e("JDI_LOG", "PeekAndInit exelbid_mrec_full Init")
                        adModule = BannerEventHandler(mContext!!, this)
                    }

                    currentAdSetModel.type == "pubnative_mrec_full" -> {
                        adModule = PubnativeBannerController(mContext!!, this)
                    }

                    currentAdSetModel.type == "pubmatic_mrec_full" -> {
                        CLog.e("JDI_LOG", "PeekAndInit pubmatic_mrec_full Init")
                        adModule = PubmaticMrecAd(mContext!!, this)
                    }

                    currentAdSetModel.type == "taboola_mrec_320x480" -> {
                        adModule = TaboolaMrecController(mContext!!, this)
                    }

                    currentAdSetModel.type == "pubmatic_mrec_320x480" -> {
                        CLog.e("JDI_LOG", "PeekAndInit pubmatic_mrec_full Init")
                        adModule = PubmaticMrec320x480Ad(mContext!!, this)
                    }

                    currentAdSetModel.type == "adpopcorn_native_full" -> {
                        adModule = AdpopcornNativeAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "adpie2_native_full" -> {
                        CLog.e("JDI_LOG", "PeekAndInit adpie_nateve_full Init")
                        adModule = AdPieNativeAdController2(mContext!!, this)
                    }

                    currentAdSetModel.type == "adpopcorn_mrec_full" -> {
                        adModule = AdpopcornMrecAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "pangle_native_full" -> {
                        adModule = PangleNativeAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "pangle_mrec_full" -> {
                        adModule = PangleMrecFullAd(mContext!!, this)
                    }

                    currentAdSetModel.type == "yandex_new_mrec_full" -> {
                        adModule = YandexNewMrecAdModule(mContext!!, this)
                    }

                    currentAdSetModel.type == "tappx_mrec_full" -> {
                        adModule = TappxMrecAdModule(mContext!!, this)
                    }

                    else -> {
                        onLoadFail(currentAdSetModel)
                        return
                    }
                }

            CLog.e(
                "WTF_JDI",
                "PeekAndInit Ad Module : ${adModule}, thread : ${Thread.currentThread().name}"
            )

            adModule?.load(currentAdSetModel)
            currentModel = currentAdSetModel

            // Request event, e.g. type "admob" with name "main_high_1" gives
            // "adf_req_admob_high_1".
            EventLogger.sendEventLog("adf_req_${currentAdSetModel.type}_${getShortName(currentAdSetModel.name)}")
        }
    }


    /**
     * Returns the rest of the name from the first keyword found, checked in the order high, mid,
     * med, low, else "none". For example, "a_low_high" gives "high", "x_medium" gives "medium",
     * and "plain" gives "none".
     */
    fun getShortName(adName: String): String {
        var tier = "none"
        if (adName.contains("high")) {
            tier = adName.substring(adName.indexOf("high"), adName.length)
        } else if (adName.contains("mid")) {
            tier = adName.substring(adName.indexOf("mid"), adName.length)
        } else if (adName.contains("med")) {
            tier = adName.substring(adName.indexOf("med"), adName.length)
        } else if (adName.contains("low")) {
            tier = adName.substring(adName.indexOf("low"), adName.length)
        }

        return tier
    }

    /**
     * Replaces any earlier queue, so a second call restarts the fallback chain. Only exceptions
     * thrown by this first peekAndInit are caught here, not those from later attempts made through
     * onLoadFail.
     */
    fun load(
        context: Context,
        adModels: List<KeysetModel>,
        actionName: String,
    ) {
        mContext = context
        this.actionName = actionName

        this.adQueue = LinkedList(adModels)

        try {
            CLog.v("Start Load by Queue: ${adQueue?.size}")
            peekAndInit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run in onCreate, before the dialog is created, for the title-less full-screen style
        // to apply.
        setStyle(STYLE_NO_TITLE, lib.page.core.R.style.dialog_fullscreen)
    }

    /**
     * Valid only after onCreateView. Touching it earlier, for example through activeClose, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogNativeAdBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogNativeAdBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Hides both progress views and reveals the close button.
     */
    fun activeClose() {
        binding.progressTime.visibility = View.GONE
        binding.progressClose.visibility = View.GONE
        binding.progressCloseBtn.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CLog.e("onViewCreated : $this")
        // The module renders into adLayout here, which is why show() only attaches the dialog once
        // isLoaded() is true.
        adModule?.show(requireActivity(),binding.adLayout)
        with(ViewExtensions) {
            binding.progressCloseBtn.onThrottleClick {
                // Allowing state loss lets the close button work even after the activity has saved
                // its state.
                dismissAllowingStateLoss()
            }
        }

        // The debug labels appear only when the KEY_VISIBLE_AD_INFO preference is true.
        if (PrefsStore2.getBoolean("KEY_VISIBLE_AD_INFO", false)) {
            binding.txtDebugAction.visibility = View.VISIBLE
            binding.txtDebugAction.text = loadedType

            binding.txtDebugAction2.visibility = View.VISIBLE
            binding.txtDebugAction2.text = "${loadedLevelName} ${actionName}"
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal resets the shared TOUCH_COUNT preference to -1.
        PrefsStore2.putInt(ViewExtensions.TOUCH_COUNT, -1)

        // The module is destroyed before the listener hears of the dismissal.
        adModule?.destroy()

        listener?.onDismiss()
    }

    var listener: AdListener2? = null

    /**
     * Sets the listener first, so onDismiss can reach it, then picks one of three outcomes: no
     * module, module not loaded, or try to attach.
     */
    fun show(manager: FragmentManager, listener: AdListener2) {
        CLog.d("WTF_JDI", "show Preload Ad : $adModule, isLoaded = ${adModule?.isLoaded()}")
        this.listener = listener

        if (adModule == null) {
            listener.onFail()
        } else if(adModule?.isLoaded() == false){
            listener.onNotLoaded()
        } else if (adModule != null) {
            try {
                // Removes any dialog already attached under the same tag with commitNow, so the
                // tag lookup below sees it gone.
                manager.findFragmentByTag("NativeAdDialog")?.let {
                    if (it.isAdded) {
                        manager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                    }
                }
                // The add is committed asynchronously. The isAdded and tag checks stop this
                // instance, or another one, from being added twice.
                if (adModule?.isLoaded() == true && !isAdded && manager.findFragmentByTag("NativeAdDialog") == null) {
                    manager.beginTransaction().add(
                        this,
                        "NativeAdDialog"
                    ).commitAllowingStateLoss()
                    // For example, type "admob" with action "exit" gives "adf_show_admob_exit".
                    // Without a type it gives "adf_show_exit".
                    EventLogger.sendEventLog(if(currentModel != null && currentModel?.type != null) "adf_show_${currentModel?.type ?: null}_${actionName}" else "adf_show_${actionName}")
                } else {
                    // Attach refused: the module is destroyed and the queue emptied, so no
                    // fallback follows.
                    listener.onFail()
                    adModule?.destroy()
                    adQueue?.clear()
                }
            } catch (e: Exception) {
                // Same cleanup as a refused attach, and the exception is also reported to
                // Crashlytics.
                listener.onFail()
                adModule?.destroy()
                adQueue?.clear()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Records the loaded type and name and sends events, but does not display anything. The dialog
     * appears only when the caller later calls show(). Events with a blank name leave out the name
     * and tier parts.
     */
    fun onLoaded(adSetModel: KeysetModel) {
        CLog.d("onLoaded : ${adSetModel}, actionName = ${actionName} $this")
        loadedType = adSetModel.type
        loadedLevelName = adSetModel.name

        if (adSetModel.name.isNotBlank()) {
            EventLogger.sendEventLog("load_native_it_${adSetModel.name}_${adSetModel.type}")
            EventLogger.sendEventLog("adf_loaded_${adSetModel.type}_${getShortName(adSetModel.name)}_${actionName}")
        } else {
            EventLogger.sendEventLog("load_native_it_${adSetModel.type}")
            EventLogger.sendEventLog("adf_loaded_${adSetModel.type}_${actionName}")
        }
    }

    /**
     * Logs the failure, destroys the current module and immediately tries the next queued entry.
     * For example, name "x_mid" with type "admob" and action "exit" sends
     * "adf_error_admob_mid_exit".
     */
    fun onLoadFail(adSetModel: KeysetModel) {
        CLog.v("onLoadFail : $adSetModel")

        if (adSetModel.name.isNotBlank()) {
            EventLogger.sendEventLog("error_native_${adSetModel.name}_${adSetModel.type}")
            EventLogger.sendEventLog("adf_error_${adSetModel.type}_${getShortName(adSetModel.name)}_${actionName}")
        } else {
            EventLogger.sendEventLog("error_native_${adSetModel.type}")
            EventLogger.sendEventLog("adf_error_${adSetModel.type}_${actionName}")

        }
        adModule?.destroy()
        peekAndInit()
    }

    /**
     * Sends click events. Unlike the load and error events, these always include the name, even
     * when it is blank.
     */
    fun onClick(adSetModel: KeysetModel) {
        CLog.d("onClick Ad")
        EventLogger.sendEventLog("click_native_it_${adSetModel.name}_${adSetModel.type}")
        EventLogger.sendEventLog("adf_click_${adSetModel.type}_${getShortName(adSetModel.name)}_${actionName}")
    }

}
