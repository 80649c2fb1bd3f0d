/*
 * Builds a shareable card from an observed content map: a sentence with highlighted spans, a
 * meaning, an optional word and an optional explanation, plus a throttled TTS button.
 * observeContent fills the views on every map the view model emits, then starts funContent on the
 * IO dispatcher. goneBtnForScreen switches between an on-screen look and a framed capture look and
 * can return a bitmap of the scroll content. The download and share buttons hand off to capture
 * helpers on the main thread, so onCreateView has to inflate the binding before wiring the buttons
 * and the observer.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryFunBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.RichTextSpanner
import lib.page.core.dp
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions

class DeliveryFunFragment: DeliveryFragment() {
    /**
     * Scoped to the activity, so it shares content with the other fragments of the same activity.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    
    lateinit var binding: FragmentDeliveryFunBinding
    
    fun btnOnClick() {
        // 다운로드 버튼
        ViewExtensions.onThrottleClick(binding.btnFunDownload) {
            // Runs the capture on the main thread because it reads and changes views.
            lifecycleScope.launch(Dispatchers.Main) {
                funDownloadCapture()
            }      
        }
        // 이미지 공유를 위한 화면 구성
        ViewExtensions.onThrottleClick(binding.btnFunShare) { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                funViewCapture(view)
            }
        }
    }

    // 화면 구성요소 제어
    override suspend fun goneBtnForScreen(isExposedEnable: Boolean): Bitmap? {
        // True restores the on-screen layout; false frames the card for capture with a logo, 40dp
        // margins, a rounded background and the category caption.
        if(isExposedEnable) {
            binding.layoutFunMain.background = null
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 0.dp
                topMargin = 0.dp
                bottomMargin = 0.dp
                rightMargin = 0.dp
            }
            binding.imageLogo.visibility = View.GONE
            binding.btnFunDownload.visibility = View.VISIBLE
            binding.btnFunShare.visibility = View.VISIBLE
            binding.textShare.visibility = View.GONE
            binding.lineShare.visibility = View.GONE

        } else {
            binding.imageLogo.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the buttons' space, so the card's measured size
            // does not change between the two looks.
            binding.btnFunDownload.visibility = View.INVISIBLE
            binding.btnFunShare.visibility = View.INVISIBLE
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 40.dp
                topMargin = 40.dp
                bottomMargin = 40.dp
                rightMargin = 40.dp
            }
            binding.layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
            binding.textShare.visibility = View.VISIBLE
            binding.lineShare.visibility = View.VISIBLE
        }

        var bitmap: CompletableDeferred<Bitmap?> = CompletableDeferred()
        // Posts the capture as a separate main-thread task instead of running it inline. In
        // on-screen mode the deferred is completed with null first, and a completed deferred
        // ignores later values, so the caller gets null.
        CoroutineScope(Dispatchers.Main).launch {
            if (isExposedEnable) bitmap.complete(null)
            // Captures the scroll view at its first child's full width and height, so the whole
            // content is captured rather than only the visible part.
            bitmap.complete(getBitmapFromView(binding.layoutFunScroll,binding.layoutFunScroll.getChildAt(0).width, binding.layoutFunScroll.getChildAt(0).height))
        }

        return bitmap.await()

    }

    fun observeContent() {
        // Observed with the view lifecycle, so updates stop when the view is destroyed, and each
        // emission rebuilds every field.
        viewModel.content.observe(viewLifecycleOwner) { content ->

            var mainContent = (content?.get("main_content") ?: "") as String
            // A missing key becomes an empty string. A non-String value fails the cast.
            var ttsContents = (content?.get("TTS_main_content") ?: "") as String
            var meaning = (content?.get("meaning") ?: "") as String
            var word = (content?.get("word") ?: "") as String
            var explain = (content?.get("explanation") ?: "") as String
            var categoryName = (content?.get("category_name") ?: "") as String
            binding.textShare.text = categoryName

            CLog.d("DEVLOG", "table $content")
            binding.apply {
                // 문장 설정
                textMainContent.text = RichTextSpanner.format(R.color.highlight_theme2,R.color.main_content_nor_theme2,
                    mainContent
                )
                // 뜻
                textMeaning.text = meaning
                // 단어
                textWord.text = word

                textFunExplain.text = explain
                // With no separate TTS text, the displayed sentence is spoken instead.
                if (ttsContents.isNullOrEmpty())
                    ttsContents = mainContent
                textMainContent.setTextColor(resources.getColorStateList(R.color.delivery_content_theme, null))
                btnTts.setImageResource(R.drawable.icon_tts_theme2)
                btnTts.imageTintList
                // Registered again on each emission so the button speaks the latest text.
                ViewExtensions.onThrottleClick(btnFunTts) {
                    FunTtsClickListener(ttsContents, binding).invoke(it)
                }
                // 설명이 없다면 안내판은 gone 처리
                if(explain.isEmpty())
                    // An empty explanation hides its panel. Otherwise the panel shows the parsed
                    // rich text and replaces the plain text set above.
                    textFunExplain.visibility = View.GONE
                else {
                    textFunExplain.visibility = View.VISIBLE
                    textFunExplain.text =
                        RichTextSpanner.parse(explain)
                }

                if(word.isEmpty()) {
                    textWordTitle.visibility = View.GONE
                    textWord.visibility = View.GONE
                }
                else {
                    // 단어 및 단어 설명 (정답)
                    textWordTitle.visibility = View.VISIBLE
                    textWord.visibility = View.VISIBLE
                    textWord.text = word
                }

            }

            // 최종적으로 완성된 layout 의 크기를 통해 이미지 크기를 정함.
            lifecycleScope.launch(Dispatchers.IO) {
                funContent()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_delivery_fun, container, false
        )
        // Lets data-binding expressions in the layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this

        btnOnClick()
        observeContent()

        return binding.root
    }

}
