package lib.page.core

/** The category a settings or list row opens (DeliveryOthersActivity.KEY_FRAGMENT, as JSON). */
data class DefaultDeliveryType(val categoryCode: Int, val type: Int)

/** The same row target under the name the delivery list uses. */
typealias DeliveryFilter = DefaultDeliveryType
