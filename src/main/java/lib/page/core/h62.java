package lib.page.core;

/** Glide's image context parts; a_2 makes the target that shows a resource in an ImageView. */
public final class h62 {
    public interface a_2 {
    }
}
