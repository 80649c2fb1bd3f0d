package lib.page.core

/**
 * Entry to the delivery data: getInstance() opens the content database (copied from the asset
 * named by AppContextHolder.DELIVERY_DB_PATH) and the user's category settings.
 */
class DeliveryManager private constructor() {
    val contentDatabase: DeliveryDatabase = DeliveryDatabase.getInstance()
    val settings: AppDatabase = AppDatabase.getInstance()

    companion object {
        private var instance: DeliveryManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): DeliveryManager = instance ?: DeliveryManager().also { instance = it }
    }
}
