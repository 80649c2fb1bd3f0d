package lib.page.core

import org.json.JSONObject

// The div data types of DivItem (ContainerData ... VideoData), the element tree that ElementFinder walks
// and the parts DivItem's parser names: own code, written from those callers. Each type keeps its JSON,
// reads its id and child items, and gives the other element properties (VisualElement) neutral values,
// which nothing reads yet.

typealias BinaryFunction<P1, P2, R> = Transform2<P1, P2, R>

/** The "type" of a div JSON object. */
fun JsonFieldReader.read(json: JSONObject, logger: ScopeSource, env: BannerSource): Any = readTypeField(json, logger)

fun <T> DescriptorCache<T>.find(templateId: String, json: JSONObject): T? = findTemplate(templateId, json)

/** Builds a div of a type that the parser does not know (found among the parsing environment's templates). */
interface DivItemFactory {
    fun create(env: BannerSource, json: JSONObject): DivItem
}

/** The element that the item holds. */
fun DivItem.value(): VisualElement = dataNode

/** A div of one type: its JSON, its id, and the rest of VisualElement at neutral values. */
abstract class DivData(val json: JSONObject, private val childrenKey: String? = null) : VisualElement, JsonSerializable {
    override val id: String = json.optString("id")
    override val actions: List<ElementAction> = emptyList()
    override val appearance: Expression<Appearance> = Expression.constant(Appearance())
    override val background: List<Background> = emptyList()
    override val border = EdgeSpec()
    override val clip = ClipSpec()
    override val effects = EffectSpec()
    override val roundedCorners = StyleSpec()
    override val shadow = ShadowSpec()
    override val visibility = Expression.constant(VisibilityMode.VISIBLE)
    override val accessibility: List<AccessibilitySpec> = emptyList()
    override val animations: List<AnimationSpec> = emptyList()
    override val duration = Expression.constant(0L)
    override val extensions: List<ExtensionSpec> = emptyList()
    override val fillColor = StyleSpec()
    override val filters: List<FilterSpec> = emptyList()
    override val height = Dimension()
    override val layers: List<LayerSpec> = emptyList()
    override val margins = EdgeSpec()
    override val padding = LayerSpec()
    override val selection = SelectionSpec()
    override val tooltips: List<TooltipSpec> = emptyList()
    override val title: Expression<String> = Expression.constant(json.optString("title"))
    override val transform = TransformSpec()
    override val width = Dimension()
    override val alpha = Expression.constant(1.0)
    override val sizeSpec = Expression.constant(SizeMode())
    override val startOffset = Expression.constant(0L)
    override val divisions = DivisionSpec()

    override fun toJson(): JSONObject = json

    /** The hash of the whole div, its children included. */
    fun hash(): Int = json.toString().hashCode()

    /** The hash of the div's own properties, its children left out. */
    fun propertiesHash(): Int = JSONObject(json.toString()).apply { childrenKey?.let { remove(it) } }.toString().hashCode()
}

/** The divs under key, each read by DivItem's parser. */
private fun readItems(env: BannerSource, json: JSONObject, key: String = "items"): List<DivItem> {
    val array = json.optJSONArray(key) ?: return emptyList()
    return (0 until array.length()).map { DivItem.PARSER(env, array.getJSONObject(it)) }
}

/** A div without children; ElementFinder matches it by its id. */
interface IdentifiedElement : VisualElement

class ContainerData(json: JSONObject, val items: List<DivItem>) : DivData(json, "items") {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = ContainerData(json, readItems(env, json)) }
}

class GalleryData(json: JSONObject, val items: List<DivItem>) : DivData(json, "items") {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = GalleryData(json, readItems(env, json)) }
}

class GridData(json: JSONObject, val items: List<DivItem>) : DivData(json, "items") {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = GridData(json, readItems(env, json)) }
}

class PagerData(json: JSONObject, val items: List<DivItem>) : DivData(json, "items") {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = PagerData(json, readItems(env, json)) }
}

/** A custom div; its children are null when it names none. */
class CustomData(json: JSONObject, val children: List<DivItem>?) : DivData(json, "items") {
    companion object {
        fun fromJson(env: BannerSource, json: JSONObject) = CustomData(json, if (json.has("items")) readItems(env, json) else null)
    }
}

/** A div that shows one of its states; a state without a div is left out. */
class StateData(json: JSONObject, val states: List<State>) : DivData(json, "states") {
    class State(val stateId: String, val content: DivItem)

    companion object {
        fun fromJson(env: BannerSource, json: JSONObject): StateData {
            val array = json.optJSONArray("states")
            val states = (0 until (array?.length() ?: 0)).mapNotNull { index ->
                val state = array!!.getJSONObject(index)
                state.optJSONObject("div")?.let { State(state.optString("state_id"), DivItem.PARSER(env, it)) }
            }
            return StateData(json, states)
        }
    }
}

/** A tab: its title and its div (null when it has none). */
class TabItem(val title: Expression<String>, val content: DivItem?)

class TabsData(json: JSONObject, val items: List<TabItem>, val selectedTab: Expression<Long>) : DivData(json, "items") {
    companion object {
        fun fromJson(env: BannerSource, json: JSONObject): TabsData {
            val array = json.optJSONArray("items")
            val items = (0 until (array?.length() ?: 0)).map { index ->
                val item = array!!.getJSONObject(index)
                TabItem(Expression.constant(item.optString("title")), item.optJSONObject("div")?.let { DivItem.PARSER(env, it) })
            }
            return TabsData(json, items, Expression.constant(json.optLong("selected_tab", 0L)))
        }
    }
}

class TextData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = TextData(json) }
}

class ImageData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = ImageData(json) }
}

class GifData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = GifData(json) }
}

class SeparatorData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = SeparatorData(json) }
}

class IndicatorData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = IndicatorData(json) }
}

class SliderData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = SliderData(json) }
}

class InputData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = InputData(json) }
}

class SelectData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = SelectData(json) }
}

class VideoData(json: JSONObject) : DivData(json), IdentifiedElement {
    companion object { fun fromJson(env: BannerSource, json: JSONObject) = VideoData(json) }
}

// ElementFinder's names for the divs with children.
typealias ElementTree = DivItem
typealias ContainerElement = ContainerData
typealias CollectionElement = GalleryData
typealias GroupElement = PagerData
typealias GridElement = GridData
typealias StateElement = StateData
typealias CustomElement = CustomData
typealias TabsElement = TabsData
typealias DivTabsData = TabsData

/** The children of a div, each with the evaluator it is resolved with (here the parent's). */
object ElementChildren {
    class Child(val element: DivItem, val evaluator: ExpressionEvaluator)

    fun ofContainer(element: ContainerElement, evaluator: ExpressionEvaluator) = element.items.map { Child(it, evaluator) }
    fun ofCollection(element: CollectionElement, evaluator: ExpressionEvaluator) = element.items.map { Child(it, evaluator) }
    fun ofGrid(element: GridElement, evaluator: ExpressionEvaluator) = element.items.map { Child(it, evaluator) }
    fun ofGroup(element: GroupElement): List<DivItem> = element.items
}
