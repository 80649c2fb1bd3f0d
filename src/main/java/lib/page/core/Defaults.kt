package lib.page.core

object Defaults {
  @JvmField
  val NO_INDEX = 0

  init {
    // Created and discarded during class initialization
    ArrayList<Any?>()
  }
}
