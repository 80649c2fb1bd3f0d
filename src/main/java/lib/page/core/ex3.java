package lib.page.core;

/** Hears of a request's result (Glide's RequestListener). */
public interface ex3<R> {
}
