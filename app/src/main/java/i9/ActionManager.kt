package i9

import android.content.Context

/** Turns the app's action strings into what they open. */
interface ActionManager {

    /** Runs the action; false when it is not one this app knows. */
    fun runAction(context: Context, action: String?): Boolean

    fun isAction(action: String?): Boolean
}
