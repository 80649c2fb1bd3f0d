package lib.page.core;

/** The non-null check UserContentDaoImpl calls before it sets a non-null field (Kotlin's parameter check). */
final class id2 {
    private id2() {
    }

    static void f(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }
}
