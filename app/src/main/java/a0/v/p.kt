package a0.v

/** Null-safe helpers for the framework's Java views. */
object p {
    @JvmStatic
    fun isEmpty(items: Collection<*>?): Boolean = items.isNullOrEmpty()

    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0
}
