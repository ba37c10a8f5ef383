package com.nordevio.orderandpay.base

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.AppContext
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import la.SettingsCache
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import stubserver.StubServer
import java.time.Duration

/** Drives the order app under Robolectric: the stub server, the launcher, the next screen, visible texts. */
object Screens {

    /** Starts the stub server on a free port, points the app's settings at it and waits for them. */
    fun startServer(): StubServer {
        val server = StubServer.start(0)
        PreferenceStore.putBoolean("IsGooglePrivacyAcceptanceRequired", true)
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/settings.json")
        AppContext.getInstance().updateSettings()
        waitFor { SettingsCache.string("VersionCheckURL")?.startsWith(server.url()) == true }
        return server
    }

    /** Stops the server; each test creates the application again, which registers on a fresh EventBus. */
    fun stop(server: StubServer) {
        server.stop()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Starts the app without the homescreen (no further settings) and chooses [pub] in the pub selection; the menu it opens. */
    fun menuOf(server: StubServer, pub: String): MenuActivity {
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = launch()
        waitFor { start.isFinishing }
        val finder = next(start, FinderActivity::class.java, skipOthers = true)
        click(finder, pub)
        return next(finder, MenuActivity::class.java, skipOthers = true)
    }

    fun launch(): StartupActivity {
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
        return Robolectric.buildActivity(StartupActivity::class.java, launcher).setup().get()
    }

    /** Runs the main looper, its clock moving on, until the condition holds (network work runs on real threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /**
     * Waits for the activity to start another one, then creates, starts and resumes that one; with
     * [skipOthers], screens of other classes it started on the way are passed over.
     */
    fun <T : Activity> next(from: Activity, expected: Class<T>, skipOthers: Boolean = false): T {
        var started: android.content.Intent? = null
        waitFor {
            shadowOf(from).nextStartedActivity?.also { started = it } != null &&
                (!skipOthers || started?.component?.className == expected.name)
        }
        val component = started!!.component?.className
        if (component != expected.name) throw AssertionError("started $component")
        return Robolectric.buildActivity(expected, started).setup().get()
    }

    /** The texts of the visible TextViews (buttons too), after a layout pass. */
    fun texts(activity: Activity): List<String> {
        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        return mutableListOf<String>().also { collect(root, it) }
    }

    /** Taps the visible row (or view) that shows [text], once it shows. */
    fun click(activity: Activity, text: String) {
        var found: View? = null
        waitFor { texts(activity); find(activity.window.decorView, text)?.also { found = it } != null }
        val row = generateSequence(found) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: found!!
        row.performClick()
    }

    /** The texts shown in [root] (a dialog's or sheet's view), after a layout pass. */
    fun texts(root: View): List<String> {
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST)
        )
        root.layout(0, 0, 1080, root.measuredHeight)
        return mutableListOf<String>().also { collect(root, it) }
    }

    /** Taps the visible row (or view) in [root] (a dialog's or sheet's view) that shows [text], once it shows. */
    fun click(root: View, text: String) {
        var found: View? = null
        waitFor { texts(root); find(root, text)?.also { found = it } != null }
        (generateSequence(found) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: found!!).performClick()
    }

    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
