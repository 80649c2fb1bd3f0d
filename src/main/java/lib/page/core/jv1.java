package lib.page.core;

/** Transition options that apply to any resource type (Glide's GenericTransitionOptions). */
public class jv1<T> {
}
