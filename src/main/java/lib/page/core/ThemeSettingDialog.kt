package lib.page.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.CompoundButton
import java.util.Locale
import lib.page.core.util.BaseCoreDialog
import net.melsara.databinding.DialogSettingThemeBinding

class ThemeSettingDialog(context: Context) : BaseCoreDialog(context) {
    private lateinit var binding: DialogSettingThemeBinding
    var themeChangeListener: ((Int) -> Unit)? = null

    /**
     * Applies the ConfigHolder locale and default locale each time the dialog attaches. Any
     * failure is only printed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val context = context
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
        // A stored value outside 0..2 leaves every radio unchecked.
        when (initMode) {
            0 -> binding.radioSystem.isChecked = true
            1 -> binding.radioLight.isChecked = true
            2 -> binding.radioDark.isChecked = true
            else -> {
            }
        }
        // Listeners are added after the initial check, so restoring the saved mode does not call
        // themeChangeListener. The Boolean is ignored, so unchecking a button also reports its
        // mode.
        binding.radioSystem.setOnCheckedChangeListener  {
                _: CompoundButton?, _: Boolean -> themeChangeListener?.invoke(0)
        }
        binding.radioDark.setOnCheckedChangeListener {
                _: CompoundButton?, _: Boolean -> themeChangeListener?.invoke(2) }
        binding.radioLight.setOnCheckedChangeListener {
                _: CompoundButton?, _: Boolean -> themeChangeListener?.invoke(1) }
    }

    companion object {
        /**
         * Used when nothing is stored, which means follow system.
         */
        const val defaultMode: Int = 0
    }
}
