package actions

/** Builds the app's action strings. */
object BasketActions {

    /** `NN4MWS::` followed by [parts] joined with `::`, e.g. `NN4MWS::GOTO_TABLES::0`. */
    fun buildAction(vararg parts: String): String = (listOf("NN4MWS") + parts).joinToString("::")
}
