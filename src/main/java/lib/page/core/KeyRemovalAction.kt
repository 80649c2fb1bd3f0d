/*
 * For a change event, clears each key grouped under the event's key from the owner's removed set
 * and fires that key's listeners.
 */
package lib.page.core

class KeyRemovalAction(private val owner: KeyListenerRegistry) : (ChangeEvent) -> Unit {
    override fun invoke(v: ChangeEvent) {
        owner.keysetIndex[v.key]?.let { keyset ->
            val keysetList = keyset.toList()

            keysetList.forEach { keysetIndexKey ->
                owner.removedKeys.remove(keysetIndexKey)
                owner.listenersByKey[keysetIndexKey]?.forEach { listener ->
                    listener.invoke()
                }
            }
        }
    }
}
