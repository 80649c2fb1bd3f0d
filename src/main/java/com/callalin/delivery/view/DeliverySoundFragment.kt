/*
 * Shows one delivery content entry from the activity-scoped view model and turns its card into a
 * bitmap for the inherited download and share helpers. onCreateView inflates the binding first,
 * then wires the observer and the throttled buttons, since both read binding. A capture starts
 * with goneBtnForScreen(false), which switches the card to its framed look and hides the buttons,
 * then awaits getBitmapFromView. That method waits one second, draws the card into a bitmap and
 * calls goneBtnForScreen(true) to restore the on-screen look before the caller resumes with the
 * bitmap.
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
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliverySoundBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.TtsManager
import lib.page.core.dpToPx
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliverySoundFragment : DeliveryFragment() {


    lateinit var binding: FragmentDeliverySoundBinding
    /**
     * Reassigned on every getBitmapFromView call; as a lateinit it throws if read before the first
     * capture.
     */
    lateinit var screenjob: Job

    /**
     * Scoped to the host activity, so content posted there or by sibling fragments reaches
     * observeContent.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()

    /** 버튼 클릭 시 작업 **/
    fun btnOnClick() {
        binding.btnFunDownload.onThrottleClick {
            // The inherited handler runs in lifecycleScope on Main, so it stops when the fragment
            // is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                downloadContent(this@DeliverySoundFragment)
            }
        }
        binding.btnFunShare.onThrottleClick { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                // The clicked button is passed on to shareContent.
                shareContent(this@DeliverySoundFragment, view)
            }
        }

    }

    /** 이미지 변환 **/
    suspend fun getBitmapFromView(
        view: View, width: Int, height: Int
    ): Bitmap {
        // Bridges the IO coroutine and the Main drawing step; the caller stays suspended until the
        // Main block completes it.
        val job: CompletableDeferred<Bitmap> = CompletableDeferred()

        screenjob = CoroutineScope(Dispatchers.IO).launch {
            // Runs one second after goneBtnForScreen(false) changed margins and visibility, so the
            // size and drawing below come from the framed layout.
            delay(1000L)
            // Sized to the scroll view's whole first child, not the visible viewport, so
            // off-screen content is included; a 1080x3000 child gives 1080*3000*4 = 12,960,000
            // bytes.
            val bitmap = Bitmap.createBitmap(
                binding.layoutFunScroll.getChildAt(0).width,
                binding.layoutFunScroll.getChildAt(0).height,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            // The backdrop comes from the passed view; without a background the bitmap is filled
            // black instead of staying transparent.
            val background = view.background
            if (background != null) {
                background.draw(canvas)
            } else {
                canvas.drawColor(Color.BLACK)
            }
            // Drawing happens on Main, and the normal look is restored before the deferred
            // completes, so the caller resumes with the screen already back to normal.
            CoroutineScope(Dispatchers.Main).launch {
                binding.layoutFunMain.draw(canvas)
                goneBtnForScreen(true)
                job.complete(bitmap)
                screenjob.cancel(null)
            }
        }
        return job.await()
    }

    /** 공유 시 다운로드 버튼 숨기기 **/
    override suspend fun goneBtnForScreen(boolean: Boolean): Bitmap? {
        // true restores the on-screen look and returns null; false applies the framed capture look
        // and returns the captured bitmap.
        if (boolean) {
            binding.layoutFunMain.background = null
            val layoutParams = binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                leftMargin = 0.dpToPx()
                topMargin = 0.dpToPx()
                bottomMargin = 0.dpToPx()
                rightMargin = 0.dpToPx()
            }
            binding.imageLogo.isVisible = false
            binding.btnFunDownload.isVisible = true
            binding.btnFunShare.isVisible = true
            binding.textShare.isVisible = false
            binding.lineShare.isVisible = false
        } else {
            binding.imageLogo.isVisible = true
            // isInvisible keeps the buttons' space, so the card's size doesn't change when they
            // are hidden.
            binding.btnFunDownload.isInvisible = true
            binding.btnFunShare.isInvisible = true
            val layoutParams = binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                leftMargin = 40.dpToPx()
                topMargin = 40.dpToPx()
                bottomMargin = 40.dpToPx()
                rightMargin = 40.dpToPx()
            }
            binding.layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
            binding.textShare.isVisible = true
            binding.lineShare.isVisible = true
        }

        // The suspend caller waits on this deferred while the work runs in its own Main scope.
        val job = CompletableDeferred<Bitmap?>()
        CoroutineScope(Dispatchers.Main).launch {
            if (boolean) {
                // With true the caller resumes with null at once and nothing is captured (the
                // capture itself ends with goneBtnForScreen(true)).
                job.complete(null)
                return@launch
            }
            // The scroll view supplies the backdrop for the capture.
            val bitmap = getBitmapFromView(
                binding.layoutFunScroll,
                binding.layoutFunScroll.getChildAt(0).width,
                binding.layoutFunScroll.getChildAt(0).height
            )
            job.complete(bitmap)
        }
        return job.await()

    }

    fun observeContent() {
        // A null map or a missing key yields an empty string through orEmpty, so views get "" and
        // no exception is thrown.
        viewModel.content.observe(viewLifecycleOwner) { contentMap ->
            val mainContent = contentMap?.get("main_content").orEmpty()
            val ttsText = contentMap?.get("TTS_main_content").orEmpty()
            val meaning = contentMap?.get("meaning").orEmpty()
            val word = contentMap?.get("word").orEmpty()
            val explanation = contentMap?.get("explanation").orEmpty()
            val shortForm = contentMap?.get("shortform").orEmpty()
            val similar = contentMap?.get("similar").orEmpty()
            val categoryName = contentMap?.get("category_name").orEmpty()
            val example1 = contentMap?.get("example1").orEmpty()
            val image1 = contentMap?.get("image_1").orEmpty()

            //카테고리
            binding.textShare.text = categoryName

            CLog.d("GHLEE", "table $contentMap")
            //메인타이틀
            binding.textMainContent.text = mainContent
            //정의
            binding.textMeaning.text = meaning
            //쉬운설명
            binding.textFunExplain.text = explanation

            // Falls back to the main title; with only main_content "X" set, the button speaks "X",
            // and with both empty a click does nothing.
            var ttsMainContent = ttsText
            if(ttsMainContent.isEmpty()){
                ttsMainContent = mainContent
            }

            binding.textMainContent.setTextColor(
                resources.getColorStateList(
                    R.color.delivery_content_theme,
                    null
                )
            )
            binding.btnTts.setImageResource(R.drawable.icon_tts_theme2)
            // The listener is replaced on each emission, so it always speaks the text from the
            // latest content.
            binding.btnMainTts.onThrottleClick {
                CLog.d("GHLEE" , "ttsMainContent ${ttsMainContent}")
                if(ttsMainContent.isNotEmpty()){
                    CLog.d("GHLEE" , "실행됨 tts")
                    TtsManager.getInstance().speak(ttsMainContent)
                }
            }

            //쉬운설명
            if (explanation.isEmpty()) {
                // Empty values hide the view instead of leaving a blank gap.
                binding.textFunExplain.isVisible = false
            } else {
                binding.textFunExplain.isVisible = true
                binding.textFunExplain.text = explanation
            }

            //어려운말
            if (shortForm.isEmpty()) {
                binding.textShortForm.isVisible = false
            } else {
                binding.textShortForm.isVisible = true
                binding.textShortForm.text = shortForm
            }

            // Each new content scrolls the card back to the top.
            lifecycleScope.launch(Dispatchers.IO) {
                scrollToTop(binding.layoutFunScroll)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_delivery_sound,
            container,
            false
        )
        binding.lifecycleOwner = this
        // Must follow the binding assignment, since observeContent and btnOnClick both read
        // binding.
        observeContent()
        //버튼 액션 연결
        btnOnClick()

        return binding.root
    }


}
