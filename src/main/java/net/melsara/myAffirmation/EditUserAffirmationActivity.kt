/*
 * Writes or edits one own entry. onCreate reads the entry or the start category from the intent,
 * checks the matching chip and fills the fields; after that, each chip change reaches the view
 * model through onCategoryChecked. Picked images and the edited entry's stored images go into the
 * view model's gallery list, which the horizontal adapter shows. save() checks the text and then
 * either asks for an insert or changes the edited row and asks for a modify. The activity waits
 * for the ContentSaved state, counts that category's entries off the main thread, returns the
 * count and finishes.
 */
package net.melsara.myAffirmation

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import lib.page.core.BaseActivity2
import lib.page.core.ContentRow
import lib.page.core.GalleryItem
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.GeneralAdapter
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.category.CategoryViewModel
import net.melsara.data.AffirmationItem
import net.melsara.databinding.ActivityEditUserAffirmationBinding

/**
 * Writes a new own entry (own affirmation, own quote with its source, goal, to-do, idea, thanks) or edits one.
 * MyAffirmationContract hands the entry to edit under "data", MyAffirmationContract2 the category to start in
 * under "categoryCode". A save answers RESULT_OK with "result" = the entry count of the saved category.
 */
@AndroidEntryPoint(BaseActivity2::class)
class EditUserAffirmationActivity : Hilt_EditUserAffirmationActivity() {
    lateinit var binding: ActivityEditUserAffirmationBinding

    val viewModel: EditUserAffirmationViewModel by ViewModelLazy(
        EditUserAffirmationViewModel::class,
        ViewModelStoreProvider(this),
        DefaultViewModelFactoryProvider(this),
        ViewModelCreationExtrasProvider(this)
    )

    /** The entry being edited; null while writing a new one. */
    private var editRow: ContentRow? = null

    private val holderFactory = GeneralViewHolderFactory(this)

    private val adapter = GeneralAdapter(object : DiffUtil.ItemCallback<GalleryItem>() {
        // Items match only when they are the same object, so a new list of equal but new
        // GalleryItem objects is diffed as removals and insertions.
        override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem) = oldItem === newItem
        override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem) = oldItem == newItem
    }, holderFactory::invoke, ItemEditGalleryLayoutProvider)

    /**
     * Backing out of the picker returns an empty list, which is passed on as it is.
     */
    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.insertGalleryItem(uris.map { it.toString() })
    }

    /**
     * Lazy because binding is set only in onCreate; reading it before then would throw on the
     * lateinit property.
     */
    private val chipCodes by lazy {
        mapOf(
            binding.chipMyContent.id to CategoryViewModel.CODE_CATEGORY_MY_CONTENT,
            binding.chipMyQuote.id to CategoryViewModel.CODE_CATEGORY_MY_QUOTE,
            binding.chipGoal.id to CategoryViewModel.CODE_CATEGORY_MY_GOAL,
            binding.chipTodo.id to CategoryViewModel.CODE_CATEGORY_MY_TODO,
            binding.chipIdea.id to CategoryViewModel.CODE_CATEGORY_MY_IDEA,
            binding.chipThank.id to CategoryViewModel.CODE_CATEGORY_MY_THANK,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditUserAffirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerGallery.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerGallery.adapter = adapter

        val item = intent.getParcelableExtra<AffirmationItem>("data")
        val row = item?.myContent
        editRow = row
        // An entry from data takes precedence over categoryCode. Example: with no data and
        // categoryCode "1005", the to-do chip is checked; with an unknown code or none, no chip is
        // checked and onCategoryChecked falls back to own content.
        val startCode = row?.category ?: intent.getStringExtra("categoryCode")?.toIntOrNull()
        chipCodes.entries.firstOrNull { it.value == startCode }?.let { binding.chipGroup.check(it.key) }
        if (row != null) {
            binding.editContent.setText(row.explain)
            binding.editName.setText(row.quoteData)
            // The flag lives in the view model, so a later onCreate using the same view model does
            // not add the stored images a second time.
            if (!viewModel.storedImagesListed) {
                viewModel.storedImagesListed = true
                // listOfNotNull skips empty image slots and keeps img1 to img5 in order.
                viewModel.insertGalleryItem(listOfNotNull(row.img1, row.img2, row.img3, row.img4, row.img5))
            }
        }
        // Called here by hand because the chip was checked before the listener existed; this sends
        // the starting category to the view model.
        onCategoryChecked()
        binding.chipGroup.setOnCheckedStateChangeListener { _, _ -> onCategoryChecked() }

        binding.btnClose.onThrottleClick { finish() }
        binding.btnAddImage.onThrottleClick { pickImages.launch("image/*") }
        binding.btnSave.onThrottleClick { save() }

        repeatOnStarted {
            viewModel.galleryItemList.collectLatest { adapter.submitList(it) }
        }
        // The quote chip shows only while the content has quotes (or the entry is already a quote).
        repeatOnStarted {
            // A null value means the answer is not known yet, and the chip is left as it is.
            viewModel.haveQuote.collectLatest { have ->
                if (have != null) binding.chipMyQuote.isVisible = have || binding.chipMyQuote.isChecked
            }
        }
        repeatOnStarted {
            viewModel.uiState.collectLatest { state ->
                if (state is EditUserAffirmationViewModel.UiState.ContentSaved) {
                    // The count is read on the IO dispatcher, and collectLatest cancels it if a
                    // newer state arrives first.
                    val count = withContext(Dispatchers.IO) { viewModel.getItemCountByType(state.data.category) }
                    setResult(RESULT_OK, Intent().putExtra("result", count))
                    finish()
                }
            }
        }
    }

    private fun onCategoryChecked() {
        // With no chip checked, checkedChipId matches no key, so the entry counts as own content.
        val code = chipCodes[binding.chipGroup.checkedChipId] ?: CategoryViewModel.CODE_CATEGORY_MY_CONTENT
        viewModel.changeCategory(code)
        binding.editName.isVisible = code == CategoryViewModel.CODE_CATEGORY_MY_QUOTE
    }

    private fun save() {
        val content = binding.editContent.text.toString().trim()
        // The text was trimmed, so text made only of spaces is refused as well.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.edit_mylist_hint, Toast.LENGTH_SHORT).show()
            return
        }
        val name = binding.editName.text.toString().trim()
        val row = editRow
        if (row == null) {
            viewModel.insertMyContent(content, name)
        } else {
            // The edited row is changed in place; the quote source is kept only while the quote
            // chip is checked, so switching to another category clears it.
            row.explain = content
            row.quoteData = if (viewModel.clickCategory == CategoryViewModel.CODE_CATEGORY_MY_QUOTE) name else null
            viewModel.modifyMyContent(row)
        }
    }
}
