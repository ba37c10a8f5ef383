package actions

/** Builds the app's action strings. */
object BasketActions {

    /** Whether [action] is one of the app's actions (a screen takes it) rather than plain data. */
    fun isAction(action: String?): Boolean = app.AppLifecycle.delegate?.isAction(action) ?: false

    /** `NN4MWS::` followed by [parts] joined with `::`, e.g. `NN4MWS::GOTO_TABLES::0`. */
    fun buildAction(vararg parts: String): String = (listOf("NN4MWS") + parts).joinToString("::")
}
