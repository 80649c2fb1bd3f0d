package lib.page.core;

/** A resource that can be disposed (reactive streams' Disposable). */
public interface kk0 {
    void dispose();
}
