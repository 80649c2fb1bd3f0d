/*
 * Combines a per-session Android object with a companion of unrelated static helpers: AES
 * encryption with hex output, JVM internal-name and type-descriptor mapping, serializer selection,
 * structural type equality, DivKit view-tree walking, unit conversion, file I/O and small value
 * checks. Constructing with a Context creates a random session id, logs it and stores it in
 * PrefsStore. The error-reporter callbacks throw instead of recording, and image callbacks only
 * log failures. The one piece of shared mutable state is cipherKey, which encryptAes reads and
 * overwrites on every call. Several helpers recurse into each other: mapType calls
 * computeInternalName, serializersForArguments calls serializerFor, areTypesEqual and
 * areTypeConstructorsEqual call each other, and applyToViewTree calls itself on each child.
 */
package lib.page.core

import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.core.view.children
import com.yandex.div.core.view2.divs.widgets.DivCustomWrapper
import com.yandex.div.core.view2.divs.widgets.DivFrameLayout
import com.yandex.div.core.view2.divs.widgets.DivGifImageView
import com.yandex.div.core.view2.divs.widgets.DivGridLayout
import com.yandex.div.core.view2.divs.widgets.DivImageView
import com.yandex.div.core.view2.divs.widgets.DivLineHeightTextView
import com.yandex.div.core.view2.divs.widgets.DivLinearLayout
import com.yandex.div.core.view2.divs.widgets.DivPagerIndicatorView
import com.yandex.div.core.view2.divs.widgets.DivPagerView
import com.yandex.div.core.view2.divs.widgets.DivRecyclerView
import com.yandex.div.core.view2.divs.widgets.DivSelectView
import com.yandex.div.core.view2.divs.widgets.DivSeparatorView
import com.yandex.div.core.view2.divs.widgets.DivSliderView
import com.yandex.div.core.view2.divs.widgets.DivStateLayout
import com.yandex.div.core.view2.divs.widgets.DivTabsLayout
import com.yandex.div.core.view2.divs.widgets.DivVideoView
import com.yandex.div.core.view2.divs.widgets.DivWrapLayout
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.IllegalFormatException
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The primary constructor does nothing, so instances built without a Context, such as INSTANCE,
 * create and store no session id.
 */
class AppSession() : ErrorReporter, ImageCallback {
    /**
     * Each call makes a new random UUID and saves it under "appSessionId", replacing whatever id
     * an earlier instance stored.
     */
    constructor(context: Context?) : this() {
        val sessionId = UUID.randomUUID().toString()
        Logger2.logMessage("uj2", "AppSession | Created session: $sessionId")
        PrefsStore.saveString(context, "appSessionId", sessionId)
    }

    /**
     * Does not record the problem: every call aborts the caller with an IllegalStateException that
     * names the descriptor.
     */
    override fun reportVisibilityError(descriptor: MemberDecl) {
        throw IllegalStateException("Cannot infer visibility for $descriptor")
    }

    /**
     * Like reportVisibilityError, this always throws; the message lists the unresolved class
     * names, and a null list prints as "null".
     */
    override fun reportIncompleteHierarchy(descriptor: BaseClassDecl, list: ArrayList<String?>?) {
        throw IllegalStateException(
            "Incomplete hierarchy for class " + descriptor.name +
                    ", unresolved classes " + list
        )
    }

    /**
     * An image-load failure is only forwarded to Logger2 with the message, which may be null.
     */
    override fun onFailure(s: String?) {
        Logger2.logFailure("pl4", s)
    }


    /**
     * A delivered bitmap is ignored; there is no handling on success.
     */
    override fun onSuccess(bitmap: Bitmap?) {
    }

