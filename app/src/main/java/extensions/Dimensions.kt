package extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * This many density-independent pixels in pixels on this screen.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()
