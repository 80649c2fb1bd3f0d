/*
 * Adapts a no-argument action into a one-argument callback, discarding the argument.
 */
package lib.page.core

internal class ActionWrapper(action: UnitAction) : (Any) -> Unit {
  val action: () -> Unit = action

  override fun invoke(it: Any) {
    action.invoke()
  }
}
