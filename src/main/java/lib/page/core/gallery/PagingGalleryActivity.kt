/*
 * Shows a swipeable full-screen gallery of PagingItem values taken from the launching intent,
 * opening at the "start_index" page, and hands the adapter's current list back as the activity
 * result on back. The intent list seeds both the view model (initItems) and the GeneralAdapter;
 * later galleryItems emissions replace the adapter list, and "back" or "click" strings from
 * stateFlow end the screen or rebind every page. A guide overlay tracks how often it was shown in
 * PrefsStore2 under "GUIDE_COUNT", and a settings-dialog button appears when the package name
 * contains "melsara".
 */
package lib.page.core.gallery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.BaseActivity2
import lib.page.core.Collections2
import lib.page.core.PrefsStore2
import lib.page.core.Strings2
import lib.page.core.databinding.ActivityPagingGalleryBinding
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.CLog
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.GeneralAdapter
import lib.page.core.util.GeneralViewHolder
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.setting.dialog.DialogMainPhotoOnOff

class PagingGalleryActivity : BaseActivity2() {

    lateinit var binding: ActivityPagingGalleryBinding
    /**
     * The factory builds PagingViewModel with no arguments, and viewModels keeps that instance for
     * this activity across configuration changes.
     */
    val viewModel: PagingViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PagingViewModel() as T
            }
        }
    }

    var adapter: GeneralAdapter<PagingViewModel.PagingItem>? = null

    private fun showDialogWithReflection(manager: FragmentManager) {
        try {
            // invoke(null) needs newInstance to be a static no-argument method; a missing method
            // or a failed cast lands in the catch, so no dialog is shown.
            val newInstance = DialogMainPhotoOnOff::class.java.getDeclaredMethod("newInstance").invoke(null) as BaseCoreDialogFragment
            newInstance.show(manager, "DialogMainPhotoOnOff")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        val intent = Intent().apply {
            // The list is copied into an ArrayList so it goes in as a Serializable extra; the
            // extra is null if the adapter was never created.
            putExtra("result_list", adapter?.currentList?.let { ArrayList(it)})
        }
        setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityPagingGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The guide is shown at most 10 times and hides itself after 3 seconds
        if (PrefsStore2.getInt(0,"GUIDE_COUNT") < 10) {
            binding.fieldGuide.visibility = View.VISIBLE
            // Launched in lifecycleScope, so the 3-second hide is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch(Dispatchers.IO) {
                delay(3000)
                withContext(Dispatchers.Main) {
                    binding.fieldGuide.visibility = View.GONE
                }
            }
            // Incremented on each display, e.g. a stored 9 shows the guide once more and saves 10,
            // hiding it on later launches.
            PrefsStore2.putInt("GUIDE_COUNT", PrefsStore2.getInt(0, "GUIDE_COUNT")+1)
        } else {
            binding.fieldGuide.visibility = View.GONE
        }

        binding.fieldGuide.onThrottleClick {
            binding.fieldGuide.visibility = View.GONE
            // Tapping the guide saves the cap value, so it is not shown again.
            PrefsStore2.putInt("GUIDE_COUNT", 10)
        }
        binding.btnRight.onThrottleClick {
            // ViewPager2 clamps the target to the valid page range, so pressing past either end
            // does nothing.
            binding.pager.setCurrentItem(binding.pager.currentItem + 1)
        }
        binding.btnLeft.onThrottleClick {
            binding.pager.setCurrentItem(binding.pager.currentItem - 1)
        }

        val startIndex = intent.getIntExtra("start_index", 0)
        // The caller must supply "list" as an ArrayList of PagingItem.
        val list = intent.getSerializableExtra("list") as ArrayList<PagingViewModel.PagingItem>
        // The counter is 1-based, e.g. start_index 2 with 5 items shows "3 / 5".
        binding.textCount.text = "${startIndex + 1} / ${list.size}"
        // The close button stays hidden on an empty list or when the first item's hideClose is
        // true.
        if (Collections2.firstOrNull(list)?.hideClose == false) {
            binding.btnClose.visibility = View.VISIBLE
            binding.btnClose.onThrottleClick { finish() }
        }
        viewModel.initItems(list)

        adapter = GeneralAdapter<PagingViewModel.PagingItem>(
            object : DiffUtil.ItemCallback<PagingViewModel.PagingItem>() {
                override fun areItemsTheSame(oldItem: PagingViewModel.PagingItem, newItem: PagingViewModel.PagingItem) = oldItem == newItem
                // Contents always count as changed, so every item kept across a resubmit is
                // rebound.
                override fun areContentsTheSame(oldItem: PagingViewModel.PagingItem, newItem: PagingViewModel.PagingItem) = false
            },
            { viewType: Int, parent: ViewGroup ->
                GeneralViewHolder.create(parent, viewType, viewModel)
            },
            { lib.page.core.R.layout.layout_paging_item }
        )
        binding.pager.adapter = adapter
        // The jump waits for the diff to commit and is posted so the pager has items laid out;
        // false skips the scroll animation.
        adapter!!.submitList(list) {
            binding.pager.post {
                binding.pager.setCurrentItem(startIndex, false)
            }
        }

        binding.pager.setPageTransformer(DepthPageTransformer())
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Uses the size of the intent list, not of later adapter lists.
                binding.textCount.text = "${position + 1} / ${list.size}"
            }
        })

        viewModel.galleryItems.observe(this) { items ->
            CLog.d("gallery Collected")
            // A fresh mutable copy is submitted so the adapter diffs it against its current list.
            adapter?.submitList(Collections2.toMutableList(items)) { }
        }

        repeatOnStarted {
        }

        repeatOnStarted {
            viewModel.stateFlow.collect {
                when (it) {
                    "back" -> {
                        onBackPressed()
                    }
                    "click" -> {
                        // Forces every page to rebind, e.g. after an item's state changed.
                        binding.pager.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        val packageName = packageName

        if (Strings2.contains(packageName, "melsara", false)) {
            binding.txtDialogBtn.visibility = View.VISIBLE
            binding.txtDialogBtn.text = getString(lib.page.core.R.string.setting_photo_btn_txt)
            binding.txtDialogBtn.onThrottleClick {
                showDialogWithReflection(supportFragmentManager)
            }
        } else {
            binding.txtDialogBtn.visibility = View.GONE
        }
    }
}
