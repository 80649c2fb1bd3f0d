/*
 * Builds ClassId values for names in standard built-in, collection, ranges and reflect packages
 * from short names. It also inverts an insertion-ordered map.
 */
package lib.page.core

private val javaLangAnnotation = FqName("java.lang").child(Name.identifier("annotation"))

fun builtInClassId(shortClassName: String) =
        ClassId(StandardNames.builtInsPackage, Name.identifier(shortClassName))

fun collectionClassId(shortClassName: String) =
        ClassId(StandardNames.collectionsPackage, Name.identifier(shortClassName))

/**
 * associate keeps the input's entry order. When two keys share a value, the later entry wins, so
 * the result can have fewer entries than the input.
 */
fun <K, V> inverseMap(map: LinkedHashMap<K, V>): LinkedHashMap<V, K> =
        map.entries.associate { it.value to it.key } as LinkedHashMap<V, K>

/**
 * Appends the array type's short name to the given name and places the result in the array's
 * package. For example, if that short name is Array, the name Int gives IntArray.
 */
fun primitiveArrayClassId(name: Name): ClassId =
        ClassId(StandardNames.array.packageFqName,
                Name.identifier(name.asString() + StandardNames.array.shortClassName.asString()))

fun rangesClassId(shortClassName: String) =
        ClassId(StandardNames.rangesPackage, Name.identifier(shortClassName))

fun reflectClassId(shortClassName: String) =
        ClassId(StandardNames.reflectPackage, Name.identifier(shortClassName))

/**
 * The result always lands in the built-ins package, whatever the given class's package. A U is
 * prefixed to the short name, so Int gives UInt.
 */
fun unsignedClassId(classId: ClassId) =
        ClassId(StandardNames.builtInsPackage, Name.identifier("U" + classId.shortClassName.asString()))
