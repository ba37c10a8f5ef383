package lib.framework.core.base.actions

import android.content.Context
import extensions.runAction

/** Runs an action through the app's action manager. */
object ActionProcessor {
    fun processAction(action: String?, context: Context?) {
        if (context != null) runAction(context, action)
    }
}
