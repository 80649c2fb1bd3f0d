package lib.page.core

import android.graphics.ImageDecoder
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.divs.widgets.DivStateLayout
import com.yandex.div.core.widget.LoadableImageView
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

// What the div views' binders and updaters (GravityBinder, SliderValueAction, ActionsInvoker ...) name:
// own code, written from the callers in this package.

interface EllipsizeListener {
    fun onEllipsizeChanged(ellipsized: Boolean)
}

interface DivTabsAdapter {
    /** Rebinds the tabs. */
    fun b()

    /** Whether the tabs' views are reused from one bind to the next. */
    val reusable: Boolean
    val pagerHolder: PagerHolder?
}

/** A container's separators: whether they show at the start, between the items and at the end. */
class ContainerDiv {
    class Separator(val showAtStart: Expression<Boolean>, val showBetween: Expression<Boolean>, val showAtEnd: Expression<Boolean>)
}

/** Separator flags in LinearLayout's SHOW_DIVIDER_* form. */
class SeparatorsCalculator {
    fun calculate(separator: ContainerDiv.Separator, resolver: ExpressionResolver): Int {
        var flags = LinearLayout.SHOW_DIVIDER_NONE
        if (separator.showAtStart.evaluate(resolver)) flags = flags or LinearLayout.SHOW_DIVIDER_BEGINNING
        if (separator.showBetween.evaluate(resolver)) flags = flags or LinearLayout.SHOW_DIVIDER_MIDDLE
        if (separator.showAtEnd.evaluate(resolver)) flags = flags or LinearLayout.SHOW_DIVIDER_END
        return flags
    }
}

class WrapLayoutData(
    val alignmentHorizontal: Expression<GravityUtils.Horizontal>,
    val alignmentVertical: Expression<GravityUtils.Vertical>
)

object GravityUtils {
    enum class Horizontal(val gravity: Int) { LEFT(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.END) }
    enum class Vertical(val gravity: Int) { TOP(Gravity.TOP), CENTER(Gravity.CENTER_VERTICAL), BOTTOM(Gravity.BOTTOM) }

    fun toGravity(horizontal: Horizontal, vertical: Vertical): Int = horizontal.gravity or vertical.gravity
}

enum class DivSizeUnit(val typedValueUnit: Int, val value: String) {
    DP(TypedValue.COMPLEX_UNIT_DIP, "dp"), SP(TypedValue.COMPLEX_UNIT_SP, "sp"), PX(TypedValue.COMPLEX_UNIT_PX, "px");

    companion object {
        @JvmField val FROM_STRING: (String) -> DivSizeUnit? = { text -> values().firstOrNull { it.value == text } }
    }
}

typealias SizeUnit = DivSizeUnit

object SizeUnitConverter {
    fun toPixels(value: Long, unit: DivSizeUnit, metrics: DisplayMetrics): Float =
        TypedValue.applyDimension(unit.typedValueUnit, value.toFloat(), metrics)
}

object SizeUnits {
    object Converter {
        fun toPx(value: Long, unit: DivSizeUnit, metrics: DisplayMetrics): Float = SizeUnitConverter.toPixels(value, unit, metrics)
    }
}

class SliderModel(val sizeUnit: Expression<DivSizeUnit>)

/** Binds a slider div to its view. */
class SliderBinder

/** A solid round thumb: its colour and its size in dp. */
class DrawableSpec(val color: Expression<Int>, val size: Expression<Long>)

fun toDrawable(spec: DrawableSpec, metrics: DisplayMetrics, resolver: ExpressionResolver): Drawable =
    GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(spec.color.evaluate(resolver))
        val px = SizeUnitConverter.toPixels(spec.size.evaluate(resolver), DivSizeUnit.DP, metrics).toInt()
        setSize(px, px)
    }

class StateItem(val stateId: String)

/** Shows, in a state layout, the state that the items select. */
open class StateBinder {
    open fun bindStates(layout: DivStateLayout, resolver: ExpressionResolver, items: List<StateItem>) {}
}

class StateRebindAction(
    val view: Div2View,
    val binder: StateBinder,
    val layout: DivStateLayout,
    val resolver: ExpressionResolver,
    val items: List<StateItem>
) : () -> Unit {
    override fun invoke() = binder.bindStates(layout, resolver, items)
}

class TextDiv(val lineHeight: Expression<Long>?, val fallbackUnit: Expression<DivSizeUnit>?)

/** The attributes of a text div that LineHeightTextUpdater reapplies. */
typealias TextResolver = TextDiv

/** The card and the resolver a div is bound with. */
class BindingContext(val divView: Div2View, val resolver: ExpressionResolver)

open class TextBinder {
    /** Sets the line height (in the given unit, sp when none); no height leaves the view's own. */
    fun applyLineHeight(textView: TextView, lineHeight: Long?, unit: DivSizeUnit?) {
        if (lineHeight == null) return
        val px = SizeUnitConverter.toPixels(lineHeight, unit ?: DivSizeUnit.SP, textView.resources.displayMetrics)
        TextViewCompat.setLineHeight(textView, px.toInt())
    }

