/*
 * Function from T to R whose apply may throw any checked Exception.
 */
package lib.page.core;

public interface ThrowingFunction<T, R> {
    R apply(T input) throws Exception;
}
