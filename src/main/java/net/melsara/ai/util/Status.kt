package net.melsara.ai.util

/** State of one ResponseFormat: a streamed chunk (SUCCESS), the stream's end, a failure, or waiting. */
enum class Status {
    SUCCESS,
    END,
    ERROR,
    LOADING
}
