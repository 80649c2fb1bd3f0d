package lib.page.core

import java.lang.reflect.Member
import java.lang.reflect.Type

/** What a Resolver answers for a request. */
interface Resolution {
    interface Result
}

/** Settings of a descriptor renderer; readOnly ones may no longer change. */
interface RendererOptions {
    val readOnly: Boolean
}

/** Something that may hold a value. */
interface ValueSource<T> {
    val value: T?
}

/** The answer for a value that is not there (NullableValueExtractor). */
object Absent

/** A value of a list that CollectionUtils.filterNotDefault filters; DEFAULT stands for "not set". */
interface Value {
    enum class Defaults : Value { DEFAULT }
}

/** Calls a JVM method with the given arguments (ReflectiveInvoker). */
interface MethodCaller {
    val member: Member?
    val returnType: Type
    val parameterTypes: List<Type>

    fun call(args: Array<Any?>): Any?
}


/** Throws unless args has one value per parameter type. */
fun MethodCaller.validateArgs(args: Array<*>) {
    require(args.size == parameterTypes.size) {
        "Callable expects ${parameterTypes.size} arguments, but ${args.size} were provided."
    }
}

/** The visibilities that Visibility.levelDifference compares, by level (private lowest). */
object Visibilities {
    object Private : Visibility("private", false)
    object Internal : Visibility("internal", false)
    object Protected : Visibility("protected", true)
    object Public : Visibility("public", true)

    val levels: Map<Visibility, Int> = mapOf(Private to 0, Internal to 1, Protected to 1, Public to 2)
}

/** A rule that an operator-like function must meet (NoVarargsValidator); [description] tells what it demands. */
interface FunctionValidator {
    val description: String

    fun validate(functionDescriptor: FunctionDescriptor): Boolean
}

/** A callable member of a class; Kind tells how it came there (DescriptorMapper.toMemberKind). */
interface CallableMember {
    /** Null until the member's type is resolved (ReturnTypeGetter). */
    val returnType: SimpleTypeMarker?

    enum class Kind { DECLARATION, FAKE_OVERRIDE, DELEGATION, SYNTHESIZED }
}
