/*
 * Marker implementation carrying a mutable Point at the origin and a constant 1.
 */
package lib.page.core;

import android.graphics.Point;

public final class PointHolder implements Marker {

    public final Point point = new Point();
    public final int value = 1;
}
