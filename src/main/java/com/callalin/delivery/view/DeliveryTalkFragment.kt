/*
 * Builds a two-bubble "talk" quiz screen from the activity-shared DeliveryOthersViewModel content:
 * a main-sentence bubble and an optional example bubble, one of which becomes the quiz target
 * chosen through keyUpAndDown. Each content emission rebuilds the bubbles through
 * inflateAnimalDialog and checkExample, then hands the target text to containerQuizExample. The
 * quiz reports answers back into onAnswerChanged, which mirrors them into the target bubble and,
 * when the quiz ends, tells the activity whether the answer matched. Step changes observed from
 * the view model switch between quiz controls and download/share buttons. goneBtnForScreen
 * restyles the layout for capture and returns a bitmap of the scroll content.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.callalin.delivery.DeliveryOthersActivity
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryTalkBinding
import com.callalin.delivery.databinding.ItemDialogAnimalBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import java.util.Hashtable
import java.util.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.DpConverter
import lib.page.core.PrefsStore2
import lib.page.core.RichTextSpanner
import lib.page.core.TtsManager
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

/**
 * Bubble bindings, the bubble counter and keyUpAndDown are shared state that observeContent resets
 * on every content change; the other methods read them.
 */
class DeliveryTalkFragment : DeliveryFragment() {

    private val viewModel: DeliveryOthersViewModel by activityViewModels()
    lateinit var binding: FragmentDeliveryTalkBinding

    /**
     * Parity decides the bubble kind in inflateAnimalDialog: odd gives an UP_DIALOG bubble and
     * even a DOWN_DIALOG bubble; it is incremented after each inflation.
     */
    var animalDialogCount = 1
    /**
     * Bubble bindings in the order they were added; onAnswerChanged uses the last entry to run the
     * end-of-quiz check once.
     */
    var viewArray = arrayListOf<ItemDialogAnimalBinding>()

