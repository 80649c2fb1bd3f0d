package lib.page.core

// Expression values and the pieces of the expression functions (SumFunction ...) that the div part
// of this core names: own code, written from the callers in this package.

/** A typed value of a div property: a constant here, evaluated against a resolver. */
abstract class Expression<T : Any> {
    abstract fun evaluate(resolver: ExpressionResolver): T

    fun resolve(resolver: ExpressionResolver): T = evaluate(resolver)

    /** The value as it is written to JSON. */
    abstract fun rawValue(): Any

    /** Calls back when the value changes; a constant never does, so there is nothing to dispose. */
    open fun observe(resolver: ExpressionResolver, callback: (T) -> Unit): Disposable = Disposable {}

    class Constant<T : Any>(val value: T) : Expression<T>() {
        override fun evaluate(resolver: ExpressionResolver): T = value
        override fun rawValue(): Any = value
        override fun hashCode(): Int = value.hashCode()
        override fun equals(other: Any?): Boolean = other is Constant<*> && other.value == value
    }

    companion object {
        fun <T : Any> constant(value: T): Expression<T> = Constant(value)
    }
}

/** The expression that a function call belongs to. */
class ExpressionContext(val expression: String)

open class ExpressionException(message: String, cause: Throwable?) : RuntimeException(message, cause)

enum class ValueType { INTEGER, NUMBER, BOOLEAN, STRING, COLOR, URL, DICT, ARRAY }

class FunctionArgument(val type: ValueType, val isVariadic: Boolean)

/** A named expression function; evaluate comes from FunctionEvaluator. */
abstract class BaseFunction : FunctionEvaluator() {
    abstract val name: String
    open val argumentTypes: List<FunctionArgument> get() = parameters
    open val parameters: List<FunctionArgument> get() = argumentTypes
    abstract val returnType: ValueType
    open val isPure: Boolean = true
    open val isVariadic: Boolean get() = argumentTypes.lastOrNull()?.isVariadic ?: false
}

/** Binary operators of the expression language. */
sealed class Token {
    sealed class Operator : Token() {
        sealed class Binary : Operator() {
            sealed class Sum : Binary() {
                object Plus : Sum()
                object Minus : Sum()
            }
            sealed class Factor : Binary() {
                object Multiplication : Factor()
                object Division : Factor()
            }
        }
    }
}

/** The multiplication operator as MultiplyFunction names it. */
object FixedFloat {
    object Operator { object Binary { object Factor { val Multiplication = Token.Operator.Binary.Factor.Multiplication } } }
}

/** The minus operator as SubtractFunction names it. */
object MathConstants {
    object Operator { object Binary { object Sum { val Minus = Token.Operator.Binary.Sum.Minus } } }
}

/** Arithmetic on two integers (Long, overflow checked) or two numbers (Double). */
class ArithmeticOperators {
    companion object {
        fun evaluate(operator: Token.Operator.Binary, left: Any?, right: Any?): Any = when {
            left is Long && right is Long -> when (operator) {
                Token.Operator.Binary.Sum.Plus -> Math.addExact(left, right)
                Token.Operator.Binary.Sum.Minus -> Math.subtractExact(left, right)
                Token.Operator.Binary.Factor.Multiplication -> Math.multiplyExact(left, right)
                Token.Operator.Binary.Factor.Division -> left / right
            }
            left is Double && right is Double -> when (operator) {
                Token.Operator.Binary.Sum.Plus -> left + right
                Token.Operator.Binary.Sum.Minus -> left - right
                Token.Operator.Binary.Factor.Multiplication -> left * right
                Token.Operator.Binary.Factor.Division -> left / right
            }
            else -> throw ExpressionException("Operator $operator cannot be applied to $left and $right", null)
        }

        fun performOperation(operator: Token.Operator.Binary, left: Any?, right: Any?): Any = evaluate(operator, left, right)
    }
}

object NumberCoercion {
    fun toDouble(value: Any): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

/** The resolver the div views evaluate their properties with. */
typealias ExpressionEvaluator = ExpressionResolver