    /** Reapplies the text div's attributes (its line height) with the context's resolver. */
    fun applyAttributes(textView: TextView, context: BindingContext, div: TextResolver) =
        applyLineHeight(textView, div.lineHeight?.evaluate(context.resolver), div.fallbackUnit?.evaluate(context.resolver))

    fun applyText(textView: TextView, text: String) {
        textView.text = text
    }

    /** Sets a text view's font family and font variation settings (LabelBinder); null gives the default. */
    fun bind(view: View, font: String?, variation: String?) {
        if (view !is TextView) return
        view.typeface = font?.let { Typeface.create(it, Typeface.NORMAL) }
        view.setFontVariationSettings(variation)
    }
}

/** Binds a div element to its view (DivBindLambda rebinds on each event). */
interface DivViewBinder {
    fun bindView(view: View, divView: Div2View, element: VisualElement, resolver: ExpressionResolver, isFirstBind: Boolean)
}

/** An event of a div card that asks for a rebind. */
class DivEvent

/** A downloaded image: the drawable when it is a still one, the bytes to decode when it is a gif. */
class CachedImage(val image: Drawable?, val bytes: ByteArray?)

/** Hears when an image for the card has been fetched. */
abstract class ImageDownloadCallback(val divView: Div2View) {
    abstract fun loadImage(imageReference: CachedImage)
    abstract fun clearGif()
}

class GifImageLoader {
    /** Decodes a gif off the main thread and shows it in the view, if the view is still there. */
    @Suppress("DEPRECATION")
    class DecodeTask(val view: WeakReference<LoadableImageView>, val image: CachedImage) : AsyncTask<Void, Void, Drawable?>() {
        @Deprecated("AsyncTask")
        override fun doInBackground(vararg params: Void?): Drawable? {
            val bytes = image.bytes ?: return image.image
            return try {
                ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)))
            } catch (e: Exception) {
                image.image
            }
        }

        @Deprecated("AsyncTask")
        override fun onPostExecute(result: Drawable?) {
            val target = view.get() ?: return
            target.setImage(result)
            target.imageLoaded()
        }
    }
}

/** An action to run when a view is seen (VisibilityAction) or leaves sight (DisappearAction). */
sealed class SightAction(
    private val logIdExpression: Expression<String>, private val logLimitExpression: Expression<Long>,
    private val isEnabledExpression: Expression<Boolean> = Expression.constant(true)
) {
    fun logId(): Expression<String> = logIdExpression
    fun logLimit(): Expression<Long> = logLimitExpression
    fun isEnabled(): Expression<Boolean> = isEnabledExpression
}

class VisibilityAction(logId: Expression<String>, logLimit: Expression<Long>) : SightAction(logId, logLimit)

class DisappearAction(logId: Expression<String>, logLimit: Expression<Long>) : SightAction(logId, logLimit)

typealias ActionItem = SightAction
typealias VisibilityCondition = SightAction

/** Hands sight actions to the handlers and counts, per card and log id, how often each ran. */
class VisibilityActionDispatcher(val actionHandler: Div2View.ActionHandler, val fallbackHandler: Fallback) {
    val actionCounts = mutableMapOf<String, Int>()

    /** Runs a view's sight actions on the card (ActionsInvoker). */
    fun dispatch(view: View, divView: Div2View, resolver: ExpressionResolver, item: DivItem, actions: List<SightAction>) =
        divView.l(ActionsInvoker(actions.toTypedArray(), this, divView, resolver, view))

    fun interface Fallback {
        fun handle(action: SightAction, resolver: ExpressionResolver)
    }
}

/** A view's claim on a pending sight action. */
class ViewToken

class ActionTracker(val dispatcher: VisibilityActionDispatcher) {
    val tokensByView = mutableMapOf<View, MutableList<ViewToken>>()
    val trackedViews = mutableSetOf<View>()
}

/** Red, green or blue of a colour, as a function of the expressions. */
abstract class ColorComponentFunction(private val component: (ColorValue) -> Int) : BaseFunction() {
    abstract fun functionName(): String

    override val name: String get() = functionName()
    override val argumentTypes: List<FunctionArgument> = listOf(FunctionArgument(ValueType.COLOR, false))
    override val returnType: ValueType = ValueType.INTEGER

    override fun evaluate(evaluationContext: EvaluationContext, expressionContext: ExpressionContext, args: List<Any?>): Any =
        component(args[0] as ColorValue).toLong()
}

class ColorValue(val argb: Int)

interface AccessibilityImplsFactory
class CanvasHolder
interface D2ViewFactory
interface D2Logger

fun interface LazyProvider<T> {
    fun get(): T
}

typealias D2LoggerProvider = LazyProvider<D2Logger>

/** The actions of a div card that the action handlers take (FocusActionHandler). */
sealed class Action {
    /** Moves the focus to the view tagged with the evaluated id. */
    class FocusAction(val value: FocusTarget) : Action()

    /** Sets the named variable of the card to the evaluated value. */
    class SetVariable(val value: Spec) : Action() {
        class Spec(val name: Expression<String>, val value: Expression<Any>)
    }
}

class FocusTarget(val cachedHash: Expression<String>)

/** A card's render-time histograms (Div2View's component); nothing reads or reports them yet. */
class HistogramReporter
