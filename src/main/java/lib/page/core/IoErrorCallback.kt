package lib.page.core

import java.io.IOException

/**
 * Marks the owner as having hit an I/O error.
 */
class IoErrorCallback(
    val owner: IoErrorTracker
) : LambdaBase(1), UnaryFunction<IOException, UnitValue> {
    /**
     * Only sets the flag. The exception itself is dropped.
     */
    override fun invoke(e: IOException): UnitValue {
        owner.hasIoError = true
        return Unit
    }
}
