/*
 * Gives one shared instance whose screen height is read from the system display metrics on every
 * access.
 */
package ra

import android.content.res.Resources

/** The device's screen, in pixels. */
class ScreenInfo private constructor() {
    val screenHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels

    companion object {
        private val instance = ScreenInfo()

        fun getInstance() = instance
    }
}
