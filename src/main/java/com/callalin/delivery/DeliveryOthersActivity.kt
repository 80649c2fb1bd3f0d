/*
 * Shows the delivery categories read from the launching intent, one step fragment at a time,
 * inside the container. Each content the view model publishes may swap the fragment, and one-shot
 * events from the view model's flowEvent finish the screen, show a toast or open emotion step two.
 * The observer and showEmotionStepTwo share shownType, so content of the same type keeps the
 * current fragment. The Next button reads whichever fragment is in the container to decide whether
 * to advance within the step, mark the content done, or load the next category.
 */
package com.callalin.delivery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.callalin.delivery.databinding.ActivityDeliveryOthersBinding
import androidx.fragment.app.Fragment
import com.callalin.delivery.view.DeliveryEmotionStepOneFragment
import com.callalin.delivery.view.DeliveryEmotionStepTwo11Fragment
import com.callalin.delivery.view.DeliveryEmotionStepTwoFragment
import com.callalin.delivery.view.DeliveryEtcFragment
import com.callalin.delivery.view.DeliveryFourWordFragment
import com.callalin.delivery.view.DeliveryFunFragment
import com.callalin.delivery.view.DeliveryIdiomFragment
import com.callalin.delivery.view.DeliveryPatternFragment
import com.callalin.delivery.view.DeliveryPrayFragment
import com.callalin.delivery.view.DeliverySoundFragment
import com.callalin.delivery.view.DeliveryTalkFragment
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import lib.page.core.DefaultDeliveryType
import lib.page.core.DeliveryCategory
import lib.page.core.util.CLog

/**
 * Shows the due delivery categories one after another (KEY_DAILY_OTHERS, from MainActivity), or
 * one category opened from a settings or list row (KEY_FRAGMENT). Next marks the content read and
 * moves on; after the last category the result carries delivery_done.
 */
class DeliveryOthersActivity : AppCompatActivity() {
    /**
     * UI_TYPE_9 and UI_TYPE_11 pick emotion step one in fragmentFor, and the string form of
     * UI_TYPE_11 picks the step-two variant.
     */
    companion object {
        const val KEY_DAILY_OTHERS = "key_daily_others"
        const val KEY_FRAGMENT = "key_fragment"
        const val UI_TYPE_9 = 9
        const val UI_TYPE_10 = 10
        const val UI_TYPE_11 = 11
        const val STEP_ONE = 1
        const val STEP_TWO = 2
    }

