/*
 * Data Binding adapters that turn layout attributes into view state: styled backgrounds, Glide
 * image loads, Lottie playback, text and layout margins. Most adapters return early on a null
 * bound value and leave the view as it was. Several build GradientDrawable gradients from a
 * TypedStyle's start and end colours, then wrap them in a StateListDrawable for pressed or
 * selected states or in a LayerDrawable for borders. applyAlphaToColor supplies the faded pressed
 * colours. The nickname adapter keeps one debounced text collection per ProfileViewModel in a
 * shared WeakHashMap, so binding again replaces the earlier collection.
 */
package net.melsara.ai.util

import android.animation.Animator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.TextViewCompat
import androidx.databinding.BindingAdapter
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

import lib.page.core.util.UiUtil

import net.melsara.R
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.ui.ProfileViewModel
import net.melsara.data.ScreenItem

/**
 * A null decoration adds nothing. Each call with a decoration adds one more, so binding the same
 * decoration again stacks it on the RecyclerView.
 */
@BindingAdapter("app:itemDecoration")
fun addItemDecoration(
    recyclerView: RecyclerView,
    decoration: RecyclerView.ItemDecoration?
) {
    decoration?.also {
        recyclerView.addItemDecoration(it)
    }
}

/**
 * Replaces the alpha byte of an ARGB colour and keeps its RGB bits. For example, with 0.6 the
 * alpha is (0.6 * 255).toInt() = 153 = 0x99, so 0xFF112233 becomes 0x99112233. The result is only
 * meaningful for alphaPercent from 0.0 to 1.0.
 */
fun applyAlphaToColor(color: Int, alphaPercent: Double): Int {
    // 투명도를 0에서 255까지의 값으로 변환
    val alpha = (alphaPercent * 255).toInt()

    // 기존 색상에서 알파 채널을 마스킹하고 새로운 알파 적용
    return (alpha shl 24) or (color and 0x00FFFFFF)
}

/**
 * Treats the value as epoch milliseconds and formats it as year-month-day in the default locale
 * and time zone. A null timestamp leaves the current text untouched.
 */
@BindingAdapter("app:timestampToLocalDate")
fun convertToLocalDate(textView: TextView, timestamp: Long?) {
    timestamp?.let { ts ->
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        textView.text = formatter.format(Date(ts))
    }
}

@BindingAdapter("app:counselorImage")
fun set(imageView: ImageView, style: TypedStyle?) {
    // A null style keeps the existing background.
    style ?: return
    (AppCompatResources.getDrawable(imageView.context, style.selectedImageDrawableId) to
            AppCompatResources.getDrawable(imageView.context, style.imageDrawableId))
        .run {
            // StateListDrawable uses the first state set that matches. The selected image must
            // therefore come before the empty set, which matches every state; in the other order
            // the selected image would never show.
            imageView.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), first)
                addState(intArrayOf(), second)
            }
        }
}

/**
 * The background is loaded through Glide rather than set directly, and it is applied only in
 * onResourceReady. If the load is cleared or fails, the empty callbacks leave whatever background
 * the view already had.
 */
@BindingAdapter("app:backgroundFromStyle")
fun setBackground(view: View, style: TypedStyle?) {
    style ?: return
    // Commentary styles get a top-to-bottom gradient with 12 dp rounded corners. Every other style
    // supplies a drawable resource id. Either value is passed on as the Glide model.
    when (style) {
        is TypedStyle.Commentary -> {
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                style.backgroundColorStartToEnd
                    .toList()
                    .toIntArray()
            ).apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPx(12F, view.context)
            }
        }
        else -> style.backgroundResourceId
    }
        .run {
            Glide.with(view)
                .load(this)
        }.into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onResourceCleared(placeholder: Drawable?) {

            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Load failed - you can handle this if necessary
            }
        })
}

/**
 * Builds a left-to-right chip gradient and sets it synchronously, with no Glide step.
 */
@BindingAdapter("app:regenerateCounselorBackground")
fun setBackgroundFromTypedStyle(view: View, style: TypedStyle?) {
    style ?: return
    val radius = dpToPx(20F, view.context)
    (GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        listOf(
            style.chipColorStartToEnd.first,
            style.chipColorStartToEnd.second
        ).toIntArray()
    ).apply {
        shape = GradientDrawable.RECTANGLE
        // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // Here the first three corners get the 20 dp radius and the bottom-left corner stays
        // square.
        cornerRadii = listOf(radius, radius, radius, radius, radius, radius, 0F, 0F)
            .toFloatArray()
    }).run(view::setBackground)
}

