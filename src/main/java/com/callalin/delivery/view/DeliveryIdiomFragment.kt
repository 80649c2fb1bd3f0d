/*
 * Shows one idiom entry from the activity-scoped view model's content map, and lets the user
 * download or share a screenshot of it. observeContent fills the texts, the speak button and the
 * Glide image each time the content changes. btnOnClick hands the fragment to downloadContent and
 * shareContent. goneBtnForScreen(false) switches the layout to a framed look with the logo and
 * calls getBitmapFromView, which draws layoutFunMain into a bitmap and then restores the normal
 * look through goneBtnForScreen(true). onCreateView must run first, because every method reads
 * binding.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryIdiomBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.DpConverter
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliveryIdiomFragment: DeliveryFragment() {
    /**
     * Scoped to the hosting activity, so every fragment of that activity sees the same content.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    lateinit var binding: FragmentDeliveryIdiomBinding
    /**
     * Holds the IO job of the latest capture and is reassigned on each getBitmapFromView call.
     */
    lateinit var screenjob : Job

    /**
     * Both handlers launch in lifecycleScope on Main, so work still running is cancelled when the
     * fragment is destroyed.
     */
    fun btnOnClick() {
        binding.btnFunDownload.onThrottleClick {
            lifecycleScope.launch(Dispatchers.Main) {
                downloadContent(this@DeliveryIdiomFragment)
            }
        }

        binding.btnFunShare.onThrottleClick() { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                shareContent(this@DeliveryIdiomFragment, view)
            }
        }
    }

    /**
     * The bitmap is sized from the first child of layoutFunScroll, so it holds the whole scroll
     * content and not only the visible part. For example, a 1080 by 3200 child gives an ARGB_8888
     * bitmap of 1080 × 3200 × 4 bytes, about 13.8 MB.
     */
    suspend fun getBitmapFromView(view: View, width: Int, height: Int): Bitmap? {
        var deferred = CompletableDeferred<Bitmap>()
        screenjob = CoroutineScope(Dispatchers.IO).launch{
            // Waits a second so the margins, background and visibility set by
            // goneBtnForScreen(false) are laid out before sizes are read.
            delay(1000)
            val bitmap = Bitmap.createBitmap(
                binding.layoutFunScroll.getChildAt(0).width,
                binding.layoutFunScroll.getChildAt(0).height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Paints the scroll view's background first, or black when it has none, so areas the
            // content leaves uncovered are not transparent.
            view.background?.draw(canvas) ?: canvas.drawColor(Color.BLACK)
            // Views are drawn on the main thread, so the drawing, the restore and completing the
            // deferred all move to Main. The restore happens after drawing, so the image keeps the
            // framed look.
            CoroutineScope(Dispatchers.Main).launch {
                    binding.layoutFunMain.draw(canvas)
                    goneBtnForScreen(true)
                    deferred.complete(bitmap)
                screenjob.cancel()
            }
        }
        return deferred.await()
    }


    /**
     * With ok false it applies the share look (40dp margins, rounded background, logo and caption
     * shown, buttons INVISIBLE so they keep their space) and returns the captured bitmap. With ok
     * true it undoes all of that and returns null.
     */
    override suspend fun goneBtnForScreen(ok: Boolean): Bitmap?{
        if (ok){
            binding.layoutFunMain.background = null
            // The cast assumes layoutFunMain sits in a FrameLayout; any other parent throws
            // ClassCastException.
            val layoutMainParam = (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams)

            layoutMainParam.apply {
                leftMargin = DpConverter.dpToPx(0)
                topMargin = DpConverter.dpToPx(0)
                bottomMargin = DpConverter.dpToPx(0)
                rightMargin = DpConverter.dpToPx(0)
            }
            binding.imageLogo.visibility = View.GONE
            binding.btnFunDownload.visibility = View.VISIBLE
            binding.btnFunShare.visibility = View.VISIBLE
            binding.textShare.visibility = View.GONE
            binding.lineShare.visibility = View.GONE
        }else{
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnFunDownload.visibility = View.INVISIBLE
            binding.btnFunShare.visibility = View.INVISIBLE
            val layoutMainParam = (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams)

            layoutMainParam.apply {
                leftMargin = DpConverter.dpToPx(40)
                topMargin = DpConverter.dpToPx(40)
                bottomMargin = DpConverter.dpToPx(40)
                rightMargin = DpConverter.dpToPx(40)
            }

            binding.layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
            binding.textShare.visibility = View.VISIBLE
            binding.lineShare.visibility = View.VISIBLE
        }

        var deferred = CompletableDeferred<Bitmap?>()
        CoroutineScope(Dispatchers.Main).launch {

            // With ok true the result is null and nothing is captured (the capture itself ends
            // with goneBtnForScreen(true), which would otherwise capture again).
            if (ok){
                deferred.complete(null)
                return@launch
            }

            val view = binding.layoutFunScroll
            val viewwidth = binding.layoutFunScroll.getChildAt(0).width
            val viewheigth = binding.layoutFunScroll.getChildAt(0).height

            val defaultWidth = viewwidth
            val defaultHeight = viewheigth

            // getBitmapFromView suspends until the drawing is done, so the outer await returns
            // only after the capture.
            deferred.complete(getBitmapFromView(view, defaultWidth, defaultHeight))
        }
        return deferred.await()
    }

    fun observeContent(){
        // The LiveData observer is tied to viewLifecycleOwner and reruns this block for each new
        // content map.
        lifecycleScope.launchWhenStarted {
            viewModel.content.observe(viewLifecycleOwner){

                val table = it
                // Each field is read as String?, so a missing key or a null value becomes "". A
                // non-String value throws ClassCastException.
                val main_content = table?.get("main_content") as String? ?: ""
                var TTS_main_content = table?.get("TTS_main_content") as String? ?: ""
                val meaning = table?.get("meaning") as String? ?: ""
                val explanation = table?.get("explanation") as String? ?: ""
                val shortform = table?.get("shortform") as String? ?: ""
                val categoryName = table?.get("category_name") as String? ?: ""
                var image1 = table?.get("image_1") as String? ?: ""

                binding.textShare.text = categoryName
                CLog.d("DEVLOG", "table $table")

                binding.apply{
                    textMeaning.text = meaning
                    textFunExplain.text = explanation

                    // Falls back to the displayed idiom. For example, an empty TTS_main_content
                    // with main_content "break a leg" speaks "break a leg".
                    if(TTS_main_content.isNullOrEmpty()){
                        TTS_main_content = main_content
                    }

                    val layoutMainParam = (imgMain.layoutParams as LinearLayout.LayoutParams)
                    layoutMainParam.height = DpConverter.dpToPx(208)

                    // The listener is replaced on every update, so the button always speaks the
                    // latest entry.
                    btnMainTts.onThrottleClick(TtsSpeakClickListener(TTS_main_content))
                }

                // Hides the explanation instead of leaving an empty text line.
                if(explanation.isEmpty()){
                    binding.textFunExplain.visibility = View.GONE
                }else{
                    binding.textFunExplain.visibility = View.VISIBLE
                    binding.textFunExplain.text = explanation
                }

                if(shortform.isEmpty()){
                    binding.textShortForm.visibility = View.GONE
                }else{
                    binding.textShortForm.visibility = View.VISIBLE
                    binding.textShortForm.text = shortform
                }

                val url = "https://cdn.example/images//$image1"
                // Loading with the application context means the request does not follow the
                // fragment's lifecycle. A failed load shows delivery_error_image.
                activity?.applicationContext?.let { ctx -> Glide.with(ctx).load(url)
                    .listener(ImageLoadListener(this@DeliveryIdiomFragment)).error(R.drawable.delivery_error_image).into(binding.imgMain)
                }

                // Returns to the top for each new entry.
                lifecycleScope.launch(Dispatchers.IO) {
                    scrollToTop(binding.layoutFunScroll)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_delivery_idiom,
            container, false
        )
        // Lets LiveData expressions in the layout update with this fragment's lifecycle.
        binding.lifecycleOwner = this@DeliveryIdiomFragment

        // Both calls come after binding is assigned, because both use it.
        observeContent()
        btnOnClick()
        return binding.root
    }
}
