/*
 * A dialog that lists items through an OffAppItemAdapter and reports the adapter's selected key to
 * a listener when Done is pressed. onCreate inflates the layout and binds the view fields.
 * onAttachedToWindow relies on those fields: it fills the title, installs a new adapter, applies
 * the app locale, wires the buttons and then refreshes the data. Cancel only dismisses the dialog.
 */
package lib.page.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import lib.page.core.util.BaseCoreDialog
import net.melsara.setting.lockscreen.OffAppItemAdapter

class OffAppDialog(context: Context) : BaseCoreDialog(context) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Called only from the Done button, with the key the adapter reports as selected.
     */
    interface OnTimeoutSelectListener {
        fun onTimeoutSelected(key: String)
    }

    lateinit var layout_title: LinearLayout
    lateinit var icon_title: ImageView
    lateinit var text_title: TextView

    lateinit var list: RecyclerView

    @JvmField
    var adapter: OffAppItemAdapter? = null

    lateinit var button_cancel: Button
    lateinit var button_done: Button

    @JvmField
    var listener: OnTimeoutSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(net.melsara.R.layout.dialog_setting)

        layout_title = findViewById<View>(net.melsara.R.id.layout_title) as LinearLayout

        icon_title = findViewById<View>(net.melsara.R.id.icon_title) as ImageView
        text_title = findViewById<View>(net.melsara.R.id.text_title) as TextView

        list = findViewById<View>(net.melsara.R.id.list) as RecyclerView

        button_cancel = findViewById<View>(net.melsara.R.id.button_cancel) as Button
        button_done = findViewById<View>(net.melsara.R.id.button_done) as Button
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        icon_title.setImageResource(net.melsara.R.drawable.setting_off)
        text_title.setText(net.melsara.R.string.title_off_app)
        context?.let {
            // A new adapter is created on every attach and replaces any adapter from an earlier
            // showing.
            adapter = OffAppItemAdapter(it)
            list.adapter = adapter
        }
        // Applies the configured locale to the resources and to the process default. A failure is
        // only printed, so the dialog still finishes setting up.
        try {
            context.resources.apply {
                val configuration = Configuration()
                configuration.locale = AppConfig.mConstants.locale
                Locale.setDefault(AppConfig.mConstants.locale)
                updateConfiguration(configuration, displayMetrics)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        button_cancel.setOnClickListener { dismiss() }
        button_done.setOnClickListener {
            // With no adapter nothing is reported, but the dialog still closes.
            adapter?.let { listener?.onTimeoutSelected(it.getSelectedKey()) }
            dismiss()
        }
        layout_title.setBackgroundColor(context.getColor(R.color.theme1_appbar))
        // This runs last, after the new adapter is attached to the list.
        adapter?.refreshData()
    }
}
