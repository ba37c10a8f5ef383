package formatting

/** The text with its `%s` (and other format specifiers) filled by [args]. */
fun String.formatWith(vararg args: Any?): String = String.format(this, *args)