@BindingAdapter("app:categoryIcon")
fun setCategoryIcon(view: ImageView, item: ScreenItem?) {
    item ?: return
    // subjectCode 2 picks the quote tag. Any other code, and also a null category or code, falls
    // through to the affirmation tag.
    item.category?.subjectCode
        .run {
            when (this) {
                2 ->
                    R.drawable.icon_quote_tag

                else ->
                    R.drawable.icon_affirmation_tag
            }
        }.apply {
            Glide.with(view).load(this).into(view)
        }
}

@BindingAdapter(value = ["app:drawableStartCompat", "app:drawableSize"])
fun setDrawableStartCompat(view: TextView, drawableResId: Int?, drawableSize: Int?) {
    // A null resource id returns early, so the existing start drawable stays in place.
    if (null == drawableResId) return
    (Glide.with(view).load(drawableResId)
        .let {
            // Without a size, Glide loads at the drawable's own size. With a size, the dp value is
            // converted and rounded, and the image is loaded as a square of that many pixels.
            if (drawableSize == null) it
            else {
                val size = dpToPx(drawableSize.toFloat(), view.context).roundToInt()
                it.override(size, size)
            }
        }
        .transition(DrawableTransitionOptions.withCrossFade(300)))
        .into(object : CustomViewTarget<TextView, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // The drawable goes in the relative start slot, which is the right side in RTL
                // layouts. The top, end and bottom drawables are cleared. Intrinsic bounds make
                // the Glide override size the displayed size.
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    resource,
                    null,
                    null,
                    null
                )
            }

            override fun onResourceCleared(placeholder: Drawable?) {

            }

            override fun onResourceLoading(placeholder: Drawable?) {

            }

            override fun onLoadFailed(errorDrawable: Drawable?) {

            }
        })
}

@BindingAdapter("app:drawableTint")
fun setDrawableTint(textView: TextView, @ColorInt color: Int?) {
    color ?: return
    // Applies one colour to every state of all compound drawables. A null colour keeps the current
    // tint.
    TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color))
}

@BindingAdapter("app:setGender")
fun setGenderSelected(textView: TextView, isSelected: Boolean) {
    // While selected, the view stops copying its parent's drawable state, so its own selected flag
    // decides its look. While unselected, it mirrors the parent's state instead.
    textView.setDuplicateParentStateEnabled(!isSelected)
    textView.setSelected(isSelected)
}

@BindingAdapter("app:image")
fun setImageViaGlide(imageView: ImageView, image: Any?) {
    Glide.with(imageView)
        .load(image)
        .into(imageView)
}

@BindingAdapter("app:setJobLayout")
fun setJobField(view: View, isValidate: Boolean?) {
    isValidate ?: return
    if (isValidate) {
        // The cast requires the view's parent to be a LinearLayout; any other layout params type
        // throws ClassCastException. Valid input gets only the top margin, and invalid input also
        // gets an 88 bottom margin. Assigning layoutParams back triggers a new layout.
        val param = view.layoutParams as LinearLayout.LayoutParams
        param.setMargins(0, UiUtil.getPixel(12), 0, 0)
        view.layoutParams = param
    } else {
        val param = view.layoutParams as LinearLayout.LayoutParams
        param.setMargins(0, UiUtil.getPixel(12), 0, UiUtil.getPixel(88))
        view.layoutParams = param
    }

}

@BindingAdapter("app:setJobText")
fun setJobText(textView: TextView, information: UserInformation?) {
    // A null information object or an empty job shows the job_not_choice string instead of leaving
    // the text blank.
    if (information?.job.isNullOrEmpty()) textView.text = textView.context.getString(R.string.job_not_choice)
    else textView.text = information?.job
}

// Currently has no effect on the text view.
@BindingAdapter(value = ["lineHeight", "lineHeightForEnglish"])
fun setLineHeightForEnglish(
    textView: TextView,
    lineHeightInDp: Float?,
    lineHeightInDpForEnglish: Float?
) {
}

@BindingAdapter("app:showAndPlay")
fun setLottieVisibleAndPlaying(lottieAnimationView: LottieAnimationView, isLoading: Boolean?) {
    // A null value leaves both visibility and playback as they are.
    when (isLoading) {
        true -> {
            lottieAnimationView.visibility = View.VISIBLE
            // The isAnimating guard keeps repeated true bindings from calling playAnimation again
            // while the animation is running.
            if (!lottieAnimationView.isAnimating)
                lottieAnimationView.playAnimation()
        }
        false -> {
            if (lottieAnimationView.isAnimating)
                lottieAnimationView.cancelAnimation()
            lottieAnimationView.visibility = View.GONE
        }
        else ->
            return
    }
}

