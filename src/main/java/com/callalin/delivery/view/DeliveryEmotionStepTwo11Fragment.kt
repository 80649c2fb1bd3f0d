/*
 * A fragment that shows one emotion content entry, held in an activity-scoped view model, as a
 * two-step card. When the view is built, onCreateView loads the content for the current emotion
 * unit code and category type, then subscribes initView to the content LiveData. initView fills or
 * hides each text and image from the keys in the content table. setLastStep reveals the second
 * step. goneBtnForScreen switches the card between its on-screen style and its capture style, then
 * renders the scroll content to a bitmap.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryEmotionStepTwo11Binding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import java.util.Hashtable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.DpConverter
import lib.page.core.scrollToView
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions

class DeliveryEmotionStepTwo11Fragment : DeliveryFragment() {
    /**
     * Scoped to the hosting activity, so other fragments of the same activity read and write the
     * same content and code.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    /**
     * Becomes true only through setLastStep; outside code can read it but not reset it.
     */
    var isLastStep = false
        private set
    lateinit var category: Hashtable<String, String>
    lateinit var binding: FragmentDeliveryEmotionStepTwo11Binding

    /**
     * Starts empty and gains one newline-prefixed line for each value setTextViewcontent shows.
     */
    private var copybuffer = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_delivery_emotion_step_two11,
            container,
            false
        ) as FragmentDeliveryEmotionStepTwo11Binding
        binding = view
        CLog.d("DEVLOG", "sibal emtion DeliveryEmotionStepTwo11Fragment")
        binding.txtAppName.text = resources.getString(R.string.app_name)
        val resId = resources.getIdentifier("ic_launcher", "mipmap", activity?.packageName)
        binding.imgAppIcon.setImageResource(resId)
        binding.lifecycleOwner = this;
        // If no emotion unit code is set, content is neither loaded nor observed, and the view
        // keeps its layout defaults.
        val code =viewModel.emotionUnitCode.value
        if (code != null){
            CLog.d("DEVLOG", "content ${viewModel.content.value?.get("type")}")
            // The category type comes from the content already in the view model. If there is no
            // content or no type key, nothing is loaded, but initView still subscribes.
            viewModel.content.value?.get("type")?.let{
                viewModel.initWithCategoryCodeOnlyEmotion(it, code)
            }

            initView()
        }
        btnOnClick()
        return view.root
    }

    /**
     * Both actions run in lifecycleScope on the main thread, so they are cancelled when the
     * fragment is destroyed.
     */
    fun btnOnClick() {
        with(ViewExtensions) {
            binding.btnImgDownload.onThrottleClick {
                lifecycleScope.launch(Dispatchers.Main) {
                    downloadContent(this@DeliveryEmotionStepTwo11Fragment)
                }
            }
            binding.btnImgShare.onThrottleClick { view ->
                lifecycleScope.launch(Dispatchers.Main) {
                    shareContent(this@DeliveryEmotionStepTwo11Fragment, view)
                }
            }
        }
    }

    fun initView(){
        // Tied to viewLifecycleOwner, so the observer stops with the view. It runs again for every
        // new content table, each time resetting the scroll and progress to step one.
        viewModel.content.observe(viewLifecycleOwner) { hash: Hashtable<String, String> ->
            val list = arrayListOf<String>()
            binding.layoutScroll.fullScroll(View.FOCUS_UP)
            CLog.d("DEVLOG", "content $hash")
            CLog.e("Type : ${hash["type"]}")
            binding.progressbarQuiz.progress = 1
            hash["image_1"]?.let {
                // Keeps the text before the first dot, so "smile.jpg" becomes "smile". The result
                // is then placed in a fixed URL with its own extension.
                val imageUrl1 = it.split(".")[0]
                CLog.e("image1 Url : $imageUrl1, https://images.example/app/view/${imageUrl1}.png")
                Glide.with(binding.root.context).load("https://images.example/app/view/${imageUrl1}.png").into(binding.imageMain)
            }
            // Each text key follows the same rule: if the key is present, set the text and show
            // the view; if it is absent, collapse the view with GONE.
            hash["main_content"]?.let {
                binding.textMainContent.text = it
                binding.textMainContent.visibility = View.VISIBLE
            } ?: run {
                binding.textMainContent.visibility = View.GONE
            }

            // When this key is absent, the profile image is left as it was, unlike the text views.
            hash["example1_image"]?.let {
                val imageUrl2 = it.split(".")[0]
                CLog.e("example1_image Url : $imageUrl2, https://images.example/app/famous/${imageUrl2}.webp")
                Glide
                    .with(binding.root.context)
                    .load("https://images.example/app/famous/${imageUrl2}.webp")
                    .centerCrop()
                    .into(binding.imgProfile)
            }

            hash["example1"]?.let {
                binding.textExample1.text = it
                binding.textExample1.visibility = View.VISIBLE
            } ?: run {
                binding.textExample1.visibility = View.GONE
            }
            hash["example1_meaning"]?.let {
                binding.textExample1Meaning.text = it
                binding.textExample1Meaning.visibility = View.VISIBLE
            } ?: run {
                binding.textExample1Meaning.visibility = View.GONE
            }
            hash["example1_word"]?.let {
                binding.textExample1Word.text = it
                binding.textExample1Word.visibility = View.VISIBLE
                // The info icon is made visible together with the word.
                binding.imgInfo.visibility = View.VISIBLE
            } ?: run {
                binding.textExample1Word.visibility = View.GONE
            }
            hash["meaning"]?.let {
                binding.textMeaning.text = it
                binding.textMeaning.visibility = View.VISIBLE
            } ?: run {
                binding.textMeaning.visibility = View.GONE
            }
            hash["example4"]?.let {
                binding.textExample4Meaning.text = it
                binding.textExample4Meaning.visibility = View.VISIBLE
            } ?: run {
                binding.textExample4Meaning.visibility = View.GONE
            }
            hash["example5"]?.let {
                binding.textExample5Meaning.text = it
                binding.textExample5Meaning.visibility = View.VISIBLE
            } ?: run {
                binding.textExample5Meaning.visibility = View.GONE
            }
            hash["example6"]?.let {
                binding.textExample6Meaning.text = it
                binding.textExample6Meaning.visibility = View.VISIBLE
            } ?: run {
                binding.textExample6Meaning.visibility = View.GONE
            }
        }
    }

    /**
     * Splits the stored value on commas, so "a,b" gives ["a", "b"]; a missing key gives null.
     * Hashtable holds no null values, so a present key always has text to split.
     */
    fun checkBottomverse(table : Hashtable<String, String>, checkKey : String):List<String>?{
        if (table.containsKey(checkKey)){
            return table[checkKey]?.split(",")
        }
        return null
    }

    /**
     * Shows the value for key data in text and appends it to copybuffer. A missing key hides the
     * view and leaves the buffer unchanged.
     */
    fun setTextViewcontent(text : TextView, data : String, table : Hashtable<String, String>){
        if (table.containsKey(data)){
            text.text = table[data]
            copybuffer += "\n${table[data]}"
            text.visibility = View.VISIBLE
        }else{
            text.visibility = View.GONE
        }
    }

    /**
     * Moves the progress bar to step two and reveals the second field.
     */
    fun setLastStep() {

        binding.progressbarQuiz.progress = 2
        binding.fieldFamousStep2.visibility = View.VISIBLE
        // Posted so the field is laid out, with its final position, before scrolling to it.
        binding.layoutScroll.post {
            binding.textQuizStep.text = "2/2"
            scrollToView(binding.layoutScroll, binding.fieldFamousStep2)
        }
        isLastStep = true
    }

    /**
     * ok true gives the on-screen style: the download and share buttons show, and the logo and
     * card background are removed. ok false gives the capture style: the logo and background show,
     * and the buttons become INVISIBLE, which keeps their space so the layout does not shift.
     */
    override suspend fun goneBtnForScreen(ok: Boolean): Bitmap? {
        if(ok){
            binding.layoutMain.background = null
            binding.imageLogo.visibility = View.GONE
            binding.btnImgDownload.visibility = View.VISIBLE
            binding.btnImgShare.visibility = View.VISIBLE
            binding.layoutMain.setPadding(DpConverter.dpToPx(26),DpConverter.dpToPx(0),DpConverter.dpToPx(26),DpConverter.dpToPx(20))
        }else{
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnImgDownload.visibility = View.INVISIBLE
            binding.btnImgShare.visibility = View.INVISIBLE
            binding.layoutMain.setPadding(DpConverter.dpToPx(26),DpConverter.dpToPx(30),DpConverter.dpToPx(26),DpConverter.dpToPx(15))
            binding.layoutMain.setBackgroundResource(R.drawable.bg_delivery_shape)
        }

        // The bitmap is built inside a main-thread coroutine, and the caller suspends on this
        // deferred until it completes.
        val deferred = CompletableDeferred<Bitmap?>()

        CoroutineScope(Dispatchers.Main).launch {
            if (ok){
                // Once completed with null, the later complete call has no effect. The caller gets
                // null when ok is true, even though a bitmap is still rendered.
                deferred.complete(null)
            }
            // Renders the scroll view at the full size of its first child, so content outside the
            // visible area is included.
            deferred.complete(getBitmapFromView(binding.layoutScroll, binding.layoutScroll.getChildAt(0).width, binding.layoutScroll.getChildAt(0).height))

        }
        return deferred.await()
    }
}
