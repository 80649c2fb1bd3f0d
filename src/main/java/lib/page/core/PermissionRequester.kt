package lib.page.core

import com.gun0912.tedpermission.PermissionBuilder

/**
 * Requests [permissions] from the system through TedPermission and reports the outcome to
 * [listener] and [callback].
 */
class PermissionRequester {
    var permissions: Array<String> = emptyArray()
    var listener: PermissionResultListener? = null
    var callback: Callback? = null

    interface Callback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    fun request() {
        Builder().setPermissions(*permissions)
            .setPermissionListener(object : com.gun0912.tedpermission.PermissionListener {
                override fun onPermissionGranted() {
                    listener?.onGranted()
                    callback?.onPermissionGranted()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>?) {
                    listener?.onDenied()
                    callback?.onPermissionDenied()
                }
            })
            .check()
    }

    private class Builder : PermissionBuilder<Builder>() {
        fun check() = checkPermissions()
    }
}

/** The name the permission sheets use. */
typealias PermissionRequest = PermissionRequester
