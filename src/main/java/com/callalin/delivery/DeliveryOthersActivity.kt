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
import com.callalin.delivery.view.DeliveryFragment
import com.callalin.delivery.view.DeliveryPrayFragment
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
    private var shownType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_delivery_others)
        val categories = readCategories(intent)
        if (categories.isEmpty()) {
            finish()
            return
        }
        viewModel.content.observe(this) { content ->
            binding.textCategoryName.text = content["category_name"] ?: ""
            val type = content["type"]
            if (type != shownType || supportFragmentManager.findFragmentById(R.id.container_fragment) == null) {
                shownType = type
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, fragmentFor(type?.toIntOrNull()))
                    .commitNow()
            }
        }
        lifecycleScope.launch {
            viewModel.flowEvent.collect { onUiEvent(it) }
        }
        binding.btnNext.setOnClickListener {
            viewModel.categoryDone()
            viewModel.loadNextCategory()
        }
        binding.btnClose.setOnClickListener { finish() }
        viewModel.initOthers(categories)
    }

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

    /** The step that shows contents of this UI type. */
    private fun fragmentFor(uiType: Int?): DeliveryFragment = when (uiType) {
        else -> DeliveryPrayFragment()
    }

    private fun onUiEvent(event: DeliveryOthersViewModel.UiEvent) {
        when (event) {
            is DeliveryOthersViewModel.UiEvent.EndOfCategoryEvent -> {
                setResult(RESULT_OK, Intent().putExtra("delivery_done", true))
                finish()
            }
            is DeliveryOthersViewModel.UiEvent.NoContentEvent ->
                Toast.makeText(this, R.string.delivery_no_content, Toast.LENGTH_SHORT).show()
            // Native ads between steps are not part of this build.
            else -> CLog.d("DELIVERY", "event $event")
        }
    }

    fun showScrollLottie(show: Boolean) {
        binding.lottieScroll.visibility = if (show) View.VISIBLE else View.GONE
        if (show) binding.lottieScroll.playAnimation() else binding.lottieScroll.cancelAnimation()
    }

    /** The talk quiz is answered: the talk step shows its full dialogue. */
    fun talkNextStepTwo(correct: Boolean) {
        Toast.makeText(this, if (correct) R.string.delivery_talk_correct else R.string.delivery_talk_wrong, Toast.LENGTH_SHORT).show()
        viewModel.setStep(STEP_TWO)
    }
}
