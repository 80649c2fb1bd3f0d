package lib.page.core;

/** A test on a value (a predicate that may throw). */
public interface vk3<T> {
    boolean test(T value) throws Exception;
}
