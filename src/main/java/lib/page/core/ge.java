package lib.page.core;

/** Pool of byte and int arrays that image decoding reuses (Glide's ArrayPool). */
public interface ge {
}
