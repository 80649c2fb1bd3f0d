package lib.page.core;

/** Switches of Glide's experimental behaviour that the image context carries. */
public final class b62 {
}
