package lib.page.core;

/** Options of the transition a resource is shown with (Glide's TransitionOptions). */
public abstract class xs4<CHILD, R> {
}
