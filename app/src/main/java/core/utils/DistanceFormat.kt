/*
 * Both functions format a distance to [decimals] places with a UK decimal point.
 */
package core.utils

import java.util.Locale

fun Double.formatMiles(decimals: Int = 1): String = String.format(Locale.UK, "%.${decimals}f", this)

fun Double.formatKilometers(decimals: Int = 1): String = String.format(Locale.UK, "%.${decimals}f", this)
