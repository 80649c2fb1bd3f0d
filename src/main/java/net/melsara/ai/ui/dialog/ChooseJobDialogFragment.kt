/*
 * Shows a bottom-sheet dialog where the user picks a job from nine fixed rows or types one into a
 * free-text row. The fragment renders ChooseJobViewModel state: a non-null userJob is matched
 * against string resources, and the matching row is highlighted and scrolled into view, or the
 * free-text row is opened. Tapping a fixed row logs an event and sends that row's label to
 * onClickEdit. The close button sends typed text or calls onClickBackBtn, and a Dismiss side
 * effect pops the navigation back stack. Highlighting records each label's original typeface in a
 * map so that resetting the row can restore it.
 */
package net.melsara.ai.ui.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.databinding.FragmentChooseJobDialogBinding

/**
 * The annotation argument names the real superclass, and Hilt generates
 * Hilt_ChooseJobDialogFragment between this class and BottomSheetDialogFragment.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class ChooseJobDialogFragment: Hilt_ChooseJobDialogFragment() {

    /**
     * Set in onCreateView; binding throws a NullPointerException whenever this is null, so view
     * helpers must only run while the view exists.
     */
    var _binding: FragmentChooseJobDialogBinding? = null
    val binding get() = _binding!!

    private val _viewModel: ChooseJobViewModel by viewModels()

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Keyed by label view; getOrPut in setSelectedInit keeps the first recorded typeface, so
     * highlighting an already bold label again never replaces its regular face.
     */
    private val defaultTypefaces = HashMap<TextView, Typeface>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChooseJobDialogBinding.inflate(inflater, container, false)
        val view = binding.root

        // Outside taps and the back key no longer dismiss the dialog, so closing has to go through
        // controls inside the sheet.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog window exists; it strips the Material container's default
        // background so only the inflated layout's background shows, and makes the container wrap
        // its content.
        getDialog()?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            ?.apply {
                background = null
                setBackgroundColor(Color.TRANSPARENT)
                val params = layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams = params
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialog!! throws if the fragment is not shown as a dialog; onStart runs after this
        // method, so its WRAP_CONTENT height replaces the MATCH_PARENT set here.
        val bottomSheet = dialog!!.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // The height cap set below is (heightPixels * 0.7).toInt(), for example 2400 px gives 1680
        // px.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // limit the sheet to 70% of the screen height
        val parent = view.parent as View
        (((parent.layoutParams as CoordinatorLayout.LayoutParams).behavior) as BottomSheetBehavior<View>).maxHeight = ((resources.displayMetrics.heightPixels * 0.7).toInt())

        // Together with STATE_EXPANDED this keeps the sheet fully open, with no swipe to collapse
        // or hide it.
        bottomSheetBehavior.isDraggable = false

        // The empty handler swallows any failure in collection. flowWithLifecycle collects only
        // while the view is at least STARTED, and flowOn moves only upstream emission to Default,
        // so popBackStack still runs on the main thread.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .flowOn(Dispatchers.Default)
                .collect { sideEffect ->
                    when (sideEffect) {
                        ChooseJobViewModel.SideEffect.Dismiss -> {
                            findNavController().popBackStack()
                        }
                    }
                }
        }

        // Every emission with a non-null userJob re-applies the highlight through initField; a
        // null userJob leaves the rows as they are.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _viewModel.container.stateFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { state ->
                    state.userJob?.let { initField(it) }
                }
        }

        setClickListener()
    }

    fun setClickListener() {
        binding.btnClose.onThrottleClick {
            // Only the text's emptiness is checked, so non-empty typed text is submitted as the
            // job even when the free-text row is not highlighted.
            if(binding.editSelfEdit.text.isNotEmpty()) {
                _viewModel.onClickEdit(binding.editSelfEdit.text.toString())
            } else {
                _viewModel.onClickBackBtn()
            }
        }
        // Fixed rows do not change highlighting here; row styling changes only through initField
        // from state, or in the free-text branch below.
        binding.fieldOffice.onThrottleClick {
            clickField(binding.textOffice)
        }
        binding.fieldPro.onThrottleClick {
            clickField(binding.textPro)
        }
        binding.fieldPublic.onThrottleClick {
            clickField(binding.textPublic)
        }
        binding.fieldSelfEmployed.onThrottleClick {
            clickField(binding.textSelfEmployed)
        }
        binding.fieldFreelaner.onThrottleClick {
            clickField(binding.textFreelaner)
        }
        binding.fieldHousewife.onThrottleClick {
            clickField(binding.textHousewife)
        }
        binding.fieldStudent.onThrottleClick {
            clickField(binding.textStudent)
        }
        binding.fieldNo.onThrottleClick {
            clickField(binding.textNo)
        }
        binding.fieldNotChoice.onThrottleClick {
            clickField(binding.textNotChoice)
        }

        // Unlike the other rows, this listener is not throttled.
        binding.fieldSelfEdit.setOnClickListener {
            if (binding.editSelfEdit.text.isNotEmpty()) {
                EventLogger.sendEventLog("ai_click_profile_job_self")
                _viewModel.onClickEdit(binding.editSelfEdit.text.toString())
            } else {
                // With empty text, the first tap clears the fixed rows, highlights this row and
                // reveals the input. The scroll is posted so it runs after layout has made room
                // for the newly visible field.
                resetAll()
                setSelectedInit(binding.fieldSelfEdit, binding.imgSelfEdit, binding.textSelfEdit)
                binding.editSelfEdit.visibility = View.VISIBLE
                binding.scroll.post { binding.scroll.fullScroll(View.FOCUS_DOWN) }
            }

        }
    }

    fun resetAll() {
        resetSelected(binding.fieldOffice, binding.imgOffice, binding.textOffice)
        resetSelected(binding.fieldPro, binding.imgPro, binding.textPro)
        resetSelected(binding.fieldPublic, binding.imgPublic, binding.textPublic)
        resetSelected(binding.fieldSelfEmployed, binding.imgSelfEmployed, binding.textSelfEmployed)
        resetSelected(binding.fieldFreelaner, binding.imgFreelaner, binding.textFreelaner)
        resetSelected(binding.fieldHousewife, binding.imgHousewife, binding.textHousewife)
        resetSelected(binding.fieldStudent, binding.imgStudent, binding.textStudent)
        resetSelected(binding.fieldNo, binding.imgNo, binding.textNo)
        resetSelected(binding.fieldNotChoice, binding.imgNotChoice, binding.textNotChoice)
    }

    /**
     * Acts only on rows that are currently selected. The typeface is restored only if
     * setSelectedInit recorded one for this label.
     */
    fun resetSelected(field: View, img: ImageView, textView: TextView) {
        if(field.isSelected) {
            field.isSelected = false
            img.visibility = View.GONE
            field.setBackgroundResource(R.drawable.bg_ai_job)

            textView.setTextColor(Color.parseColor("#212121"))
            defaultTypefaces[textView]?.let { textView.typeface = it }
        }
    }

    fun clickField(field: TextView) {
        // The label is both the event-name suffix and the value sent, for example a label "X" logs
        // "ai_click_profile_job_X". The `as String` casts throw ClassCastException if the text is
        // a styled CharSequence.
        EventLogger.sendEventLog("ai_click_profile_job_${field.text as String}")
        _viewModel.onClickEdit(field.text as String)
    }

    /**
     * The y argument is ignored; the target is field.top, which is read inside post, after layout
     * has assigned positions.
     */
    fun setScrollToY(y:Int, field: View) {
        binding.scroll.post {
            binding.scroll.smoothScrollTo(0, field.top)
        }
    }

    fun setSelectedInit (field: View, img: ImageView, textView: TextView) {
        field.isSelected = true
        field.setBackgroundColor(Color.parseColor("#1A7658f0"))
        img.visibility = View.VISIBLE

        // The typeface is recorded before it is switched to bold, so resetSelected can restore the
        // original.
        defaultTypefaces.getOrPut(textView) { textView.typeface }
        textView.typeface =
            ResourcesCompat.getFont(requireContext(), R.font.pretendard_bold)
        textView.setTextColor(Color.parseColor("#7658f0"))
    }

    /**
     * Compares against resource strings in the current locale, checking the rows in order; the
     * first match wins. An empty job changes nothing.
     */
    fun initField (job: String) {
        if (job == resources.getString(R.string.job_office)) {
            setSelectedInit(binding.fieldOffice, binding.imgOffice, binding.textOffice)
            setScrollToY(0, binding.fieldOffice)
        } else if (job == resources.getString(R.string.job_pro)) {
            setSelectedInit(binding.fieldPro, binding.imgPro, binding.textPro)
            setScrollToY(0, binding.fieldPro)
        } else if (job == resources.getString(R.string.job_public)) {
            setSelectedInit(binding.fieldPublic, binding.imgPublic, binding.textPublic)
            setScrollToY(0, binding.fieldPublic)
        } else if (job == resources.getString(R.string.job_self_employed)) {
            setSelectedInit(binding.fieldSelfEmployed, binding.imgSelfEmployed, binding.textSelfEmployed)
            setScrollToY(0, binding.fieldSelfEmployed)
        } else if (job == resources.getString(R.string.job_freelaner)) {
            setSelectedInit(binding.fieldFreelaner, binding.imgFreelaner, binding.textFreelaner)
            setScrollToY(0, binding.fieldFreelaner)
        } else if (job == resources.getString(R.string.job_housewife)) {
            setSelectedInit(binding.fieldHousewife, binding.imgHousewife, binding.textHousewife)
            setScrollToY(0, binding.fieldHousewife)
        } else if (job == resources.getString(R.string.job_student)) {
            setSelectedInit(binding.fieldStudent, binding.imgStudent, binding.textStudent)
            setScrollToY(0, binding.fieldStudent)
        } else if (job == resources.getString(R.string.job_no)) {
            setSelectedInit(binding.fieldNo, binding.imgNo, binding.textNo)
            setScrollToY(0, binding.fieldNo)
        } else if (job == resources.getString(R.string.job_not_choice)) {
            setSelectedInit(binding.fieldNotChoice, binding.imgNotChoice, binding.textNotChoice)
            setScrollToY(0, binding.fieldNotChoice)
        } else {
            // any other non-empty job is a user-entered one
            if(job.isNotEmpty()) {
                setSelectedInit(binding.fieldSelfEdit, binding.imgSelfEdit, binding.textSelfEdit)
                binding.editSelfEdit.visibility = View.VISIBLE
                // Text is filled only into an empty field, so a later state emission never
                // overwrites what the user is typing.
                if (binding.editSelfEdit.text.isEmpty()) binding.editSelfEdit.setText(job)
                binding.scroll.post { binding.scroll.fullScroll(View.FOCUS_DOWN) }
            }
        }
    }
}
