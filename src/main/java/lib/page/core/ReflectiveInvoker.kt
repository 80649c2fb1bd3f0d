/*
 * Calls a java.lang.reflect.Method through the MethodCaller shape in two modes: one takes the
 * receiver as the first argument, the other fixes it at construction. Both validate arguments
 * before invoking, returnType comes from the method's declared return class, and member returns
 * null here.
 */
package lib.page.core

import java.lang.reflect.Member
import java.lang.reflect.Method
import java.lang.reflect.Type

abstract class ReflectiveInvoker(
    val method: Method,
    override val parameterTypes: List<Type>
) : MethodCaller {

    private val returnClass: Class<*> = method.returnType
    override val member: Member?
        get() = null

    override val returnType: Type
        get() = returnClass

    class StaticMethodInvoker(method: Method) :
        ReflectiveInvoker(method, listOf(method.declaringClass)) {

        override fun call(args: Array<Any?>): Any? {
            validateArgs(args)
            // The first argument is the receiver, the rest are the method's arguments
            val rest = if (args.size <= 1) emptyArray<Any?>() else args.copyOfRange(1, args.size)
            return method.invoke(args[0], *rest)
        }
    }

    class BoundMethodInvoker(method: Method, private val receiver: Any?) :
        ReflectiveInvoker(method, parameterTypes = emptyList()), BoundCaller {

        override fun call(args: Array<Any?>): Any? {
            validateArgs(args)
            // Every element of args goes to the method; the stored receiver never comes from args,
            // matching the empty parameterTypes.
            return method.invoke(receiver, *args)
        }
    }
}
