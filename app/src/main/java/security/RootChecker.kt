/*
 * Reports root as soon as one of three checks hits, tried in order: the build tags, an su file in
 * one of the listed directories, or one of the listed packages being installed.
 */
package security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/** Signs that the device is rooted: a test-keys build, an su binary, or a root manager app. */
class RootChecker(private val context: Context) {

    /**
     * Build.TAGS may be null, which counts as no test-keys tag.
     */
    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || hasSuBinary() || hasRootManager()

    /**
     * Each listed path is treated as a directory and checked for a child named su.
     */
    private fun hasSuBinary() = SU_PATHS.any { File(it, "su").exists() }

    private fun hasRootManager() = ROOT_PACKAGES.any {
        try {
            // A package that is not installed throws NameNotFoundException, read as absent; any
            // other exception is not caught here.
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        private val SU_PATHS = listOf(
            "/system/bin", "/system/xbin", "/system/sbin", "/system/su/bin", "/system/bin/failsafe",
            "/sbin", "/su/bin", "/vendor/bin", "/data/local", "/data/local/bin", "/data/local/xbin"
        )
        private val ROOT_PACKAGES = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser")
    }
}
