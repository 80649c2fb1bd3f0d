package lib.page.core

/**
 * Result of a permission check or request.
 */
interface PermissionListener {
    fun onGranted()
    fun onDenied()
}

typealias PermissionCheckListener = PermissionListener

typealias PermissionResultListener = PermissionListener

/** The name MainActivity's notification check uses. */
typealias PermissionCallback = PermissionListener
