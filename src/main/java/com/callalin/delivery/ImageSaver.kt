/*
 * Saves a Bitmap as a PNG to the shared gallery, or shares it through the system chooser. On
 * Android 10 and later, saving inserts a pending MediaStore entry under DCIM/ImageSave, writes to
 * it and then publishes it. On older versions, saving needs WRITE_EXTERNAL_STORAGE: it writes a
 * file under DCIM/imageSave and asks the media scanner to index it, or it requests the permissions
 * when they are missing. Sharing writes to the app's external cache and hands a FileProvider URI
 * to the receiving app.
 */
package com.callalin.delivery

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import lib.page.core.util.CLog

object ImageSaver {

    /**
     * Disables the view for the duration of the call and re-enables it at the end. All the work
     * runs on the caller's thread.
     */
    fun saveBitmapToGallery(bitmap: Bitmap, view: View) {
        view.isEnabled = false
        val outputStream: FileOutputStream?
        var file: File
        var contentResolver: ContentResolver? = null
        var contentValues: ContentValues? = null
        var imageUri: Uri? = null
        CLog.d("DEVTAG", "ImageExtension 실행")

        //android 10 이상
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The millisecond timestamp in the name keeps repeated saves distinct.
            val fileName = "picsave" + System.currentTimeMillis() + ".png"
            contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/ImageSave")
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            // IS_PENDING set to 1 keeps the entry hidden from other apps until it is cleared after
            // the write.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)

            contentResolver = view.context.contentResolver
            imageUri =
                contentResolver!!.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (imageUri != null) {
                try {
                    // A null descriptor skips the write, leaving the inserted entry pending.
                    var pdf = contentResolver.openFileDescriptor(imageUri, "w", null)
                    if (pdf == null) {
                    } else {
                        outputStream = FileOutputStream(pdf.fileDescriptor)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        outputStream.close()
                        // Clearing the values makes the update change only IS_PENDING.
                        contentValues.clear()
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        contentResolver.update(imageUri, contentValues, null, null)

                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Toast.makeText(view.context, view.resources.getString(R.string.txt_image_save), Toast.LENGTH_SHORT)
                .show()
        } else {
            // Before Android 10, writing to public storage needs this runtime permission.
            val permission = ContextCompat.checkSelfPermission(view.context, WRITE_EXTERNAL_STORAGE)
            if (permission == PackageManager.PERMISSION_GRANTED) {
                val tempTime: Long = System.currentTimeMillis()
                val fileName = tempTime.toString() + ".png"
                val externalStorage = Environment.getExternalStorageDirectory().absolutePath
                val path = externalStorage + "/DCIM/imageSave"
                val dir = File(path)
                if (dir.exists() == false) {
                    dir.mkdirs()
                }

                try {
                    file = File("$dir/$fileName")
                    // createNewFile returns false when the file already exists, and
                    // FileOutputStream then overwrites it.
                    file.createNewFile()
                    val fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

                    fos.close()
                    // The scan broadcast makes the new file appear in gallery apps.
                    view.context?.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)
                        )
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Toast.makeText(view.context, view.resources.getString(R.string.txt_image_save), Toast.LENGTH_SHORT)
                    .show()
            } else {
                // Nothing is saved on this call. The result arrives in the Activity's permission
                // callback with request code 1, and the save must be called again. The cast throws
                // ClassCastException when the view's context is not an Activity.
                val permission = arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
                )
                ActivityCompat.requestPermissions(view.context as Activity, permission, 1)
            }
        }
        view.isEnabled = true
    }

    /**
     * Each call overwrites the same picsave.png in the cache. The quality value 70 has no effect
     * on PNG, which is lossless.
     */
    fun shareBitmap(bitmap: Bitmap, view: View){
        val cachePath = File(view.context?.externalCacheDir, "my_images/")
        cachePath.mkdirs()
        val file = File(cachePath, "picsave.png")
        val fileOutputStream: FileOutputStream
        try {
            fileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The authority is the package name plus ".provider". A FileProvider with that authority,
        // covering the my_images cache path, must exist, or this throws IllegalArgumentException.
        val imageUri: Uri = FileProvider.getUriForFile(
            view.context, view.context.applicationContext?.packageName + ".provider", file
        )
        val intent = Intent(Intent.ACTION_SEND)
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the chosen
        // app open the URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        intent.type = "image/png"
        view.context.startActivity(Intent.createChooser(intent, "Share with"))

    }
}
