/*
 * Shows a live back-camera preview, saves a captured JPEG into MediaStore, shows it for
 * confirmation and hands its content URI back to the calling activity. onCreate checks permissions
 * and either starts the camera or requests them; onRequestPermissionsResult then starts the camera
 * or finishes. startCamera binds the preview and capture use cases to this activity's lifecycle
 * asynchronously, so imageCapture stays null until the provider is ready. A saved photo switches
 * the screen from fieldCamera to fieldResult, Retry deletes that MediaStore entry and switches
 * back, and OK returns the URI with RESULT_OK.
 */
package lib.page.core.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import lib.page.core.BaseActivity2
import lib.page.core.R
import lib.page.core.databinding.ActivityCameraPreviewBinding
import lib.page.core.util.ViewExtensions.onThrottleClick

class CameraPreviewActivity : BaseActivity2() {

    private lateinit var viewBinding: ActivityCameraPreviewBinding

    /**
     * Assigned on the main thread inside startCamera's provider listener; until then takePhoto
     * returns without doing anything.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Created in onCreate and shut down in onDestroy, so onDestroy relies on onCreate having
     * reached that assignment.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Content URI of the most recent photo saved by takePhoto; Retry deletes the entry it points
     * to and saveAndFinish returns it as the result.
     */
    var currentUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityCameraPreviewBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // The camera is started only after every entry of REQUIRED_PERMISSIONS is granted;
        // otherwise the answer arrives in onRequestPermissionsResult under
        // REQUEST_CODE_PERMISSIONS.
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        // Set up the listener for take photo button
        viewBinding.imageCaptureButton.onThrottleClick {
            takePhoto()
        }

        cameraExecutor = Executors.newSingleThreadExecutor()

        viewBinding.btnOk.onThrottleClick {
            saveAndFinish()
        }

        // Deletes the previously saved image through the content resolver before showing the
        // camera again; the preview stays bound, so another capture can follow at once.
        viewBinding.btnRetry.setOnClickListener  {
            currentUri?.run {
                contentResolver.delete(this, null, null)
            }

            viewBinding.fieldCamera.visibility = View.VISIBLE
            viewBinding.fieldResult.visibility = View.GONE
        }
    }

    /**
     * Builds a MediaStore insert description and lets CameraX write the JPEG straight through the
     * content resolver, then shows the result.
     */
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        // Create time stamped name and MediaStore entry.
        val name = SimpleDateFormat(FILENAME_FORMAT, Locale.US)
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is only set above API 28; up to that level the app asks for
            // WRITE_EXTERNAL_STORAGE instead.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image")
            }
        }

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues)
            .build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // On failure the screen stays in camera mode and the error is only logged.
                override fun onError(exc: ImageCaptureException) {
                    android.util.Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                // Callbacks run on the main executor passed above, so view visibility and Glide
                // can be used directly here.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    viewBinding.fieldCamera.visibility = View.GONE
                    viewBinding.fieldResult.visibility = View.VISIBLE

                    currentUri = output.savedUri
                    Glide.with(this@CameraPreviewActivity)
                        .load(currentUri)
                        .into(viewBinding.photoView)
                }
            }
        )
    }

    private fun captureVideo() {}

    private fun startCamera() {
        // getInstance returns a future; the listener runs once the provider is available, on the
        // main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val processCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)
                }

            imageCapture = ImageCapture.Builder().build()

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // unbindAll runs before binding so that a repeated startCamera does not bind the use
            // cases twice; binding to this activity lets CameraX open and close the camera with
            // its lifecycle.
            try {
                // Unbind use cases before rebinding
                processCameraProvider.unbindAll()

                // Bind use cases to camera
                processCameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture)

            } catch(exc: Exception) {
                android.util.Log.e(TAG, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Only REQUEST_CODE_PERMISSIONS is handled; if any permission is still missing, the user sees
     * a toast and the activity closes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                android.widget.Toast.makeText(this,
                    "Permissions not granted by the user.",
                    android.widget.Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "CameraXApp"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val REQUEST_CODE_PERMISSIONS = 10
        /**
         * Evaluated once when the companion loads: CAMERA always, plus WRITE_EXTERNAL_STORAGE on
         * API 28 and below.
         */
        private val REQUIRED_PERMISSIONS = run {
            val list = mutableListOf(
                Manifest.permission.CAMERA
            )
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            list.toTypedArray()
        }
    }

    /**
     * True only when every required permission is currently granted.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    /**
     * Puts currentUri.toString() under "data_url" in the result intent; the log call after
     * finish() still runs because finish only schedules closing.
     */
    private fun saveAndFinish() {
        val toastMessage = getString(R.string.my_delivery_edit_save_toast)
        android.widget.Toast.makeText(baseContext, toastMessage, android.widget.Toast.LENGTH_SHORT).show()

        setResult(Activity.RESULT_OK, Intent().apply { putExtra("data_url", currentUri.toString()) })
        finish()
        android.util.Log.d(TAG, toastMessage)
    }
}
