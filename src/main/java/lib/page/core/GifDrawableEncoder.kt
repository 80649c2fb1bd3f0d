/*
 * Combines unrelated roles in one class. It writes a Glide GifDrawable's raw buffer to a file, and
 * it answers other interface calls with fixed or empty results. Its companion holds marker
 * constants and static helpers that read values from nested JSON dicts and raise errors quoting
 * the call. In those helpers the last argument is the property name, and the names before it are
 * walked as nested dicts.
 */
package lib.page.core

import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.CharConversionException
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import kotlin.coroutines.Continuation
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.Variance
import org.json.JSONArray
import org.json.JSONObject

@RequiresApi(Build.VERSION_CODES.O)
class GifDrawableEncoder : ei5, bt2, ky3, m80, t94 {

    override fun a(listener: ft2) {
        listener.onStart()
    }

    override fun lock() {}

    override fun unlock() {}

    /** Writes the buffer of the [GifDrawable] held by [data] to [file]. */
    override fun c(
        data: Any,
        file: File,
        options: xf3
    ): Boolean {
        // The cast assumes data wraps a GifDrawable; only an IOException from the write is caught,
        // so any other failure propagates.
        val drawable = (data as wx3).get() as GifDrawable
        return try {
            os.d(drawable.buffer, file)
            true
        } catch (e: IOException) {
            // The failure is logged only when WARN logging is enabled for the tag, and false is
            // returned either way.
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    fun computeProjection(
        parameter: jv4?,
        typeAttr: uf1,
        typeParameterUpperBoundEraser: nv4,
        erasedUpperBound: KotlinType
    ): TypeProjection {
        // Only erasedUpperBound is used: it is wrapped as an out-variance projection, and the
        // other arguments are ignored.
        return tv4(erasedUpperBound, Variance.OUT_VARIANCE)
    }

    companion object {
        private const val TAG = "GifEncoder"

        @JvmField
        val EMPTY_CONTINUATIONS = arrayOf<Continuation<*>>()

        @JvmField
        val INSTANCE = GifDrawableEncoder()

        @JvmField
        val COMPLETING_ALREADY = mh1("COMPLETING_ALREADY", 2)

        @JvmField
        val COMPLETING_WAITING_CHILDREN = mh1("COMPLETING_WAITING_CHILDREN", 2)

        @JvmField
        val COMPLETING_RETRY = mh1("COMPLETING_RETRY", 2)

        @JvmField
        val TOO_LATE_TO_CANCEL = mh1("TOO_LATE_TO_CANCEL", 2)

        @JvmField
        val SEALED = mh1("SEALED", 2)

        @JvmField
        val EMPTY_INACTIVE = yd1(false)

        @JvmField
        val EMPTY_ACTIVE = yd1(true)

        @JvmField
        val CONDITION_FALSE = mh1("CONDITION_FALSE", 2)

        // Walks the nested dicts named by the middle arguments and returns the property named by the last one.
        @JvmStatic
        fun getDictValue(name: String, args: List<Any?>): Any {
            // Example: for args [dict, "a", "b"] the method reads dict["a"] as a dict and then
            // returns its "b". With two args the loop is skipped and the property is read from the
            // first dict.
            var dict = args.first() as JSONObject?
            for (index in 1 until args.size - 1) {
                val propName = args[index] as String
                val result = runCatching {
                    val child = dict!!.opt(propName)
                    // A child that is not a dict sets dict to null, so the next !! throws and is
                    // reported as a missing property.
                    dict = if (child is JSONObject) child else null
                }
                if (result.exceptionOrNull() != null) {
                    throwDictError(name, "Missing property \"$propName\" in the dict.", args)
                }
            }
            val propName = args.last() as String
            // JSONObject.get throws for a missing key, which is also reported as a missing
            // property; a present value is returned as is.
            val value = runCatching { dict!!.get(propName) }
            if (value.exceptionOrNull() != null) {
                throwDictError(name, "Missing property \"$propName\" in the dict.", args)
            }
            return value.getOrThrow()
        }

        @JvmStatic
        fun throwIncorrectType(name: String, args: List<Any?>, expected: bh1, value: Any): Nothing {
            // Int, Double and BigDecimal are reported as Number, JSON objects as Dict and arrays
            // as Array; any other value is reported by its simple class name.
            val actualType = if (value is Int || value is Double || value is BigDecimal) {
                "Number"
            } else if (value is JSONObject) {
                "Dict"
            } else if (value is JSONArray) {
                "Array"
            } else {
                value.javaClass.simpleName
            }
            throwDictError(name, "Incorrect value type: expected ${expected.b}, got $actualType.", args)
        }

        // Like getDictValue, but returns the fallback instead of failing when a dict is missing.
        @JvmStatic
        fun getOptionalDictValue(args: List<Any?>, fallback: Any?, dictAtStart: Boolean): Any? {
            // With dictAtStart false the dict is the second argument: for args [x, dict, "a", "b"]
            // it walks dict["a"] and returns its "b".
            var index = if (!dictAtStart) 1 else 0
            var dict = args[index] as? JSONObject ?: return fallback
            index++
            val end = args.size - 1
            while (index < end) {
                // A missing or non-dict step returns the fallback, while a missing final property
                // returns JSONObject.opt's null instead.
                dict = dict.optJSONObject(args[index] as String) ?: return fallback
                index++
            }
            return dict.opt(args.last() as String)
        }

        @JvmStatic
        fun isTaboolaClass(className: String?): Boolean {
            // True only for a non-empty name that contains one of the two included prefixes and
            // neither of the two excluded ones.
            return !TextUtils.isEmpty(className) &&
                (className!!.contains("com.taboola.android") || className.contains("com.taboola.lightnetwork")) &&
                !className.contains("com.taboola.android.plus") && !className.contains("com.taboola.android.vertical")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun reportUnsupportedUcs4(type: String) {
            throw CharConversionException("Unsupported UCS-4 endianness ($type) detected")
        }

        // Maps a property ordinal to its configuration key.
        @JvmStatic
        fun getPropertyName(property: Int): String {
            // Ordinal 0 is rejected outright; otherwise the lookup works on property minus one, so
            // property 8 gives overrideImageLoad.
            if (property == 0) {
                throw NullPointerException()
            }
            return when (property - 1) {
                7 -> "overrideImageLoad"
                8 -> "shouldOpenClickOnPackage"
                9 -> "TBBaseHostOverride"
                18 -> "allowFileAccess"
                19 -> "stopFunctionalityCL"
                21 -> "keepViewId"
                23 -> "detailedErrorCodes"
                24 -> "autoCollapseOnError"
                25 -> "visibleCheckHiddenWidget"
                26 -> "omsdk"
                27 -> "enableStories"
                28 -> "disableAnrHandler"
                29 -> "allowAudienceExchangeClickOverride"
                30 -> "showHomePageDebugUI"
                31 -> "disableWidgetHeightLimitation"
                32 -> "scrollSwitchEnabled"
                else -> {
                    // Unlisted ordinals are logged and map to an empty string rather than failing.
                    rf4.u("mh5", String.format("Property %s not recognized.", ex2.m(property)))
                    ""
                }
            }
        }

        @JvmStatic
        fun throwDictError(name: String, message: String, args: List<Any?>): Nothing {
            // The message quotes the call as name(<dict>, ...), with every argument after the
            // first rendered by zi0.g. zg1.b cannot return normally, because this function returns
            // Nothing.
            zg1.b(
                args.subList(1, args.size).joinToString(
                    prefix = "$name(<dict>, ",
                    postfix = ")",
                    transform = zi0.g
                ),
                message,
                null
            )
        }

        @JvmStatic
        fun unboxState(state: Any?): Any? {
            // An i82 is replaced by its a value; if that value is null, or if state is not an i82,
            // state itself is returned.
            return (state as? i82)?.a ?: state
        }
    }

    override fun f(options: xf3): oe1 {
        return oe1.SOURCE
    }

    override fun d(url: f42) {}

    override fun b(url: f42, list: List<*>) {}

    override fun e(listener: ft2) {}

    override fun a() {}

}
