/*
 * Caches the processor count reported by the runtime once, when the object is first initialized.
 */
package lib.page.core

object ProcessorInfo {
  @JvmField
  val PROCESSOR_COUNT: Int = Runtime.getRuntime().availableProcessors()
}
