package extensions

/** A null Boolean counts as false. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** A null Boolean counts as true. */
fun Boolean?.orTrue(): Boolean = this ?: true

/** The value of [block] when this is true, else null; `cond.then { a } ?: b` reads as a ternary. */
inline infix fun <T> Boolean.then(block: () -> T): T? = if (this) block() else null

/** [value] when [condition] is true, else null. */
fun <T> then(condition: Boolean, value: T): T? = if (condition) value else null

/** The value of [block] when [condition] is true, else null. */
@JvmName("thenDo")
inline fun <T> then(condition: Boolean, block: () -> T): T? = if (condition) block() else null
