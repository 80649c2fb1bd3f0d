/*
 * Lets the user pick one colour from a grid of swatches and saves it under "KEY_NOTI_COLOR". The
 * swatch list comes from the comma-separated "KEY_NOTI_COLORS_LIST" preference, or from the
 * noti_colors resource array when that preference is missing or empty. ColorAdapter builds each
 * cell, records its RadioButton in checkedButtons and updates selectedColor when a cell is
 * checked. OK writes selectedColor and dismisses, while cancel dismisses without writing.
 */
package lib.page.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioButton
import lib.page.core.util.CLog
import net.melsara.R

class ColorPickerDialog(context: Context) : LockScreenDialog(context) {
    @JvmField
    var cancelButton: Button? = null

    @JvmField
    var okButton: Button? = null

    @JvmField
    var colorAdapter: ColorAdapter? = null

    /**
     * Holds the colour int being chosen; onCreate loads it from preferences and each cell's
     * listener changes it.
     */
    @JvmField
    var selectedColor: Int = 0

    /**
     * Every RadioButton the adapter has handed out, so that checking one can uncheck the rest.
     */
    @JvmField
    val checkedButtons = ArrayList<RadioButton>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_noti_color)
        // The default comes first and the key second here, the reverse of the putInt call on OK.
        selectedColor = PrefsStore2.getInt(
            Color.parseColor("#fefdcf"),
            "KEY_NOTI_COLOR"
        )
        cancelButton = findViewById<View>(R.id.button_cancel) as Button
        okButton = findViewById<View>(R.id.button_ok) as Button
        val str = PrefsStore2.getString("KEY_NOTI_COLORS_LIST", null)
        CLog.d("COLORDLG", "COLOR STRING :: $str")
        if (str == null || str.isEmpty()) {
            val colors = context.resources.getStringArray(R.array.noti_colors)
            colorAdapter = ColorAdapter(colors)
        } else {
            // For "#112233,#445566" this gives two entries. Each entry must be a string
            // Color.parseColor accepts, or getView throws IllegalArgumentException for that cell.
            val colors = str.split(",").toTypedArray()
            colorAdapter = ColorAdapter(colors)
        }
        val colorList = findViewById<View>(R.id.color_list) as GridView
        val colors = context.resources.getStringArray(R.array.noti_colors)
        for (i in colors.indices) {
            CLog.d("COLORDLG", "COLOR :: ${colors[i]}")
        }
        colorList.adapter = colorAdapter
        cancelButton!!.setOnClickListener { dismiss() }
        okButton!!.setOnClickListener {
            PrefsStore2.putInt("KEY_NOTI_COLOR", selectedColor)
            dismiss()
        }
    }

    inner class ColorAdapter(@JvmField val colors: Array<String>) : BaseAdapter() {
        override fun getCount(): Int {
            return colors.size
        }

        override fun getItem(position: Int): Any {
            return colors[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh view is inflated on every call and convertView is ignored, so checkedButtons
            // grows with each rebind.
            val colorItemView = View.inflate(context, R.layout.item_noti_color, null)
            val sizeInPx = context.resources.getDimensionPixelSize(R.dimen.size_noti_color_item)
            colorItemView.layoutParams = ViewGroup.LayoutParams(sizeInPx, sizeInPx)
            val colorInt = Color.parseColor(colors[position])
            val colorField: ImageView = colorItemView.findViewById(R.id.color_field)
            // mutate() gives this cell its own drawable state, so setColor and setStroke do not
            // change other cells that share the resource.
            val colorDrawable = colorField.drawable.mutate() as GradientDrawable
            colorDrawable.setColor(colorInt)
            val radioField = colorItemView.findViewById<View>(R.id.radio_field) as RadioButton
            // Colours are compared as full ARGB ints; a six-digit hex string parses with alpha
            // 0xFF, so it matches a stored value saved from the same string.
            if (colorInt == selectedColor) {
                colorDrawable.setStroke(2, Color.parseColor("#5054f8"))
                radioField.setChecked(true)
            } else {
                colorDrawable.setStroke(2, Color.parseColor("#e1e1e1"))
                radioField.setChecked(false)
            }
            if (!checkedButtons.contains(radioField)) {
                checkedButtons.add(radioField)
            }
            // One cell at a time: checking a cell selects its colour and unchecks the others.
            radioField.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedColor = colorInt
                    // Unchecking the others fires their listeners with false, which only resets
                    // their stroke.
                    checkedButtons.filter { it !== radioField }.forEach { it.isChecked = false }
                }
                colorDrawable.setStroke(2, Color.parseColor(if (isChecked) "#5054f8" else "#e1e1e1"))
            }
            // Tapping the swatch checks its radio button, which runs the listener above.
            colorField.setOnClickListener { radioField.isChecked = true }
            return colorItemView
        }
    }
}
