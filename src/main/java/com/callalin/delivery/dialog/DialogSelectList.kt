/*
 * Shows a dialog listing the units of one category as single-choice rows and passes the chosen
 * unit's code to a callback. The caller must call setDatas and addDismissListener before the view
 * is created, since onViewCreated runs initValues, which reads those fields. initValues loads the
 * category's rows from the database, inflates one row per entry, checks the row whose unit_code
 * equals mUnitCode and records that row's position in startIndex. Every row's checked listener
 * shares radioGroup, so checking one button unchecks all the others.
 */
package com.callalin.delivery.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.callalin.delivery.R
import com.callalin.delivery.databinding.DialogSelectListBinding
import com.callalin.delivery.databinding.LayoutUnitDialogListItemBinding
import lib.page.core.DeliveryDatabase
import lib.page.core.WorkDispatchers
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.ViewExtensions.onThrottleClick

class DialogSelectList : BaseCoreDialogFragment() {
    lateinit var binding: DialogSelectListBinding
    var onDismiss: ((Int) -> Unit)? = null
    /**
     * Stays -1 when no row's unit_code matches mUnitCode; otherwise it holds the last matching
     * row's position.
     */
    var startIndex = -1
    /**
     * Holds every row's button in row order, so the buttons can exclude each other without a
     * RadioGroup widget.
     */
    val radioGroup = ArrayList<RadioButton>()

    var mCategoryCode = -1
    var mCategoryName = ""
    var mUnitCode = -1
    val RUNIO = WorkDispatchers.io

    private fun applyTheme() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSelectListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTheme()

        binding.btnClose.onThrottleClick { dismiss() }

        initValues()
    }

    /**
     * Must run before onViewCreated, because initValues reads these fields only once.
     */
    fun setDatas(categoryCode: Int, categoryName: String, unitCode: Int) {
        mCategoryCode = categoryCode
        mCategoryName = categoryName
        mUnitCode = unitCode
    }

    fun addDismissListener(onDismiss: (Int) -> Unit) {
        this.onDismiss = onDismiss
    }

    /**
     * Rows are built one after another on the calling thread, so the list is shown in full once
     * this method returns.
     */
    fun initValues() {
        binding.textTitle.text = mCategoryName

        val list =
            DeliveryDatabase.getInstance()
                .getAllUnitsFromCategory(mCategoryCode)

        var index = 0
        list.forEach { map ->
            val current_index = index++
            val contentListItem = LayoutUnitDialogListItemBinding.inflate(layoutInflater).apply {
                // `it` is the same map as `map`, fetched again by position; every later step reads
                // the row from `it`.
                list.getOrNull(current_index)?.let {
                    // 전체 사이즈에서 맨아래
                    if (current_index == list.size - 1) {
                        // The last row has no divider under it.
                        underline.visibility = View.GONE
                    }

                    root.onThrottleClick {
                        if (radioBtn.isChecked == false) {
                            radioBtn.isChecked = true
                        }

                        // Tapping the preselected row only closes the dialog. If no row matched
                        // mUnitCode, startIndex stays -1, so tapping any row reports it.
                        if (startIndex != current_index) {
                            // A unit_code that is not numeric sends nothing to the callback, but
                            // the dialog still closes.
                            val selectedTitle = list.getOrNull(current_index)?.get("unit_code")?.toIntOrNull()
                            if (selectedTitle != null) {
                                onDismiss?.invoke(selectedTitle)
                            }
                        }
                        dismiss()
                    }

                    // The count suffix starts with two spaces. For example, unit_name "Box" with
                    // unit_count 5 gives "Box  (5)": textTitle is 3 and textCount is 5, so the
                    // color covers characters 3 to 8, which is only "  (5)".
                    val cntUnit = "  (${it.get("unit_count")})"
                    val textTitle = it.get("unit_name")?.length ?: 1
                    val textCount = cntUnit.length

                    val spannableStringBuilder =
                        SpannableStringBuilder("${it.get("unit_name")}${cntUnit}")
                    // If setSpan throws, txtTitle is never given this text.
                    try {
                        spannableStringBuilder.setSpan(
                            ForegroundColorSpan(resources.getColor(R.color.search_background_search_icon_pre, null)),
                            textTitle,
                            textTitle + textCount,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        txtTitle.text = spannableStringBuilder
                    } catch (e: Exception) {

                    }

                    radioGroup.add(radioBtn)

                    // Checking this button unchecks every other button in radioGroup. Unchecking
                    // fires the listener again with false, which does nothing.
                    radioBtn.setOnCheckedChangeListener { compoundButton, isChecked ->
                        if (isChecked) {
                            for (target in radioGroup) {
                                if (target != radioBtn) {
                                    target.isChecked = false
                                }
                            }
                        }
                    }

                    // Preselects the caller's current unit and marks its position so that a tap on
                    // it only closes the dialog.
                    if (it["unit_code"]?.toInt() == mUnitCode) {
                        startIndex = current_index
                        radioBtn.isChecked = true
                    }
                }
            }

            binding.containerSelection.addView(contentListItem.root)
        }

        // The progress bar is swapped for the list only after every row has been added.
        binding.loadingProgressBar.visibility = View.GONE
        binding.containerSelection.visibility = View.VISIBLE
    }
}