@BindingAdapter("app:typedStyle")
fun setMoreQuestionButtonBackground(view: View, style: TypedStyle?) {
    val radius = dpToPx(54F, view.context)
    // When style is null, both state drawables are null and the view ends up with an empty
    // StateListDrawable as its background.
    val normalDrawable: GradientDrawable? = style?.let {
        GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                style.buttonColorStartToEnd.first,
                style.buttonColorStartToEnd.second
            )
        ).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
        }
    }
    // The pressed state uses the same gradient with both colours at 60% alpha (0x99) through
    // applyAlphaToColor.
    val pressedColorDrawable: GradientDrawable? = style?.let {
        GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                applyAlphaToColor(style.buttonColorStartToEnd.first, 0.6),
                applyAlphaToColor(style.buttonColorStartToEnd.second, 0.6)
            )
        ).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
        }
    }

    val stateListDrawable = StateListDrawable().apply {
        // The pressed entry is added before the catch-all empty state so that it can match at all.
        addState(intArrayOf(android.R.attr.state_pressed), pressedColorDrawable)
        addState(intArrayOf(), normalDrawable)
    }

    view.background = stateListDrawable
}

@BindingAdapter("app:onAnimationEnd")
fun setOnAnimationEndCallback(lottieAnimationView: LottieAnimationView, onAnimateFinished: (() -> Unit)?) {
    // Each binding with a callback adds another listener and never removes the earlier ones. The
    // callback fires from onAnimationEnd only; the cancel and repeat callbacks do nothing.
    onAnimateFinished?.let { callback ->
        lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                callback()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
}

@BindingAdapter("app:profile")
fun setProfileImage(imageView: ImageView, url: String) {
    // An empty url is turned into a null model, so no load is attempted and the ic_profile
    // placeholder is shown.
    Glide.with(imageView)
        .load(url.takeIf { it.isNotEmpty() })
        .placeholder(R.drawable.ic_profile)
        .into(imageView)
}

@BindingAdapter("app:canRequestCounsel", "app:typedStyle")
fun setRequestCounselCardBackground(view: View, canRequestCounsel: Boolean?, typedStyle: TypedStyle?) {
    // A null flag returns before anything changes, including alpha. False dims the card to 60%
    // opacity. A null style then clears the background, because null is assigned directly.
    canRequestCounsel ?: return
    view.alpha = if(canRequestCounsel) 1f else 0.6f
    val gradientDrawable = typedStyle?.let {
        GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                it.buttonColorStartToEnd.first,
                it.buttonColorStartToEnd.second
            )
        ).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(40f, view.context)
        }
    }

    view.background = gradientDrawable
}

@BindingAdapter("app:showAndPlay")
fun setShowAndPlayContainer(lottieAnimationView: LottieAnimationView, style: TypedStyle?) {
    style ?: return
    // The running animation is cancelled before the new one is set. speed is 2 for LuckyHappy and
    // Mother and 4 for every other style, then playback starts from the new animation.
    if (lottieAnimationView.isAnimating) lottieAnimationView.cancelAnimation()
    lottieAnimationView.setAnimation(style.selectedAnimation)
    lottieAnimationView.speed = when(style) {
        is TypedStyle.LuckyHappy, is TypedStyle.Mother -> 2f
        else -> 4f
    }
    lottieAnimationView.playAnimation()
}

@BindingAdapter("app:setText")
fun setUserInfoText(textView: TextView, information: UserInformation?) {
   // A null or empty nickname returns early and keeps the current text, unlike setJobText, which
   // shows a placeholder.
   if(information?.nickname.isNullOrEmpty()) return
    textView.text = information?.nickname
}

@BindingAdapter("app:lastRelevantQuestion")
fun submitRelevantQuestions(view: View, isLastRelevantQuestion: Boolean?) {
    // Both state drawables share the 14 dp radius. Only when isLastRelevantQuestion is true are
    // the bottom corners rounded; false or null keeps all four corners square.
    val radius = dpToPx(14f, view.context)
    val backgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        isLastRelevantQuestion?.let {
            if (it) {
                cornerRadii = floatArrayOf(
                    0f, 0f, // top-left corner
                    0f, 0f, // top-right corner
                    radius, radius, // bottom-right corner
                    radius, radius   // bottom-left corner
                )
            }
        }
        setColor(0xFF363662.toInt())
    }
    val pressedBackgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        isLastRelevantQuestion?.let {
            if (it) {
                cornerRadii = floatArrayOf(
                    0f, 0f, // top-left corner
                    0f, 0f, // top-right corner
                    radius, radius, // bottom-right corner
                    radius, radius   // bottom-left corner
                )
            }
        }
        setColor(0xFF28284E.toInt())
    }
    val stateDrawable = StateListDrawable().apply {
        // The pressed fill is listed first so that it wins over the default entry while the view
        // is pressed.
        addState(intArrayOf(android.R.attr.state_pressed), pressedBackgroundDrawable)
        addState(intArrayOf(), backgroundDrawable)
    }

    view.background = stateDrawable
}

