/*
 * Produces a SourceHolder.Entry pairing the stored source with an always-true enabled flag.
 */
package lib.page.core

internal class ProviderFactory(source: KeysetData) : () -> SourceHolder.Entry {

  val source: DataSource = source

  val enabled = true

  override fun invoke(): SourceHolder.Entry = SourceHolder.Entry(source, enabled)
}
