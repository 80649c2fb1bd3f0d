/*
 * Initializes the storage manager once at construction and always exposes an empty item iterable.
 */
package lib.page.core

class StorageHolder(storageManager: SignatureFactory): OpaqueMarker{
    val items:Iterable<Any> = EmptyIterable.INSTANCE.also { storageManager.initialize() }
}
