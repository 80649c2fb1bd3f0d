// Stand-in for the mocoplex adlib SDK's ad rotation state (the SDK is not served): only the fields and
// calls that lib.page.core's AdMessageHandler uses. Nothing is loaded or shown.
package com.mocoplex.adlib;

public class b {
    /** The zone shown now and the zone asked for. */
    public String c = "";
    public String d = "";
    /** Rotation interval in seconds (0: use h), failures in a row, next rotation time, default interval in ms. */
    public int e;
    public int f;
    public long g_3;
    public long h;
    /** Whether the view is paused. */
    public boolean t;
    /** Requests in flight. */
    public static int y;

    /** Shows the next ad: none here. */
    public void d() {
    }

    /** Gives up on the current zone: nothing to give up here. */
    public void e() {
    }
}
