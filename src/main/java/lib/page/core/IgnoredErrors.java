/*
 * Exposes one fixed, single-entry list of network error code strings.
 */
package lib.page.core;

import java.util.Arrays;
import java.util.List;

public final class IgnoredErrors {

    public final List<String> errorCodes = Arrays.asList(new String[]{"net::ERR_BLOCKED_BY_ORB"});
}
