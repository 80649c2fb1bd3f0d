/*
 * Pairs a multi-model loader factory, built from the given pool of throwable lists, with a holder
 * whose hash map starts empty. The nested a_3 just wraps a list of loaders for one model type.
 */
package lib.page.core;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.util.HashMap;
import java.util.List;

public final class ModelLoaderTable {
    public final a_2 b;
    public final MultiModelLoaderFactory a;

    public static final class a_2 {
        public final HashMap a = new HashMap();

        public static final class a_3<Model> {
            public final List<ModelLoader<Model, ?>> a;

            public a_3(List<ModelLoader<Model, ?>> loaders) {
                a = loaders;
            }
        }
    }

    public ModelLoaderTable(@NonNull Pools.Pool<List<Throwable>> source) {
        MultiModelLoaderFactory loaderFactory = new MultiModelLoaderFactory(source);
        b = new a_2();
        a = loaderFactory;
    }
}
