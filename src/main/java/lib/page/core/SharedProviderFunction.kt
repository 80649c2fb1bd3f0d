/*
 * Each invoke returns a new Accessor wrapping the same provider.
 */
package lib.page.core

class SharedProviderFunction(
  val provider: ResultProvider<Any?, Any?, Any?>
) : Function0<Any> {
  override operator fun invoke(): Any = ResultProvider.Accessor(provider)
}
