// Stand-in for the MezzoMedia (mmc.man) banner SDK's request data (the SDK is not served; ad
// services are not rebuilt): it takes the request's ids and settings, which no server reads.
package com.mmc.man.data

class AdData {
    var ids: List<Any> = emptyList()

    fun major(type: String, version: String, publisher: Int, media: Int, section: Int, uid: String,
              pkg: String, subId: String, width: Int, height: Int) {
        ids = listOf(type, version, publisher, media, section, uid, pkg, subId, width, height)
    }

    fun setUserAgeLevel(level: Int) {}

    fun isPermission(location: String, phone: String) {}

    fun setApiModule(module: String, version: String) {}
}
