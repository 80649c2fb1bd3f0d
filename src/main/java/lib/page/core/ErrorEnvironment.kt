/*
 * Provides a helper that flattens error details into parameters and declares the abstract
 * operations a runtime environment supplies: calling and resolving functions, converting and
 * creating values, registering a logger and naming the runtime.
 */
package lib.page.core

import android.text.TextUtils
import android.util.Pair
import java.io.PrintWriter
import java.io.StringWriter

abstract class ErrorEnvironment {
    companion object {
        /** Flattens the error details into alternating key and value entries. */
        @JvmStatic
        fun buildErrorParams(e: Throwable, c: ErrorCodeHolder?): Array<Any?> {
            // Entries keep a fixed order: name, description, then the optional stack trace and
            // error code.
            val params = mutableListOf<Pair<String, Any?>>()
            params.add(Pair("exception_name", e.javaClass.simpleName))
            params.add(Pair("description", e.message))
            val stringWriter = StringWriter()
            // The complete printed trace is captured as text through the string writer.
            e.printStackTrace(PrintWriter(stringWriter))
            val stackTrace = stringWriter.buffer.toString()
            // The stack trace entry is left out when printing produced no text.
            if (!TextUtils.isEmpty(stackTrace)) {
                params.add(Pair("stack_trace", stackTrace))
            }
            if (c != null) {
                params.add(Pair("error_code", c.code))
            }
            // Each pair takes two slots, with pair i's key at 2i and its value at 2i+1; for
            // example, index 3 gives 3/2=1 and is odd, so it holds the description value, which
            // may be null.
            return Array(params.size * 2) {
                if (it % 2 == 0) params[it / 2].first else params[it / 2].second
            }
        }
    }

    abstract fun callFunction(
        customRunner: SerialType,
        functionCalls: List<*>
    ): DescriptorSerializer<*>

    abstract fun convertValue(
        valueTypeRaw: SerialType,
        valueRaw: Any?
    ): ConvertedValue

    abstract fun createValue(getError: BaseMarker): CreatedValue

    abstract fun registerLogger(logger: EventLogger)

    abstract fun resolveFunction(
        name: String,
        customRunner: SerialType
    ): SerialLoader<*>

    abstract fun getRuntimeName(): String
}
