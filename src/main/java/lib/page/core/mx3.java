package lib.page.core;

/** Default request options of the image context (Glide's RequestOptions). */
public class mx3 {
}
