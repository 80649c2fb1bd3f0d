/*
 * Classifies the app's media read access from the SDK level and the storage read permission.
 */
package lib.page.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

enum class MediaAccessScope {
    Full,       // 사진+영상 전체 접근
    Granted,    // 사용자가 일부 허용
    Denied      // 권한 없음
}

val Context.mediaAccessScope: MediaAccessScope
    get() {
        // On Android 13 and later the result is Full without any permission check. Below that,
        // Full or Denied follows READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 에서는 이미지/영상 개별 접근
            MediaAccessScope.Full
        } else {
            // Android 12 이하
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) MediaAccessScope.Full else MediaAccessScope.Denied
        }
    }
