package lib.page.core

object ToDoubleConverter : (Any) -> Double? {
    override fun invoke(it: Any): Double? = NumberCoercion.toDouble(it)
}
