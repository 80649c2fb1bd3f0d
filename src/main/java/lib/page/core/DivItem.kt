/*
 * Models one card element as a sealed family of wrappers, each holding the data object for one
 * element kind. PARSER turns a JSON object into the right wrapper: it reads a type string, passes
 * the JSON to the matching data class's fromJson, and otherwise asks env.adStates for a factory.
 * toJson and dataNode forward to the wrapped object, so a new kind must be added to every when in
 * this class. computeHash and computeHashDeep add the wrapper's class hash to the data's hash and
 * cache the result on the instance.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

/**
 * Card item read from JSON; each subclass wraps the data of one item type.
 */
sealed class DivItem : JsonSerializable {

    /**
     * The when covers every sealed subclass, so the compiler rejects a new kind until it is added
     * here; a JSONException from the data object's serializer passes straight through.
     */
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return when (this) {
            is ContainerItem -> data.toJson()
            is CustomItem -> data.toJson()
            is PagerItem -> data.toJson()
            is SeparatorItem -> data.toJson()
            is GalleryItem2 -> data.toJson()
            is GifItem -> data.toJson()
            is GridItem -> data.toJson()
            is ImageItem -> data.toJson()
            is TabsItem -> value.toJson()
            is StateItem -> data.toJson()
            is TextItem -> data.toJson()
            is IndicatorItem -> data.toJson()
            is SliderItem -> data.toJson()
            is InputItem -> data.toJson()
            is SelectItem -> data.toJson()
            is VideoItem -> data.toJson()
        }
    }

    class CustomItem(val data: CustomData) : DivItem()
    class ContainerItem(val data: ContainerData) : DivItem()
    class GalleryItem2(val data: GalleryData) : DivItem()
    class GridItem(val data: GridData) : DivItem()
    class GifItem(val data: GifData) : DivItem()
    class ImageItem(val data: ImageData) : DivItem()
    class PagerItem(val data: PagerData) : DivItem()
    /**
     * Unlike the other wrappers, this one names its field value, and every when in this class
     * reads it under that name.
     */
    class TabsItem(val value: TabsData) : DivItem()
    class StateItem(val data: StateData) : DivItem()
    class TextItem(val data: TextData) : DivItem()
    class SliderItem(val data: SliderData) : DivItem()
    class IndicatorItem(val data: IndicatorData) : DivItem()
    class SeparatorItem(val data: SeparatorData) : DivItem()
    class InputItem(val data: InputData) : DivItem()
    class SelectItem(val data: SelectData) : DivItem()
    class VideoItem(val data: VideoData) : DivItem()

    companion object {
        @JvmField
        val PARSER: BinaryFunction<BannerSource, JSONObject, DivItem> = ComponentParser

        object ComponentParser : LambdaBase(2), BinaryFunction<BannerSource, JSONObject, DivItem> {
            override fun invoke(env: BannerSource, json: JSONObject): DivItem {
                // The cast throws ClassCastException if the reader returns a non-string value; the
                // branches below match case-sensitively, so "Text" misses every branch and goes to
                // the fallback.
                val type = JsonFieldReader.read(json, env.adConfig, env) as String
                when (type) {
                    "container" -> {
                        return ContainerItem(ContainerData.fromJson(env, json))
                    }
                    "custom" -> {
                        return CustomItem(CustomData.fromJson(env, json))
                    }
                    "text" -> {
                        return TextItem(TextData.fromJson(env, json))
                    }
                    "image" -> {
                        return ImageItem(ImageData.fromJson(env, json))
                    }
                    "gif" -> {
                        return GifItem(GifData.fromJson(env, json))
                    }
                    "gallery" -> {
                        return GalleryItem2(GalleryData.fromJson(env, json))
                    }
                    "indicator" -> {
                        return IndicatorItem(IndicatorData.fromJson(env, json))
                    }
                    "pager" -> {
                        return PagerItem(PagerData.fromJson(env, json))
                    }
                    "tabs" -> {
                        return TabsItem(TabsData.fromJson(env, json))
                    }
                    "state" -> {
                        return StateItem(StateData.fromJson(env, json))
                    }
                    "separator" -> {
                        return SeparatorItem(SeparatorData.fromJson(env, json))
                    }
                    "input" -> {
                        return InputItem(InputData.fromJson(env, json))
                    }
                    "select" -> {
                        return SelectItem(SelectData.fromJson(env, json))
                    }
                    "video" -> {
                        return VideoItem(VideoData.fromJson(env, json))
                    }
                    "slider" -> {
                        return SliderItem(SliderData.fromJson(env, json))
                    }
                    "grid" -> {
                        return GridItem(GridData.fromJson(env, json))
                    }
                }
                // Fallback
                val mockElement: DivItemFactory? = env.adStates.find(type, json) as? DivItemFactory
                // Unknown types get one more chance: a lookup result that is a DivItemFactory
                // builds the item, and a result of any other type counts as no match.
                if (mockElement != null) {
                    return mockElement.create(env, json)
                }
                // Reached only when neither a built-in kind nor a factory matches; the error names
                // the type field and the value that was read.
                throw json.invalidValue("type", type)
            }
        }
    }

    /**
     * Returns the wrapped data object itself as a VisualElement, using the same branch list as
     * toJson.
     */
    val dataNode: VisualElement
        get() {
            return when (this) {
                is ContainerItem -> data
                is CustomItem -> data
                is PagerItem -> data
                is SeparatorItem -> data
                is GalleryItem2 -> data
                is GifItem -> data
                is GridItem -> data
                is ImageItem -> data
                is TabsItem -> value
                is StateItem -> data
                is TextItem -> data
                is IndicatorItem -> data
                is SliderItem -> data
                is InputItem -> data
                is SelectItem -> data
                is VideoItem -> data
            }
        }

    /**
     * Null means not yet computed; once it is set, computeHash returns it unchanged, so later
     * changes inside the wrapped data are not reflected. A real hash of 0 is still cached, because
     * null, not 0, marks the empty state.
     */
    var cachedHash: Int? = null

    fun computeHash(): Int {
        val result = cachedHash
        if (result != null) {
            return result
        }
        val itemHash = when (this) {
            is ImageItem -> data.hash()
            is GifItem -> data.hash()
            is TextItem -> data.hash()
            is SeparatorItem -> data.hash()
            is ContainerItem -> data.hash()
            is GridItem -> data.hash()
            is GalleryItem2 -> data.hash()
            is PagerItem -> data.hash()
            is TabsItem -> value.hash()
            is StateItem -> data.hash()
            is CustomItem -> data.hash()
            is IndicatorItem -> data.hash()
            is SliderItem -> data.hash()
            is InputItem -> data.hash()
            is SelectItem -> data.hash()
            is VideoItem -> data.hash()
        }
        // Int addition wraps on overflow: a class hash of 100 plus a data hash of 23 gives 123,
        // while Int.MAX_VALUE plus 1 becomes Int.MIN_VALUE.
        val result2 = this::class.hashCode() + itemHash
        cachedHash = result2
        return result2
    }

    /**
     * Kept apart from cachedHash, so the two hashes never overwrite each other.
     */
    var cachedHashDeep: Int? = null

    fun computeHashDeep(): Int {
        val result = cachedHashDeep
        if (result != null) {
            return result
        }
        // Differs from computeHash only for container, grid, gallery, pager, tabs, state and
        // custom items, which use propertiesHash; the other nine kinds give the same item hash in
        // both methods.
        val itemHash = when (this) {
            is ImageItem -> data.hash()
            is GifItem -> data.hash()
            is TextItem -> data.hash()
            is SeparatorItem -> data.hash()
            is ContainerItem -> data.propertiesHash()
            is GridItem -> data.propertiesHash()
            is GalleryItem2 -> data.propertiesHash()
            is PagerItem -> data.propertiesHash()
            is TabsItem -> value.propertiesHash()
            is StateItem -> data.propertiesHash()
            is CustomItem -> data.propertiesHash()
            is IndicatorItem -> data.hash()
            is SliderItem -> data.hash()
            is InputItem -> data.hash()
            is SelectItem -> data.hash()
            is VideoItem -> data.hash()
        }
        val result2 = this::class.hashCode() + itemHash
        cachedHashDeep = result2
        return result2
    }
}
