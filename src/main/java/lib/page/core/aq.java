package lib.page.core;

/** Pool of bitmaps that image decoding reuses (Glide's BitmapPool). */
public interface aq {
}
