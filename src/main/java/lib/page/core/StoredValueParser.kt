/*
 * Turns a typed raw string into the matching named StoredValue, sending each Type to a parser that
 * wraps format failures in StoredValueException. Strings pass through unchanged, and URLs must be
 * accepted by java.net.URL. Integers become Long, numbers Double and colors an Int from
 * ColorParser, while booleans accept true, false or an integer.
 */
package lib.page.core

import java.net.MalformedURLException
import java.net.URL

object StoredValueParser {
    @JvmStatic
    @Throws(StoredValueException::class)
    fun parseStoredValue(
        type: Type,
        name: String,
        rawValue: String
    ): StoredValue {
        // The when has no else branch, so a new Type constant fails to compile here until it is
        // handled.
        return when (type) {
            Type.Url -> {
                val url = parseUrlValue(name, rawValue)
                url
            }
            Type.String -> {
                StoredValue.StringValue(name, rawValue)
            }
            Type.Integer -> {
                StoredValue.IntegerValue(name, parseIntegerValue(rawValue))
            }
            Type.Number -> {
                StoredValue.DoubleValue(name, parseDoubleValue(rawValue))
            }
            Type.Boolean -> {
                StoredValue.BooleanValue(name, parseBooleanValue(rawValue))
            }
            Type.Color -> {
                StoredValue.ColorValue(name, parseColorValue(rawValue))
            }
        }
    }

    @Throws(StoredValueException::class)
    private fun parseUrlValue(name: String, rawValue: String): StoredValue {
        try {
            if (isValidUrl(rawValue)) {
                return StoredValue.UrlValue(
                    name,
                    rawValue
                )
            }
            // Thrown inside the try, so the catch below wraps it like any other
            // IllegalArgumentException.
            throw IllegalArgumentException("Invalid url $rawValue")
        } catch (e: IllegalArgumentException) {
            throw StoredValueException(cause = e)
        }
    }

    private fun isValidUrl(value: String): Boolean {
        return try {
            // Only construction is tested; the URL object is discarded.
            URL(value)
            true
        } catch (e: MalformedURLException) {
            false
        }
    }

    @Throws(StoredValueException::class)
    private fun parseDoubleValue(value: String): Double {
        try {
            return value.toDouble()
        } catch (e: NumberFormatException) {
            throw StoredValueException(cause = e)
        }
    }

    @Throws(StoredValueException::class)
    private fun parseIntegerValue(value: String): Long {
        try {
            // Accepts whole numbers within the Long range; "1.0" or a value past Long.MAX_VALUE
            // throws NumberFormatException.
            return value.toLong()
        } catch (e: NumberFormatException) {
            throw StoredValueException(cause = e)
        }
    }

    @Throws(StoredValueException::class)
    private fun parseColorValue(value: String): Int {
        val color = ColorParser.parser(value)
        if (color != null) {
            return color
        }
        throw StoredValueException("Wrong value format for color stored value: '$value'")
    }

    @Throws(StoredValueException::class)
    private fun parseBooleanValue(value: String): Boolean {
        try {
            // Integer values are accepted as booleans as well
            return value.toBooleanStrictOrNull()
                ?: CommonUtils.toBoolean(value.toInt())
        } catch (e: IllegalArgumentException) {
            throw StoredValueException(cause = e)
        }
    }
}
