/*
 * Gathers static helpers behind a singleton that also serves as a byte-buffer file encoder, a
 * buffer-to-array transformation, a scaled JSON number decoder and a DNS resolver. The helpers
 * fall into groups that call each other. getPropertyType, getJavaClassForType, getUnboxMethod and
 * unboxIfInline chain to unwrap inline-class values, and decodePolymorphic reads its discriminator
 * key through getJsonClassDiscriminator. Other groups cover SQLite binding and cursor-window
 * filling, checked shared-flow construction, and duration formatting, hashing and memory sizing.
 * The only mutable static state is memoryCacheFraction and appContext.
 */
package lib.page.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.CursorWindow;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.logging.Logger;

import net.sqlcipher.database.SQLiteStatement;

public final class CoreUtils implements Encoder, Transformation, Decoder, DnsResolver {
    /**
     * Created once in the static initializer; the class has no instance fields, so the interface
     * methods behave the same for every caller.
     */
    public static final CoreUtils INSTANCE;
    /**
     * Share of the heap that getMemoryBudget turns into a byte budget; it starts at 0.15 and,
     * being public and static, a change affects every later call.
     */
    public static float memoryCacheFraction;
    /**
     * Returned unchanged by getAppContext; getMemoryBudget does not read it and takes its context
     * from AppContextProvider instead.
     */
    public static Context appContext;

    public static final Symbol resumeToken;
    public static final Symbol noValue;

    static {
        memoryCacheFraction = 0.15f;
        CoreUtils coreUtils = new CoreUtils();
        INSTANCE = coreUtils;
        resumeToken = new Symbol("RESUME_TOKEN", 2);
        noValue = new Symbol("NO_VALUE", 2);
    }

    /**
     * True for null and for the Expression.Empty variant; every other Expression counts as having
     * state.
     */
    public static final boolean isNullOrEmptyState(@Nullable Expression expression) {
        return (expression == null || (expression instanceof Expression.Empty));
    }

    /**
     * A PackageFragmentProvider answers directly; any other source has its fragments collected
     * into a new list just to test whether that list is empty.
     */
    public static final boolean isPackageEmpty(@NonNull PackageSource packageSource, @NonNull FqName fqName) {
        Intrinsics.checkNotNullParameter(packageSource, "<this>");
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return packageSource instanceof PackageFragmentProvider ?
                ((PackageFragmentProvider) packageSource).isEmpty(fqName)
                : getPackageFragments(packageSource, fqName).isEmpty();
    }

    /**
     * Needs both the content scheme and the MediaStore authority; a null Uri, or one missing
     * either part, gives false.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null &&
                "content".equals(uri.getScheme()) &&
                MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Allocates a fresh list on each call and fills it through collectPackageFragments.
     */
    public static final ArrayList getPackageFragments(PackageSource packageSource, FqName fqName) {
        Intrinsics.checkNotNullParameter(packageSource, "<this>");
        Intrinsics.checkNotNullParameter(fqName, "fqName");

        ArrayList result = new ArrayList();
        collectPackageFragments(packageSource, fqName, result);
        return result;

    }

    /**
     * Appends to the caller's collection rather than replacing it, so fragments from several calls
     * accumulate. A provider fills the collection itself; any other source has its whole fragment
     * collection added.
     */
    public static final void collectPackageFragments(PackageSource packageSource, FqName fqName, ArrayList collection) {
        Intrinsics.checkNotNullParameter(packageSource, "<this>");
        Intrinsics.checkNotNullParameter(fqName, "fqName");

        if (packageSource instanceof PackageFragmentProvider) {
            ((PackageFragmentProvider) packageSource).collectPackageFragments(fqName, collection);
        } else {
            collection.addAll((Collection) packageSource.getPackageFragments(fqName));
        }
    }

