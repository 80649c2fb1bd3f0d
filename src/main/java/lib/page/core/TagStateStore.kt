/*
 * Keeps each tag's EventSource in a map guarded by locking on that map, loading missing entries
 * from StateCache on first read. Setting a state keeps earlier saved states and records the id in
 * StateStore.
 */
package lib.page.core

import androidx.annotation.AnyThread
import androidx.collection.ArrayMap

@AnyThread
class TagStateStore(val cache: StateCache, val stateStore: StateStore) {

    val stateMap = ArrayMap<Tag, EventSource?>()

    fun getState(tag: Tag): EventSource? {
        synchronized(stateMap) {
            var state = stateMap.get(tag)
            // A stored null reads the same as a missing entry, so tags with no cached id hit the
            // cache on every call.
            if (state == null) {
                var eventSourceId = cache.loadState(tag.id)
                state = if (null != eventSourceId) {
                    EventSource(eventSourceId.toLong())
                } else {
                    null
                }
                stateMap.put(tag, state)
            }
            return state
        }
    }

    fun setState(tag: Tag, eventSourceId: Long, sendToServer: Boolean) {
        if (Tag.EMPTY == tag) {
            return
        }

        synchronized(stateMap) {
            // getState takes the same lock again, which is allowed because JVM monitors are
            // reentrant.
            var state = getState(tag)
            if (null == state) {
                state = EventSource(eventSourceId)
            } else {
                state = EventSource(state.savedStates, eventSourceId)
            }
            stateMap[tag] = state
            stateStore.updateState(tag.id, "/", eventSourceId.toString())

            if (!sendToServer) {
                cache.saveState(tag.id, eventSourceId.toString())
            }
        }
    }

}
