/*
 * Lets the user choose background themes from a grid, a font theme, and a font color and size,
 * then return a result to the calling screen. Data flows one way: ThemeViewmodel exposes
 * background themes and one-shot events as flows and the font theme as LiveData, and observers
 * here redraw the binding from them. Most clicks and touches either call into the view model or
 * open MainActivity with an extra flag that asks for a color or text-size dialog. Results from the
 * gallery and edit launchers both lead to fetchShortCuts(true). The binding must be inflated in
 * onCreate before any observer or listener runs.
 */
package net.melsara.category.theme

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lib.page.core.PrefsStore2
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.ThemeColors
import net.melsara.category.ThemeViewmodel
import net.melsara.databinding.ActivityThemeBinding
import net.melsara.main.MainActivity
import net.melsara.util.EditBGContract
import net.melsara.util.GalleryPickerContract

/**
 * Hilt injects into this activity, and the annotation names BaseActivity as the class its
 * superclass chain extends.
 */
@AndroidEntryPoint(BaseActivity::class)
class ThemeActivity : Hilt_ThemeActivity() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityThemeBinding
    val viewModel: ThemeViewmodel by viewModels()

    /**
     * Built on first use, in setRecyclerview. Stable ids are switched on before the adapter is
     * attached because RecyclerView.Adapter refuses the change once it has observers.
     */
    private val themeAdapter: ThemeAdapter by lazy {
        ThemeAdapter(viewModel).apply {
            setHasStableIds(true)
        }
    }

    // ランチャーを登録する
    private val pickerContract = registerForActivityResult(
        GalleryPickerContract()
    ) { onPickerResult(it) }

    // ランチャーを登録する
    private val editContract = registerForActivityResult(
        EditBGContract()
    ) { onEditResult(it) }

    /**
     * The result code is ignored, so any return from the edit screen, including a cancel, reloads
     * with fetchShortCuts(true).
     */
    private fun onEditResult(resultCode: Int?) {
        viewModel.fetchShortCuts(true)
    }

    private fun observeBackgroundTheme() {
        repeatOnStarted {
            // collectLatest drops an unfinished block when a newer list arrives, so only the
            // newest list is applied. Example: with two selected items, Done is enabled and its
            // label is the save string followed by " (2)". With none selected, the button is
            // disabled.
            viewModel.backgroundThemes.collectLatest {
                themeAdapter.submitList(it)
                val selectedTheme = it.filter { it.isSelected }
                binding.buttonDone.isEnabled = selectedTheme.isNotEmpty()
                binding.textDone.text = resources.getString(R.string.str_save) + " (${selectedTheme.size})"
            }
        }
    }

    private fun observeEventFlow() {
        repeatOnStarted {
            // The color-picker case reorders an existing MainActivity to the front instead of
            // stacking a new one.
            viewModel.eventFlow.collectLatest { event ->
                when(event) {
                    is ThemeViewmodel.ThemeEvent.PickBackgroundEvent -> {
                        pickerContract.launch(null)
                    }
                    is ThemeViewmodel.ThemeEvent.EditBackgroundEvent -> {
                        editContract.launch("")
                    }
                    is ThemeViewmodel.ThemeEvent.OpenColorPickerEvent -> {
                        val intent = Intent(this@ThemeActivity, MainActivity::class.java)
                        intent.putExtra("showDialogColorPicker_BG", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun observeFontTheme() {
        lifecycleScope.launch {
            // The LiveData value is read as a pair of theme type and custom color and passed to
            // themeColorSet. Because it runs in lifecycleScope, this collection lasts until the
            // activity is destroyed.
            viewModel.fontTheme.asFlow().collectLatest {
                themeColorSet(it.first, it.second)
            }
        }
    }

    /**
     * As in onEditResult, the returned Intent is ignored, so a cancelled pick also triggers a
     * refetch.
     */
    private fun onPickerResult(intent: Intent?) {
        viewModel.fetchShortCuts(true)
    }

    private fun saveTheme() {
        viewModel.saveTheme()
        // The result extra and RESULT_OK are set before finish so the caller receives them.
        val intent = Intent()
        intent.putExtra("result", 1)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The oval is tinted with the current ThemeColors.themeColor. showCheck only controls the
     * check mark, which themeColorSet turns on in the custom-palette case.
     */
    fun setColorPallet(showCheck: Boolean = false) {
        binding.bgPallette.setImageResource(R.drawable.bg_palette)
        binding.imgPalletOval.setColorFilter(ThemeColors.themeColor)
        binding.imgPalletOval.visibility = View.VISIBLE
        binding.checkPallet.visibility = if (showCheck) View.VISIBLE else View.GONE
    }

    private fun setOnClickListeners() {
        binding.buttonDone.onThrottleClick {
            saveTheme()
        }

        binding.textClose.onThrottleClick {
            finish()
        }

        // A second listener on the same button swaps the label for the image while it is pressed.
        binding.buttonDone.setOnTouchListener { v, event ->
            onDoneTouch(v, event)
        }

        // Returning true consumes every event, so the checkbox never toggles itself. Its checked
        // state changes only when themeColorSet sets it. The user-click flag is set before
        // changeFontTheme is called.
        binding.checkTheme1.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                viewModel.setUserClick(true)
                viewModel.changeFontTheme(1, 0)
            }
            true
        }
        binding.checkTheme0.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                viewModel.setUserClick(true)
                viewModel.changeFontTheme(0, 0)
            }
            true
        }
        
        binding.fieldPallet.onThrottleClick {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("showDialogColorPicker_FONT", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
        // The same label is refreshed again in onNewIntent.
        binding.textFontSize.text = "${PrefsStore2.getFontSizePercent()}%"
        binding.btnFontSize.onThrottleClick {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("showDialogTextSize", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
    }

    private fun onDoneTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN-> {
                binding.textDone.visibility = View.GONE
                binding.imgDone.visibility = View.VISIBLE
            }
            MotionEvent.ACTION_UP-> {
                binding.textDone.visibility = View.VISIBLE
                binding.imgDone.visibility = View.GONE
            }
        }
        // Returning false lets the button's own touch handling still run after the label swap.
        return false
    }

    private fun setRecyclerview() {
        binding.rcThemeCard.adapter = themeAdapter
        // Spacing is 12 dp in pixels using the system density; at density 2.75 that is 33 px. The
        // layout XML must give the list a GridLayoutManager, or the cast throws.
        binding.rcThemeCard.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = (binding.rcThemeCard.layoutManager as GridLayoutManager).spanCount,
                spacing = (12f * Resources.getSystem().displayMetrics.density).toInt()
            )
        )
    }

    internal fun themeColorSet(themeType: Int, customColor: Int) {
        // 9999 marks a custom palette color
        if (themeType == 9999) {
            setColorPallet(true)
            binding.checkTheme0.isChecked = false
            binding.checkTheme1.isChecked = false
        } else {
            // Example (1, 0): the oval and check are hidden, the default palette image is shown,
            // and checkTheme1 is checked. A nonzero color instead shows the tinted oval without a
            // check.
            if (customColor != 0) {
                setColorPallet()
            } else {
                binding.checkPallet.visibility = View.GONE
                binding.imgPalletOval.visibility = View.GONE
                binding.bgPallette.setImageResource(R.drawable.button_font_color_palette_default)
            }
            // Any type other than 1 at this point, not only 0, checks checkTheme0.
            if (themeType == 1) {
                binding.checkTheme1.isChecked = true
                binding.checkTheme0.isChecked = false
            } else {
                binding.checkTheme1.isChecked = false
                binding.checkTheme0.isChecked = true
            }
        }
    }

    fun changeThemeColor(theme: Int) {
        // The position is saved, then read back into ThemeColors.themePos with 0 as the default,
        // and the custom color is cleared. RESULT_OK is set without finishing, so the caller gets
        // it whenever the activity later finishes.
        PrefsStore2.putInt("THEME_POS", theme)
        ThemeColors.themeColor = 0
        ThemeColors.themePos = PrefsStore2.getInt(0, "THEME_POS")
        val intent = Intent()
        intent.putExtra("result", 1)
        setResult(RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar color and icon style are set before super.onCreate;
        // isAppearanceLightStatusBars = false gives light icons.
        window.apply{
            statusBarColor = getColor(R.color.status_color)
            WindowInsetsControllerCompat(
                this,
                window.decorView
            ).isAppearanceLightStatusBars = false
        }
        super.onCreate(savedInstanceState)

        binding = ActivityThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The adapter and its decoration are attached before observeBackgroundTheme can submit a
        // list.
        setRecyclerview()
        updateBannerBottom(binding.root, binding.adView.root.id, binding.fieldContent.id)
        observeBackgroundTheme()
        observeEventFlow()
        setOnClickListeners()
        observeFontTheme()
    }

    override fun onNewIntent(intent: Intent?) {
        // On a new intent, the font size label is refreshed, the font theme is reloaded through
        // the view model, and the adapter's last item is redrawn.
        super.onNewIntent(intent)
        binding.textFontSize.text = "${PrefsStore2.getFontSizePercent()}%"
        viewModel.loadCurrentFontTheme()
        themeAdapter.notifyItemChanged(themeAdapter.itemCount - 1)
    }

}
