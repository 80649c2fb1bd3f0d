package lib.page.core;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;

public final class v52 extends ContextWrapper {

    @VisibleForTesting
    public static final jv1 k = new jv1<>();
    public final ge a;
    public final b62 h;
    public final int i;
    public final aq c;

    /**
     * Starts null. Read and write it only while holding this instance's lock.
     */
    @Nullable
    @GuardedBy("this")
    public mx3 j;
    public final df1 g;
    public final h62.a_2 d;
    public final wv3 b;
    public final List<ex3<Object>> e;
    public final Map<Class<?>, xs4<?, ?>> f;

    /**
     * Collections are stored by reference, so later changes to requestListeners or
     * transitionOptions show through here.
     */
    public v52(@NonNull Context context, @NonNull ge arrayPool, @NonNull wv3 registry, @NonNull aq bitmapPool, @NonNull j52 imageViewTargetFactory, @NonNull ArrayMap transitionOptions, @NonNull List requestListeners, @NonNull df1 engine, @NonNull b62 logger, int logLevel) {
        // Keeps the application context rather than the given one, so holding this object does not
        // retain a shorter-lived context.
        super(context.getApplicationContext());
        this.a = arrayPool;
        this.b = registry;
        this.c = bitmapPool;
        this.d = imageViewTargetFactory;
        this.e = requestListeners;
        this.f = transitionOptions;
        this.g = engine;
        this.h = logger;
        this.i = logLevel;
    }
}
