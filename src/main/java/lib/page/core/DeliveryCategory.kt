package lib.page.core

/** One category due for delivery (MainActivity's KEY_DAILY_OTHERS list, as JSON). */
data class DeliveryCategory(val categoryId: Int, val uiType: Int)
