/*
 * Base for full-screen dialog fragments built on a view binding. The constructor takes the
 * binding's inflate function, and onCreateView stores the binding. onViewCreated then sizes the
 * window to fill the screen with a 0.4 dim and calls initView, and onDestroyView drops the
 * binding. Earlier, onAttach applies the locale held in ConfigHolder to the context's resources.
 */
package net.melsara.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.util.Locale
import lib.page.core.ConfigHolder
import lib.page.core.util.BaseCoreDialogFragment

abstract class BaseDialogFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BaseCoreDialogFragment() {

    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so subclasses may use it only
     * while the view exists.
     */
    val binding: VB get() = _binding!!

    fun fixLocale(context: Context) {
        try {
            val res = context.resources
            val conf = Configuration()
            conf.locale = ConfigHolder.mConstants.locale
            Locale.setDefault(ConfigHolder.mConstants.locale)
            // Any exception here is printed and swallowed, leaving the previous configuration in
            // place.
            res.updateConfiguration(conf, res.displayMetrics)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fixLocale(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, height)
        dialog?.window?.setDimAmount(0.4f)

        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference keeps the fragment from holding a destroyed view hierarchy.
        _binding = null
    }

    abstract fun initView()
}
