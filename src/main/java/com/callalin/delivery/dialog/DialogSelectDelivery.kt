/*
 * Shows a dialog with one section for each enabled subject, and under each section the categories
 * that belong to it, all read from the shared DeliveryDatabase. onViewCreated builds the sections
 * synchronously through dynamicInflate. Once the fragment is started, it hides the progress bar
 * and reveals the selection container. Tapping a category opens DeliveryOthersActivity with a JSON
 * filter and dismisses. Tapping the settings row reports SETTING through the listener stored by
 * addDismissListener, then dismisses.
 */
package com.callalin.delivery.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.callalin.delivery.DeliveryOthersActivity
import com.callalin.delivery.R
import com.callalin.delivery.databinding.DialogSelectDeliveryBinding
import com.callalin.delivery.databinding.LayoutSelectDeliveryItemBinding
import com.google.gson.Gson

import java.util.Hashtable

import kotlinx.coroutines.Dispatchers

import lib.page.core.AppConfig
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryFilter
import lib.page.core.DpConverter
import lib.page.core.ViewHelper
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions.onThrottleClick

class DialogSelectDelivery : BaseCoreDialogFragment() {
    lateinit var binding: DialogSelectDeliveryBinding
    /**
     * Receives an option code and a value; in this class only the settings row calls it, with
     * SETTING and 0.
     */
    var onDismiss : ((Int, Int) -> Unit)? = null

    var todayLength = 0
    var yesterDaylength = 0
    var weekLength = 0
    var monthLength = 0
    var studyLength = 0

    val RUNIO = Dispatchers.IO

    private fun dynamicInflate() {

        // Section layouts in subject order; the category loop below searches them for the section
        // whose tag matches a category's subject_code.
        val lists = arrayListOf<LinearLayout>()

        // 활성화된 과목 목록 (과목별 콘텐츠 수 포함)
        if (DeliveryDatabase.instance == null) {
            DeliveryDatabase.instance = DeliveryDatabase()
        }
        val subjectDatabase = DeliveryDatabase.instance!!
        // Locks on the shared instance so queries from elsewhere on it do not interleave; any
        // exception leaves subjectTables null, and then no sections are built.
        val subjectTables = synchronized(subjectDatabase) {
            try {
                val cursor = subjectDatabase.openDatabase().rawQuery(
                    "SELECT \n(SELECT COUNT(*) FROM deliv_content c1 INNER JOIN deliv_category c2 ON c1.category_code=c2.category_code WHERE c2.subject_code=s1.subject_code) as item_count,\n* \nFROM deliv_subject s1 WHERE s1.enable=1;",
                    null
                )
                DeliveryDatabase.cursorToList(cursor)
            } catch (e: Exception) {
                null
            }
        }

        // 카테고리 목록 (카테고리별 콘텐츠 수 포함)
        if (DeliveryDatabase.instance == null) {
            DeliveryDatabase.instance = DeliveryDatabase()
        }
        val categoryDatabase = DeliveryDatabase.instance!!
        // This query has no try, so an exception here propagates out of dynamicInflate and
        // onViewCreated.
        val categoryTables = synchronized(categoryDatabase) {
            val cursor = categoryDatabase.openDatabase().rawQuery(
                "SELECT \n(SELECT COUNT(*) FROM deliv_content c1 WHERE c1.category_code=c2.category_code) as item_count,\n* \nFROM deliv_category c2;",
                null
            )
            DeliveryDatabase.cursorToList(cursor)
        }

        subjectTables?.forEach { table: Hashtable<String, String> ->
            val layout = getHeaderLayout(table)
            binding.layoutDynamic.addView(layout)
            lists.add(layout)
        }

        categoryTables.forEach { categoryTable: Hashtable<String, String> ->
            CLog.d("JDOE", "setDynamicInitView table -> $categoryTable")
            lists.forEach {
                // Section tags hold subject_code as an Int, so the category's subject_code is
                // parsed the same way before comparing. A category whose subject has no enabled
                // section is not shown, and a non-numeric subject_code throws.
                if (it.tag == categoryTable["subject_code"]?.toInt()){
                    val view = getTextView(categoryTable)
                    it.addView(view)
                }
            }

            // 앞에 카테고리줄 삭제
            lists.getOrNull(lists.lastIndex)?.findViewById<View?>(R.id.item_line)?.visibility = View.GONE
        }
    }

    fun addDismissListener(onDismiss : ((option: Int, value: Int) -> Unit)){
        this.onDismiss = onDismiss
    }

    /* 제목 공통스타일 */
    fun getHeaderLayout(data: Hashtable<String, String>) : LinearLayout {
        val layout = LinearLayout( requireContext() )
        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = param
        // dynamicInflate matches categories against this tag; it stays null when subject_code is
        // absent.
        layout.tag = data["subject_code"]?.toInt()
        layout.orientation = LinearLayout.VERTICAL

        val view = TextView( requireContext() )
        view.text = " "
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DpConverter.dpToPx(26)
        )
        view.layoutParams = params
        view.gravity = Gravity.CENTER_VERTICAL
        view.setPadding(DpConverter.dpToPx(14), 0, 0, 0)
        layout.addView(view)

        ViewHelper.styleView(view)
        return layout
    }

    /* 콘텐츠 공통스타일 */
    fun getTextView(data: Hashtable<String, String>): View {
        // 항목 레이아웃 생성
        val view = LayoutSelectDeliveryItemBinding.inflate(layoutInflater)

        data["icon"]?.let {
            // Resolves a drawable by the name stored in the icon column; an unknown name makes
            // getIdentifier return 0. The divider color is set only for rows that have an icon.
            val resource = this@DialogSelectDelivery.resources.getIdentifier("${it.trim()}", "drawable", AppConfig.appContext.packageName)
            view.itemIconField.setImageResource(resource)
            view.itemLine.setBackgroundColor(AppConfig.appContext.resources.getColor(R.color.divider_list_light))
        }

        view.itemTextField.text = data["category_name"]

        view.root.onThrottleClick {
            val intent = Intent(this.context, DeliveryOthersActivity::class.java)
            data["category_code"]?.let{ categoryCode ->
                data["type"]?.let{ type ->
                    val categoryCodeInt = categoryCode.toIntOrNull()
                    val typeInt = type.toIntOrNull()
                    // The filter extra is attached only when both category_code and type parse as
                    // integers. Otherwise the activity still starts, just without it, and the
                    // dialog is dismissed either way.
                    if(categoryCodeInt != null && typeInt != null) {
                        intent.putExtra(DeliveryOthersActivity.KEY_FRAGMENT, Gson().toJson(
                            DeliveryFilter(categoryCodeInt, typeInt)
                        ))
                    }
                }
            }

            this@DialogSelectDelivery.context?.startActivity(intent)
            dismiss()
        }

        ViewHelper.styleItem(view.root, view.itemTextField)
        return view.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 투명한 배경 지정
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSelectDeliveryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dynamicInflate()
        // dynamicInflate has already filled the list by this point, so this only swaps the
        // progress bar for the content once the lifecycle reaches STARTED.
        lifecycleScope.launchWhenStarted {
            binding.loadingProgressBar.visibility = View.GONE
            binding.containerSelection.visibility = View.VISIBLE
        }

        binding.layoutSetting.onThrottleClick {
            // The listener runs before dismiss, while the fragment is still attached.
            onDismiss?.invoke(SETTING, 0)
            dismiss()
        }
        binding.btnClose.onThrottleClick {
            dismiss()
        }
    }

    companion object {
        private const val SETTING = 6
    }
}
