/*
 * Shows an interstitial ad in a full-screen dialog fragment over a loading animation, with a
 * countdown before the close button appears. In the preload path, load() copies the candidate
 * models into adQueue, and peekAndInit() polls them, builds the module for the first usable type
 * and starts its load; onLoadFail() drops that module and tries the next entry. show(manager, tag,
 * listener) then adds the fragment only if that module reports it is loaded. In the direct path,
 * show(adModel, ...) adds the fragment first, and onCreate/onViewCreated build and run an admob
 * module there. The factory functions pass the animation, text, delivery flag and a saved memo
 * through the arguments bundle, and onDismiss releases the module and notifies the listener only
 * for a dialog that was shown.
 */
package lib.page.core.ad.interstitial

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import java.util.LinkedList
import java.util.Queue
import lib.page.core.AdModule
import lib.page.core.Adpie2NativeFullModule
import lib.page.core.AdpieMrecFullModule
import lib.page.core.AdmobAdModule
import lib.page.core.BaseActivity2
import lib.page.core.BaseApplication
import lib.page.core.ExelbidMrecFullModule
import lib.page.core.ExelbidNativeFullModule
import lib.page.core.FlagHolder
import lib.page.core.MemoItem
import lib.page.core.PrefsStore2
import lib.page.core.PubmaticMrec320x480Module
import lib.page.core.PubmaticMrecFullModule
import lib.page.core.PubmaticNativeFullModule
import lib.page.core.PubnativeMrecFullModule
import lib.page.core.PubnativeNativeFullModule
import lib.page.core.R
import lib.page.core.StringChecks
import lib.page.core.StringMatcher
import lib.page.core.TaboolaMrecModule
import lib.page.core.databinding.DialogNativeAdBinding
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions
import lib.page.core.util.ViewExtensions.onThrottleClick

