package lib.page.core

import android.graphics.Paint
import java.io.OutputStream
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Types that the small helpers of this core (ActionWrapper, ConfigItem, TextBadgeDrawable, Writer ...)
// name and the first commit lacks: own code, written from those callers.

typealias UnitAction = () -> Unit

/** What a Callback2 is handed. */
class CallbackPayload(val value: Any?)

/** A request that CancelForwarder cancels (OkHttp's call). */
typealias Call = okhttp3.Call

interface Loader {
    interface Cancellable {
        fun cancel()
    }
}

interface BaseItem

enum class ItemKind { HEADER, ITEM }

class ComparisonItem(val value: Any?)

interface ContentSource

interface ValueMarker

interface ExtensionInterface

open class Sentinel

interface IdHolder {
    val id: Any?
}

class ChangeEvent(val key: String)

/** Listeners by key, the keys grouped in keysets, and the keys taken out. */
class KeyListenerRegistry {
    val keysetIndex = mutableMapOf<String, MutableSet<String>>()
    val removedKeys = mutableSetOf<String>()
    val listenersByKey = mutableMapOf<String, MutableList<() -> Unit>>()
}

fun interface LookupTarget {
    fun key(): String
}

class ModuleRegistry {
    private val entries = mutableMapOf<String, Any>()
    fun register(key: String, value: Any) { entries[key] = value }
    fun find(key: String): Any? = entries[key]
}

fun interface ResolvedModule {
    fun registry(): ModuleRegistry
}

interface Item

enum class PageErrorCode { UNKNOWN, NETWORK, PARSING }

interface PageBannerListener

interface PageAdListener

interface DataSource

class KeysetData(val keys: Set<String>) : DataSource

class SourceHolder {
    class Entry(val source: DataSource, val enabled: Boolean)
}

class SchedulerConfiguration

interface EntrySource

/** The executor and limits of a queue of timed tasks: at most maxTasks at a time, each given duration. */
class TimedTaskQueue(val executor: Executor, val maxTasks: Int, val duration: Long, val timeUnit: TimeUnit)

object TaskDefaults {
    @JvmField val defaultExecutor: Executor = Executors.newCachedThreadPool()
}

/** The look of a text badge: text size and colour, its height and where it is offset. */
class TextStyle(val text: String?, val textSize: Float, val textColor: Int, val height: Float, val offsetX: Float, val offsetY: Float)

/** Measures and paints a badge's text in its style. */
class TextPainter(style: TextStyle) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = style.textSize
        color = style.textColor
        textAlign = Paint.Align.LEFT
    }
    val text: String? = style.text

    /** Half the text's width: the badge draws it centred. */
    val textWidth: Float = (text?.let { paint.measureText(it) } ?: 0f) / 2f

    /** Half the text's cap height: the badge draws it centred. */
    val textHeight: Float = -(paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
}

class WriteTarget(val stream: OutputStream)

class WritePayload(val bytes: ByteArray)

/** Writes the payload's bytes to the target's stream. */
class DefaultWriter : Writer {
    override fun write(target: WriteTarget, payload: WritePayload) {
        target.stream.write(payload.bytes)
        target.stream.flush()
    }
}

interface ListenerItem

open class ListenerHost {
    @JvmField val listeners: MutableCollection<ListenerItem> = mutableListOf()
}

/** A piece of work to run later. */
abstract class PendingTask {
    abstract fun execute()
}

/** A cache entry by its id. */
open class CacheEntry(val id: String)
