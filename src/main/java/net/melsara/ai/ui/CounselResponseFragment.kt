/*
 * Shows the answer to a counselling request and turns the view model's one-shot side effects into
 * navigation, toasts, rating animations and image export. The view model owns the state and emits
 * side effects; the fragment collects both only while its view is at least STARTED, and routes
 * rating and opinion input back through saveEvaluateQuestion. Image export hides the back and
 * close buttons, draws two layout sections plus a logo strip into one bitmap, then restores the
 * buttons. onResume and onPause swap the window's soft-input mode and keep the previous mode in
 * the view model between the two calls.
 */
package net.melsara.ai.ui

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.airbnb.lottie.LottieAnimationView
import com.callalin.delivery.ImageSaver
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.UiUtil

import net.melsara.R
import net.melsara.ai.data.model.EvaluateMode
import net.melsara.ai.data.model.SentenceState
import net.melsara.ai.util.RegenerateCounselorItemDecoration
import net.melsara.category.CategoryViewModel
import net.melsara.databinding.FragmentCounselResponseBinding

@AndroidEntryPoint(Fragment::class)
class CounselResponseFragment : Hilt_CounselResponseFragment() {
    /**
     * Holds the binding only between onCreateView and onDestroyView; outside that window it is
     * null.
     */
    private var _binding: FragmentCounselResponseBinding? = null
    /**
     * Scoped to the fragment rather than its view, so cachedSoftInputMode and the state survive a
     * view being destroyed and recreated.
     */
    private val viewModel: CounselResponseViewModel by viewModels()

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so callbacks
     * that may run late must check the view first.
     */
    val binding: FragmentCounselResponseBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Hands the layout its view model, item decoration and the two icon ids that the layout's
        // binding expressions read.
        _binding = FragmentCounselResponseBinding.inflate(inflater, container, false).apply {
            this.viewModel = this@CounselResponseFragment.viewModel
            this.itemDecoration = RegenerateCounselorItemDecoration()
            this.icNextDrawableId = R.drawable.ic_next
            this.icRefreshDrawableId = R.drawable.ic_refresh
            // Ties the layout's bound observers to the view lifecycle, so they stop when the view
            // is destroyed even if the fragment lives on.
            this.lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy reference so the fragment does not keep destroyed views alive.
        _binding = null
    }

    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        try {
            // Puts back the mode saved in onResume; it depends on onResume having stored the
            // window's earlier mode first, and any failure leaves the window as it is.
            requireActivity().window.setSoftInputMode(viewModel.cachedSoftInputMode)
        } catch (_: Throwable) {
            // do nothing
        }
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        try {
            // The block runs after onResume returns; if the fragment has no view yet,
            // viewLifecycleOwner throws and the catch leaves the window unchanged.
            viewLifecycleOwner.lifecycleScope.launch() {
                if (!isAdded) {
                    return@launch
                }
                // The current mode is saved before it is overwritten, so onPause can hand the
                // window back exactly as it found it.
                viewModel.cachedSoftInputMode = requireActivity().window.attributes.softInputMode
                requireActivity().window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )
            }
        } catch (_: Throwable) {
            // do nothing
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Side effects are collected only while the view lifecycle is at least STARTED. An
        // exception from one side effect is recorded and collection goes on with the next one.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // flowOn moves only the upstream emission to Default; the collect block still runs on
            // the lifecycle scope's main dispatcher, which the view calls below require.
            viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .flowOn(Dispatchers.Default)
                .collect { sideEffect ->
                    try {
                    when (sideEffect) {
                        CounselResponseViewModel.SideEffect.Finish -> {
                            requireActivity().finish()
                        }

                        is CounselResponseViewModel.SideEffect.PopBackstack -> {
                            // With isAnotherCounsel, it returns to the request screen and keeps
                            // that screen; if that screen is not on the back stack, a new one is
                            // opened instead.
                            if (sideEffect.isAnotherCounsel) {
                                if (!findNavController().popBackStack(
                                        R.id.requestCounselFragment, false
                                    )
                                ) {
                                    findNavController().navigate(
                                        CounselResponseFragmentDirections.actionCounselResponseFragmentToRequestCounselFragment()
                                    )
                                }
                            } else {
                                // An empty back stack means this is the first screen, so the
                                // activity is closed instead.
                                if (!findNavController().popBackStack()) {
                                    requireActivity().finish()
                                }
                            }
                        }

                        is CounselResponseViewModel.SideEffect.NavigateToRequestAnotherCounsel -> {
                            findNavController().navigate(
                                CounselResponseFragmentDirections.actionCounselResponseFragmentToRequestAnotherCounselFragment(
                                    sideEffect.counselJson, sideEffect.lastId
                                )
                            )
                        }

                        CounselResponseViewModel.SideEffect.ShowQuestionHistory -> {
                            findNavController().navigate(
                                CounselResponseFragmentDirections.actionCounselResponseFragmentToQuestionHistoryFragment()
                            )
                        }

                        is CounselResponseViewModel.SideEffect.ShowToast -> {
                            // Uses the nullable activity, so a toast sent while detached gets a
                            // null context.
                            Toast.makeText(activity, sideEffect.text, Toast.LENGTH_SHORT).show()
                        }

                        CounselResponseViewModel.SideEffect.DownloadImage -> {
                            downloadImage()
                        }

                        CounselResponseViewModel.SideEffect.ShareImage -> {

                            shareImage()
                        }

                        is CounselResponseViewModel.SideEffect.ClickEvaluate -> {

                            // Each rating maps to a score passed to saveEvaluateQuestion: SoSo is
                            // 1, Good is 2 and Best is 3.
                            when (sideEffect.evaluateMode) {
                                EvaluateMode.SoSo -> {
                                    EventLogger.sendEventLog("click_gpt_rate_soso")
                                    playingEvaluateLottie(binding.imgSoso, binding.lottieSoso, 1)
                                }

                                EvaluateMode.Good -> {
                                    EventLogger.sendEventLog("click_gpt_rate_good")
                                    playingEvaluateLottie(binding.imgGood, binding.lottieGood, 2)
                                }

                                EvaluateMode.Best -> {
                                    EventLogger.sendEventLog("click_gpt_rate_best")
                                    playingEvaluateLottie(binding.imgBest, binding.lottieBest, 3)
                                }
                            }
                        }

                        CounselResponseViewModel.SideEffect.SubmitOpinion -> {
                            CLog.d("JDOE", "submitOpinion ${binding.editOpinion.text}")
                            if (binding.editOpinion.text.toString().isEmpty()) {
                                // Leaving the collect lambda only skips this side effect; an empty
                                // opinion saves nothing and the opinion field stays open.
                                return@collect
                            }


                            val opinionno = binding.editOpinion.text.toString()

                            // The rating argument is null here because the score, if any, was
                            // already saved by playingEvaluateLottie; this call carries only the
                            // text.
                            viewModel.saveEvaluateQuestion(
                                null, opinionno
                            )

                            val imm =
                                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Uses the view passed to onViewCreated to hide the keyboard; the cast
                            // throws if context is null, which the surrounding catch records.
                            imm.hideSoftInputFromWindow(view.windowToken, 0)

                            binding.fieldEvalutateOpinon.visibility = View.GONE
                            binding.fieldEvalutateDone.visibility = View.VISIBLE
                        }

                        is CounselResponseViewModel.SideEffect.InsertMyContent -> {
                            showSnackBar(sideEffect)
                        }

                        is CounselResponseViewModel.SideEffect.NavigateToRequestFollowUpQuestion -> {
                            findNavController().navigate(
                                CounselResponseFragmentDirections.actionCounselResponseFragmentToRequestFollowUpQuestionDialogFragment(
                                    sideEffect.counselJson,
                                    sideEffect.lastId
                                )
                            )
                        }

                        is CounselResponseViewModel.SideEffect.NavigateToRequestReselectCounselor -> {

                            findNavController().navigate(
                                CounselResponseFragmentDirections.actionCounselResponseFragmentToReselectCounselorDialogFragment(
                                    sideEffect.counselJson, sideEffect.typedStyleJson
                                )
                            )
                        }

                        CounselResponseViewModel.SideEffect.GoToTop -> {
                            binding.scroll.smoothScrollTo(0, 0)
                        }

                        CounselResponseViewModel.SideEffect.ClickReport -> {
                            // Opens the opinion field directly, skipping the rating animation,
                            // with the same swap that ends a rating.
                            binding.fieldEvalutateOpinon.visibility = View.VISIBLE
                            binding.fieldEvalutateBtn.visibility = View.GONE
                        }

                    }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
        }

        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            viewModel.container.stateFlow.flowWithLifecycle(this@CounselResponseFragment.viewLifecycleOwner.lifecycle).collect({
                // Each state emission refreshes all six save icons, so an icon always matches the
                // latest SentenceState of its sentence.
                settingMyContent(binding.affirmation1ImageView, it.affirmation1)
                settingMyContent(binding.affirmation2Image, it.affirmation2)
                settingMyContent(binding.affirmation3Image, it.affirmation3)

                settingMyContent(binding.lifeQuote1Image, it.quote1)
                settingMyContent(binding.lifeQuote2Image, it.quote2)
                settingMyContent(binding.lifeQuote3Image, it.quote3)


            })
        }
    }

    /**
     * Builds a styled confirmation for content added to the user's list; the message is the
     * affirmation text for the my-content category code and the quote text for any other code.
     */
    private fun showSnackBar(content: CounselResponseViewModel.SideEffect.InsertMyContent) {
        //Snackbar 메시지 생성
        val str = if (content.categoryCode == CategoryViewModel.CODE_CATEGORY_MY_CONTENT) {
            resources.getString(R.string.toast_add_my_affirmation)
        } else {
            resources.getString(R.string.toast_add_my_quote)
        }
        val mySnackbar = Snackbar.make(requireView(), str, Snackbar.LENGTH_SHORT)

        // Snackbar 배경 설정
        mySnackbar.view.setBackgroundResource(R.drawable.bg_snackbar)

        // 텍스트 스타일 설정
        val textView =
            mySnackbar.view.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)
        textView.textSize = 16f
        textView.typeface = Typeface.create(
            ResourcesCompat.getFont(requireContext(), R.font.pretendard_medium), Typeface.NORMAL
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // TextView.setLineHeight exists only from API 28, so older devices keep the default
            // line height.
            textView.setLineHeight(UiUtil.getPixel(20))
        }
        // Anchoring makes the snackbar appear above fieldContinue instead of at the bottom edge.
        mySnackbar.setAnchorView(binding.fieldContinue)


        // Snackbar 레이아웃에 여백 추가하기 위해 LayoutParams 를 사용
        val params = mySnackbar.view.layoutParams as FrameLayout.LayoutParams
        // The cast before this requires the snackbar view to carry FrameLayout.LayoutParams; any
        // other type throws ClassCastException, which the side-effect collector records.
        params.setMargins(UiUtil.getPixel(20), 0, UiUtil.getPixel(20), UiUtil.getPixel(16)) // 여기서 여백값 설정
        mySnackbar.view.layoutParams = params
        // Snackbar 표시
        mySnackbar.show()
    }

    /**
     * Plays the animation for one rating, locks all three rating buttons and saves the score idx
     * straight away, without waiting for the animation to end.
     */
    fun playingEvaluateLottie(imageView: ImageView, playView: LottieAnimationView, idx: Int) {
        // A rating is ignored while the third related question text is still empty.
        if (binding.relevantQuestion3Text.text.isEmpty()) {
            return
        }

        // 중복 클릭 방지
        binding.fieldSoso.setOnClickListener(null)
        // The listeners are not restored here, so one rating is allowed per view.
        binding.fieldGood.setOnClickListener(null)
        binding.fieldBest.setOnClickListener(null)

        imageView.visibility = View.INVISIBLE
        // The static icon is hidden but keeps its space, so the animation takes its place without
        // shifting the layout.
        playView.visibility = View.VISIBLE
        playView.playAnimation()

        playView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {

            }

            // The opinion field opens only when the animation ends; a cancelled animation leaves
            // the rating buttons visible.
            override fun onAnimationEnd(p0: Animator) {
                binding.fieldEvalutateOpinon.visibility = View.VISIBLE
                binding.fieldEvalutateBtn.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator) {

            }

            override fun onAnimationRepeat(p0: Animator) {

            }
        })
        // Runs right after the animation starts, so the score is saved even if the view is
        // destroyed before the animation ends.
        viewModel.saveEvaluateQuestion(idx, null)
    }

    /**
     * Captures the screen on the main thread and saves it to the gallery; a null bitmap or a
     * detached view saves nothing, and exceptions are recorded instead of thrown.
     */
    private fun downloadImage() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                EventLogger.sendEventLog("click_gpt_download_image")
                val resultBitmap: Bitmap? = goneViewForScreen(true)
                if (resultBitmap != null && view != null) {
                    // 다운로드
                    ImageSaver.saveBitmapToGallery(resultBitmap, view!!)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Same capture as downloadImage, but it hands the bitmap to the share flow.
     */
    private fun shareImage() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                EventLogger.sendEventLog("click_gpt_download_image")
                val resultBitmap: Bitmap? = goneViewForScreen(true)
                if (resultBitmap != null && view != null) {
                    ImageSaver.shareBitmap(resultBitmap!!, view!!)
                }

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * With ok true it hides the back and close buttons and returns the captured bitmap; with ok
     * false it shows them again and returns null.
     */
    suspend fun goneViewForScreen(ok: Boolean): Bitmap? {
        if (ok) {
            binding.btnBack.visibility = View.INVISIBLE
            binding.btnClose.visibility = View.INVISIBLE
        } else {
            binding.btnBack.visibility = View.VISIBLE
            binding.btnClose.visibility = View.VISIBLE
        }

        return if (ok) {
            // Drawing views must happen on the main thread; withContext keeps the capture there
            // whatever dispatcher calls it.
            withContext(Dispatchers.Main) {
                getBitmapFromView()
            }
        } else {
            null
        }
    }

    /**
     * Draws constraintLayout3 at the top, fieldShareDownload right under it, then a logo strip,
     * and returns all three as one bitmap.
     */
    suspend fun getBitmapFromView(): Bitmap? {
        // -- 이미지 만들기1
        val width = binding.fieldShareDownload.width
        val height = binding.fieldShareDownload.height
        // For example, a 1500 px fieldShareDownload with a 400 px constraintLayout3 gives a 1900
        // px canvas; sizes are read at call time, so the views must already be laid out or
        // createBitmap fails on a zero size.
        val totalHeight = height + binding.constraintLayout3.height // Constraintlayout3 높이에 따라 달라지므로 동적으로 값을 가져와야한다.

        val bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The fill sits under both views, so transparent areas in them show a solid background in
        // the exported image.
        canvas.drawColor(Color.parseColor("#241d4e")) // 배경색 설정

        // ConstraintLayout3의 이미지 그리기
        val constraintLayoutDrawable = binding.constraintLayout3
        constraintLayoutDrawable.draw(canvas)

        // fieldShareDownload의 이미지 그리기
        canvas.translate(0f, constraintLayoutDrawable.height.toFloat())
        binding.fieldShareDownload.draw(canvas)


        // -- 이미지 만들기2
        // 미리 만들어 둔 이미지 붙이기
        val bitmapResId = R.drawable.icon_google_logo
        val bitmapResId2 = R.drawable.icon_ai_share
        val logoBitmap = BitmapFactory.decodeResource(resources, bitmapResId)
        val logoBitmap2 = BitmapFactory.decodeResource(resources, bitmapResId2)

        // The strip is the logo height plus 80 px; with a 60 px logo it is 140 px high, leaving 40
        // px above the logo and 40 px below it.
        val nodeHeight = logoBitmap.height + 80
        val croppedBitmap = Bitmap.createBitmap(width, nodeHeight, Bitmap.Config.ARGB_8888)
        val croppedCanvas = Canvas(croppedBitmap)
        croppedCanvas.drawColor(Color.parseColor("#32325f"))

        // One logo is drawn right-aligned with a UiUtil.getPixel(20) margin at y 40, the other
        // left-aligned with the same margin at y 30.
        croppedCanvas.drawBitmap(logoBitmap, (width - logoBitmap.width - UiUtil.getPixel(20)).toFloat(), 40f, null)
        croppedCanvas.drawBitmap(logoBitmap2, UiUtil.getPixel(20).toFloat(), 30f, null)

        // Both views are already drawn into the bitmaps, so the buttons are restored by a
        // separate main-thread task that runs after this capture returns.
        lifecycleScope.launch(Dispatchers.Main) {
            goneViewForScreen(false)
        }

        // Continuing the example, 1900 px plus a 140 px strip makes a 2040 px final image.
        val resultHeight = totalHeight + croppedBitmap.height // Constraintlayout3 높이에 따라 달라지므로 동적으로 값을 가져와야한다.
        val resultBitmap = Bitmap.createBitmap(width, resultHeight, Bitmap.Config.ARGB_8888)


        val resultCanvas = Canvas(resultBitmap)
        resultCanvas.drawBitmap(bitmap, 0f, 0f, null)
        // The strip is placed right under the first bitmap, so the final image has no gap between
        // the sections.
        resultCanvas.drawBitmap(croppedBitmap, 0f, bitmap.height.toFloat(), null)

        return resultBitmap
    }

    /**
     * Maps a sentence's save state to its icon: saved shows a check, not saved shows the save
     * icon, and NOCHECK hides the icon but keeps its space; any other state leaves the view as it
     * is.
     */
    private fun settingMyContent(affirmation1ImageView: ImageView, state: SentenceState) {
        if (state is SentenceState.ALREADY) {
            affirmation1ImageView.visibility = View.VISIBLE
            affirmation1ImageView.setImageResource(R.drawable.icon_check_34)
        } else if (state is SentenceState.NOHAVE) {
            affirmation1ImageView.visibility = View.VISIBLE
            affirmation1ImageView.setImageResource(R.drawable.ic_ai_response_save)
        } else if (state is SentenceState.NOCHECK) {
            affirmation1ImageView.visibility = View.INVISIBLE
        }
    }
}
