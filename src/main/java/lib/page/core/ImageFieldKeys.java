/*
 * Reusable JsonReader name options; a matched key reports its position in this list.
 */
package lib.page.core;

public final class ImageFieldKeys {

    public static final JsonReader
            .Options FIELD_NAMES = JsonReader.Options.of("nm", "p", "s", "r", "hd");
}
