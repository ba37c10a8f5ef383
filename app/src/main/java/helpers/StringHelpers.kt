package helpers

/** The text without the commas and spaces it ends with. */
fun String.endCommaRemoval(): String = trimEnd(',', ' ')

/** The text with each key of [tokens] (a `{TOKEN}`) replaced by its value. */
fun String.replaceTokens(tokens: Map<String, String>): String =
    tokens.entries.fold(this) { text, (token, value) -> text.replace(token, value) }