    val viewModel: DeliveryOthersViewModel by viewModels()
    lateinit var binding: ActivityDeliveryOthersBinding
    /**
     * The type string of the content whose fragment was placed last, e.g. "11". It stays null
     * until the first content arrives, so that first content always places a fragment.
     */
    private var shownType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_delivery_others)
        val categories = readCategories(intent)
        // No categories (neither extra present) closes the screen before any observer is
        // registered or initOthers is called.
        if (categories.isEmpty()) {
            finish()
            return
        }
        // Paging within a type keeps the fragment: "3" followed by "3" keeps
        // DeliveryIdiomFragment, while "3" followed by "9" replaces it with emotion step one. This
        // also keeps an emotion step-two fragment in place while its type is unchanged.
        viewModel.content.observe(this) { content ->
            binding.textCategoryName.text = content["category_name"] ?: ""
            // Content that Next, Prev or a unit change load names its type ui_type.
            val type = content["type"] ?: content["ui_type"]
            if (type != shownType || supportFragmentManager.findFragmentById(R.id.container_fragment) == null) {
                shownType = type
                // commitNow applies the replace at once, so the Next handler's findFragmentById
                // sees the new step straight away.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, fragmentFor(type?.toIntOrNull()))
                    .commitNow()
            }
        }
        // Collection runs in lifecycleScope and stops only when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.flowEvent.collect { onUiEvent(it) }
        }
        // An emotion step-two fragment takes two presses: the first calls setLastStep, the second
        // records emotionDone and loads the next category. Step one moves on without marking
        // anything done. Every other step calls categoryDone before loadNextCategory.
        binding.btnNext.setBtnClickListener {
            val step = supportFragmentManager.findFragmentById(R.id.container_fragment)
            when {
                step is DeliveryEmotionStepTwoFragment && !step.isLastStep -> step.setLastStep()
                step is DeliveryEmotionStepTwo11Fragment && !step.isLastStep -> step.setLastStep()
                step is DeliveryEmotionStepOneFragment -> viewModel.loadNextCategory()
                else -> {
                    if (step is DeliveryEmotionStepTwoFragment || step is DeliveryEmotionStepTwo11Fragment) viewModel.emotionDone()
                    else viewModel.categoryDone()
                    viewModel.loadNextCategory()
                }
            }
        }
        // Prev and Next content only ask the view model; the new content comes back through the
        // content observer.
        binding.btnPrevContent.setOnClickListener { viewModel.loadPrevIndex() }
        binding.btnNextContent.setOnClickListener { viewModel.loadNextIndex() }
        binding.btnClose.setOnClickListener { finish() }
        viewModel.initOthers(categories)
    }

    /**
     * KEY_DAILY_OTHERS wins when both extras are present. KEY_FRAGMENT becomes a single category
     * built from its categoryCode and type. Malformed JSON makes Gson throw inside onCreate.
     */
    private fun readCategories(intent: Intent): List<DeliveryCategory> {
        val gson = Gson()
        intent.getStringExtra(KEY_DAILY_OTHERS)?.let {
            return gson.fromJson(it, object : TypeToken<List<DeliveryCategory>>() {}.type)
        }
        intent.getStringExtra(KEY_FRAGMENT)?.let {
            val type = gson.fromJson(it, DefaultDeliveryType::class.java)
            return listOf(DeliveryCategory(type.categoryCode, type.type))
        }
        return emptyList()
    }

    /** The step that shows contents of this UI type (deliv_category.type). */
    private fun fragmentFor(uiType: Int?): Fragment = when (uiType) {
        // Any other value, such as null, a non-numeric string, 8 or 10, falls to
        // DeliveryPrayFragment.
        1 -> DeliveryTalkFragment()
        2 -> DeliveryFourWordFragment()
        3 -> DeliveryIdiomFragment()
        4 -> DeliveryFunFragment()
        5 -> DeliverySoundFragment()
        6 -> DeliveryPatternFragment()
        7 -> DeliveryEtcFragment()
        UI_TYPE_9, UI_TYPE_11 -> DeliveryEmotionStepOneFragment()
        else -> DeliveryPrayFragment()
    }

    /** An emotion was picked on step one: its content shows on step two. */
    private fun showEmotionStepTwo(unitCode: String) {
        // The view model is told the unit before the fragment swap. shownType still holds the
        // step-one type, so "11" gives DeliveryEmotionStepTwo11Fragment and "9" gives
        // DeliveryEmotionStepTwoFragment.
        viewModel.setNextEmotionStep(unitCode)
        val stepTwo = if (shownType == UI_TYPE_11.toString()) DeliveryEmotionStepTwo11Fragment() else DeliveryEmotionStepTwoFragment()
        supportFragmentManager.beginTransaction().replace(R.id.container_fragment, stepTwo).commitNow()
    }

    private fun onUiEvent(event: DeliveryOthersViewModel.UiEvent) {
        when (event) {
            is DeliveryOthersViewModel.UiEvent.EndOfCategoryEvent -> {
                // The caller gets RESULT_OK with delivery_done set to true only here, at the end
                // of the categories.
                setResult(RESULT_OK, Intent().putExtra("delivery_done", true))
                finish()
            }
            is DeliveryOthersViewModel.UiEvent.NoContentEvent ->
                Toast.makeText(this, R.string.delivery_no_content, Toast.LENGTH_SHORT).show()
            is DeliveryOthersViewModel.UiEvent.PigeonEvent -> event.unitCode?.let { showEmotionStepTwo(it) }
            // Native ads between steps are not part of this build.
            else -> CLog.d("DELIVERY", "event $event")
        }
    }

    /**
     * Visibility and animation change together, so a hidden animation is cancelled rather than
     * left running.
     */
    fun showScrollLottie(show: Boolean) {
        binding.lottieScroll.visibility = if (show) View.VISIBLE else View.GONE
        if (show) binding.lottieScroll.playAnimation() else binding.lottieScroll.cancelAnimation()
    }

    /** The talk quiz is answered: the talk step shows its full dialogue. */
    fun talkNextStepTwo(correct: Boolean) {
        // The toast shows first; setStep(STEP_TWO) then hands the step change to the view model.
        Toast.makeText(this, if (correct) R.string.delivery_talk_correct else R.string.delivery_talk_wrong, Toast.LENGTH_SHORT).show()
        viewModel.setStep(STEP_TWO)
    }
}
