/*
 * Keeps only the D2 logger provider from its constructor arguments and exposes it as the lazily
 * provided d2Logger.
 */
package lib.page.core

import java.util.LinkedHashMap

internal class ProviderHolder(
    accessibilityImplsFactory: AccessibilityImplsFactory,
    canvasHolder: CanvasHolder,
    d2ViewFactory: D2ViewFactory,
    d2Logger: D2LoggerProvider,
    actionHandler: ActionHandler,
) {
    val d2Logger: LazyProvider<D2Logger> = d2Logger

    init {
        LinkedHashMap<String, Any>()
    }
}
