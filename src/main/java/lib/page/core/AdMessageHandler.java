/*
 * Handles Android messages for one zone id and reacts to codes -1, 0 and 1 by reading and updating
 * the controller object passed in, which every handler built with the same controller shares. Code
 * 0 acts only when this zone equals the controller's d field: it clears f, sets g_3 to a future
 * time for zone "7", clears the static y, and then either calls d() or stops, depending on c and
 * t. Code -1 calls e(), code 1 only compares zone ids, and any other code is ignored.
 */
package lib.page.core;

import android.os.Handler;
import android.os.Message;

import com.mocoplex.adlib.SubAdlibAdViewCore;

import java.util.Date;

public final class AdMessageHandler extends Handler {
    public final com.mocoplex.adlib.b adController;
    public final String zoneId;

    /**
     * The core argument is accepted but not kept; only the controller and zone id are stored.
     */
    public AdMessageHandler(com.mocoplex.adlib.b adController, String zoneId, SubAdlibAdViewCore core) {
        this.adController = adController;
        this.zoneId = zoneId;
    }

    @Override
    public final void handleMessage(Message message) {
        AdLogger.getInstance();
        com.mocoplex.adlib.b controller = this.adController;
        // Logs the controller's f value next to the message code for each message received.
        AdLogger.log(AdMessageHandler.class, "handleMessage : " + controller.f + " / " + message.what);
        int what = message.what;
        if (what == -1) {
            try {
                throw null;
            } catch (Exception ignored) {
                controller.e();
                return;
            }
        } else if (what != 0) {
            if (what != 1) {
                return;
            }
            try {
                if (!this.zoneId.equals(controller.d)) {
                    return;
                }
                if (!controller.c.equals(this.zoneId)) {
                    throw null;
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        } else {
            try {
                if (!this.zoneId.equals(controller.d)) {
                    return;
                }
                controller.f = 0;
                // Only zone "7" sets g_3, as the current epoch milliseconds plus a delay.
                if (this.zoneId.equals("7")) {
                    long time = new Date().getTime();
                    int intervalSeconds = controller.e;
                    if (intervalSeconds != 0) {
                        // e is multiplied by 1000 before it is added to milliseconds, so it counts
                        // seconds: e = 30 gives now + 30000 ms.
                        controller.g_3 = time + intervalSeconds * 1000;
                    } else {
                        // When e is 0, h is added unchanged, so it is already in milliseconds.
                        controller.g_3 = time + controller.h;
                    }
                }
                // y is static, so this clears it for every controller instance, not just this one.
                com.mocoplex.adlib.b.y = 0;
                if (!controller.c.equals(this.zoneId)) {
                    controller.c = this.zoneId;
                    throw null;
                } else if (controller.t) {
                    return;
                } else {
                    controller.d();
                    return;
                }
            } catch (Exception ignored) {
                return;
            }
        }
    }
}
