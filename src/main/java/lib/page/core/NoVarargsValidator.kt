package lib.page.core

object NoVarargsValidator : FunctionValidator {
    override val description: String = "should not have varargs or parameters with default values"

    /**
     * Passes only when no parameter declares a default value or is a vararg.
     */
    override fun validate(functionDescriptor: FunctionDescriptor): Boolean =
        functionDescriptor.valueParameters.none {
            it.declaresDefaultValue() || it.varargElementType != null
        }
}
