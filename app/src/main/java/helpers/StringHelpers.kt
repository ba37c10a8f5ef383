package helpers

/** The text without the commas and spaces it ends with. */
fun String.endCommaRemoval(): String = trimEnd(',', ' ')
