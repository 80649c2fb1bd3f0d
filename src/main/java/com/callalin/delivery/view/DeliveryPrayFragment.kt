/*
 * Shows one pray entry from the activity-scoped DeliveryOthersViewModel. onCreateView inflates the
 * data binding and then subscribes to the content map, and each map the view model emits refills
 * the screen. observeContent reads binding, so the inflate step must come before it.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryPrayBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import java.util.Hashtable
import lib.page.core.util.CLog

class  DeliveryPrayFragment :DeliveryFragment(), View.OnClickListener{

    lateinit var binding: FragmentDeliveryPrayBinding

    protected lateinit var category: Hashtable<String, String>

	private var isAnswer = false

	private val viewModel: DeliveryOthersViewModel by activityViewModels()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
	}

    /**
     * Returns no bitmap for this screen, whatever visible is.
     */
    override suspend fun goneBtnForScreen(visible: Boolean): Bitmap? {
        return null
    }

	private var copybuffer =""

	fun observeContent() {

        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed;
        // each new map scrolls the page back to the top before filling it.
        viewModel.content.observe(viewLifecycleOwner){
			val contents = ArrayList<String>()

            binding.layoutScroll.fullScroll(ScrollView.FOCUS_UP)

			var value = it["image_1"]
			// Only the part before the first dot is kept and ".webp" is appended, so "rose.png"
			// becomes rose.webp under the prays image path, which Glide loads into imageMain.
			value?.let{ url ->
				val value_arr = url.split(".")
				val editVal = value_arr[0]
				CLog.e("image1 Url : $editVal, ${"https://content.example/bible/datas/prays/$editVal"+".webp"}")
				Glide.with(binding.root.context)
					.load("https://content.example/bible/datas/prays/$editVal"+".webp")
					.into(binding.imageMain)
			}
            // Each text key follows the same rule: when present, its text is set and shown; when
            // absent, its view is set to GONE so the previous map's text is not left on screen.
            value = it["main_content"]
            value?.let {
                binding.textMainContent.setText(it)
                binding.textMainContent.setVisibility(View.VISIBLE)
            } ?: binding.textMainContent.setVisibility(View.GONE)

            value = it["explanation"]
            value?.let {
                binding.textExplanation.setText(it)
                binding.textExplanation.setVisibility(View.VISIBLE)
            } ?: binding.textExplanation.setVisibility(View.GONE)

            value = it["similar"]
            value?.let {

                binding.textSimilar.setText(it)
                binding.textSimilar.setVisibility(View.VISIBLE)
            } ?: binding.textSimilar.setVisibility(View.GONE)

            value = it["word"]
            value?.let {
                binding.textWord.setText(it)
                binding.textWord.setVisibility(View.VISIBLE)
            } ?: binding.textWord.setVisibility(View.GONE)

            value = it["example1"]
            value?.let {
                binding.textExample1.setText(it)
                binding.textExample1.setVisibility(View.VISIBLE)
            } ?: binding.textExample1.setVisibility(View.GONE)

        }

	}

	override fun onClick(view: View) {
		TODO("Not yet implemented")
	}

	override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_pray, container, false)
        // Gives the binding this fragment as its lifecycle owner, so LiveData used in the layout
        // can update it.
        binding.setLifecycleOwner(this)

		CLog.d("JDOE", "onCreateView PrayMainFragment ")


		observeContent()

        return binding.root
    }
}
