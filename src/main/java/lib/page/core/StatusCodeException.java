/*
 * An IOException whose message joins the given message with ", status code: " and the status code,
 * and which keeps an optional cause.
 */
package lib.page.core;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class StatusCodeException extends IOException {
    public StatusCodeException(String message, int statusCode, @Nullable IOException cause) {
        super(TextJoin.join(message, ", status code: ", statusCode), cause);
    }
}
