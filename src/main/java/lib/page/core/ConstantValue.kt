package lib.page.core

/** A constant argument of an annotation (StringValue): the constant [value] and its type in a module. */
abstract class ConstantValue<out T>(val value: T) {
    abstract fun getType(module: TypeModule): ValueType
}

/** A module whose types StringValue asks for through its type provider. */
interface TypeModule {
    fun typeProvider(): TypeProvider
}

/** Gives the type a module uses for strings (StringValue). */
interface TypeProvider {
    fun stringType(): ValueType
}
