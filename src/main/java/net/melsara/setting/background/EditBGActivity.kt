/*
 * Displays the saved background photos from EditBGViewModel in a grid and lets the user view, add
 * or delete them. The view model's selectedItems flow feeds the adapter and the total-count label,
 * and its stateFlow asks the screen to open a photo in PagingGalleryActivity. Scrolling to the
 * bottom asks the view model for the next page. Returning from GalleryPickerActivity reloads the
 * list from scratch. onCreate must inflate the binding before initViews and initListeners run,
 * because both read it.
 */
package net.melsara.setting.background

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import lib.page.core.BaseActivity2
import lib.page.core.GalleryEntity
import lib.page.core.dialog.DialogTwoButton
import lib.page.core.gallery.GalleryPickerActivity
import lib.page.core.gallery.GalleryRepository
import lib.page.core.gallery.PagingGalleryActivity
import lib.page.core.gallery.PagingViewModel
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.GeneralAdapter
import lib.page.core.util.GeneralViewHolder
import lib.page.core.util.UiUtil
import net.melsara.R
import net.melsara.databinding.ActivityEditBgBinding

class EditBGActivity : BaseActivity2() {

    private lateinit var binding: ActivityEditBgBinding

    var deleteDialog: DialogTwoButton? = null

    /**
     * A custom factory is needed because EditBGViewModel takes a GalleryRepository in its
     * constructor, which the default provider cannot supply.
     */
    val viewModel by viewModels<EditBGViewModel>{
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return EditBGViewModel(GalleryRepository()) as T
            }
        }
    }

    /**
     * Both checks use full equality, so an entity whose fields change is diffed as a removal plus
     * an insertion rather than an in-place update.
     */
    val adapter = GeneralAdapter(object: DiffUtil.ItemCallback<GalleryEntity>() {
        override fun areContentsTheSame(oldItem: GalleryEntity, newItem: GalleryEntity): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: GalleryEntity, newItem: GalleryEntity): Boolean {
            return oldItem == newItem
        }

    }, { viewType, parent -> GeneralViewHolder.create(parent, viewType, viewModel)}, itemLayout = {R.layout.layout_saved_bg_item})

    public override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        window.statusBarColor = getColor(R.color.theme1_appbar)
        // False gives light status bar icons, which suit the dark app bar colour set just above.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        binding = ActivityEditBgBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        initListeners()
    }

    private fun initViews() {
        binding.rcPhoto.adapter = adapter

        // The cast relies on the layout XML declaring a GridLayoutManager for rcPhoto; any other
        // manager throws here.
        val gridLayoutManager = binding.rcPhoto.layoutManager as GridLayoutManager
        val spanCount = gridLayoutManager.spanCount

        binding.rcPhoto.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)
                val column = itemPosition % spanCount

                // Every item gets the same left and bottom offset whatever its column.
                outRect.left = UiUtil.getPixel(16)
                outRect.bottom = UiUtil.getPixel(16)
            }
        })

    }

    private fun initListeners() {
        repeatOnStarted {
            viewModel.selectedItems.collect {
                // The list is copied before submitList so the adapter diffs against its own
                // instance rather than the flow's list.
                adapter.submitList(it.toMutableList())

                binding.textTotalCount.text =
                    getString(R.string.txt_total_count, it.size)
            }
        }

        repeatOnStarted {
            // collectLatest cancels handling of an earlier state if a newer one arrives first.
            viewModel.stateFlow.collectLatest { stateFlow: EditBGViewModel.State ->
                when(stateFlow) {
                    is EditBGViewModel.State.OpenDetail -> {
                        val intent =
                            Intent(
                                this@EditBGActivity,
                                PagingGalleryActivity::class.java
                            )
                        // indexOf returns -1 if the tapped item is no longer in the current list.
                        intent.putExtra(
                            "start_index",
                            viewModel.selectedItems.value.indexOf(stateFlow.item)
                        )
                        // Paths are mapped in the same order as selectedItems, so start_index
                        // points at the tapped photo in this list.
                        intent.putExtra("list", ArrayList(viewModel.selectedItems.value.map { PagingViewModel.PagingItem(it.path) }))
                        startActivity(intent)
                    }
                }
            }
        }

        // Load the next page once the list can no longer scroll down
        binding.rcPhoto.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Direction 1 means downward, so this fires on each scroll-state change while the
                // list is at its end, and loadMore may be called more than once.
                if (!recyclerView.canScrollVertically(1)) {
                    viewModel.loadMore()
                }
            }
        })

        binding.buttonPickPhoto.setOnClickListener {
            val intent = Intent(this, GalleryPickerActivity::class.java)
            modifyResultLauncher.launch(intent)
        }
        binding.buttonClose.setOnClickListener {
            finish()
        }

        binding.buttonDeleteAll.setOnClickListener {
            // A new dialog replaces the stored one on every tap.
            deleteDialog = DialogTwoButton.newInstance(
                title = getString(R.string.txt_delete_all_photo),
                warningIcon = lib.page.core.R.drawable.ic_warning
            )
            deleteDialog!!.addOkListener{
                viewModel.removeAll()
            }
            deleteDialog?.show(supportFragmentManager, null)
        }
    }

    /**
     * Registered as a property initializer, during construction, which is before the activity is
     * started, as registerForActivityResult requires; the result is ignored, so even a cancelled
     * pick triggers clearAndLoad.
     */
    val modifyResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        viewModel.clearAndLoad()
    }

}
