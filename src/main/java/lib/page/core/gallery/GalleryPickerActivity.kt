/*
 * Shows the device's photos in a paged grid filtered by an album spinner, and lets the user tick
 * them up to a limit. GalleryViewModel holds the state. Its albumId flow picks the paging source
 * that feeds the adapter, its albums flow rebuilds the spinner, and its selectedGalleries flow
 * redraws the Done label and the ticks. Its eventFlow carries one-off events such as opening a
 * photo, hitting the limit or finishing. Albums load only with the read-images permission, which
 * is not asked for again once a request has been answered.
 */
package lib.page.core.gallery

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import lib.page.core.BaseActivity2
import lib.page.core.GalleryPickerSpinnerAdapter
import lib.page.core.R
import lib.page.core.databinding.ActivityGalleryPickerBinding
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.readImagesPermission

/**
 * Picks photos from the device as backgrounds: an album spinner over a grid of the album's photos.
 * A tap ticks a photo, "+" opens it full screen; Done saves the ticked photos in the gallery
 * database and returns RESULT_OK. Extra "count" limits how many can be ticked.
 */
class GalleryPickerActivity : BaseActivity2() {

    lateinit var binding: ActivityGalleryPickerBinding

    val viewModel: GalleryViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return GalleryViewModel(GalleryRepository()) as T
            }
        }
    }

    /**
     * Lazy, so the adapter is built on first use in onCreate, with the view model it reads ticks
     * from.
     */
    private val adapter by lazy { GalleryPagingDataAdapter(viewModel) }

    /**
     * Marks the request as made before handling the answer, so after a denial onPermission shows
     * the notice instead of asking again.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.changeRequestedBefore(true)
        onPermission(granted)
    }

    /** The full-screen view hands back its pages with their ticks. */
    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (result.data?.getSerializableExtra("result_list") as? ArrayList<PagingViewModel.PagingItem>)
            ?.let { viewModel.updatePhotos(it) }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityGalleryPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without the extra, the view model's own limit stays.
        viewModel.maxCount = intent.getIntExtra("count", viewModel.maxCount)

        binding.recycler.layoutManager = GridLayoutManager(this, binding.recycler.startSpanCount)
        binding.recycler.adapter = adapter
        binding.buttonClose.setOnClickListener { finish() }
        binding.buttonDone.setOnClickListener { viewModel.selectAll(this) }

        // Each album id builds a new Pager, and flatMapLatest drops the previous album's pages.
        // cachedIn keeps loaded pages across the stop/start restarts of the collector below.
        val pages = viewModel.albumId.flatMapLatest { bucketId ->
            Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = true)) {
                ImagePagingSource(this, viewModel.handler, viewModel.repository, bucketId)
            }.flow
        }.cachedIn(lifecycleScope)

        repeatOnStarted { pages.collectLatest { adapter.submitData(it) } }
        // Each value on event re-checks the permission and, if granted, loads the albums.
        repeatOnStarted { viewModel.event.collect { onPermission(hasReadPermission()) } }
        repeatOnStarted {
            viewModel.albums.collect { albums ->
                val spinnerAdapter = GalleryPickerSpinnerAdapter(this@GalleryPickerActivity, R.layout.item_bg_spinner, albums.toMutableList(), false)
                binding.spinnerAlbum.adapter = spinnerAdapter
                binding.spinnerAlbum.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        spinnerAdapter.selectedIndex = position
                        // The first entry is "all photos" with id 0, which becomes null, the
                        // no-filter bucket: position 0 gives id 0, then null, then every album.
                        // Any other position passes that album's bucket id.
                        viewModel.setAlbumId(albums.getOrNull(position)?.id?.takeIf { it != 0L })
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }
        repeatOnStarted {
            viewModel.selectedGalleries.collect {
                binding.buttonDone.text = getString(R.string.str_gallery_done) + " (${it.size})"
                // Ticks are read from selectedGalleries when a row binds (setPhotoSelected), so
                // every row is rebound to redraw them.
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }
        repeatOnStarted {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is GalleryViewModel.UiEvent.ExpandItem -> openDetail(event.data)
                    is GalleryViewModel.UiEvent.SelectionCompleted -> {
                        setResult(RESULT_OK, Intent().putExtra("result", 1))
                        finish()
                    }
                    is GalleryViewModel.UiEvent.MaxCountReached -> Toast.makeText(
                        this@GalleryPickerActivity, getString(R.string.str_gallery_max_count, viewModel.maxCount), Toast.LENGTH_SHORT
                    ).show()
                    // Reloads the current album's paging source.
                    GalleryViewModel.UiEvent.AlbumsFetched -> adapter.refresh()
                    else -> {}
                }
            }
        }
    }

    private fun hasReadPermission() =
        ContextCompat.checkSelfPermission(this, readImagesPermission) == PackageManager.PERMISSION_GRANTED

    private fun onPermission(granted: Boolean) {
        binding.textPermission.visibility = if (granted) View.GONE else View.VISIBLE
        when {
            granted -> viewModel.fetchAlbums(this)
            // Granted loads albums; not granted and never asked launches the request; not granted
            // after asking only leaves the notice shown.
            !viewModel.hasRequestedBefore -> permissionLauncher.launch(readImagesPermission)
        }
    }

    /** Opens one photo full screen with its tick, so it can be ticked there. */
    private fun openDetail(uri: String) {
        // The full-screen view gets a one-item list starting at index 0, carrying the current
        // tick; the possibly changed tick returns through detailLauncher.
        val selected = viewModel.selectedGalleries.value.any { it.uri == uri }
        val intent = Intent(this, PagingGalleryActivity::class.java)
            .putExtra("start_index", 0)
            .putExtra("list", arrayListOf(PagingViewModel.PagingItem(uri, selected)))
        detailLauncher.launch(intent)
    }

    private companion object {
        /**
         * Photos per page.
         */
        const val PAGE_SIZE = 60
    }
}
