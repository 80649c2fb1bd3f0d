/*
 * Keeps one RequestManager per Lifecycle and hands the same one out on later calls with that
 * lifecycle. On a miss, getRequestManager builds a manager bound to a lifecycle listener and a
 * holder for the child fragment manager, then stores it. It also registers a listener that removes
 * the entry when the lifecycle is destroyed. Calls are asserted to run on the main thread, and the
 * map has no other synchronization.
 */
package lib.page.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.HashMap;

public final class RequestManagerCache {
    /**
     * Keyed by Lifecycle; an entry stays until that lifecycle's onDestroy removes it.
     */
    public final HashMap requestManagers = new HashMap();
    @NonNull
    public final RequestManagerFactories.Factory factory;

    public final class FragmentManagerHolder implements FragmentTreeNode {
        public FragmentManagerHolder(FragmentManager fragmentManager) {

        }

    }


    public RequestManagerCache(@NonNull RequestManagerFactories.Factory factory) {
        this.factory = factory;
    }

    public final RequestManager getRequestManager(Context context, com.bumptech.glide.Glide glide, Lifecycle lifecycle, FragmentManager childFragmentManager, boolean isParentVisible) {
        ThreadUtils.assertMainThread();
        ThreadUtils.assertMainThread();
        HashMap requestManagers = this.requestManagers;
        RequestManager requestManager = (RequestManager) requestManagers.get(lifecycle);
        if (requestManager == null) {
            LifecycleListenerImpl lifecycleListenerImpl = new LifecycleListenerImpl(lifecycle);
            FragmentManagerHolder fragmentManagerHolder = new FragmentManagerHolder(childFragmentManager);
            ((RequestManagerFactories.DefaultFactory) factory).getClass();
            RequestManager requestManager2 = new RequestManager(glide, lifecycleListenerImpl, fragmentManagerHolder, context);
            requestManagers.put(lifecycle, requestManager2);
            lifecycleListenerImpl.addListener(new LifecycleListener() {
                @Override
                public final void onDestroy() {
                    // Dropping the entry on destroy means a later call with the same lifecycle
                    // builds a fresh manager instead of returning a destroyed one.
                    RequestManagerCache.this.requestManagers.remove(lifecycle);
                }

                @Override
                public final void onStart() {
                }

                @Override
                public final void onStop() {
                }
            });
            // Only a newly created manager is started here, and only when the caller reports the
            // parent visible; a cached manager is returned without this call.
            if (isParentVisible) {
                requestManager2.onStart();
            }
            requestManager = requestManager2;
        }
        return requestManager;
    }
}
