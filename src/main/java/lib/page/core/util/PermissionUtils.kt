package lib.page.core.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

internal val Context.hasCameraPermission: Boolean
    get() = isPermissionGranted(Manifest.permission.CAMERA)

/**
 * External storage read permission.
 */
internal val Context.hasReadStoragePermission: Boolean
    get() {
        // Only checked below Android 13; treated as granted from Android 13 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

/**
 * External storage write permission.
 */
internal val Context.hasWriteStoragePermission: Boolean
    get() {
        // Unlike the read check, this runs on every API level.
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

/** The permission that lets the gallery read images: READ_MEDIA_IMAGES from Android 13 on. */
internal val readImagesPermission: String
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
    else Manifest.permission.READ_EXTERNAL_STORAGE

/** Checks if [permission] is granted. */
private fun Context.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}


/** Requests [permission] if it's not yet granted. */
internal fun Fragment.requestPermission(permission: String, code: Int) {
    // A null context skips the granted check, so the request is still made.
    val context = context
    if (context != null && context.isPermissionGranted(permission)) return
    requestPermissions(arrayOf(permission), code)
}

/**
 * Requests read storage permission and camera permission if necessary.
 *
 * @return `true` if both are already granted, `false` if a request is made.
 */
internal fun Activity.requestReadStorageAndCameraPreviewPermission(requestCode: Int): Boolean {
    // From Android 13 on, images are read with READ_MEDIA_IMAGES.
    if (isPermissionGranted(readImagesPermission) && isPermissionGranted(Manifest.permission.CAMERA)) {
        return true
    }
    requestPermissions(
        arrayOf(readImagesPermission, Manifest.permission.CAMERA),
        requestCode
    )
    return false
}

/**
 * Returns a lambda; nothing is requested until it is invoked.
 */
fun Fragment.requestReadStoragePermission(requestCode: Int) : () -> Unit {
    return { requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode) }
}

fun Fragment.requestWriteStoragePermission(requestCode: Int) {
    return requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode)
}

/**
 * Only the first result counts; an empty array counts as not granted.
 */
fun IntArray.isPermissionGranted() = isNotEmpty() && this[0] == PackageManager.PERMISSION_GRANTED


internal fun Fragment.requestReadStorageAndCameraPreviewPermission(requestCode: Int): Boolean {
    if (requireContext().isPermissionGranted(readImagesPermission) && requireContext().isPermissionGranted(Manifest.permission.CAMERA)) {
        return true
    }
    requestPermissions(
        arrayOf(readImagesPermission, Manifest.permission.CAMERA),
        requestCode
    )
    return false
}
