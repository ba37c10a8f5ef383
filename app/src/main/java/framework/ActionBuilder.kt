package framework

import fb.AppActionManager

/** Writes an action in full, `NN4MWS::GOTO_X::arg`, whether or not it came with its prefix. */
object ActionBuilder {
    fun buildAction(action: String): String = AppActionManager.actionParts(action).joinToString(AppActionManager.SEPARATOR)
}
