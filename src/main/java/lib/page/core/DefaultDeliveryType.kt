package lib.page.core

/** The category a settings or list row opens (DeliveryOthersActivity.KEY_FRAGMENT, as JSON). */
data class DefaultDeliveryType(val categoryCode: Int, val type: Int)
