package app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import h9.AppEvents
import i9.ActionManager
import org.greenrobot.eventbus.EventBus

/**
 * Follows the app's activities: the one in front, and the moves to the background and back, which
 * it posts as [AppEvents]. It also holds the app's [ActionManager] for framework code.
 */
object AppLifecycle : Application.ActivityLifecycleCallbacks {

    var delegate: ActionManager? = null
        private set

    var currentActivity: Activity? = null
        private set

    private var started = 0

    fun setDelegateInstance(actionManager: ActionManager) {
        delegate = actionManager
    }

    /**
     * Relaunches the launcher with kill_app set; the startup screen then closes every activity
     * and ends the process.
     */
    fun killApp() {
        val context = AppContext.getContext()
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            it.putExtra("kill_app", true)
            context.startActivity(it)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) EventBus.getDefault().post(AppEvents.EnteredForeground())
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) EventBus.getDefault().post(AppEvents.EnteredBackground())
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