    companion object {
        /**
         * Lowercase hex digits indexed by a 4-bit value 0..15, used by encryptAes to turn each
         * byte into two characters.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
        )

        /**
         * Caches the key spec from the last encryptAes call; it is shared by every caller and
         * replaced whenever a different key is used.
         */
        @JvmField
        var cipherKey: SecretKeySpec? = null

        /**
         * AES/CBC-encrypts [plain] and returns the cipher text hex-encoded. The first 16
         * characters of [key] are the IV; the key spec is reused while [key] stays the same.
         */
        @JvmStatic
        fun encryptAes(plain: String, key: String): String {
            // The plain text is encoded as UTF-8, so multi-byte characters grow the input before
            // padding.
            val data = plain.toByteArray(StandardCharsets.UTF_8)

            // A key shorter than 16 characters makes substring throw
            // StringIndexOutOfBoundsException. The IV bytes are taken from the default charset,
            // while the key bytes below use UTF-8.
            val ivString = key.substring(0, 16)
            // The AES key is always exactly 16 bytes: longer UTF-8 keys are cut to their first 16
            // bytes, and shorter ones leave the remaining slots at their zero initial value.
            val rawKey = ByteArray(16)
            val keyBytes = key.toByteArray(StandardCharsets.UTF_8)
            System.arraycopy(keyBytes, 0, rawKey, 0, if (keyBytes.size > 16) 16 else keyBytes.size)
            // The cached spec is kept only when its encoded bytes match rawKey exactly; otherwise
            // a new spec is built and stored for the next call.
            val keySpec = cipherKey?.takeIf { it.encoded.contentEquals(rawKey) } ?: SecretKeySpec(rawKey, "AES")
            cipherKey = keySpec
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes, adding a full
            // block when the input already fills one. For example, a 5-byte input and an empty
            // input both give 16 bytes, which become 32 hex characters.
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")


            cipher.init(
                Cipher.ENCRYPT_MODE,
                keySpec,
                IvParameterSpec(ivString.toByteArray(Charset.defaultCharset()))
            )

            // Hex-encode the cipher text
            val encrypted: ByteArray = cipher.doFinal(data)
            // Two hex characters per cipher byte, so the array size is the byte count shifted left
            // by one.
            val hexChars = CharArray(encrypted.size shl 1)
            var i = 0
            for (b in encrypted) {
                // Masking before the shift keeps sign extension out of the index. The byte -89
                // widens to 0xFFFFFFA7; masking with 0xf0 gives 0xA0, shifting gives 10, which
                // maps to 'a', and the low nibble 7 maps to '7'.
                hexChars[i++] = HEX_DIGITS[(b.toInt() and 0xf0) ushr 4]
                hexChars[i++] = HEX_DIGITS[b.toInt() and 0xf]
            }


            return String(hexChars)
        }

        @JvmStatic
        fun createEmptyValue(): ValueBox<Any?> {
            // Every call returns a new ValueBox holding null, so callers never share one box.
            return ValueBox(null)
        }

        @JvmField
        val REMOVED_TASK_STATE: TaskState = TaskState("REMOVED_TASK", 2)

        @JvmField
        val CLOSED_EMPTY_STATE: TaskState =
            TaskState("CLOSED_EMPTY", 2)

        /**
         * A null value is replaced by MiscUtils.NULL_VALUE so the holder always stores a non-null
         * Any; readers must treat that marker as null.
         */
        @JvmStatic
        fun createStateHolder(value: Any?): StateHolder<Any> {
            return StateHolder(value ?: MiscUtils.NULL_VALUE)
        }

        /**
         * Runs the handler with no earlier failure and passes any resulting
         * UndeliveredElementFailure to ContextErrors for the given context. When the handler
         * succeeds, nothing is reported.
         */
        @JvmStatic
        fun deliverUndelivered(handler: ElementHandler, value: Any?, context: ExecutionContext) {
            val undeliveredException = invokeUndeliveredHandler(handler, value, null)
            if (undeliveredException != null) {
                ContextErrors.handle(context, undeliveredException)
            }
        }

        /**
         * Lets a caller collect failures across many elements by passing the previous result back
         * in. On success the incoming failure is returned unchanged. A throw either starts a new
         * failure wrapping the throwable or is attached as suppressed to the existing one.
         */
        @JvmStatic
        fun invokeUndeliveredHandler(
            handler: ElementHandler,
            value: Any?,
            caughtException: UndeliveredElementFailure?
        ): UndeliveredElementFailure? {
            var caughtException = caughtException
            try {
                handler.invoke(value)
            } catch (ex: Throwable) {
                // A new wrapper replaces the old one when there was none, or when the throwable is
                // the same object as the existing failure's cause. For example, with failure F
                // wrapping e1, a later e2 is added to F as suppressed, while e1 thrown again
                // yields a new failure.
                if (caughtException == null || caughtException.cause === ex) {
                    caughtException =
                        UndeliveredElementFailure("Exception in undelivered element handler for $value", ex)
                } else {
                    ThrowableOps.addSuppressed(caughtException, ex)
                }
            }
            return caughtException
        }

        @JvmStatic
        @Throws(Exception::class)
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw Exception(
                    "IllegalArgumentException() - checkArgument condition is false, " +
                            "only true condition is allowed"
                )
            }
        }

        /**
         * Returns quietly for any non-null reference and otherwise throws a NullPointerException
         * with a fixed message.
         */
        @JvmStatic
        @Throws(NullPointerException::class)
        fun requireNonNull(reference: Any?) {
            if (reference != null) {
                return
            }
            var referenceErrorMessage: String? = "Object can not be null."
            val messageParams: Array<String> = arrayOf("")
            try {
                // The message has no format specifiers, so format returns it unchanged and ignores
                // the empty argument. The catch only guards against format errors.
                referenceErrorMessage = String.format(referenceErrorMessage!!, *messageParams)
            } catch (e: IllegalFormatException) {
                // The plain message is used as is
            }
            throw NullPointerException(referenceErrorMessage)
        }

        /**
         * Builds a JVM internal class name by walking up the containing declarations. Package
         * parts are joined with '/', and nested classes are appended with '$'.
         */
        @JvmStatic
        fun computeInternalName(
            klass: ClassDecl,
            typeMappingConfiguration: TypeMappingConfig
        ): String {
            typeMappingConfiguration.predefinedInternalNameFor(klass)
            val container = klass.containingDeclaration
            // Classes with a special name, or with no name, use the identifier of
            // SafeIdentifiers.NO_NAME instead.
            val simpleName = (klass.name?.takeUnless { it.isSpecial } ?: SafeIdentifiers.NO_NAME).identifier()
            return if (container is PackageFragment) {
                val fqName = container.fqName()
                // Class Bar in package foo.baz becomes "foo/baz/Bar"; in the root package it is
                // just "Bar".
                val internalName = if (fqName.isRoot()) simpleName else StringOps.replaceChar(
                    fqName.asString(),
                    '.', '/'
                ) + '/' + simpleName
                internalName
            } else if (container is ClassDecl) {
                typeMappingConfiguration.predefinedNameForContainer(container)
                // The outer class name is computed recursively first, so Inner inside foo.baz.Bar
                // becomes "foo/baz/Bar$Inner", and deeper nesting adds one '$' per level.
                computeInternalName(
                    container,
                    typeMappingConfiguration
                ) + '$' + simpleName
            } else {
                // Only packages and classes are accepted as containers; a class declared in any
                // other container, such as a function, throws here.
                throw IllegalArgumentException("Unexpected container: $container for $klass")
            }
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            // The result is truncated, not rounded: 10dp at density 2.75 gives 27.5, which becomes
            // 27.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Returns true as soon as any name in parentTypes matches the runtime class of view. An
         * interface matches by substring, while a class matches only by its exact fully qualified
         * name.
         */
        @JvmStatic
        fun hasParentOfType(parentTypes: Array<String>, view: ViewParent): Boolean {
            for (className in parentTypes) {
                try {
                    // An implemented interface whose name contains the type name also matches
                    var interfaceOwner: Class<*>? = view.javaClass
                    while (interfaceOwner != null) {
                        for (implemented in interfaceOwner.interfaces) {
                            // Class.toString of an interface is "interface " plus its full name,
                            // so a short name such as "ViewParent" matches. Only interfaces
                            // declared directly on each class in the superclass chain are checked,
                            // not the interfaces those interfaces extend.
                            if (implemented != null && implemented.toString().contains(className)) return true
                        }
                        interfaceOwner = interfaceOwner.superclass
                    }
                    for (currentClass in arrayOf(view.javaClass)) {
                        var tryClass: Class<*>? = currentClass
                        while (tryClass != null) {
                            // The comparison uses Class.name, so "android.view.ViewGroup" matches
                            // a LinearLayout but "ViewGroup" alone does not. The walk starts at
                            // the view's own class.
                            if (className == tryClass.name) return true
                            tryClass = tryClass.superclass
                        }
                    }
                } catch (e: Exception) {
                    // A failure while checking one name is logged, and the loop continues with the
                    // next name.
                    Logger2.logException("uj2", "Exception: ", e)
                }
            }
            return false
        }

        /**
         * Treats null, strings that are blank after trimming, and empty Map, List or object Array
         * as empty.
         */
        @JvmStatic
        fun isEmptyValue(value: Any?): Boolean {
            if (value == null) {
                return true
            }
            // Trimming removes every character up to and including a space, so a string of control
            // characters and spaces counts as empty.
            if (value is String && value.trim { it <= ' ' }.isEmpty()) {
                return true
            }
            if (value is Map<*, *>) {
                return value.isEmpty()
            }
            if (value is List<*>) {
                return value.isEmpty()
            }
            if (value is Array<*>) {
                return value.isEmpty()
            }
            // Any other value is not empty, including empty Sets, other collections and primitive
            // arrays such as IntArray.
            return false
        }

        /**
         * Maps a type to a JVM type description, trying a cheap primitive, primitive-array or
         * Kotlin-to-Java class mapping first, then handling intersections, error classes, arrays,
         * classes, type parameters and aliases, recursing where needed. The writeGenericType
         * callback gets the source type, the result and the mode for each primitive, array-free
         * class or plain class result.
         */
        @JvmStatic
        fun mapType(kotlinType: TypeNode, mode: MappingMode, writeGenericType: TypeWriter): Any? {
            val factory = JvmTypeFactory.INSTANCE
            val defaultConfig = DefaultTypeMappingConfig.INSTANCE
            // Suspend function types become plain function types with an extra trailing parameter
            if (FunctionTypes.isSuspendFunctionType(kotlinType)) {
                FunctionTypes.isSuspendFunctionType(kotlinType)
                // For example, suspend (Int) -> String is rebuilt as (Int, Continuation<String>)
                // -> Any?, keeping its receiver, context receivers, annotations and nullability,
                // and is then mapped again.
                val builtIns = TypeUtils.builtInsOf(kotlinType)
                val annotations = kotlinType.annotations
                val receiverType = FunctionTypes.receiverTypeOf(kotlinType)
                val contextReceiverTypes = FunctionTypes.contextReceiverTypesOf(kotlinType)
                val parameterProjections: Iterable<TypeArgument> = FunctionTypes.parameterProjectionsOf(kotlinType)
                val parameterTypes = ArrayList<TypeNode>(IterableOps.sizeOrDefault(parameterProjections, 10))
                for (projection in parameterProjections) {
                    parameterTypes.add(projection.type)
                }
                val continuationConstructor = SuspendTypes.CONTINUATION_CLASS.typeConstructor()
                FunctionTypes.returnTypeOf(kotlinType)
                // The last type argument of a function type is its return type, which becomes the
                // Continuation's type argument.
                val returnType = ListOps.last(kotlinType.arguments).type
                val continuationType = TypeFactory.simpleType(
                    TypeAttributes.EMPTY,
                    continuationConstructor,
                    MiscUtils.listOfOne(TypeUtils.asProjection(returnType)),
                    false,
                    null
                )
                return mapType(
                    FunctionTypes.createFunctionType(
                        builtIns,
                        annotations,
                        receiverType,
                        contextReceiverTypes,
                        ListOps.plus(parameterTypes, continuationType),
                        TypeUtils.builtInsOf(kotlinType).nullableAnyType(),
                        false
                    ).withNullability(kotlinType.isMarkedNullable),
                    mode,
                    writeGenericType
                )
            }

            val typeOps = TypeOps.INSTANCE
            // A flexible type is reduced to its lower bound, so a platform type is mapped like its
            // lower-bound form.
            var simpleType = typeOps.asSimpleType(kotlinType)
            if (simpleType == null) {
                val flexibleType = typeOps.asFlexibleType(kotlinType)
                if (flexibleType != null) {
                    simpleType = typeOps.lowerBound(flexibleType)
                    if (simpleType == null) {
                        simpleType = typeOps.asSimpleType(kotlinType)!!
                    }
                } else {
                    simpleType = typeOps.asSimpleType(kotlinType)!!
                }
            }
            val constructor = typeOps.typeConstructor(simpleType)
            var mapped: JvmTypeDesc?
            if (typeOps.isClassTypeConstructor(constructor)) {
                // Primitive class types map directly to JVM primitives; primitiveTypeOf returns
                // null for every other class.
                val primitive = typeOps.primitiveTypeOf(constructor)
                if (primitive != null) {
                    val primitiveType = factory.createPrimitiveType(primitive)
                    mapped = primitiveType
                    // Nullable primitives are represented by their wrapper class
                    val needsWrapper = typeOps.isNullable(kotlinType) ||
                            typeOps.hasAnnotation(kotlinType, AnnotationNames.ENHANCED_NULLABILITY_ANNOTATION)
                    if (needsWrapper) {
                        val jvmPrimitive = primitiveType.primitiveType
                        if (jvmPrimitive != null) {
                            val internalName =
                                InternalClassName.byFqNameWithoutInnerClasses(jvmPrimitive.wrapperFqName).internalName
                            // For example, Int? or an Int carrying the enhanced-nullability
                            // annotation becomes java/lang/Integer instead of I.
                            mapped = JvmTypeDesc.Named(internalName)
                        }
                    }
                } else {
                    val arrayPrimitive = typeOps.primitiveArrayTypeOf(constructor)
                    if (arrayPrimitive != null) {
                        // A primitive array becomes "[" plus its element descriptor, so IntArray
                        // gives "[I".
                        val jvmPrimitive = JvmPrimitiveKind.BY_PRIMITIVE[arrayPrimitive] as JvmPrimitiveKind
                        mapped = JvmTypeFactory.fromDescriptor("[" + jvmPrimitive.descriptor())
                    } else if (typeOps.isUnderKotlinPackage(constructor)) {
                        // Classes under the kotlin package that have a Java counterpart, such as
                        // kotlin.String, map to that Java class. Kotlin classes without one fall
                        // through to the slower paths below.
                        val fqName = typeOps.classFqNameOf(constructor)
                        val javaClassId = KotlinJavaClassMap.mapKotlinToJava(fqName)
                        if (javaClassId != null) {
                            // If the mode keeps Kotlin collections, the collection classes listed
                            // in mutabilityMappings are left unmapped here, so they are handled by
                            // the class-descriptor path further down.
                            if (!mode.kotlinCollectionsToJava &&
                                KotlinJavaClassMap.mutabilityMappings.any { it.javaClassId == javaClassId }
                            ) {
                                mapped = null
                            } else {
                                val internalName = InternalClassName.byClassId(javaClassId).internalName
                                mapped = factory.createObjectType(internalName)
                            }
                        } else {
                            mapped = null
                        }
                    } else {
                        mapped = null
                    }
                }
            } else {
                mapped = null
            }
            if (mapped != null) {
                // Modes that need boxing replace a primitive with its wrapper even when it is not
                // nullable, for example Int becoming java/lang/Integer.
                if (mode.needPrimitiveBoxing && mapped is JvmTypeDesc.Primitive) {
                    val jvmPrimitive = mapped.primitiveType
                    if (jvmPrimitive != null) {
                        val internalName =
                            InternalClassName.byFqNameWithoutInnerClasses(jvmPrimitive.wrapperFqName).internalName
                        mapped = JvmTypeDesc.Named(internalName)
                    }
                }
                writeGenericType.invoke(kotlinType, mapped, mode)
                return mapped
            }

            val typeConstructor = kotlinType.typeConstructor()
            // An intersection type is mapped through its alternative type when present; otherwise
            // the common supertype of its members is used. Either way, type arguments become star
            // projections first.
            if (typeConstructor is IntersectionConstructor) {
                val alternative = typeConstructor.alternativeType
                if (alternative == null) {
                    return mapType(
                        TypeUtils.withStarArguments(defaultConfig.commonSupertype(typeConstructor.supertypes)),
                        mode,
                        writeGenericType
                    )
                }
                return mapType(TypeUtils.withStarArguments(alternative), mode, writeGenericType)
            }
            val descriptor = typeConstructor.declaration()
                ?: throw UnsupportedOperationException("no descriptor for type constructor of $kotlinType")
            // Unresolved error classes all map to the single placeholder type
            // "error/NonExistentClass" instead of failing.
            if (ErrorTypes.isErrorClass(descriptor)) {
                val errorType = factory.createObjectType("error/NonExistentClass")
                descriptor as ClassDecl
                return errorType
            }
            val isClass = descriptor is ClassDecl
            val forAnnotationParameter = mode.forAnnotationParameter
            // An array type must have exactly one type argument; the element type is mapped
            // recursively and prefixed with "[".
            if (isClass && BuiltInTypes.isArray(kotlinType)) {
                if (kotlinType.arguments.size != 1) {
                    throw UnsupportedOperationException("arrays must have one type argument")
                }
                val memberProjection = kotlinType.arguments[0] as TypeArgument
                val memberType = memberProjection.type
                val elementType: Any?
                if (memberProjection.projectionKind == VarianceKind.IN_VARIANCE) {
                    elementType = factory.createObjectType("java/lang/Object")
                } else {
                    val variance = memberProjection.projectionKind
                    val argumentMode: MappingMode
                    if (!forAnnotationParameter) {
                        // Ordinal 0 uses the invariant argument mode and ordinal 1 the
                        // contravariant one; any other ordinal uses the generic one. Each falls
                        // back to mode when unset, and annotation parameters always keep mode.
                        argumentMode = when (variance.ordinal) {
                            0 -> mode.invariantArgumentMode ?: mode
                            1 -> mode.contravariantArgumentMode ?: mode
                            else -> mode.genericArgumentMode ?: mode
                        }
                    } else {
                        argumentMode = mode
                    }
                    elementType = mapType(memberType, argumentMode, writeGenericType)
                }
                return JvmTypeFactory.fromDescriptor("[" + factory.toDescriptor(elementType))
            }
            if (isClass) {
                // Unless the mode skips inline expansion, an inline class is replaced by its
                // expanded type. That type is mapped with a copy of mode whose second constructor
                // flag is forced to true.
                if (InlineClasses.isInlineClass(descriptor) && !mode.skipInlineExpansion) {
                    val expandedType = MiscUtils.expandInlineClassType(kotlinType, HashSet()) as TypeNode?
                    if (expandedType != null) {
                        return mapType(
                            expandedType,
                            MappingMode(
                                mode.needPrimitiveBoxing,
                                true,
                                mode.forAnnotationParameter,
                                mode.skipWildcards,
                                mode.skipWildcardsIfPossible,
                                mode.genericArgumentMode,
                                mode.kotlinCollectionsToJava,
                                mode.contravariantArgumentMode,
                                mode.invariantArgumentMode
                            ),
                            writeGenericType
                        )
                    }
                }
                val classType: JvmTypeDesc.Named
                // In an annotation parameter, a class-reference type maps to java.lang.Class
                // instead of its own class.
                if (forAnnotationParameter &&
                    BuiltInTypes.isConstructedFrom(descriptor as ClassDecl, BuiltInNames.FQ_NAMES.CLASS_REFERENCE)
                ) {
                    classType = factory.javaLangClassType()
                } else {
                    var classDecl = descriptor as ClassDecl
                    classDecl.original
                    // An enum entry is mapped through its enum class
                    if (classDecl.kindCode() == 4) {
                        classDecl = classDecl.containingDeclaration as ClassDecl
                    }
                    val enumClassIfEnumEntry = classDecl.original
                    // The internal name always comes from computeInternalName with the default
                    // configuration, applied to the original declaration.
                    classType = factory.createObjectType(computeInternalName(enumClassIfEnumEntry, defaultConfig))
                }
                writeGenericType.invoke(kotlinType, classType, mode)
                return classType
            }
            // A type parameter maps to its upper bound, made nullable when the use site is marked
            // nullable. The DEFAULT writer is used for it, not the caller's callback.
            if (descriptor is TypeParamDecl) {
                val upperBound = TypeUtils.upperBoundOf(descriptor)
                return mapType(
                    if (kotlinType.isMarkedNullable) TypeUtils.makeNullable(upperBound) else upperBound,
                    mode,
                    TypeWriters.DEFAULT
                )
            }
            // A type alias is expanded only when the mode allows it; any other declaration kind,
            // or an alias with expansion off, throws.
            if (descriptor !is TypeAliasDecl || !mode.expandTypeAliases) {
                throw UnsupportedOperationException("Unknown type $kotlinType")
            }
            return mapType(descriptor.expandedType(), mode, writeGenericType)
        }

        /**
         * Picks a built-in serializer for common collection, map and tuple classes, taking element
         * serializers from the serializers list by position. If none applies, it falls back to
         * SerializerLookup.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun builtinSerializerFor(
            klass: ClassRef,
            serializers: ArrayList<*>,
            elementClassProvider: ElementClassProvider
        ): ValueSerializer<*>? {
            // The list must hold at least one serializer for collections and arrays, two for maps,
            // map entries and pairs, and three for triples; otherwise indexing throws. Matching is
            // by ClassRef equality, so only these exact classes match, not their subclasses.
            var serializer: ValueSerializer<*>? = when {
                klass == ClassRefs.of(Collection::class.java) ||
                        klass == ClassRefs.of(List::class.java) ||
                        klass == ClassRefs.of(ArrayList::class.java) ->
                    CollectionSerializer(serializers[0] as ValueSerializer<Any?>, 0)
                klass == ClassRefs.of(HashSet::class.java) ->
                    CollectionSerializer(serializers[0] as ValueSerializer<Any?>, 1)
                klass == ClassRefs.of(Set::class.java) ||
                        klass == ClassRefs.of(LinkedHashSet::class.java) ->
                    LinkedSetSerializer(serializers[0] as ValueSerializer<Any?>)
                klass == ClassRefs.of(HashMap::class.java) ->
                    HashMapSerializer(
                        serializers[0] as ValueSerializer<Any?>,
                        serializers[1] as ValueSerializer<Any?>
                    )
                klass == ClassRefs.of(Map::class.java) ||
                        klass == ClassRefs.of(LinkedHashMap::class.java) ->
                    LinkedMapSerializer(
                        serializers[0] as ValueSerializer<Any?>,
                        serializers[1] as ValueSerializer<Any?>
                    )
                klass == ClassRefs.of(Map.Entry::class.java) ->
                    MapEntrySerializer(
                        serializers[0] as ValueSerializer<Any?>,
                        serializers[1] as ValueSerializer<Any?>
                    )
                klass == ClassRefs.of(KeyValuePair::class.java) ->
                    KeyValuePairSerializer(
                        serializers[0] as ValueSerializer<Any?>,
                        serializers[1] as ValueSerializer<Any?>
                    )
                klass == ClassRefs.of(ValueTriple::class.java) ->
                    ValueTripleSerializer(
                        serializers[0] as ValueSerializer<Any?>,
                        serializers[1] as ValueSerializer<Any?>,
                        serializers[2] as ValueSerializer<Any?>
                    )
                // For any array class, the element class comes from elementClassProvider, which is
                // invoked only on this branch.
                MiscUtils.javaClassOf(klass).isArray -> {
                    val elementClass = elementClassProvider.invoke() as ClassRef
                    ObjectArraySerializer(elementClass, serializers[0] as ValueSerializer<Any?>)
                }
                else -> null
            }
            if (serializer == null) {
                // Every list entry must be a ValueSerializer, or this cast throws
                // ClassCastException.
                val serializerArray = serializers.map { it as ValueSerializer<*> }.toTypedArray()
                serializer = SerializerLookup.forTypeArguments(klass, *serializerArray)
            }
            return serializer
        }

        @JvmStatic
        fun requireFrame(frame: SuspendFrame<*>) {
            // Intentionally does nothing
        }

        @JvmStatic
        fun readFileText(file: File): String {
            val inStream = InputStreamReader(
                FileInputStream(file),
                TextCharsets.DEFAULT
            )
            // use closes the reader, and so the file stream, even when reading throws. The text is
            // decoded with TextCharsets.DEFAULT.
            return inStream.use { it.readText() }
        }

        /**
         * Resolves with the flag set to true and turns a null result into a SerializationFailure.
         * The message names the class's simple name, or a placeholder for local classes without
         * one.
         */
        @JvmStatic
        fun serializerFor(module: SerializerRegistry, type: ReflectedType): ValueSerializer<Any?> {
            val serializer = SerializerResolver.resolve(module, type, true)
            if (serializer == null) {
                val klass = ReflectedTypes.classOf(type)
                throw SerializationFailure(
                    "Serializer for class '" + (klass.simpleName() ?: "<local class name not available>") +
                            "' is not found.\nPlease ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
                )
            }
            return serializer
        }

        @JvmStatic
        fun serializersForArguments(
            module: SerializerRegistry,
            typeArguments: List<ReflectedType>,
            failOnMissing: Boolean
        ): ArrayList<ValueSerializer<Any?>>? {
            // In this mode, the first argument type without a serializer makes the whole call
            // return null instead of throwing. An empty typeArguments gives an empty list in both
            // modes.
            if (!failOnMissing) {
                val list = ArrayList<ValueSerializer<Any?>>(IterableOps.sizeOrDefault(typeArguments, 10))
                for (type in typeArguments) {
                    val serializer = SerializerResolver.resolve(module, type, false) ?: return null
                    list.add(serializer)
                }
                return list
            }
            val list = ArrayList<ValueSerializer<Any?>>(IterableOps.sizeOrDefault(typeArguments, 10))
            for (type in typeArguments) {
                // Each argument goes through serializerFor, so a missing serializer throws
                // SerializationFailure and no partial list is returned.
                list.add(serializerFor(module, type))
            }
            return list
        }

        @JvmStatic
        fun spToPx(context: Context, sp: Float): Int {
            // Adding 0.5 before truncation rounds non-negative values to the nearest pixel: 10sp
            // at scaledDensity 2.75 gives 27.5 + 0.5 = 28. dpToPx truncates instead.
            return (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
        }

        /**
         * Compares two rigid types structurally. Cheap checks on argument count, nullability,
         * definitely-not-null form and constructor come first; then each type argument is compared
         * in order.
         */
        @JvmStatic
        fun areTypesEqual(ctx: TypeEqualityContext, a: RigidTypeRef, b: RigidTypeRef): Boolean {
            if (ctx.argumentCount(a) != ctx.argumentCount(b) ||
                ctx.isMarkedNullable(a) != ctx.isMarkedNullable(b) ||
                (ctx.definitelyNotNullOf(a) == null) != (ctx.definitelyNotNullOf(b) == null) ||
                !ctx.sameConstructors(ctx.typeConstructorOf(a), ctx.typeConstructorOf(b))
            ) {
                return false
            }

            // When the context reports the argument lists as identical, the per-argument loop is
            // skipped.
            if (ctx.identicalArguments(a, b)) return true

            val argumentsCount = ctx.argumentCount(a)
            for (i in 0 until argumentsCount) {
                val aArgument: TypeArgumentRef = ctx.argumentAt(a, i)
                val bArgument: TypeArgumentRef = ctx.argumentAt(b, i)

                // Star projections match only each other and compare no further; other arguments
                // must have the same variance and equal types.
                if (ctx.isStarProjection(aArgument) != ctx.isStarProjection(bArgument)) return false
                if (ctx.isStarProjection(aArgument)) continue
                if (ctx.varianceOf(aArgument) != ctx.varianceOf(bArgument)) return false

                // Argument types may be flexible, so they go through areTypeConstructorsEqual,
                // which recurses back into this method.
                if (!areTypeConstructorsEqual(ctx, ctx.typeOf(aArgument), ctx.typeOf(bArgument))) return false
            }

            return true
        }

        /**
         * Despite its name, this compares two whole types: it returns true at once for the same
         * object. Two simple types are compared with areTypesEqual; otherwise both must be
         * flexible, with equal lower bounds and equal upper bounds.
         */
        @JvmStatic
        fun areTypeConstructorsEqual(ctx: TypeEqualityContext, a: TypeRefMarker, b: TypeRefMarker): Boolean {
            if (a === b) return true

            val simpleA = ctx.asSimpleType(a)
            val simpleB = ctx.asSimpleType(b)

            if (simpleA == null || simpleB == null) {
                val definitelyNotSubTypeA = ctx.asFlexibleType(a)
                val definitelyNotSubTypeB = ctx.asFlexibleType(b)

                // Mixing a simple type with a flexible one, or having any other non-simple form,
                // always counts as unequal.
                if (definitelyNotSubTypeA == null || definitelyNotSubTypeB == null) return false

                return areTypesEqual(
                    ctx,
                    ctx.lowerBoundOf(definitelyNotSubTypeA),
                    ctx.lowerBoundOf(definitelyNotSubTypeB)
                ) &&
                        areTypesEqual(
                            ctx,
                            ctx.upperBoundOf(definitelyNotSubTypeA),
                            ctx.upperBoundOf(definitelyNotSubTypeB)
                        )
            }

            return areTypesEqual(ctx, simpleA, simpleB)
        }

        /**
         * Walks the view tree depth-first in pre-order, visiting each container before its
         * children. The first matching branch wins, so a view that fits several types uses the
         * earliest one.
         */
        @JvmStatic
        fun applyToViewTree(visitor: ViewTreeVisitor, view: View) {
            when (view) {
                is DivWrapLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivFrameLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivGridLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivLinearLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivPagerView -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivRecyclerView -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivStateLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivTabsLayout -> {
                    visitor.visit(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivCustomWrapper -> {
                    // Custom wrappers go to visitCustom instead of visit, and their children are
                    // still walked.
                    visitor.visitCustom(view)
                    for (child in (view as ViewGroup).children) {
                        applyToViewTree(visitor, child)
                    }
                }
                is DivSeparatorView -> visitor.visit(view)
                is DivGifImageView -> visitor.visit(view)
                is DivImageView -> visitor.visit(view)
                is DivLineHeightTextView -> visitor.visit(view)
                is DivPagerIndicatorView -> visitor.visit(view)
                is DivSliderView -> visitor.visit(view)
                is DivSelectView -> visitor.visit(view)
                is DivVideoView -> visitor.visit(view)
                else -> {
                    // Views of any other class go to the static ViewTreeVisitor.visitOther, not
                    // the given visitor. The walk then continues into any ViewGroup's children, so
                    // DivKit views nested inside plain layouts are still reached.
                    ViewTreeVisitor.visitOther(view)
                    if (view is ViewGroup) {
                        for (child in view.children) {
                            applyToViewTree(visitor, child)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun writeFileBytes(file: File, data: ByteArray) {
            // FileOutputStream replaces any existing content of the file, and use closes the
            // stream even when the write throws.
            FileOutputStream(file).use { it.write(data) }
        }

        @JvmField
        val NONE_STATE: TaskState = TaskState("NONE", 2)

        @JvmField
        val PENDING_STATE: TaskState = TaskState("PENDING", 2)

        /**
         * Built with the no-argument constructor, so this shared instance stores no session id.
         */
        @JvmField
        val INSTANCE = AppSession()
    }
}
