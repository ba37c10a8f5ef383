package utils

import android.graphics.Color
import extensions.dpToPx

object DisplayUtils {
    @JvmStatic
    fun convertDpToPixel(dp: Int): Int = dp.dpToPx()

    /** A colour setting (`#RRGGBB`, `#AARRGGBB`, with or without `#`); black when not a colour. */
    @JvmStatic
    @JvmOverloads
    fun parseColour(colour: String, default: Int = Color.BLACK): Int =
        runCatching { Color.parseColor(if (colour.startsWith("#")) colour else "#$colour") }.getOrDefault(default)

    /** The web views' user agent when a setting gives none: the device's own (`{SYSTEM}`). */
    @JvmStatic
    fun getUserAgent(): String = "{SYSTEM}"
}
