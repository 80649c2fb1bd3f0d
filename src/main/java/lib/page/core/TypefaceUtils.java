/*
 * Derives a non-italic typeface from a base typeface at the given weight.
 */
package lib.page.core;

import android.graphics.Typeface;

public final class TypefaceUtils {
    public static Typeface create(Typeface typeface, int i) {
        return Typeface.create(typeface, i, false);
    }
}
