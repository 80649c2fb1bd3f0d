package lib.page.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Headers of a call (gRPC's Metadata). */
public final class q43 {
    public final Map<String, String> a = new LinkedHashMap<>();
}
