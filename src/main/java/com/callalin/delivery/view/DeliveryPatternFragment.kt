/*
 * This fragment shows one pattern entry taken from the content map in the activity-scoped
 * DeliveryOthersViewModel. observeContent reads string fields by key, fills the bound views and
 * hides each section whose text is empty. onCreateView inflates the binding before it registers
 * the observer and the download and share handlers, because all of them use binding. Tapping the
 * main content or an example row speaks that entry's TTS text. goneBtnForScreen(false) switches
 * the layout to its share look and captures it with getBitmapFromView, which switches it back with
 * goneBtnForScreen(true) once the drawing is done.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryPatternBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.page.core.RichTextSpanner
import lib.page.core.TtsPlayer
import lib.page.core.toPx
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliveryPatternFragment : DeliveryFragment() {

    /**
     * Set only in onCreateView. Reading it earlier throws UninitializedPropertyAccessException, so
     * nothing below may run before the view is created.
     */
    lateinit var binding: FragmentDeliveryPatternBinding
    /**
     * Scoped to the hosting activity, so any other fragment using the same activity reads and
     * writes the same content.
     */
    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    /**
     * Reassigned on every getBitmapFromView call. It holds the background job that waits and then
     * creates the bitmap.
     */
    lateinit var screenjob: Job

    /**
     * The observer is tied to viewLifecycleOwner, so emissions stop once the view is destroyed.
     * Each emission rebinds every field from scratch.
     */
    fun observeContent() {
        viewModel.content.observe(viewLifecycleOwner) { table ->

            CLog.d("DEVLOG", "table -> $table ")
            // A null table or a missing key gives "" for that field. For example, a table holding
            // only "word" leaves every other field empty, so btnTts, the explanation, all
            // examples, shortform and similar are hidden and only the word section stays visible.
            val mainContent = table?.get("main_content") ?: ""
            val ttsContent = table?.get("TTS_main_content") ?: ""
            val meaning = table?.get("meaning") ?: ""
            val word = table?.get("word") ?: ""
            val explain = table?.get("explanation") ?: ""
            val shortFormParser = table?.get("shortform") ?: ""
            val similarParser = table?.get("similar") ?: ""

            val example1TTs = table?.get("TTS_example1") ?: ""
            val example1 = table?.get("example1") ?: ""
            val example1Meaning = table?.get("example1_meaning") ?: ""
            val example2TTs = table?.get("TTS_example2") ?: ""
            val example2 = table?.get("example2") ?: ""
            val example2Meaning = table?.get("example2_meaning") ?: ""
            val example3TTs = table?.get("TTS_example3") ?: ""
            val example3 = table?.get("example3") ?: ""
            val example3Meaning = table?.get("example3_meaning") ?: ""
            val example4TTs = table?.get("TTS_example4") ?: ""
            val example4 = table?.get("example4") ?: ""
            val example4Meaning = table?.get("example4_meaning") ?: ""
            val example5TTs = table?.get("TTS_example5") ?: ""
            val example5 = table?.get("example5") ?: ""
            val example5Meaning = table?.get("example5_meaning") ?: ""
            val example6TTs = table?.get("TTS_example6") ?: ""
            val example6 = table?.get("example6") ?: ""
            val example6Meaning = table?.get("example6_meaning") ?: ""
            val categoryName = table?.get("category_name") ?: ""

            binding.textShare.setText(categoryName)

            // The main content goes through RichTextSpanner.format with two color resources. The
            // explanation and the examples use RichTextSpanner.parse instead.
            binding.textMainContent.text =
                RichTextSpanner.format(
                    R.color.highlight_theme2,
                    R.color.main_content_nor_theme2,
                    mainContent
                )
            binding.textMeaning.text = meaning
            binding.textWord.text = word


            binding.btnTts.visibility = View.GONE
            // Only the button and the text color depend on ttsContent. The click listener below is
            // attached in both cases and gets the text as it is, even when it is empty.
            if (ttsContent.isEmpty()) {
                binding.btnTts.visibility = View.GONE
            } else {
                binding.btnTts.visibility = View.VISIBLE
                binding.btnTts.setImageResource(R.drawable.icon_tts_theme2)
                // The color-state list is applied only when there is TTS text. Otherwise the main
                // content keeps the color it already has.
                binding.textMainContent.setTextColor(
                    resources.getColorStateList(
                        R.color.delivery_content_theme,
                        null
                    )
                )
            }
            // The speak action is attached to the whole content layout, not to btnTts.
            binding.layoutPatternContent.onThrottleClick(TtsSpeakClickListener(ttsContent))

            if (explain.isEmpty()) {
                binding.textFunExplain.visibility = View.GONE
            } else {
                binding.textFunExplain.visibility = View.VISIBLE
                binding.textFunExplain.text =
                    RichTextSpanner.parse(explain)
            }

            // Example slots 1 to 5 each show or hide both the example row and its divider line,
            // based only on whether the example text is empty. The meaning and TTS text are not
            // checked. All of this runs in one main-thread callback, so whether visibility is set
            // before or after setExapmleLayout makes no difference to what is drawn.
            if (example1.isEmpty()) {
                binding.layoutExample1.visibility = View.GONE
                binding.lineDeliveryExample1.visibility = View.GONE
            } else {
                binding.layoutExample1.visibility = View.VISIBLE
                binding.lineDeliveryExample1.visibility = View.VISIBLE
                setExapmleLayout(
                    binding.layoutExample1,
                    example1,
                    example1Meaning,
                    example1TTs,
                    binding.textExplain1,
                    binding.textExplain1Meaning,
                    binding.btnExplain1Tts
                )
            }
            if (example2.isEmpty()) {
                binding.layoutExample2.visibility = View.GONE
                binding.lineDeliveryExample2.visibility = View.GONE
            } else {
                binding.lineDeliveryExample2.visibility = View.VISIBLE
                binding.layoutExample2.visibility = View.VISIBLE
                setExapmleLayout(
                    binding.layoutExample2,
                    example2,
                    example2Meaning,
                    example2TTs,
                    binding.textExplain2,
                    binding.textExplain2Meaning,
                    binding.btnExplain2Tts
                )
            }

            if (example3.isEmpty()) {
                binding.layoutExample3.visibility = View.GONE
                binding.lineDeliveryExample3.visibility = View.GONE
            } else {
                setExapmleLayout(
                    binding.layoutExample3,
                    example3,
                    example3Meaning,
                    example3TTs,
                    binding.textExplain3,
                    binding.textExplain3Meaning,
                    binding.btnExplain3Tts
                )
                binding.lineDeliveryExample3.visibility = View.VISIBLE
                binding.layoutExample3.visibility = View.VISIBLE
            }
            if (example4.isEmpty()) {
                binding.layoutExample4.visibility = View.GONE
                binding.lineDeliveryExample4.visibility = View.GONE
            } else {
                setExapmleLayout(
                    binding.layoutExample4,
                    example4,
                    example4Meaning,
                    example4TTs,
                    binding.textExplain4,
                    binding.textExplain4Meaning,
                    binding.btnExplain4Tts
                )
                binding.layoutExample4.visibility = View.VISIBLE
                binding.lineDeliveryExample4.visibility = View.VISIBLE
            }

            if (example5.isEmpty()) {
                binding.layoutExample5.visibility = View.GONE
                binding.lineDeliveryExample5.visibility = View.GONE
            } else {
                binding.lineDeliveryExample5.visibility = View.VISIBLE

                binding.layoutExample5.visibility = View.VISIBLE
                setExapmleLayout(
                    binding.layoutExample5,
                    example5,
                    example5Meaning,
                    example5TTs,
                    binding.textExplain5,
                    binding.textExplain5Meaning,
                    binding.btnExplain5Tts
                )
            }
            // Slot 6 toggles only its layout. lineDeliveryExample6 is not touched here.
            if (example6.isEmpty()) {
                binding.layoutExample6.visibility = View.GONE
            } else {
                binding.layoutExample6.visibility = View.VISIBLE
                setExapmleLayout(
                    binding.layoutExample6,
                    example6,
                    example6Meaning,
                    example6TTs,
                    binding.textExplain6,
                    binding.textExplain6Meaning,
                    binding.btnExplain6Tts
                )
            }
            CLog.d("DEVLOG", "shortForm $shortFormParser")
            // Shortform and similar are shown as plain strings, so any markup that RichTextSpanner
            // would handle appears as raw text.
            if (shortFormParser.isEmpty()) {
                binding.textShortfrom.visibility = View.GONE
                binding.textShortfromTitle.visibility = View.GONE
            } else {
                binding.textShortfrom.visibility = View.VISIBLE

                binding.textShortfromTitle.visibility = View.VISIBLE
                binding.textShortfrom.text =
                    shortFormParser

            }
            if (similarParser.isEmpty()) {
                binding.textSimilar.visibility = View.GONE
                binding.textSimilarTitle.visibility = View.GONE
            } else {
                binding.textSimilar.visibility = View.VISIBLE
                binding.textSimilarTitle.visibility = View.VISIBLE
                binding.textSimilar.text =
                    similarParser
            }
            // The word text was already set above. This block also hides or shows its title
            // together with the value.
            if (word.isEmpty()) {
                binding.textWordTitle.visibility = View.GONE
                binding.textWord.visibility = View.GONE
            } else {
                binding.textWordTitle.visibility = View.VISIBLE
                binding.textWord.visibility = View.VISIBLE
                binding.textWord.text =
                    word
            }
            // The job runs in the fragment's lifecycleScope, not the view's, and starts on
            // Dispatchers.Default.
            lifecycleScope.launch(Dispatchers.Default) {
                scrollToTop(binding.layoutFunScroll)
            }

        }
    }

    /**
     * Binds the example text, its meaning and the TTS icon. Tapping the whole example row
     * plays the lottie animation and speaks example1_tts.
     */
    fun setExapmleLayout(
        root: View,
        example1: String,
        example1_meaning: String,
        example1_tts: String,
        text1: TextView,
        text1Meaning: TextView,
        ttsBtn: ImageView
    ) {
        // text1 is read here for the log line. Its displayed text is set from example1 further
        // down in this method.
        val output = text1.text
        // The text is read before it is overwritten below, so the log shows the row's previous
        // content.
        val out = SpannedString.valueOf(output)
        CLog.d("DEVLOG", "ㅎㅇ $out")

        text1.text = RichTextSpanner.parse(example1)
        text1Meaning.text = RichTextSpanner.parse(example1_meaning)
        ttsBtn.setImageResource(R.drawable.icon_tts_theme2)
        // The click handler captures this call's example1_tts, so each row speaks the text it was
        // last bound with.
        root.onThrottleClick{
            binding.lottieDelivery.playAnimation()
            TtsPlayer.getInstance().speak(example1_tts)
        }
    }

    /**
     * The caller suspends until the bitmap is ready. A CompletableDeferred links the background
     * wait to the main-thread drawing. The bitmap size comes from the first child of
     * layoutFunScroll, so the capture covers the full scroll content, not just the visible part.
     */
    suspend fun getBitmapFromView(
        view: View,
        width: Int,
        height: Int
    ): Bitmap? {
        var returnBitmap = CompletableDeferred<Bitmap?>()

         screenjob = CoroutineScope(Dispatchers.Default).launch {
            // The size is read only after this 1000 ms wait, so it reflects the layout at that
            // moment, not at call time.
            delay(1000)
            // ARGB_8888 uses 4 bytes per pixel. A 1080 × 3000 child therefore needs 1080 × 3000 ×
            // 4 = 12,960,000 bytes.
            val bitmap = Bitmap.createBitmap(
                binding.layoutFunScroll.getChildAt(0).width,
                binding.layoutFunScroll.getChildAt(0).height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The background comes from the view passed in, which is layoutFunScroll when called
            // from goneBtnForScreen. If it has none, the canvas is filled with black so the result
            // has no transparent areas.
            val bgDrawable = view.background
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.BLACK)
            }
            // Views are drawn on the main thread. The order here matters: layoutFunMain is drawn
            // while it is still in its share look, then goneBtnForScreen(true) restores the screen
            // look, and only then does the awaiting caller receive the bitmap.
            CoroutineScope(Dispatchers.Main).launch {
                binding.layoutFunMain.draw(canvas)
                goneBtnForScreen(true)
                returnBitmap.complete(bitmap)
                screenjob.cancel()
            }
        }
        return returnBitmap.await()
    }

    /**
     * The two modes are opposites. true hides the logo, share text and line, and the background,
     * shows the buttons, zeroes all four margins and returns null. false shows the branding, hides
     * the buttons, sets a 40 left and right margin and the shape background, then returns a
     * capture.
     */
    override suspend fun goneBtnForScreen(isShow: Boolean): Bitmap? {
        val lp = binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams
        if (isShow) {
            with(binding) {
                imageLogo.visibility = View.GONE
                btnFunDownload.visibility = View.VISIBLE
                btnFunShare.visibility = View.VISIBLE
                layoutFunMain.background = null
                textShare.visibility = View.GONE
                lineShare.visibility = View.GONE

                val mLp = binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams
                // The margins are changed on the existing params object.
                mLp.leftMargin = 0.toPx()
                mLp.topMargin = 0.toPx()
                mLp.bottomMargin = 0.toPx()
                mLp.rightMargin = 0.toPx()
            }
        } else {
            with(binding) {
                imageLogo.visibility = View.VISIBLE
                btnFunDownload.visibility = View.GONE
                btnFunShare.visibility = View.GONE
                val mLp = binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams
                // Only the left and right margins are set in this branch. The top and bottom
                // margins keep whatever values they already had.
                mLp.leftMargin = 40.toPx()
                mLp.rightMargin = 40.toPx()
                layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
                textShare.visibility = View.VISIBLE
                lineShare.visibility = View.VISIBLE
            }
        }

        var returnBitmap = CompletableDeferred<Bitmap?>()

        // The result is produced on the main thread and awaited here, so the caller gets either
        // null or the finished capture.
        CoroutineScope(Dispatchers.Main).launch {

            // isShow gives null and no capture (the capture ends with goneBtnForScreen(true)).
            if (isShow) {
                // goneBtnForScreen(true) is also what getBitmapFromView calls to finish a capture,
                // so returning early here keeps that call from starting another capture.
                returnBitmap.complete(null)
                return@launch
            }
            // At this point the share look set above is in place. getBitmapFromView waits one
            // second, draws it, and then switches back.
            returnBitmap.complete(
                this@DeliveryPatternFragment.getBitmapFromView(
                    binding.layoutFunScroll,
                    binding.layoutFunScroll.getChildAt(0).width,
                    binding.layoutFunScroll.getChildAt(0).height
                )
            )
        }
        return returnBitmap.await()
    }

    /**
     * Each tap launches on the main thread in the fragment's lifecycleScope and hands this
     * fragment to the DeliveryFragment method. Share also passes the tapped view.
     */
    fun btnOnClick() {
        binding.btnFunDownload.onThrottleClick{
            lifecycleScope.launch(Dispatchers.Main) {
                downloadContent(this@DeliveryPatternFragment)
            }
        }
        binding.btnFunShare.onThrottleClick { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                shareContent(this@DeliveryPatternFragment, view)
            }
        }
    }

    fun applyTheme() {
    }

    /**
     * binding must be assigned before observeContent and btnOnClick, because both register
     * callbacks that use it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false, so the fragment manager adds the returned root to container.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_delivery_pattern,
            container,
            false
        )
        observeContent()
        btnOnClick()
        applyTheme()
        return binding.root
    }
}
