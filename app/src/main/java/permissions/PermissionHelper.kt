/*
 * Checks a runtime permission against the application context and returns true only while it is
 * granted.
 */
package permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.AppContext

object PermissionHelper {
    fun checkGrantedPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED
}
