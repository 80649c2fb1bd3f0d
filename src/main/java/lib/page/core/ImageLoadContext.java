/*
 * Bundles the shared image-loading components into one context object that wraps the application
 * context. The constructor stores each collaborator once in a final field. Only the nullable
 * request options field can change later, and its annotation requires holding this object's lock
 * to touch it.
 */
package lib.page.core;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.GlideExperiments;
import com.bumptech.glide.Registry;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTargetFactory;

import java.util.List;
import java.util.Map;

public final class ImageLoadContext extends ContextWrapper {

    /**
     * Static, so one transition-options instance is shared by every object of this class.
     */
    @VisibleForTesting
    public static final GenericTransitionOptions k = new GenericTransitionOptions<>();
    public final ArrayPool a;
    public final GlideExperiments h;
    public final int i;
    public final BitmapPool c;

    @Nullable
    @GuardedBy("this")
    public RequestOptions j;
    public final Engine g;
    public final ImageViewTargetFactory d;
    public final Registry b;
    public final List<RequestListener<Object>> e;
    public final Map<Class<?>, TransitionOptions<?, ?>> f;

    /**
     * The logLevel argument is kept as a plain int in field i; the other arguments are stored as
     * given, without checks.
     */
    public ImageLoadContext(@NonNull Context context, @NonNull ArrayPool arrayPool, @NonNull Registry registry, @NonNull BitmapPool bitmapPool, @NonNull ImageViewTargetFactory imageViewTargetFactory, @NonNull ArrayMap transitionOptions, @NonNull List requestListeners, @NonNull Engine engine, @NonNull GlideExperiments experiments, int logLevel) {
        // Wraps the application context rather than the given one, so this object does not hold on
        // to the caller's own context.
        super(context.getApplicationContext());
        this.a = arrayPool;
        this.b = registry;
        this.c = bitmapPool;
        this.d = imageViewTargetFactory;
        this.e = requestListeners;
        this.f = transitionOptions;
        this.g = engine;
        this.h = experiments;
        this.i = logLevel;
    }
}
