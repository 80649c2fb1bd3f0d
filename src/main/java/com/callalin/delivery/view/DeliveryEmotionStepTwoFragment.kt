/*
 * Shows the second step of an emotion delivery screen from the activity-scoped
 * DeliveryOthersViewModel: it observes the content table, fills the image and text views, and
 * hides each text whose key is missing. The binding is created in onCreateView, so every other
 * method must run after it. goneBtnForScreen switches between the interactive look and a framed
 * capture look, and returns a bitmap of the scroll content. The download and share buttons launch
 * the inherited routines on the main thread, and setLastStep moves the progress to step two.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryEmotionStepTwoBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import java.util.Hashtable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.scrollToView
import lib.page.core.DpConverter
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions

class DeliveryEmotionStepTwoFragment : DeliveryFragment() {

    /**
     * Assigned in onCreateView and used by every other method here.
     */
    lateinit var binding: FragmentDeliveryEmotionStepTwoBinding
    var isLastStep: Boolean = false
        private set

    private val viewModel : DeliveryOthersViewModel by activityViewModels()

    /**
     * Filled only by setTextViewcontent, which adds a newline before each shown value.
     */
    private var copybuffer : String = ""
    lateinit var category : Hashtable<String, String>

    fun btnOnClick() {

        // Both handlers run on lifecycleScope, so they are cancelled when the fragment is
        // destroyed.
        ViewExtensions.onThrottleClick(binding.btnImgDownload) {
            lifecycleScope.launch(Dispatchers.Main){
                downloadContent(this@DeliveryEmotionStepTwoFragment)
            }
        }
        ViewExtensions.onThrottleClick(binding.btnImgShare){ view ->
            lifecycleScope.launch(Dispatchers.Main){
                shareContent(this@DeliveryEmotionStepTwoFragment, view)
            }
        }
    }


    /**
     * Returns the comma-split value for checkKey, or null when the key is absent; for example
     * "a,b" gives ["a", "b"].
     */
    fun checkBottomverse(table: Hashtable<String, String>, checkKey:String) : List<String>?{

        if (table.containsKey(checkKey)){
            val bv = table.get(checkKey)
            if (bv != null){
                val list = bv.split(",")
                return list
            }
        }
        return null
    }

    /**
     * With ok true the buttons show and the background and logo are removed. With false the logo,
     * frame and extra top padding appear, and the buttons become INVISIBLE, so they keep their
     * space.
     */
    override suspend fun goneBtnForScreen(ok:Boolean) : Bitmap? {

        if (ok){
            binding.layoutMain.background = null
            binding.imageLogo.visibility = View.GONE
            binding.btnImgDownload.visibility = View.VISIBLE
            binding.btnImgShare.visibility = View.VISIBLE

            binding.layoutMain.setPadding(DpConverter.dp(26), DpConverter.dp(0), DpConverter.dp(26),DpConverter.dp(20))
        }else{
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnImgDownload.visibility = View.INVISIBLE
            binding.btnImgShare.visibility = View.INVISIBLE

            binding.layoutMain.setPadding(DpConverter.dp(26), DpConverter.dp(30), DpConverter.dp(26),DpConverter.dp(15))
            binding.layoutMain.setBackgroundResource(R.drawable.bg_delivery_shape)
        }
        // Carries the result from the main-thread coroutine back to the suspended caller.
        val deferred = CompletableDeferred<Bitmap?>()

        val scope = CoroutineScope(Dispatchers.Main).launch {
            // When ok is true the deferred completes with null first, so await returns null and
            // the later complete call has no effect.
            if (ok){
                deferred.complete(null)
            }
                // Passes the first child's full width and height rather than the size of the
                // visible viewport.
                val bitmap: Bitmap? = getBitmapFromView(
                    binding.layoutScroll,
                    binding.layoutScroll.getChildAt(0).width,
                    binding.layoutScroll.getChildAt(0).height
                )
                deferred.complete(bitmap)

        }
        return deferred.await()

    }


    /**
     * Each emission scrolls back to the top and resets progress to 1. Each optional key then
     * either sets its text and shows the view, or hides it.
     */
    fun initView() {

        viewModel.content.observe(viewLifecycleOwner) { tb ->
            val bt = binding
            bt.layoutScroll.fullScroll(View.FOCUS_UP)
            CLog.e("Teyp : ${tb["type"]}")
            bt.progressbarQuiz.setProgress(1)
            tb["image_1"] ?.let {
                // Only the part before the first dot is kept, so "x.png" loads "x.webp" from the
                // fixed path.
                val url_arr = it.split(".")
                CLog.e("image1 Url : ${url_arr[0]}, https://content.example/bible/datas/emotions/${url_arr[0]}.webp")
                Glide.with(binding.root.context)
                    .load("https://content.example/bible/datas/emotions/${url_arr[0]}.webp")
                    .into(binding.imageMain)
            }
            tb["main_content"] ?.let {
                binding.textMainContent.text = it
                binding.textMainContent.visibility = View.VISIBLE
            } ?: run {
                binding.textMainContent.visibility = View.GONE
            }
            tb["similar"] ?.let {
                binding.textSimilar.text = it
                binding.textSimilar.visibility = View.VISIBLE
            } ?: run {
                binding.textSimilar.visibility = View.GONE
            }
            tb["word"] ?.let {
                binding.textWord.text = it
                binding.textWord.visibility = View.VISIBLE
            } ?: run {
                binding.textWord.visibility = View.GONE
            }
            tb["example1"] ?.let {
                bt.textExample1.text = it
                binding.textExample1.visibility = View.VISIBLE
            } ?: run {
                binding.textExample1.visibility = View.GONE
            }
            tb["example1_meaning"] ?.let {
                bt.textExample1Mean.text = it
                binding.textExample1Mean.visibility = View.VISIBLE
            } ?: run {
                binding.textExample1Mean.visibility = View.GONE
            }
            tb["example2"] ?.let {
                bt.textExample2.text = it
                binding.textExample2.visibility = View.VISIBLE
            } ?: run {
                binding.textExample2.visibility = View.GONE
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned root.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_delivery_emotion_step_two,
            container,
            false
        )
        binding.txtAppName.text = resources.getString(R.string.app_name)
        // getIdentifier resolves the launcher mipmap in the host package at runtime.
        binding.imgAppIcon.setImageResource(resources.getIdentifier("ic_launcher", "mipmap", activity?.packageName));
        binding.setLifecycleOwner(this)
        // initView is wired only when emotionUnitCode has a value, so without it the views keep
        // their inflated state.
        val category_code = viewModel.emotionUnitCode.value
        if (category_code != null){
            val tb = viewModel.content.value
            if (tb != null){
                if (tb["category_code"]!=null){
                    // Reloads content for the current category_code together with the unit code.
                    viewModel.initWithCategoryCodeOnlyEmotion(tb["category_code"]!!,category_code)

                }
            }

            initView()
        }

        btnOnClick()

        return binding.root
    }

    /**
     * Marks step two of two: fills the progress bar and shows the next-step view.
     */
    fun setLastStep() {

        binding.progressbarQuiz.setProgress(2)
        binding.nextStep.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The 100 ms wait gives the just-shown nextStep time to be laid out before
            // scrollToView uses its position.
            withContext(Dispatchers.IO) {
                delay(100)
            }
            binding.textQuizStep.text = "2/2"
            scrollToView(binding.layoutScroll,binding.nextStep)
        }

        // Set at once, before the launched coroutine finishes.
        this.isLastStep = true
    }


    /**
     * A present key shows the view and appends to copybuffer; a missing key hides the view and
     * leaves the buffer unchanged.
     */
    fun setTextViewcontent(text: TextView, data: String, table: Hashtable<String, String>) {
        if (table.containsKey(data)){
            text.text = table[data]

            copybuffer += ("\n" + table[data])
            text.visibility = View.VISIBLE
        }else{
            text.visibility = View.GONE
        }
    }
}
