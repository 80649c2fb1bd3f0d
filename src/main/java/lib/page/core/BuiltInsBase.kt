package lib.page.core

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

/** A storage manager named for debugging: kotlin-reflect's LockBasedStorageManager. */
typealias NamedStorageManager = kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

/** kotlin-reflect's KotlinBuiltIns under the names BuiltInsProvider calls. */
abstract class BuiltInsBase(storageManager: StorageManager) : KotlinBuiltIns(storageManager) {
    /** Builds the built-ins module (a fallback one when [isFallback]). */
    fun setup(isFallback: Boolean) = createBuiltInsModule(isFallback)

    /** Which classes of the built-ins are taken. */
    abstract fun getClassFilter(): ClassFilter
}
