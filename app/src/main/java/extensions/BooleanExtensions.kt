package extensions

/** A null Boolean counts as false. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** The value of [block] when this is true, else null; `cond.then { a } ?: b` reads as a ternary. */
inline infix fun <T> Boolean.then(block: () -> T): T? = if (this) block() else null
