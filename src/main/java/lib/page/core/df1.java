package lib.page.core;

/** The engine that starts and caches image loads (Glide's Engine). */
public class df1 {
}
