/*
 * Shows a word-study card built from the activity's shared content map. Sections whose fields are
 * empty are hidden, and a TTS button is wired up. The card can also be downloaded or shared as a
 * screenshot. observeContent binds each content update to the views and then calls fourWordContent
 * on an IO coroutine, while btnOnClick sends the two buttons to downloadContent and
 * fourWordCapture. goneBtnForScreen(false) switches the card to capture styling and returns a
 * bitmap from getBitmapFromView, which draws the card after a one-second wait and then calls
 * goneBtnForScreen(true) to bring back the on-screen styling.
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
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryFourWordBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.DpConverter
import lib.page.core.RichTextSpanner
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliveryFourWordFragment : DeliveryFragment() {
    /**
     * Obtained with activityViewModels, so this instance is shared with the hosting activity and
     * any other fragment that asks for it the same way.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    lateinit var binding: FragmentDeliveryFourWordBinding
    /**
     * Set by getBitmapFromView and cancelled by its own inner main-thread coroutine once the
     * bitmap is done; it is lateinit, so reading it before the first capture throws.
     */
    lateinit var screenjob: Job

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_four_word, container, false)
        binding.lifecycleOwner = this
        (binding.imgMain.layoutParams as LinearLayout.LayoutParams).height = DpConverter.dpToPx(208)
        observeContent()
        btnOnClick()
        return binding.root
    }

    fun observeContent() {
        lifecycleScope.launchWhenStarted {
            // Registered with viewLifecycleOwner, so updates are delivered only while the
            // fragment's view is active and stop when the view is destroyed.
            viewModel.content.observe(viewLifecycleOwner) { data ->
                val mainContent = data?.get("main_content") ?: ""
                val ttsMainContent = data?.get("TTS_main_content") ?: ""
                val quizWordMean = data?.get("meaning") ?: ""
                val word = data?.get("word") ?: ""
                val quizWordAbout = data?.get("explanation") ?: ""
                val quizWordShort = data?.get("shortform") ?: ""
                val quizWordSim = data?.get("similar") ?: ""
                var quizWordCategory = data?.get("category_name") ?: ""
                val exampleContent1 = data?.get("example1") ?: ""
                val imageUrl = data?.get("image_1")

                val main_content = mainContent
                var TTSmain_content = ttsMainContent

                binding.textShare.text = quizWordCategory
                CLog.d("DEVTAG", "table $data")
                binding.textMainContent.text = main_content
                binding.textMeaning.text = quizWordMean
                binding.textWord.text = word
                // Shows the raw TTS text, even when it is empty; the fallback below only changes
                // what the button speaks.
                binding.textTtsContent.text = ttsMainContent
                binding.textFunExplain.text = quizWordAbout
                // Fall back to the main content when there is no separate TTS text
                if (TTSmain_content.isEmpty()) {
                    TTSmain_content = main_content
                }

                (binding.imgMain.layoutParams as LinearLayout.LayoutParams).height =
                    DpConverter.dpToPx(208)
                // Registered again on every update, so the button speaks the current text, which
                // is main_content when the TTS field was empty.
                binding.btnMainTts.onThrottleClick(
                    TtsSpeakClickListener(
                        TTSmain_content
                    )
                )

                // Replaces the plain text set above with RichTextSpanner's parsed form; each
                // optional section below hides or shows its text and its title together, based on
                // whether its field is empty.
                if (quizWordAbout.isEmpty()) {
                    binding.textFunExplain.visibility = View.GONE
                } else {
                    binding.textFunExplain.visibility = View.VISIBLE
                    binding.textFunExplain.text =
                        RichTextSpanner.parse(quizWordAbout)
                }
                if (word.isEmpty()) {
                    binding.textWordTitle.visibility = View.GONE
                    binding.textWord.visibility = View.GONE
                } else {
                    binding.textWordTitle.visibility = View.VISIBLE
                    binding.textWord.visibility = View.VISIBLE
                    binding.textWord.text = word
                }
                if (quizWordShort.isEmpty()) {
                    binding.textShortfrom.visibility = View.GONE
                    binding.textShortfromTitle.visibility = View.GONE
                } else {
                    binding.textShortfrom.visibility = View.VISIBLE
                    binding.textShortfromTitle.visibility = View.VISIBLE
                    binding.textShortfrom.text = quizWordShort
                }
                if (quizWordSim.isEmpty()) {
                    binding.textSimilar.visibility = View.GONE
                    binding.textSimilarTitle.visibility = View.GONE
                } else {
                    binding.textSimilar.visibility = View.VISIBLE
                    binding.textSimilarTitle.visibility = View.VISIBLE
                    binding.textSimilar.text = quizWordSim
                }
                if (exampleContent1.isEmpty()) {
                    binding.textExampleTitle.visibility = View.GONE
                    binding.textExample.visibility = View.GONE
                } else {
                    binding.textExample.visibility = View.VISIBLE
                    binding.textExampleTitle.visibility = View.VISIBLE
                    binding.textExample.text = exampleContent1
                }
                // Runs after every content update, off the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    fourWordContent()
                }
            }
        }
    }

    fun btnOnClick() {
        binding.btnFunDownload.onThrottleClick {
            lifecycleScope.launch(Dispatchers.Main) {
                // Passes the fragment itself to downloadContent, on the main dispatcher.
                downloadContent(this@DeliveryFourWordFragment)
            }
        }
        binding.btnFunShare.onThrottleClick { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                // The clicked share button is handed to fourWordCapture.
                fourWordCapture(view)
            }
        }
    }

    /**
     * With ok false, this applies capture styling and suspends until the screenshot bitmap is
     * ready; with ok true, it restores on-screen styling and returns null.
     */
    override suspend fun goneBtnForScreen(ok: Boolean): Bitmap? {
        if (ok) {
            // Restore path: no background, zero margins, logo hidden, buttons visible again, and
            // the share label and divider hidden.
            binding.layoutFunMain.background = null
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).leftMargin =
                DpConverter.dpToPx(0)
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).topMargin =
                DpConverter.dpToPx(
                    0
                )
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).bottomMargin =
                DpConverter.dpToPx(
                    0
                )
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).rightMargin =
                DpConverter.dpToPx(
                    0
                )
            binding.imageLogo.visibility = View.GONE
            binding.btnFunDownload.visibility = View.VISIBLE
            binding.btnFunShare.visibility = View.VISIBLE
            binding.textShare.visibility = View.GONE
            binding.lineShare.visibility = View.GONE
        } else {
            // Capture path: logo shown, buttons INVISIBLE so they still take up space, 40dp
            // margins on every side, and the rounded delivery background, plus the share label and
            // divider.
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnFunDownload.visibility = View.INVISIBLE
            binding.btnFunShare.visibility = View.INVISIBLE
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).leftMargin =
                DpConverter.dpToPx(40)
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).topMargin =
                DpConverter.dpToPx(
                    40
                )
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).bottomMargin =
                DpConverter.dpToPx(
                    40
                )
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).rightMargin =
                DpConverter.dpToPx(
                    40
                )
            binding.layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
            binding.textShare.visibility = View.VISIBLE
            binding.lineShare.visibility = View.VISIBLE
        }

        // Bridges the result of the launched coroutine back to this suspended caller through
        // await.
        var newJob = CompletableDeferred<Bitmap?>()
        CoroutineScope(Dispatchers.Main).launch {
            // ok = true returns null and captures nothing (the capture itself ends with
            // goneBtnForScreen(true), which would otherwise capture again).
            if (ok) {
                newJob.complete(null)
                return@launch
            }
            // Sizes the capture from the scroll layout's first child, so the full scrolled content
            // is captured and not just the visible viewport.
            newJob.complete(
                getBitmapFromView(
                    binding.layoutFunScroll,
                    binding.layoutFunScroll.getChildAt(0).width,
                    binding.layoutFunScroll.getChildAt(0).height
                )
            )
        }
        return newJob.await()
    }

    /**
     * Completes only after the inner main-thread coroutine has drawn the card and restored the
     * on-screen styling, so the caller receives a finished bitmap.
     */
    suspend fun getBitmapFromView(view: View, width: Int, height: Int): Bitmap? {

        var newJob = CompletableDeferred<Bitmap?>()
        screenjob = CoroutineScope(Dispatchers.IO).launch {
            // Waits one second so the margin, background and visibility changes from
            // goneBtnForScreen(false) have time to be laid out before drawing.
            delay(1000)
            // ARGB_8888 uses four bytes per pixel, so a 1080 by 3000 content child needs about 13
            // MB.
            val bitmap: Bitmap = Bitmap.createBitmap(
                binding.layoutFunScroll.getChildAt(0).width,
                binding.layoutFunScroll.getChildAt(0).height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            // Fills the canvas with the view's background if it has one, otherwise with solid
            // black, before the card is drawn on top.
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.BLACK)
            CoroutineScope(Dispatchers.Main).launch {
                // Drawing the view hierarchy is switched back to the main thread; the canvas still
                // wraps the bitmap created above.
                binding.layoutFunMain.draw(canvas)
                // Restores the on-screen look before completing; with ok true, the call finishes
                // without capturing, so it cannot recurse.
                goneBtnForScreen(true)
                newJob.complete(bitmap)
                // Cancels the outer IO job, which has no work left by this point.
                screenjob.cancel()
            }
        }
        return newJob.await()
    }
}
