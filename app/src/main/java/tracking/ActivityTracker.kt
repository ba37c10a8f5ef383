package tracking

import android.app.Activity
import java.lang.ref.WeakReference

/** The activity the app last marked as active, held weakly. */
object ActivityTracker {

    var activeActivity: WeakReference<Activity>? = null
        private set

    fun setActiveActivity(activity: Activity) {
        activeActivity = WeakReference(activity)
    }
}