/** Each profile view model's nickname collection; binding a new field cancels the old one. */
private val nicknameCollections = WeakHashMap<ProfileViewModel, Job>()

/**
 * The current text is emitted first, so the view model gets a value before any typing. Only text
 * left unchanged for 300 ms reaches setOnNicknameText. The flow runs in viewModelScope, and
 * awaitClose removes the watcher when that scope or a newer field's binding cancels it.
 */
@BindingAdapter("app:textChangesToFlow")
fun textChangesToFlow(
    editText: EditText,
    viewModel: ProfileViewModel
) {
    // Emits the current text first, then every change, debounced
    callbackFlow<CharSequence?> {
        // The watcher forwards only onTextChanged. The before and after callbacks are left empty,
        // so each edit is sent once.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // trySend is used because this callback is not a coroutine. Debounce downstream
                // keeps only the last text of a burst of edits.
                trySend(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        // flowOn(Dispatchers.Main) makes this registration, the watcher callbacks and
        // setOnNicknameText run on the main thread, as EditText requires.
        editText.addTextChangedListener(watcher)
        awaitClose { editText.removeTextChangedListener(watcher) }
    }
        .onStart { emit(editText.text) }
        .debounce(300)
        .onEach { viewModel.setOnNicknameText(it.toString()) }
        .flowOn(Dispatchers.Main)
        .launchIn(viewModel.viewModelScope)
        .let { nicknameCollections.put(viewModel, it)?.cancel() }
}


/**
 * A 4-argument variant chosen when viewType is also bound. A null flag or a null viewType leaves
 * the background unchanged. When counsel can be requested but typedStyle is null, the branch
 * yields null and the background is cleared.
 */
@BindingAdapter("app:canRequestCounsel", "app:typedStyle", "app:viewType")
fun setBackgroundFromTypedStyle(
    view: View,
    canRequestCounsel: Boolean?,
    typedStyle: TypedStyle?,
    viewType: ViewType?
) {
    canRequestCounsel ?: return
    viewType ?: return

    val finalDrawable = when (viewType) {
        // A white layer inset only at the top is stacked over a full-size fill, so only a 2-pixel
        // top strip of the gradient, or of the fixed colour when disabled, shows. The enabled case
        // uses UiUtil.getPixel(2) and the disabled case uses dpToPx(2).
        ViewType.FollowUpQuestion -> {
            if (canRequestCounsel) {
                typedStyle?.let {
                    val primaryColor = GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(it.buttonColorStartToEnd.first, it.buttonColorStartToEnd.second)
                    ).apply {
                        shape = GradientDrawable.RECTANGLE
                    }

                    val whiteBackground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.WHITE)
                    }

                    val inset = InsetDrawable(whiteBackground, 0, UiUtil.getPixel(2), 0, 0)

                    LayerDrawable(arrayOf(primaryColor, inset))
                }
            } else {
                val primaryColor = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(0xFFE4E3ED.toInt())
                }

                val whiteBackground = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                }

                val inset = InsetDrawable(whiteBackground, 0, dpToPx(2F, view.context).toInt(), 0, 0)

                LayerDrawable(arrayOf(primaryColor, inset))
            }
        }

        // The white layer is inset on all four sides, so the fill shows as a 2-pixel frame around
        // the card. Both layers use the 14 dp radius, and the enabled gradient runs from top-left
        // to bottom-right.
        ViewType.RequestCounsel -> {
            val radius = dpToPx(14F, view.context)
            if (canRequestCounsel) {
                typedStyle?.let {
                    val primaryColor = GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        intArrayOf(
                            typedStyle.buttonColorStartToEnd.first,
                            typedStyle.buttonColorStartToEnd.second
                        )
                    ).apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = radius  // Set corner radius for the primary drawable
                    }

                    val whiteBackground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.WHITE)
                        cornerRadius = radius  // Set corner radius for the white background drawable
                    }

                    val pixel = UiUtil.getPixel(2)
                    val inset = InsetDrawable(whiteBackground, pixel, pixel, pixel, pixel)

                    LayerDrawable(arrayOf(primaryColor, inset))
                }
            } else {
                val primaryColor = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(0xFFE4E3ED.toInt())
                    cornerRadius = radius  // Set corner radius for the primary drawable
                }

                val whiteBackground = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                    cornerRadius = radius  // Set corner radius for the white background drawable
                }

                val insetPx = dpToPx(2F, view.context).toInt()
                val inset = InsetDrawable(whiteBackground, insetPx, insetPx, insetPx, insetPx)

                LayerDrawable(arrayOf(primaryColor, inset))
            }
        }
    }

    view.background = finalDrawable
}