    /**
     * Tag value of the bubble the quiz is about: UP_DIALOG targets main_content and DOWN_DIALOG
     * targets example1.
     */
    var keyUpAndDown = DOWN_DIALOG

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_talk, container, false)
        binding.lifecycleOwner = this

        observeContent()
        initListeners()
        btnOnClick()

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun observeContent() {
        // Bubbles, the counter and the quiz are all rebuilt on each emission; any null or missing
        // field is read as an empty string.
        viewModel.content.observe(viewLifecycleOwner) { talk ->

            // RANDOM_DIALOG picks the up or down dialog at random
            keyUpAndDown = PrefsStore2.getInt(DOWN_DIALOG, KEY_TALK_UP_DOWN)
                .let { if (it == RANDOM_DIALOG) Random().nextInt(2) else it }

            // Clearing viewArray along with the views keeps bubbles from earlier content out of
            // the tag loops and out of viewArray.last().
            binding.layoutMain.removeAllViews()
            viewArray.clear()
            animalDialogCount = 1

            // STEP_ONE로 설정
            viewModel.setStep(DeliveryOthersActivity.STEP_ONE)

            val mainText = talk?.get("main_content") ?: ""
            val meaningText = talk?.get("meaning") ?: ""
            // With an empty main_content the screen stays cleared and no quiz, step observer or
            // content loading is set up; talk is non-null whenever this branch runs, so the later
            // talk!! cannot throw.
            if (mainText.isNotEmpty()) {
                CLog.d("DEVLOG", "keyUpAndDown - > " + keyUpAndDown)

                // UP: the main bubble gets the remove button and the quiz is built from
                // main_content and meaning. DOWN: only the example bubble gets the remove button
                // and the quiz is built from example1 and example1_meaning.
                if (keyUpAndDown == UP_DIALOG) {
                    binding.layoutMain.addView(inflateAnimalDialog(mainText, meaningText, true))
                    checkExample(talk!!, false)
                    binding.containerQuizExample.setupQuiz(
                        mainText,
                        meaningText,
                    ) { answer, end ->
                        CLog.e("onAnswerChanged: H")
                        onAnswerChanged(answer, end)
                    }
                } else {
                    binding.layoutMain.addView(
                        inflateAnimalDialog(mainText, meaningText, false)
                    )
                    checkExample(talk!!, true)
                    binding.containerQuizExample.setupQuiz(
                        talk.get("example1") ?: "",
                        talk.get("example1_meaning") ?: "",
                        { answer, end ->
                            CLog.e("onAnswerChanged: I")
                            onAnswerChanged(answer, end)
                        },
                    )
                }

                val talkCaegory = talk?.get("category_name") ?: ""
                // Category name goes into textShare, which goneBtnForScreen shows when ok is false
                // and hides when it is true.
                binding.textShare.text = talkCaegory

                observeStep()

                lifecycleScope.launch {
                    deliveryTalkContent()
                }
            }
        }
    }

    /**
     * Receives the quiz's current answer text; end marks a finished answer that must be graded
     * against the target field of the current content.
     */
    private fun onAnswerChanged(answer: SpannableStringBuilder, end: Boolean) {
        CLog.d("onAnswerChanged: ")

        CLog.d("DEVLOG", "answer -> $answer")

        viewArray.forEach { item ->
            val answerText =
                if (keyUpAndDown == UP_DIALOG) {
                    viewModel.content.value?.get("main_content").toString()
                } else {
                    viewModel.content.value?.get("example1").toString()
                }

            // Only the target bubble shows the typed answer; the other bubble keeps its full text.
            if (item.root.tag == keyUpAndDown) {
                item.txtMain.text = answer

            }

            // The check runs once per call, on the last bubble, after every target bubble has been
            // updated. Example: target UP with an example present gives viewArray [main, example],
            // so grading happens on the example item and compares the tag-stripped, trimmed answer
            // with the tag-stripped main_content.
            if (end && item === viewArray.last()) {
                val resultStr = RichTextSpanner.stripTags(answer.toString())
                val answerStr = RichTextSpanner.stripTags(answerText)

                // TextUtils.equals compares the two stripped strings by content; the result
                // decides the argument passed to talkNextStepTwo.
                if (TextUtils.equals(resultStr.trim(), answerStr.trim())) {
                    CLog.d("DEVLOG", "정답")
                    (activity as DeliveryOthersActivity).talkNextStepTwo(true)
                } else {
                    (activity as DeliveryOthersActivity).talkNextStepTwo(false)
                }
            }
        }

    }

    fun observeStep() {
        viewModel.step.observe(viewLifecycleOwner) {

            // Any step other than STEP_ONE is treated as the answered state: the quiz and hint are
            // hidden and the share and download buttons appear.
            if (it != DeliveryOthersActivity.STEP_ONE) {
                binding.btnFunDownload.visibility = View.VISIBLE
                binding.btnFunShare.visibility = View.VISIBLE
                binding.btnHint.visibility = View.GONE
                binding.containerQuizExample.visibility = View.GONE

                viewArray.forEach {

                    // The target bubble gets its full answer text back and the plain colour,
                    // replacing whatever partial answer the quiz had written into it.
                    if (it.root.tag == keyUpAndDown) {
                        it.imgRemove.visibility = View.GONE
                        it.txtMain.setTextColor(resources.getColorStateList(R.color.talk_main_theme2, null))
                        if (it.root.tag == UP_DIALOG) {
                            it.txtMain.text = viewModel.content.value?.get("main_content")
                        } else {
                            it.txtMain.text = viewModel.content.value?.get("example1")
                        }
                    }
                }
            } else {
                // Back at STEP_ONE, the quiz controls return and the share and download buttons
                // are hidden.
                binding.btnHint.visibility = View.VISIBLE
                binding.containerQuizExample.visibility = View.VISIBLE
                binding.btnFunDownload.visibility = View.GONE
                binding.btnFunShare.visibility = View.GONE
            }
        }
    }

    fun btnOnClick() {
        // Both actions run the base-class helpers in a coroutine on the main dispatcher that is
        // bound to the fragment's lifecycle; throttled clicks keep repeated taps from starting
        // several runs.
        binding.btnFunDownload.onThrottleClick {
            lifecycleScope.launch(Dispatchers.Main) {
                downloadContent(this@DeliveryTalkFragment)
            }
        }

        binding.btnFunShare.onThrottleClick { view ->
            lifecycleScope.launch(Dispatchers.Main) {
                shareContent(this@DeliveryTalkFragment, view)
            }
        }
    }

    fun initListeners() {
        binding.btnHint.onThrottleClick {
            binding.containerQuizExample.revealLetter()
        }

        // Only reaching the bottom matters: once the view cannot scroll further down, the activity
        // is told to hide its scroll animation; this repeats on every scroll event at the bottom.
        binding.layoutFunScroll.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY
            ->
            if (!v.canScrollVertically(1)) {
                CLog.d("DEVLOG", "최하단임")
                (activity as DeliveryOthersActivity).showScrollLottie(false)
            }
        }
    }

    fun checkExample(data : Hashtable<String, String>, isExample: Boolean) {

        // Resetting to 0 makes the example bubble always even, so it is always tagged DOWN_DIALOG.
        // The main bubble is always tagged UP_DIALOG, because observeContent sets the count to 1
        // before inflating it. If example1 is empty the count stays 0 here.
        animalDialogCount = 0
        val exampleText = data["example1"] ?: ""
        val exampleMeanText = data["example1_meaning"] ?: ""

        // With no example1 no second bubble is added, so viewArray holds only the main bubble and
        // that bubble is also viewArray.last().
        if (exampleText.isNotEmpty()) {
            binding.layoutMain.addView(
                inflateAnimalDialog(exampleText, exampleMeanText, isExample)
            )
        }
    }

    /**
     * Returns whatever deleteLetter reports; the remove buttons on the bubbles call this and
     * ignore the result.
     */
    fun deleteAction() : Boolean {
        return binding.containerQuizExample.deleteLetter()
    }

    /**
     * Inflates one bubble, styles it by counter parity, colours its text by whether it is the quiz
     * target, wires its tap and remove actions, and records it in viewArray. isRemove false hides
     * the remove button.
     */
    fun inflateAnimalDialog(main: String, mean: String, isRemove: Boolean): View {
        val newView = ItemDialogAnimalBinding.inflate(layoutInflater)
        newView.root.layoutDirection = View.LAYOUT_DIRECTION_LTR


        if (animalDialogCount % 2 == 1) {  //   UP_DIALOG
            newView.lottieDialog.setAnimation(R.raw.owl_lottie)
            newView.bgDialog.setBackgroundResource(R.drawable.bg_delivery_purple)
            newView.root.tag = UP_DIALOG
        } else {
            // The DOWN bubble uses the penguin animation enlarged 1.8 times, shifted by a 24 dp
            // scroll offset, with the animation and background both aligned to the end side.
            newView.root.tag = DOWN_DIALOG
            val lottieList = newView.lottieDialog
            lottieList.setAnimation(R.raw.penguin)
            lottieList.scaleX = 1.8f
            lottieList.scaleY = 1.8f
            lottieList.scrollY = DpConverter.dpToPx(24)

            (lottieList.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END
            (newView.bgDialog.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.END
            newView.bgDialog.setBackgroundResource(R.drawable.bg_delivery_blue)
        }

        if (!isRemove) {
            newView.imgRemove.visibility = View.GONE
        }

        newView.imgTts.setImageResource(R.drawable.icon_tts_theme2)

        newView.txtMain.apply {
            text = main
            // The target bubble is coloured with color_review_count so it stands out from the
            // other bubble, which uses talk_main_theme2.
            if (newView.root.tag == keyUpAndDown) {
                this.setTextColor(
                    this.resources.getColorStateList(
                        R.color.color_review_count, null
                    )
                )
            } else {
                this.setTextColor(this.resources.getColorStateList(R.color.talk_main_theme2, null))
            }
        }
        newView.txtMean.apply {
            text = mean
            this.setTextColor(
                this.resources.getColorStateList(R.color.delivery_text_tts_light_theme2, null)
            )
        }

        // Tapping a bubble replays its animation and speaks the text it was created with, not the
        // text it currently shows.
        newView.layoutDialog.onThrottleClick {
            newView.lottieDialog.playAnimation()
            TtsManager.getInstance().speak(main)
        }

        newView.imgRemove.onThrottleClick {
            this.deleteAction()
        }

        viewArray.add(newView)
        animalDialogCount++
        return newView.root
    }

    /**
     * Re-reads the up/down preference for content already on screen: it resets the step, restores
     * both full texts, moves the highlight and the remove button to the new target bubble, and
     * rebuilds the quiz for that target.
     */
    fun updateDifficultyButton() {
        viewModel.setStep(1)
        keyUpAndDown = PrefsStore2.getInt(DOWN_DIALOG, KEY_TALK_UP_DOWN)
            .let { if (it == RANDOM_DIALOG) Random().nextInt(2) else it }
        
        viewModel.content.value?.let { talk ->
            
            viewArray.forEach { item ->
                if (item.root.tag == UP_DIALOG) {
                    item.txtMain.text = talk.get("main_content")
                } else {
                    item.txtMain.text = talk.get("example1")
                }

                // Unlike observeContent, the remove button is re-shown here on whichever bubble is
                // now the target, so the button follows the new choice.
                if (item.root.tag == keyUpAndDown) {
                    item.imgRemove.visibility = View.VISIBLE
                    item.txtMain.setTextColor(this.resources.getColor(R.color.color_review_count, null))
                } else {
                    item.txtMain.setTextColor(this.resources.getColor(R.color.talk_main_theme2, null))
                    item.imgRemove.visibility = View.GONE
                }
            }

            CLog.d("DEVLOG", "keyUpAndDown -> $keyUpAndDown")
            if (keyUpAndDown == UP_DIALOG) {
                binding.containerQuizExample.setupQuiz(
                    talk.get("main_content") ?: "",
                    talk.get("meaning") ?: ""
                ) { answer, end ->
                    CLog.e("onAnswerChanged: H")
                    onAnswerChanged(answer, end)
                }
            } else {
                binding.containerQuizExample.setupQuiz(
                    talk.get("example1") ?: "",
                    talk.get("example1_meaning") ?: "",
                    { answer, end ->
                        CLog.e("onAnswerChanged: I")
                        onAnswerChanged(answer, end)
                    },
                )
            }


        }
    }


    /**
     * ok false switches to the capture look (logo, background shape, 20 dp padding on every side
     * except the bottom, category label) and returns a bitmap; ok true restores the on-screen look
     * and returns null.
     */
    override suspend fun goneBtnForScreen(ok: Boolean): Bitmap? {
        if (ok) {
            binding.imageLogo.visibility = View.GONE
            binding.btnFunDownload.visibility = View.VISIBLE
            binding.btnFunShare.visibility = View.VISIBLE
            binding.layoutFunMain.background = null
            binding.textShare.visibility = View.GONE
            binding.lineShare.visibility = View.GONE
            (binding.layoutFunMain.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = DpConverter.dpToPx(0)
                topMargin = DpConverter.dpToPx(0)
                bottomMargin = DpConverter.dpToPx(0)
                rightMargin = DpConverter.dpToPx(0)
            }
            binding.layoutFunMain.setPadding(0, 0, 0, 0)
        } else {
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnFunDownload.visibility = View.GONE
            binding.btnFunShare.visibility = View.GONE
            binding.layoutFunMain.setPadding(
                DpConverter.dpToPx(20),
                DpConverter.dpToPx(20),
                DpConverter.dpToPx(20),
                0
            )
            binding.layoutFunMain.setBackgroundResource(R.drawable.bg_delivery_shape)
            binding.textShare.visibility = View.VISIBLE
            binding.lineShare.visibility = View.VISIBLE
        }

        var bitmap = CompletableDeferred<Bitmap?>()
        lifecycleScope.launch(Dispatchers.Main) {
            // When ok is true the deferred is already completed with null, so the later complete
            // call has no effect; getBitmapFromView is still called, but its result is discarded.
            if (ok) {
                bitmap.complete(null)
            }
            // The bitmap is sized to the scroll view's first child, so it covers the whole content
            // rather than only the visible part.
            bitmap.complete(
                getBitmapFromView(
                    binding.layoutFunScroll,
                    binding.layoutFunScroll.getChildAt(0).width,
                    binding.layoutFunScroll.getChildAt(0).height
                )
            )
        }

        // Suspends the caller until the coroutine on the main dispatcher has completed the
        // deferred.
        return bitmap.await()
    }

    companion object {
        /**
         * Preference key that stores which bubble is the quiz target.
         */
        const val KEY_TALK_UP_DOWN = "KEY_TALK_UP_DOWN"

        /**
         * These values serve both as stored preference values and as bubble view tags;
         * RANDOM_DIALOG is never used as a tag because it is replaced by 0 or 1 when read.
         */
        const val DOWN_DIALOG = 0
        const val UP_DIALOG = 1
        const val RANDOM_DIALOG = 2

    }
}
