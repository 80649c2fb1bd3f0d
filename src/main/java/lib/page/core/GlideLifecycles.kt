package lib.page.core

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.manager.RequestManagerTreeNode

// What RequestManagerCache names around Glide's request managers: own code handing on to Glide.

/** Glide's request manager, built on a lifecycle of this core. */
class RequestManager(glide: Glide, lifecycle: com.bumptech.glide.manager.Lifecycle, treeNode: RequestManagerTreeNode, context: Context) :
    com.bumptech.glide.RequestManager(glide, lifecycle, treeNode, context)

/** Glide's lifecycle listener. */
interface LifecycleListener : com.bumptech.glide.manager.LifecycleListener

/** A request manager's place among the fragments: it has no descendants here. */
interface FragmentTreeNode : RequestManagerTreeNode {
    override fun getDescendants(): Set<com.bumptech.glide.RequestManager> = emptySet()
}

/** Glide's lifecycle following an androidx Lifecycle: its listeners hear start, stop and destroy. */
class LifecycleListenerImpl(private val lifecycle: Lifecycle) : com.bumptech.glide.manager.Lifecycle, DefaultLifecycleObserver {
    private val listeners = mutableSetOf<com.bumptech.glide.manager.LifecycleListener>()

    init {
        lifecycle.addObserver(this)
    }

    override fun addListener(listener: com.bumptech.glide.manager.LifecycleListener) {
        listeners.add(listener)
        when {
            lifecycle.currentState == Lifecycle.State.DESTROYED -> listener.onDestroy()
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> listener.onStart()
            else -> listener.onStop()
        }
    }

    override fun removeListener(listener: com.bumptech.glide.manager.LifecycleListener) {
        listeners.remove(listener)
    }

    override fun onStart(owner: LifecycleOwner) = listeners.toList().forEach { it.onStart() }

    override fun onStop(owner: LifecycleOwner) = listeners.toList().forEach { it.onStop() }

    override fun onDestroy(owner: LifecycleOwner) {
        listeners.toList().forEach { it.onDestroy() }
        lifecycle.removeObserver(this)
    }
}

object RequestManagerFactories {
    interface Factory
    class DefaultFactory : Factory
}

object ThreadUtils {
    @JvmStatic
    fun assertMainThread() = com.bumptech.glide.util.Util.assertMainThread()
}
