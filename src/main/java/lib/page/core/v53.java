package lib.page.core;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

public final class v53 {
    public final a_2 b;
    public final q63 a;

    public static final class a_2 {
        public final HashMap a = new HashMap();

        public static final class a_3<Model> {
            /**
             * The list is stored by reference and is not copied.
             */
            public final List<r53<Model, ?>> a;

            public a_3(List<r53<Model, ?>> loaders) {
                a = loaders;
            }
        }
    }

    /**
     * Starts with an empty map in b. Only the loader factory is built from source.
     */
    public v53(@NonNull lk1.c source) {
        q63 loaderFactory = new q63(source);
        b = new a_2();
        a = loaderFactory;
    }
}