class AdDialog : DialogFragment() {
    lateinit var binding: DialogNativeAdBinding
    /**
     * The ad module currently in use; null means nothing can be shown, and the back-key handler
     * and both show paths depend on that.
     */
    var adModule: AdModule? = null
    var adModel: FirebaseOpenAdConfig.KeysetModel? = null
    /**
     * Remaining preload candidates in the caller's order; peekAndInit consumes them, and forceStop
     * or a failed show empties them.
     */
    var adQueue: Queue<FirebaseOpenAdConfig.KeysetModel>? = null
    /**
     * True after load(), false after the direct show. It decides whether onViewCreated calls
     * loadAndShow itself, or shows the already loaded ad after the intro animation.
     */
    var isPreload = false
    /**
     * Set by both show overloads; onDismiss does its cleanup and notifies the listener only while
     * this is true, then resets it so this happens once.
     */
    var isShow = false
    /**
     * Countdown in milliseconds before closing is allowed. It is overwritten from the model or the
     * module, and 100 or less skips the countdown in setTimer.
     */
    var duration: Long = 5000
    /**
     * False during the countdown; while false and a module exists, the back key is consumed.
     */
    var canClose = false
    var action: String? = null
    var listener: AdDialogListener? = null
    var baseActivity: BaseActivity2? = null
    /**
     * Raw resource of the intro animation; -1 selects the frame-animation loading image instead.
     */
    var animation = -1
    /**
     * Raw resource to switch to after the first repeat; -1 disables the switch.
     */
    var repeatAnimation = -1
    var text: String? = ""
    var isDelivery = false
    var memo: MemoItem? = null


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initValue must run first so that action and the other argument values are set before a
        // module is built below.
        initValue()
        val activity = this.requireActivity()
        try {
            // If the host is not a BaseActivity2, this cast throws, and the exception is only
            // logged, so no module is created.
            val ad = (activity as BaseActivity2).adController
            ad?.onAdDialogCreate()
            this.action = this.action
            this.adModel?.also {
                // A module built earlier, for example by peekAndInit, is kept; only an admob model
                // gets a module here, so other types need a preloaded module.
                if (this.adModule == null) {
                    if (it.type == "admob")
                        this.adModule = AdmobAdModule(
                            activity as BaseActivity2,
                            this,
                            this.duration,
                            this.action
                        )
                }
            }
        } catch (e: Exception) {
            CLog.e(e)
        }
        // The style has to be set before the dialog is created, which is why this runs in onCreate
        // rather than in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fullscreen)
        isCancelable = true
    }

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Swallow the back key while an ad is shown and closing is not allowed yet
        dialog.setOnKeyListener { _, keyCode, event ->
            (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) && this.adModule != null && !this.canClose
        }
        return dialog
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogNativeAdBinding.inflate(inflater)
        return binding.root
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CLog.e("JDI_LOG", "AdDiaogShow")
        // True only for a memo whose content is non-null and non-empty.
        val hasMemo = this.memo?.let { memo ->
            return@let memo.content != null && (memo.content?.length ?: 0) > 0
        } ?: false

        if(hasMemo){
            binding.fieldBlur.visibility = View.VISIBLE
            // active visible setting
            val isMyMemo = PrefsStore2.getBoolean(MY_MEMO_AD_LOADING_KEY, true)
            val memo = this.memo
            binding.run {
                fieldMyMemo.visibility = View.GONE
                if (isMyMemo && memo != null) {
                    fieldMyMemo.visibility = View.VISIBLE
                    fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo).text = memo.content
                    // Unknown types fall back to the goal icon and list title; "pray" keeps its
                    // own icon but also uses the list title.
                    when (memo.type) {
                        "goal" -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.ic_goals_list)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mylist_title)
                        }
                        "note" -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.ic_note_list)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mynote_title)
                        }
                        "pray" -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.icon_pray_floating)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mylist_title)
                        }
                        "todo" -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.ic_todo_list)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mytodo_title)
                        }
                        "wish" -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.ic_wish_list)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mywish_title)
                        }
                        else -> {
                            fieldMyMemo.findViewById<ImageView>(R.id.img_my_memo_type)?.setImageResource(R.drawable.ic_goals_list)
                            fieldMyMemo.findViewById<TextView>(R.id.txt_my_memo_type)?.text =
                                fieldMyMemo.context.getString(R.string.my_delivery_main_mylist_title)
                        }
                    }
                }
            }
            val decorView = binding.root
            binding.fieldBlur.a(decorView as ViewGroup).a =10f
        }else{
            binding.fieldBlur.visibility = View.GONE
        }
        binding.textField.text = this.text
        if (this.animation > -1) {
            // The FlagHolder starts true so that AnimationRepeatListener swaps the animation only
            // on the first repeat.
            if (this.repeatAnimation > -1) {
                val holder = FlagHolder()
                holder.value = true
                binding.lotteAniField.addAnimatorListener(
                    AnimationRepeatListener(
                        holder,
                        this
                    )
                )
            }
            binding.lotteAniField.setAnimation(animation)
            // Without preload, the animation loops while the ad loads; with preload, it plays once
            // and the ad is shown when it ends.
            if (!this.isPreload) {
                binding.lotteAniField.repeatCount = -1
            } else {
                binding.lotteAniField.repeatCount = 0
            }
            binding.loadingField.visibility = View.GONE
            binding.lotteLoadingField.visibility = View.VISIBLE
            if (this.isPreload) {
                CLog.e("newSpeed1111")
                binding.lotteAniField.addLottieOnCompositionLoadedListener {
                    // Scale the speed so one run of the animation takes about 500 ms
                    val newSpeed =
                        binding.lotteAniField.speed * binding.lotteAniField.duration.toFloat() / 500
                    CLog.e("newSpeed : $newSpeed")
                    // For example, speed 1 and a 2000 ms composition give 1 × 2000 / 500 = 4, so
                    // one pass lasts 2000 / 4 = 500 ms.
                    binding.lotteAniField.speed = newSpeed

                    // The end listener is attached only after the composition has loaded, so the
                    // ad is shown when that single pass ends.
                    binding.lotteAniField.addAnimatorListener(
                        AnimationEndListener(
                            this
                        )
                    )
                    binding.lotteAniField.playAnimation()

                }
            } else
                binding.lotteAniField.playAnimation()
        } else {
            // The loading image is chosen by package-name prefix first, then by the delivery flag;
            // the delivery case shows the Lottie view with no animation set here.
            if (StringMatcher.startsWith(BaseApplication.appContext.packageName, "net.wordbit", false)) {
                binding.loadingField.visibility = View.VISIBLE
                binding.lotteLoadingField.visibility = View.GONE
                binding.loadingField.setImageResource(R.drawable.ad_loading_dia)
            } else if (this.isDelivery) {
                binding.loadingField.visibility = View.GONE
                binding.lotteLoadingField.visibility = View.VISIBLE
            } else {
                binding.loadingField.visibility = View.VISIBLE
                binding.lotteLoadingField.visibility = View.GONE
                binding.loadingField.setImageResource(R.drawable.ad_loading_dia_arrow)
            }
            (binding.loadingField.drawable as AnimationDrawable).let {
                it.start()
                // In the frame-animation path, a preloaded ad is shown at once instead of waiting
                // for an animation to end.
                if (this.isPreload)
                    adModule?.showAd(binding.adLayout)
            }
        }

        // This button only becomes visible through setTimer or activeClose.
        binding.progressCloseBtn.onThrottleClick {
            dismissAllowingStateLoss()
        }
        // Both places that set adModule also set adModel first, so the non-null assertion holds
        // when a module exists.
        if (!this.isPreload) {
            adModule?.let { it1 ->

                it1.loadAndShow(
                    this.adModel!!,
                    binding.adLayout
                )
            }
        }
        // A debug preference shows the action and the "type_name" of the model over the dialog.
        if (PrefsStore2.getBoolean("KEY_VISIBLE_AD_INFO", false)) {
            binding.txtDebugAction.visibility = View.VISIBLE
            binding.txtDebugAction.text = this.action

            binding.txtDebugAction2.visibility = View.VISIBLE
            binding.txtDebugAction2.text = "${adModel?.type}_${adModel?.name}"
        }
    }

    fun load(
        action: String?,
        adModels: List<FirebaseOpenAdConfig.KeysetModel>,
        baseActivity: BaseActivity2
    ) {
        this.baseActivity = baseActivity
        this.action = action
        // The list is copied, so polling the queue does not change the caller's list.
        this.adQueue = LinkedList(adModels)
        try {
            // isPreload is set before peekAndInit so that the modules are built for the preload
            // path.
            this.isPreload = true
            peekAndInit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun peekAndInit() {
        CLog.w("JDI_LOG", "PeekAndInit queueSize : ${this.adQueue?.size} , ${this}")
        var adModel: FirebaseOpenAdConfig.KeysetModel? = null
        // Entries whose isShow is false are polled and dropped until a showable one is found or
        // the queue is empty.
        while (adModel == null && this.adQueue?.isEmpty() == false) {

            this.adQueue?.poll()?.let {
                if (it.isShow) {
                    adModel = it
                }
            }
        }
        CLog.e("JDI_LOG", "PeekAndInit type : ${adModel?.type} ${this.baseActivity}")

        // With the queue used up, adModule is left null, so a later preload show() reports onFail.
        if (adModel == null) {
            this.adModule = null
            return
        }
        this.adModel = adModel
        duration = this.adModel!!.duration
        // The module is cleared first so that an unknown type, or a null baseActivity, leaves it
        // null and the next entry is tried.
        this.adModule = null
        when (adModel!!.type) {
            "admob" -> {
                this.adModule = this.baseActivity?.let { activity ->
                    AdmobAdModule(activity, this, duration, action)
                }
            }
            "pubnative_native_full" -> {
                this.adModule = this.baseActivity?.let { activity ->
                    PubnativeNativeFullModule(activity, this, duration, action)
                }
            }
            "pubnative_mrec_full" -> {
                this.adModule = this.baseActivity?.let { activity ->
                    PubnativeMrecFullModule(activity, this, duration, action)
                }
            }
            "adpie2_native_full" -> {
                CLog.e("JDI_LOG", "PeekAndInit adpie_nateve_full Init")
                this.adModule = this.baseActivity?.let { activity ->
                    Adpie2NativeFullModule(activity, this, duration, action)
                }
            }
            "adpie_mrec_full" -> {
                this.adModule = this.baseActivity?.let { activity ->
                    AdpieMrecFullModule(activity, this, duration, action)
                }
            }
            "exelbid_native_full" -> {
                CLog.e("JDI_LOG", "PeekAndInit exelbid_nativefull Init")
                this.adModule = this.baseActivity?.let { activity ->
                    ExelbidNativeFullModule(activity, this, duration, action)
                }
            }
            "exelbid_mrec_full" -> {
                CLog.e("JDI_LOG", "PeekAndInit exelbid_mrec_full Init")
                this.adModule = this.baseActivity?.let { activity ->
                    ExelbidMrecFullModule(activity, this, duration, action)
                }
            }
            "pubmatic_native_full" -> {
                CLog.e("JDI_LOG", "PeekAndInit pubmatic_nativefull Init")
                this.adModule = this.baseActivity?.let { activity ->
                    PubmaticNativeFullModule(activity, this, duration, action)
                }
            }
            "pubmatic_mrec_full" -> {
                CLog.e("JDI_LOG", "PeekAndInit pubmatic_mrec_full Init")
                this.adModule = this.baseActivity?.let { activity ->
                    PubmaticMrecFullModule(activity, this, duration, action)
                }
            }
            "pubmatic_mrec_320x480" -> {
                CLog.e("JDI_LOG", "PeekAndInit pubmatic_mrec_full Init")
                this.adModule = this.baseActivity?.let { activity ->
                    PubmaticMrec320x480Module(activity, this, duration, action)
                }
            }
            "taboola_mrec_320x480" -> {
                this.adModule = this.baseActivity?.let { activity ->
                    TaboolaMrecModule(activity, this, duration, action)
                }
            }
            else -> {
            }
        }
        CLog.e("JDI_LOG", "PeekAndInit AdModuel : ${this.adModule}")
        // Without a module for this type, fall through to the next queued ad
        this.adModule?.also {
            it.load(adModel!!)
        }
            ?: run {
                // Each call polls at least one entry, so the recursion stops once the queue is
                // empty. For example, with [A (isShow false), B (unknown type), C (admob)], A is
                // dropped, B builds nothing and C gets an AdmobAdModule that starts loading.
                peekAndInit()
            }
    }

    /**
     * Direct path: no module is loaded yet; onCreate builds one only for an admob model, and
     * onViewCreated calls loadAndShow on it.
     */
    fun show(
        adModel: FirebaseOpenAdConfig.KeysetModel,
        manager: FragmentManager,
        tag: String?,
        listener: AdDialogListener?
    ) {
        this.isShow = true
        this.isPreload = false
        this.adModel = adModel
        this.listener = listener
        this.duration = this.adModel!!.duration
        try {
            // Any fragment already under the same tag is removed before this one is added, so only
            // one ad dialog holds that tag.
            val prevDialog = manager.findFragmentByTag(tag)
            if (prevDialog != null && prevDialog.isAdded) {
                manager.beginTransaction().remove(prevDialog).commitAllowingStateLoss()
            }
            manager.beginTransaction().add(this, tag)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            listener?.onFail()
        }
    }

    /**
     * Preload path: the fragment is added only if the preloaded module reports that it is loaded
     * and this fragment is not already added; otherwise the listener gets onFail and the module
     * and queue are released.
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        listener: AdDialogListener?
    ) {
        CLog.d("JDI_LOG", "show Preload Ad : ${this.adModule}, ${this.baseActivity}")
        this.isShow = true
        this.listener = listener
        this.adModule?.also { module ->
            try {
                val prevDialog = manager.findFragmentByTag(tag)
                if (prevDialog != null && prevDialog.isAdded) {
                    manager.beginTransaction().remove(prevDialog).commitAllowingStateLoss()
                }

                if (module.isLoaded() && !this.isAdded) {
                    manager.beginTransaction().add(this, tag)
                        .commitAllowingStateLoss()
                    // The countdown takes the module's duration rather than the one from the
                    // model.
                    this.duration = module.duration
                } else {
                    listener?.onFail()
                    this.adModule?.destroy()
                    this.adQueue?.clear()
                    this.adModule = null
                    this.adQueue = null
                }

            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onFail()
                this.adModule?.destroy()
                this.adQueue?.clear()
                this.adModule = null
                this.adQueue = null
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
            ?: run {
                listener?.onFail()
                this.adModule?.destroy()
                this.adQueue?.clear()
                this.adModule = null
                this.adQueue = null
            }
    }

    /**
     * Releases only the module; the queue and the reference stay as they are.
     */
    fun destroy() {
        if (this.adModule != null) {
            this.adModule!!.destroy()
        }
    }

    fun forceStop() {
        CLog.e("forceStop")
        // The queue is emptied first so that a later peekAndInit, for example one called from
        // onLoadFail, finds nothing and leaves adModule null.
        if (this.adQueue != null) {
            this.adQueue!!.clear()
        }
        if (this.adModule != null) {
            this.adModule!!.destroy()
        }
    }

    override
    fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        CLog.d("JDI_LOG", "onDismiss")
        // Resets the stored touch count whenever the dialog is dismissed, whether or not it was
        // shown.
        PrefsStore2.setInt(ViewExtensions.TOUCH_COUNT, -1)
        // After dismissal, peekAndInit can no longer build any module because baseActivity is
        // null.
        this.baseActivity = null
        if (isShow) {
            CLog.d("AD_TRACE", "ONDISMISS")
            adModule?.destroy()
            adModule = null
            listener?.onDismiss()
            isShow = false
        }
    }

    fun setTimer(btn: Button) {
        // A duration of 100 ms or less skips the countdown and shows the close button at once.
        if (this.duration <= 100) {
            binding.progressTime.visibility = View.GONE
            binding.progressClose.visibility = View.GONE
            binding.progressCloseBtn.visibility = View.VISIBLE
            return
        }
        // Ticks every 100 ms until duration has elapsed, then enables closing in onFinish.
        val timer: CountDownTimer =  object : CountDownTimer(duration, 100) {

            override
            fun onTick(millisUntilFinished: Long) {
                canClose = false
                // Whole seconds left plus one: 4300 ms shows 5 and 999 ms shows 1, so the label
                // never reads 0 before onFinish.
                val tickTime = (millisUntilFinished / 1000 + 1).toString()
                binding.progressTime.text = tickTime
                binding.progressClose.progress = millisUntilFinished.toInt()
                // The context check keeps a detached fragment from touching its resources; the
                // button stays disabled and shows the count until the end.
                if (context != null) {
                    Log.d("AD_TRACE_NT_AD", "COUNT_CLOSE")
                    btn.setTextColor(ContextCompat.getColor(context!!, R.color.nt_ad_disable_close))
                    btn.text = tickTime
                    btn.isEnabled = false
                }
            }
            override
            fun onFinish() {
                binding.progressTime.visibility = View.GONE
                binding.progressClose.visibility = View.GONE
                binding.progressCloseBtn.visibility = View.VISIBLE
                canClose = true
                if (context != null) {
                    Log.d("AD_TRACE_NT_AD", "ACTIVE_CLOSE")
                    btn.setText(R.string.close)
                    btn.setTextColor(ContextCompat.getColor(context!!, R.color.nt_ad_enable_close))
                    btn.isEnabled = true
                }
                CLog.d("AD_TRACE_NT_AD", "COUNTDOWN_FINISH!!")
            }
        }
        binding.progressTime.visibility = View.VISIBLE
        binding.progressClose.visibility = View.VISIBLE
        binding.progressCloseBtn.visibility = View.GONE
        timer.start()
    }

    /**
     * Shows the close button without a countdown and leaves canClose unchanged.
     */
    fun activeClose() {
        binding.progressTime.visibility = View.GONE
        binding.progressClose.visibility = View.GONE
        binding.progressCloseBtn.visibility = View.VISIBLE
    }

    fun onLoaded() {
        CLog.v("JDI_LOG", "onLoaded ${this.adModel?.type}")
        this.adModel?.also {
            CLog.d("load_native_it_${it.name}_${it.type}_${action}")
            // The event name is "load_native_it_" followed by name, type and action, joined by
            // underscores; without a model, only the action is appended.
            EventLogger.sendEventLog("load_native_it_${it.name}_${it.type}_${action}")
        }
            ?: run {
                CLog.d("load_native_it_$action")
                EventLogger.sendEventLog("load_native_it_$action")
            }
    }

    fun onClick() {
        CLog.d("onClick Ad")
        this.adModel?.also {
            EventLogger.sendEventLog("click_native_it_${it.name}_${it.type}_${action}")
        }
            ?: run {
                EventLogger.sendEventLog("click_native_it_$action")
            }
    }

    fun onLoadFail(model: FirebaseOpenAdConfig.KeysetModel) {
        CLog.v("JDI_LOG", "onLoadFail : ${model.type} , ${this.baseActivity}")

        // A blank model name is left out of the error event name rather than leaving an empty
        // segment.
        if(!StringChecks.isBlank(model.name)){
            EventLogger.sendEventLog("error_native_${model.name}_${model.type}_${action}")
        }else{
            EventLogger.sendEventLog("error_native_${model.type}_${action}")
        }
         // The failed module is released before peekAndInit tries the next queued entry, which
         // makes load failures fall through to the next candidate.
         adModule?.destroy()
        peekAndInit()
    }

    /**
     * onFail is called when no ad can be shown, and onDismiss is called after a shown dialog
     * closes.
     */
    interface AdDialogListener {
        fun onDismiss()
        fun onFail()
    }

    /** The name BaseActivity2 gives the listener. */
    interface Listener : AdDialogListener

    fun initValue() {
        CLog.w("initValue 111")
        // Without arguments, for example a dialog built with its constructor, the field defaults
        // stay as they are.
        this.arguments?.also {
            this.action = it.getString("action")
            CLog.w("initValue 222 : ${this.action}")
            this.animation = it.getInt("animation", -1)
            this.repeatAnimation = it.getInt("repeatAnimation", -1)
            this.text = it.getString("text", null)
            this.isDelivery = it.getBoolean("isDelivery", false)
            val memoJson = it.getString("memo",null)
            memoJson?.also{
                val gson = Gson()
                // The memo is parsed from the JSON stored by a factory function, and the saved
                // value is then overwritten with null so that the memo goes to one dialog only.
                this.memo = gson.fromJson(memoJson,MemoItem::class.java)
                PrefsStore2.setString(MY_MEMO_AD_LOADING_VALUE,null)
            }
        }
    }

    /**
     * Every factory function passes its values through the arguments bundle, which the fragment
     * keeps when it is recreated, and copies any saved memo JSON.
     */
    companion object AdDialogFactory {
        fun createAnimatedDialog(
            animation: Int,
            action: String?,
            text: String
        ): AdDialog {
            val dialog = AdDialog()
            val args = Bundle()
            args.putString("action", action)
            args.putInt("animation", animation)
            args.putString("text", text)
            val memo = PrefsStore2.getString(MY_MEMO_AD_LOADING_VALUE, null)
            memo?.also {
                args.putString("memo",it)
            }
            dialog.arguments = args
            return dialog
        }

        /**
         * This dialog has no animation id, so onViewCreated uses the frame-animation loading image
         * or, with isDelivery, the Lottie view.
         */
        fun createDeliveryDialog(action: String?,isDelivery:Boolean): AdDialog {
            val dialog = AdDialog()
            val args = Bundle()
            args.putString("action", action)
            args.putBoolean("isDelivery",isDelivery)
            val memo = PrefsStore2.getString(MY_MEMO_AD_LOADING_VALUE, null)
            memo?.also {
                args.putString("memo",it)
            }
            dialog.arguments = args
            return dialog
        }

        /** BaseActivity2's names: the dialog has no continue button, so that flag has no effect. */
        fun newInstance(action: String?, isVisibleContinue: Boolean): AdDialog = createDeliveryDialog(action, false)

        /**
         * Same as createAnimatedDialog, under the name BaseActivity2 uses.
         */
        fun newInstanceWithAnimation(animation: Int, action: String?, text: String): AdDialog =
            createAnimatedDialog(animation, action, text)

        /**
         * The boolean preference that shows or hides the memo card while an ad loads.
         */
        const val MY_MEMO_AD_LOADING_KEY = "MY_MEMO_AD_LOADING_KEY"
        /**
         * The preference that holds the memo JSON waiting for the next dialog.
         */
        const val MY_MEMO_AD_LOADING_VALUE = "MY_MEMO_AD_LOADING_VALUE"
    }
}
