/*
 * Dialog that lets the user pick a follow-system, light or dark theme with three radio buttons.
 * onCreate restores the stored choice and then listens for changes. Each new choice is saved under
 * UI_DARK_MODE, applied through AppCompatDelegate and passed to themeChangeListener. When attached
 * to a window, the dialog also applies the configured locale to its resources and to the JVM
 * default.
 */
package lib.page.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale
import lib.page.core.util.BaseCoreDialog
import net.melsara.databinding.DialogSettingThemeBinding

class ThemeSettingDialog(context: Context) : BaseCoreDialog(context) {
    private lateinit var binding: DialogSettingThemeBinding
    /**
     * Optional; receives the mode code after it has been stored and applied.
     */
    var themeChangeListener: ((Int) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val context = context
        // Locale errors are printed and ignored, so the dialog still shows.
        try {
            val res = context.resources
            val configuration = Configuration()
            configuration.locale = ConfigHolder.mConstants.locale
            Locale.setDefault(ConfigHolder.mConstants.locale)
            res.updateConfiguration(configuration, res.displayMetrics)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = DialogSettingThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.buttonDone.setOnClickListener{
            dismiss()
        }
        // 0 = follow system, 1 = light, 2 = dark
        val initMode = PrefsStore.getInt(defaultMode, "UI_DARK_MODE")
        when (initMode) {
            0 -> binding.radioSystem.isChecked = true
            1 -> binding.radioLight.isChecked = true
            2 -> binding.radioDark.isChecked = true
            else -> {
            }
        }
        // Listeners are added after the initial check, so restoring the saved mode does not call
        // themeChangeListener. Only the newly checked button reports; the one it unchecks does not.
        binding.radioSystem.setOnCheckedChangeListener  {
                _: CompoundButton?, isChecked: Boolean -> if (isChecked) choose(0)
        }
        binding.radioDark.setOnCheckedChangeListener {
                _: CompoundButton?, isChecked: Boolean -> if (isChecked) choose(2) }
        binding.radioLight.setOnCheckedChangeListener {
                _: CompoundButton?, isChecked: Boolean -> if (isChecked) choose(1) }
    }

    /** Stores the mode, applies it to the app's night mode and reports it. */
    private fun choose(mode: Int) {
        PrefsStore.putInt("UI_DARK_MODE", mode)
        // For example, mode 2 gives MODE_NIGHT_YES; 0 and any unknown value fall back to following
        // the system.
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                1 -> AppCompatDelegate.MODE_NIGHT_NO
                2 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
        themeChangeListener?.invoke(mode)
    }

    companion object {
        /**
         * Equals the follow-system code and is passed to PrefsStore.getInt together with the key
         * in onCreate.
         */
        const val defaultMode: Int = 0
    }
}
