/*
 * String constant typed as the module's string type; toString quotes it without escaping.
 */
package lib.page.core

/**
 * 문자열인 경우.
 */
class StringValue(value: String) : ConstantValue<String>(value) {
    override fun getType(module: TypeModule): ValueType {
        return module.typeProvider().stringType()
    }

    override fun toString(): String {
        return "\"$value\""
    }
}
