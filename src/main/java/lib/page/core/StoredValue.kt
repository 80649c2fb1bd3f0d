/*
 * A named, typed value held in one of six variants: string, integer as Long, boolean, double,
 * colour as Int and URL as String. The value getter gives the raw origin for the first four
 * variants. It wraps colours in Color and URLs in Url.
 */
package lib.page.core

sealed class StoredValue {

    abstract val name: String

    /**
     * The when has no else branch, so each new subclass needs its own branch here. Colour and URL
     * variants build a new wrapper on every access.
     */
    val value: Any
        get() = when (this) {
            is StringValue -> origin
            is IntegerValue -> origin
            is BooleanValue -> origin
            is DoubleValue -> origin
            is ColorValue -> Color(origin)
            is UrlValue -> Url(origin)
        }

    data class StringValue(override val name: String, val origin: String) : StoredValue() {
        override fun toString(): String = "StringStoredValue(name=$name, value=$value)"
    }

    data class IntegerValue(override val name: String, val origin: Long) : StoredValue() {
        override fun toString(): String = "IntegerStoredValue(name=$name, value=$value)"
    }

    data class BooleanValue(override val name: String, val origin: Boolean) : StoredValue() {
        override fun toString(): String = "BooleanStoredValue(name=$name, value=$value)"
    }

    data class DoubleValue(override val name: String, val origin: Double) : StoredValue() {
        override fun toString(): String = "DoubleStoredValue(name=$name, value=$value)"
    }

    data class UrlValue(override val name: String, val origin: String) : StoredValue() {
        /**
         * Prints the raw origin string, while ColorValue prints its Color wrapper.
         */
        override fun toString(): String = "UrlStoredValue(name=$name, value=$origin)"
    }

    data class ColorValue(override val name: String, val origin: Int) : StoredValue() {
        override fun toString(): String = "ColorStoredValue(name=$name, value=${Color(origin) })"
    }
}
