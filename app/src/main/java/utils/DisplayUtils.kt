package utils

import extensions.dpToPx

/** Screen measures for the framework's views. */
object DisplayUtils {

    @JvmStatic
    fun convertDpToPixel(dp: Int): Int = dp.dpToPx()
}
