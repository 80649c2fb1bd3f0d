/*
 * Builds the first emotion-selection step: it lays out every emotion from the activity-scoped view
 * model in rows of two buttons. A tap logs an event and asks the view model for ads for that
 * emotion's unit_code. initView runs inside onCreateView, after the binding is inflated, so
 * layoutAllBtn already exists. It first preloads three ad placements when the host is a
 * BaseActivity2, then pairs up the emotion list.
 */
package com.callalin.delivery.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryEmotionStepOneBinding
import com.callalin.delivery.databinding.ItemPrayEmotionChoiceBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import java.util.Hashtable
import lib.page.core.BaseActivity2
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliveryEmotionStepOneFragment : Fragment() {
    lateinit var binding: FragmentDeliveryEmotionStepOneBinding

    private val viewModel: DeliveryOthersViewModel by activityViewModels()

    /**
     * A null second fills only the left half of a row: the right button then has no text and does
     * nothing when tapped.
     */
    fun inflateEmotionLayout(first: Hashtable<String, String>, second: Hashtable<String, String>?): View {
        val packageName = activity?.getPackageName() ?: ""
        CLog.d("YSKANG", "짝지 -> " + first + " , " + "second " + second)
        val layout = ItemPrayEmotionChoiceBinding.inflate(layoutInflater).apply {
            emotionBtnFirst.onThrottleClick {
                first["unit_code"]?.let { emotionCode ->
                    EventLogger.sendEventLog("click_emotion_unitcode_$emotionCode")
                    viewModel.requestEmotionAds(emotionCode, activity?.getString(R.string.searching_emotion_pray) ?: "")
                }
            }
            emotionBtnSecond.onThrottleClick {
                second?.let {
                    it["unit_code"]?.let { emotionCode ->
                        EventLogger.sendEventLog("click_emotion_unitcode_$emotionCode")
                        viewModel.requestEmotionAds(emotionCode, activity?.getString(R.string.searching_emotion_pray) ?: "")
                    }
                }
            }

            // Icons are looked up by drawable name. Both icons are set inside one try, so if
            // setting the first one throws, the second is never set.
            try {
                emotionImgFirst.setImageResource(resources.getIdentifier(first["icon"], "drawable", packageName))
                emotionImgSecond.setImageResource(resources.getIdentifier(second?.get("icon"), "drawable", packageName))
            } catch (e: Exception) {
            }

            emotionTextFirst.text = first["unit_name"]
            emotionTextSecond.text = second?.get("unit_name")
        }

        return layout.root
    }

    fun initView() {
        preloadAds()

        val listAllEmotion = viewModel.getAllEmotion()
        var tmp: View? = null
        // For example, 5 emotions give last = 4 and indices 0, 2 and 4. At index 4, index + 1
        // equals the size, so the final row holds one emotion. An empty list gives last = -1,
        // which makes an empty range, so no rows are added.
        val last = listAllEmotion.size -1

        (0..last step 2).forEach { index ->
            if (index + 1 == listAllEmotion.size) {
                tmp = inflateEmotionLayout(listAllEmotion[index], null)
            } else {
                tmp = inflateEmotionLayout(listAllEmotion[index], listAllEmotion[index + 1])
            }

            binding.layoutAllBtn.addView(tmp)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<FragmentDeliveryEmotionStepOneBinding>(inflater, R.layout.fragment_delivery_emotion_step_one, container, false).apply {
            // Lets the data binding follow this fragment's lifecycle.
            lifecycleOwner = this@DeliveryEmotionStepOneFragment
        }

        initView()

        return binding.root
    }

    fun preloadAds() {
        // If the host is any other activity, no ads are preloaded.
        if (getActivity() is BaseActivity2) {
            (getActivity() as BaseActivity2).preloadAd("delivery_feel_postpone")
            (getActivity() as BaseActivity2).preloadAd("delivery_feel_done")
            (getActivity() as BaseActivity2).preloadAd("delivery_feel_select")
        }
    }
}
