package extensions

/** Metres to kilometres. */
fun Double.toKilometers(): Double = this / 1000.0

/** Metres to miles. */
fun Double.toMiles(): Double = this / 1609.344
