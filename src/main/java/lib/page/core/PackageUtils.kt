package lib.page.core

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageUtils {
    /** The installed package's info; throws NameNotFoundException when it is not installed. */
    @JvmStatic
    fun getPackageInfo(pm: PackageManager, packageName: String): PackageInfo =
        pm.getPackageInfo(packageName, 0)
}

object PackageInfoHelper {
    @JvmStatic
    fun get(pm: PackageManager, packageName: String): PackageInfo = PackageUtils.getPackageInfo(pm, packageName)
}