    // flags: bit 4 enables converting the remaining name, bit 8 drops newName
    public static Name renamePropertyAccessor(
            Name name,
            String prefix,
            String newName,
            int flags
    ) {
        // Returns null unless the name is not special, starts with prefix, is longer than prefix,
        // and has no ASCII lower-case letter right after the prefix ('{' is the character after
        // 'z'). A supplied newName replaces the prefix outright: prefix "get", newName "set" and
        // "getName" give "setName". Without newName and without bit 4, the name comes back
        // unchanged.
        boolean convertName = (flags & 4) != 0;
        if ((flags & 8) != 0) {
            newName = null;
        }

        if (!name.isSpecial) {
            String identifier = name.getIdentifier();
            Intrinsics.checkNotNullExpressionValue(identifier, "methodName.identifier");
            if (StringExtensions.startsWith(identifier, prefix, false)
                    && identifier.length() != prefix.length()) {
                char nextChar = identifier.charAt(prefix.length());
                boolean isLowerCase = 'a' <= nextChar && nextChar < '{';
                if (!isLowerCase) {
                    if (newName != null) {
                        return Name.identifier(newName.concat(StringUtils.removePrefix(prefix, identifier)));
                    }

                    if (!convertName) {
                        return name;
                    }

                    // Decapitalizes the remainder. A run of leading capitals is lowered except the
                    // last one before a lower-case letter, so "URLValue" becomes "urlValue". An
                    // all-capital remainder "URL" becomes "url", and a single leading capital
                    // turns "Name" into "name".
                    String propertyName = StringUtils.removePrefix(prefix, identifier);
                    if (propertyName.length() != 0 && MathUtils.isUpperCaseAt(propertyName, 0)) {
                        if (propertyName.length() != 1 && MathUtils.isUpperCaseAt(propertyName, 1)) {
                            // first index that is not an upper-case letter
                            IntRangeIterator iterator = new IntRange(0, propertyName.length() - 1).iterator();
                            Object index;
                            do {
                                if (!iterator.hasNext) {
                                    index = null;
                                    break;
                                }
                                index = iterator.next();
                            } while (MathUtils.isUpperCaseAt(propertyName, ((Number) index).intValue()));

                            Integer firstNonUpperIndex = (Integer) index;
                            if (firstNonUpperIndex != null) {
                                // Indexes 0 and 1 are already known to be upper case, so the first
                                // non-capital index is at least 2 and end at least 1. For
                                // "URLValue" the index is 4, end is 3 and the lowered head is
                                // "URL".
                                int end = firstNonUpperIndex.intValue() - 1;
                                String substring = propertyName.substring(0, end);
                                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                String lowerHead = MathUtils.lowercase(substring);
                                String tail = propertyName.substring(end);
                                Intrinsics.checkNotNullExpressionValue(tail, "this as java.lang.String).substring(startIndex)");
                                propertyName = lowerHead.concat(tail);
                            } else {
                                propertyName = MathUtils.lowercase(propertyName);
                            }
                        } else if (propertyName.length() != 0) {
                            char firstChar = propertyName.charAt(0);
                            // '[' is the character after 'Z', so only an ASCII capital is lowered;
                            // this branch also handles a one-letter remainder such as "X" giving
                            // "x".
                            if ('A' <= firstChar && firstChar < '[') {
                                char lowerChar = Character.toLowerCase(firstChar);
                                String rest = propertyName.substring(1);
                                Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
                                propertyName = lowerChar + rest;
                            }
                        }
                    }

                    // A remainder whose first character is not upper case, such as "_foo", skips
                    // decapitalizing and only has to pass this check; an invalid identifier yields
                    // null.
                    if (Name.isValidIdentifier(propertyName)) {
                        return Name.identifier(propertyName);
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    public static final Class getJavaClass(@Nullable ClassifierDescriptor classifier) {
        // Only class descriptors that pass isClassifier are looked up, and for them a missing Java
        // class is an error rather than null; any other classifier, including null, gives null.
        Class result;
        if (classifier instanceof ClassDescriptor && DescriptorUtils.isClassifier(classifier)) {
            ClassDescriptor classDescriptor = (ClassDescriptor) classifier;
            result = JavaClassFinder.findJavaClass(classDescriptor);
            if (result == null) {
                throw new ReflectionException("Class object for the class " + classDescriptor.getName()
                        + " cannot be found (classId=" + ClassIdUtils.computeClassId(classDescriptor) + ")");
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Double and Float are tested before the general Number case so fractional values are not
     * truncated by longValue. Other Number types bind as long, Boolean as 1 or 0, byte[] as a blob
     * and anything else as its toString text.
     */
    public static void bindArgument(SQLiteStatement statement, int index, Object arg) {
        if (arg == null) {
            statement.bindNull(index);
        } else if (arg instanceof Double || arg instanceof Float) {
            statement.bindDouble(index, ((Number) arg).doubleValue());
        } else if (arg instanceof Number) {
            statement.bindLong(index, ((Number) arg).longValue());
        } else if (arg instanceof Boolean) {
            if ((Boolean) arg) {
                statement.bindLong(index, (1L));
            } else {
                statement.bindLong(index, (0L));
            }
        } else if (arg instanceof byte[]) {
            statement.bindBlob(index, (byte[]) arg);
        } else {
            statement.bindString(index, arg.toString());
        }
    }

    /**
     * Returns the Java class only when the type's classifier resolves. An inline-class type keeps
     * its class only when its unboxed type is neither another inline class nor nullable. Otherwise
     * the result is null, which makes unboxIfInline leave the value as it is.
     */
    public final static Class getJavaClassForType(SimpleTypeMarker type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        Class result = getJavaClass(type.getTypeConstructor().getDeclarationDescriptor());
        if (result == null) {
            return null;
        }
        if (!InlineUtils.isInlineClass(type)) {
            return result;
        }
        UnderlyingClass unboxed = DescriptorUtils.getUnboxedType(type);
        if (unboxed == null) {
            return null;
        }
        if (!InlineUtils.isInlineClass(unboxed) && !NullabilityUtils.isNullable(unboxed)) {
            return result;
        }
        return null;
    }

    public static final CancellationException
    createCancellation(@NonNull String msg, @Nullable Throwable cause) {
        // CancellationException has no constructor taking a cause, so the cause is attached
        // afterwards with initCause.
        CancellationException exception = new CancellationException(msg);
        exception.initCause(cause);
        return exception;
    }

    public static final SharedFlowImpl
    createSharedFlow(
            int replay,
            int abstractFlow,
            BufferOverflow onBufferOverflow) {

        // replay and abstractFlow (the extra buffer capacity) must be non-negative. Any overflow
        // strategy other than SUSPEND needs a positive replay or extra capacity, so (0, 0,
        // non-SUSPEND) is rejected.
        if ((replay >= 0 ? 1 : 0) == 0)
            throw new IllegalArgumentException(MessageFormatter.concat("replay cannot be negative, but was ", replay).toString());
        if ((abstractFlow >= 0 ? 1 : 0) == 0)
            throw new IllegalArgumentException(MessageFormatter.concat("extraBufferCapacity cannot be negative, but was ", abstractFlow).toString());
        if (!(replay > 0 || abstractFlow > 0 || onBufferOverflow == BufferOverflow.SUSPEND))
            throw new IllegalArgumentException(("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy " + onBufferOverflow).toString());

        // The sum can overflow int: replay 1 plus Integer.MAX_VALUE wraps negative, so it is
        // clamped to Integer.MAX_VALUE.
        int bufferCapacity = replay + abstractFlow;
        if (bufferCapacity < 0)
            bufferCapacity = Integer.MAX_VALUE;

        return new SharedFlowImpl(replay, bufferCapacity, onBufferOverflow);
    }

    public static SharedFlowImpl
    createSharedFlow(int replay, int abstractFlow, BufferOverflow onBufferOverflow, int flags) {
        // Each set bit replaces one argument by its default: bit 1 resets replay to 0, bit 2 the
        // extra capacity to 0 and bit 4 the strategy to SUSPEND. Flags 7 yield (0, 0, SUSPEND),
        // which passes validation.
        if ((flags & 1) != 0) {
            replay = 0;
        }
        if ((flags & 2) != 0) {
            abstractFlow = 0;
        }
        if ((flags & 4) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }
        return createSharedFlow(replay, abstractFlow, onBufferOverflow);

    }


    public static Context getAppContext() {
        return appContext;
    }

    public static final void logFine(LogEntry logEntry, LoggerInfo loggerInfo, String tag) {
        // Logs at FINE level: the logger name, then the tag left-aligned and padded to 22
        // characters, then the entry message, so messages line up; a longer tag is not cut.
        Logger logger = LoggerHolder.logger;
        String loggerName = loggerInfo.name;
        String paddedTag = String.format("%-22s", Arrays.copyOf(new Object[]{tag}, 1));
        Intrinsics.checkNotNullExpressionValue(paddedTag, "format(format, *args)");
        logger.fine(loggerName + " " + paddedTag + ": " + logEntry.message);
    }

    public final static String getJsonClassDiscriminator(@NonNull AnnotatedDescriptor descriptor, @NonNull JsonFormat json) {
        Intrinsics.checkNotNullParameter(descriptor, "<this>");
        Intrinsics.checkNotNullParameter(json, "json");

        // The first Discriminator annotation on the descriptor wins; with none, the JSON
        // configuration's class discriminator is used.
        for (Annotation annotation : descriptor.getAnnotations()) {
            if (annotation instanceof Discriminator) {
                return ((Discriminator) annotation).discriminator();
            }
        }
        return json.config.classDiscriminator;
    }

    public static final Object
    unboxIfInline(Object value, Descriptor descriptor) {
        try {
            // An inline property returns the value untouched. Otherwise the receiver type from
            // getPropertyType decides whether unbox-impl is invoked on the value, and any
            // reflection failure is rethrown unchanged through sneakyThrow.
            if (descriptor instanceof PropertyDescriptor
                    && DescriptorUtils.isInlineProperty((PropertyDescriptor) descriptor)) {
                return value;
            }

            SimpleTypeMarker propertyType = getPropertyType(descriptor);
            if (propertyType != null) {
                Class javaClass = getJavaClassForType(propertyType);
                if (javaClass != null) {
                    value = getUnboxMethod(javaClass, descriptor).invoke(value);
                }
            }
            return value;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static final ReflectionCaller
    wrapForNullableReturn(ReflectionCaller caller, @NonNull FunctionDescriptor descriptor, boolean isMutable) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // The caller is wrapped in a NullableReturnCaller when the function is suspend, takes any
        // inline-class parameter or returns an inline-class type. Callers other than
        // ConstructorCaller are also wrapped when getPropertyType gives an inline-class receiver
        // type. In every other case the original caller is returned.
        boolean needsWrapper = true;
        if (!DescriptorUtils.isSuspendFunction(descriptor)) {
            List<ValueParameter> valueParameters = descriptor.getValueParameters();
            Intrinsics.checkNotNullExpressionValue(valueParameters, "descriptor.valueParameters");
            boolean hasInlineParameter = false;
            for (ValueParameter parameter : valueParameters) {
                SimpleTypeMarker type = parameter.getType();
                Intrinsics.checkNotNullExpressionValue(type, "it.type");
                if (DescriptorUtils.isInlineClassType(type)) {
                    hasInlineParameter = true;
                    break;
                }
            }

            if (!hasInlineParameter) {
                SimpleTypeMarker returnType = descriptor.getReturnType();
                if (!(returnType != null && DescriptorUtils.isInlineClassType(returnType))) {
                    // Constructor callers skip the receiver check, so only their parameters and
                    // return type can require wrapping.
                    if (!(caller instanceof ConstructorCaller)) {
                        SimpleTypeMarker propertyType = getPropertyType(descriptor);
                        if (!(propertyType != null && DescriptorUtils.isInlineClassType(propertyType))) {
                            needsWrapper = false;
                        }
                    } else {
                        needsWrapper = false;
                    }
                }
            }
        }

        return needsWrapper ? new NullableReturnCaller(caller, descriptor, isMutable) : caller;
    }

    public static final boolean isValueClass(Expression expression) {
        Intrinsics.checkNotNullParameter(expression, "<this>");
        // Matches only Expression.Empty; unlike isNullOrEmptyState, null is never counted as a
        // match.
        return expression instanceof Expression.Empty;
    }


    /**
     * An out-of-range startPos leaves the window untouched. Otherwise the window is cleared,
     * anchored at startPos and sized to the cursor's columns, and rows are copied until the cursor
     * ends or the window fills. The cursor's original position is restored afterwards, even when
     * copying stops early.
     */
    public static void fillWindow(SqlCursor cursor, int startPos, CursorWindow window) {
        if (startPos >= 0 && startPos < cursor.getCount()) {
            int oldPos = cursor.getPosition();
            int cnt = cursor.getColumnCount();
            window.clear();
            window.setStartPosition(startPos);
            window.setNumColumns(cnt);
            if (cursor.moveToPosition(startPos)) {
                rowloop:
                do {
                    // allocRow fails when the window has no room for another row, which ends the
                    // copy with the rows stored so far.
                    if (!window.allocRow()) {
                        break;
                    }

                    for (int c = 0; c < cnt; ++c) {
                        // Codes 0, 1, 2 and 4 store null, long, double and blob cells. Every other
                        // code, including 3, is read as a string, and a null blob or string is
                        // stored as a null cell.
                        int type = cursor.getType(c);
                        boolean success;
                        switch (type) {
                            case 0:
                                success = window.putNull(startPos, c);
                                break;
                            case 1:
                                success = window.putLong(cursor.getLong(c), startPos, c);
                                break;
                            case 2:
                                success = window.putDouble(cursor.getDouble(c), startPos, c);
                                break;
                            case 4:
                                byte[] blob = cursor.getBlob(c);
                                if (blob != null) {
                                    success = window.putBlob(blob, startPos, c);
                                } else {
                                    success = window.putNull(startPos, c);
                                }
                                break;
                            default:
                                String stringValue = cursor.getString(c);
                                if (stringValue != null) {
                                    success = window.putString(stringValue, startPos, c);
                                } else {
                                    success = window.putNull(startPos, c);
                                }
                        }

                        // A failed put means the row does not fit, so the partly written row is
                        // freed and copying stops, leaving only whole rows in the window.
                        if (!success) {
                            window.freeLastRow();
                            break rowloop;
                        }
                    }

                    // startPos doubles as the row number passed to each put: a window anchored at
                    // 5 receives rows 5, 6, 7 and so on.
                    ++startPos;
                } while (cursor.moveToNext());
            }

            cursor.moveToPosition(oldPos);
        }

    }

    @Nullable
    public static final Object decodePolymorphic(@NonNull FunctionDescriptorOwner decoder, @NonNull SerialLoader deserializer) {

        Intrinsics.checkNotNullParameter(decoder, "<this>");
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");

        // Only a PolymorphicDeserializer with the config's polymorphic flag off goes through
        // discriminator lookup; every other case is a plain deserialize call.
        if (deserializer instanceof PolymorphicDeserializer && !decoder.getPackageFragment().config.polymorphic) {
            String classDiscriminator = getJsonClassDiscriminator(deserializer.getDescriptor(), decoder.getPackageFragment());

            JsonElement element = decoder.getContainer();
            AnnotatedDescriptor annotatedDescriptor = deserializer.getDescriptor();
            if (!(element instanceof JsonObject)) {
                throw ChannelUtils.createSerializationError(-1, "Expected " + Reflection.getOrCreateKotlinClass(JsonObject.class) + " as the serialized body of " + annotatedDescriptor.getSerialName() + ", but had " + Reflection.getOrCreateKotlinClass(element.getClass()));
            }

            JsonObject jsonObject = (JsonObject) element;
            // The discriminator key may be absent, leaving type null, which is still passed to
            // findPolymorphicSerializer. A present value that is not a primitive raises an
            // IllegalArgumentException.
            JsonElement value = (JsonElement) jsonObject.get(classDiscriminator);
            JsonPrimitive primitive = null;
            String type = null;
            if (value != null) {
                if (value instanceof JsonPrimitive) {
                    primitive = (JsonPrimitive) value;
                }
                if (primitive == null) {
                    throw new IllegalArgumentException("Element " + Reflection.getOrCreateKotlinClass(value.getClass()) + " is not a JsonPrimitive");
                }
                type = primitive.getContent();
            }

            PolymorphicDeserializer polyDeserializer = (PolymorphicDeserializer) deserializer;
            SerialLoader actualSerializer = polyDeserializer.findPolymorphicSerializer(decoder, type);
            // With no serializer for the type, the error names either the discriminator value or a
            // missing discriminator, together with the JSON object text.
            if (actualSerializer == null) {
                String pattern = DoubleHashUtils.formatMessage("Polymorphic serializer was not found for ", type == null ? "missing class discriminator ('null')" : ExtraPropertyKeys.concat("class discriminator '", type, '\''));
                throw ChannelUtils.createPolymorphicError(jsonObject.toString(), -1, pattern);
            }

            // The resolved serializer decodes the same object through a tree decoder that knows
            // the discriminator key. Because the call recurses, a resolved serializer that is
            // itself polymorphic is resolved again.
            JsonTreeDecoder treeDecoder = new JsonTreeDecoder(decoder.getPackageFragment(), jsonObject, classDiscriminator, actualSerializer.getDescriptor());
            return decodePolymorphic(treeDecoder, actualSerializer);
        } else {
            return deserializer.deserialize(decoder);
        }
    }

    public final static boolean areEqualKeys(Expression first, Expression second) {
        // Two nulls are equal. Otherwise both must be Expression.Empty with values equal by
        // Intrinsics.areEqual, so any other Expression is unequal even to itself, and null never
        // equals a non-null.
        if (first == null && second == null)
            return true;
        if (first == null)
            return false;
        if (first instanceof Expression.Empty == false)
            return false;
        if (second == null)
            return false;
        if (second instanceof Expression.Empty == false)
            return false;
        if (Intrinsics.areEqual(first.getValue(), second.getValue()) == false)
            return false;
        return true;
    }

    public final static boolean areEqualTokens(ListLoader first, ListLoader second) {
        // Same rule as areEqualKeys for ListLoaderValue tokens: two nulls match, otherwise both
        // must be ListLoaderValue with equal value fields.
        if (first == null && second == null)
            return true;
        if (first == null)
            return false;
        if (first instanceof ListLoaderValue == false)
            return false;
        if (second == null)
            return false;
        if (second instanceof ListLoaderValue == false)
            return false;

        ListLoaderValue firstToken = (ListLoaderValue) first;
        ListLoaderValue secondToken = (ListLoaderValue) second;
        if (!Intrinsics.areEqual(firstToken.value, secondToken.value))
            return false;
        return true;
    }

    @Nullable
    public static final AnnotationWrapper
    findAnnotation(@NonNull Annotation[] annotations, @NonNull FqName fqName) {
        Intrinsics.checkNotNullParameter(annotations, "<this>");
        Intrinsics.checkNotNullParameter(fqName, "fqName");

        // Linear scan that converts each annotation's type to a class id and compares its fully
        // qualified name; the first match is wrapped, and no match gives null.
        Annotation found = null;
        for (int i = 0, length = annotations.length; i < length; ++i) {
            Annotation annotation = annotations[i];
            if (Intrinsics.areEqual(TypeUtils.classIdOf(ReflectionClassUtils.toKotlinClass(ReflectionClassUtils.annotationTypeOf(annotation))).asSingleFqName(), fqName)) {
                found = annotation;
                break;
            }
        }
        return found == null ? null : new AnnotationWrapper(found);
    }

    @NonNull
    public static final String formatDuration(long nanos) {
        StringBuilder stringBuilder = new StringBuilder();
        // Rounds half away from zero by adding or subtracting half a unit before Java's truncating
        // division: 1,500,000 ns gives 2 ms and -1,500,000 ns gives -2 ms. Thresholds sit at
        // 999,500 and 999,500,000 so a value that would round to 1000 moves up a unit. For
        // example, 999,499 ns prints 999 µs, but 999,500 ns prints 1 ms.
        if (nanos <= -999500000L) {
            long rounded = ((nanos - 500000000L) / 1000000000L);
            // The trailing space gives the seconds unit the same width as "ms" and "µs".
            stringBuilder.append(rounded).append(" s ");
        } else if (nanos <= -999500L) {
            long rounded = (nanos - 500000L) / 1000000L;
            stringBuilder.append(rounded).append(" ms");
        } else if (nanos <= 0L) {
            long rounded = (nanos - 500L) / 1000L;
            stringBuilder.append(rounded).append(" µs");
        } else if (nanos < 999500L) {
            long rounded = (nanos + 500L) / 1000L;
            stringBuilder.append(rounded).append(" µs");
        } else if (nanos < 999500000L) {
            long rounded = (nanos + 500000L) / 1000000L;
            stringBuilder.append(rounded).append(" ms");
        } else {
            long rounded = (nanos + 500000000L) / 1000000000L;
            stringBuilder.append(rounded).append(" s ");
        }

        String content = stringBuilder.toString();
        String result = ErrorLogger.format(new Object[]{content}, 1, "%6s", "format(format, *args)");
        return result;
    }


    @NonNull
    public static final ArrayList<AnnotationWrapper> wrapAnnotations(@NonNull Annotation[] annotations) {
        Intrinsics.checkNotNullParameter(annotations, "<this>");

        // Presized to the array length; one wrapper per annotation in array order, and an empty
        // array gives an empty list.
        ArrayList wrappers = new ArrayList(annotations.length);
        for (Annotation annotation : annotations) {
            wrappers.add(new AnnotationWrapper(annotation));
        }

        return wrappers;
    }


    @Nullable
    public static final SimpleTypeMarker getPropertyType(@NonNull Descriptor descriptor) {
        // The dispatch receiver's type wins when present (held in extension). Otherwise an
        // extension receiver gives its own type for an ExtensionDescriptor, or else the default
        // type of the descriptor's class. The result is null when that classifier is not a class
        // or there is no receiver.
        ReceiverParameter extension = descriptor.getDispatchReceiver();
        ReceiverParameter dispatch = descriptor.getExtensionReceiver();

        if (extension != null) {
            return extension.getType();
        } else if (dispatch != null) {
            if (descriptor instanceof ExtensionDescriptor) {
                return dispatch.getType();
            } else {
                ClassifierDescriptor classifier = descriptor.getClassifierDescriptor();
                ClassDescriptor cls = classifier instanceof ClassDescriptor ? (ClassDescriptor) classifier : null;
                if (cls == null) {
                    return null;
                } else {
                    SimpleTypeMarker result = cls.getDefaultType();
                    return result;
                }
            }
        } else {
            return null;
        }
    }

    public static int getMemoryBudget() {
        int memoryBudgetBytes;
        // The budget is memoryCacheFraction of the per-app heap limit: the large memory class when
        // the app requests a large heap, otherwise the normal one, both in megabytes. For example,
        // 256 MB times 0.15 is about 40 MB. Without a context it falls back to the JVM's maximum
        // heap.
        Context appContext = AppContextProvider.getInstance().context;

        if (appContext != null) {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0
            ) {
                long heapSize = activityManager.getLargeMemoryClass() * 1024L * 1024L;
                memoryBudgetBytes = (int) (heapSize * memoryCacheFraction);
            } else {
                long heapSize = activityManager.getMemoryClass() * 1024L * 1024L;
                memoryBudgetBytes = (int) (heapSize * memoryCacheFraction);
            }
        } else {
            memoryBudgetBytes = (int) (Runtime.getRuntime().maxMemory() * memoryCacheFraction);
        }

        return memoryBudgetBytes;
    }

    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            digest.update(text.getBytes());
            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();

            for (byte b : bytes) {
                // Masking with 0xFF maps negative bytes to 0 to 255, and single digits get a
                // leading '0'. Each byte therefore gives two lower-case hex digits, and the result
                // has 64 characters.
                String hex = Integer.toHexString(b & 0xFF);

                while (hex.length() < 2) {
                    hex = '0' + hex;
                }

                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException exception) {
            Logger2.error("SecurityUtils", "NoSuchAlgorithmException: ", exception);

            return "";
        }
    }

    public static final Method getUnboxMethod(Class<?> inlineClass, Descriptor descriptor) {
        Method method;

        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        try {
            // getDeclaredMethod finds only a method declared on this class itself, not an
            // inherited one; if it is absent, the ReflectionException names the class and the
            // descriptor.
            method = inlineClass.getDeclaredMethod("unbox-impl", new Class[0]);
            Intrinsics.checkNotNullExpressionValue(method, "{\n        getDeclaredMet…LINE_CLASS_MEMBERS)\n    }");
            return method;
        } catch (NoSuchMethodException e) {
            String message = "No unbox method found in inline class: " + inlineClass + " (calling " + descriptor + ")";

            throw new ReflectionException(message);
        }
    }

    @Override
    public boolean write(@NonNull Object data, @NonNull File file, @NonNull EncodeOptions options) {
        // data must be a ByteBuffer. An IOException is logged only when debug logging is enabled
        // and is reported as false, never thrown.
        boolean success = false;
        ByteBuffer buffer = (ByteBuffer) data;
        try {
            ByteBufferUtils.writeBuffer(buffer, file);
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
        }
        return success;
    }

    @Override
    public @Nullable ResourceWrapper transform(@NonNull ResourceWrapper resource, @NonNull EncodeOptions options) {

        // The backing array is reused directly only when the buffer is writable, array-backed and
        // spans its whole array from offset 0. Otherwise bytes 0 to limit are copied into a new
        // array, which is wrapped as the result.
        ByteWrapper byteWrapper = (ByteWrapper) resource.get();
        ByteBuffer byteBuffer = byteWrapper.holder.source.content.getData().asReadOnlyBuffer();

        byte[] tempArr;
        ByteBufferUtils.BufferSlice byteSlice;
        if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
            byteSlice = new ByteBufferUtils.BufferSlice(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit());
        } else {
            byteSlice = null;
        }
        if (byteSlice != null && byteSlice.offset == 0 && byteSlice.limit == byteSlice.array.length) {
            tempArr = byteBuffer.array();
        } else {
            // A separate view with position reset to 0 lets the copy start at the first byte
            // without moving byteBuffer's own position.
            ByteBuffer classBuffer = byteBuffer.asReadOnlyBuffer();
            byte[] directBuffer = new byte[classBuffer.limit()];
            ((Buffer) classBuffer).position(0);
            classBuffer.get(directBuffer);
            tempArr = directBuffer;
        }

        return new ByteArrayResource(tempArr);
    }


    @Override
    public Object
    decodeScaled(JsonReader reader, float scale) throws IOException {
        // The number read is multiplied by scale and rounded with Math.round: 2.4 at scale 2 gives
        // 4.8, returned as 5.
        return Math.round(JsonReaderUtils.readNumber(reader) * scale);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(hostname, "hostname");

        // Returns every address getAllByName reports, as a list. A NullPointerException from that
        // call becomes an UnknownHostException carrying it as the cause.
        try {
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            Intrinsics.checkNotNullExpressionValue(addresses, "getAllByName(hostname)");
            return CollectionUtils2.toList(addresses);
        } catch (NullPointerException e) {
            String formatMessage = Intrinsics.stringPlus("Broken system behaviour for dns lookup of ", hostname);
            UnknownHostException exception = new UnknownHostException(formatMessage);
            exception.initCause(e);

            throw sneakyThrow(exception);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
