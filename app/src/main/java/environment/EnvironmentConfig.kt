package environment

import android.webkit.ValueCallback
import com.cyrolor.framework.nnsettings.qa.EnvironmentsActivity
import com.cyrolor.framework.nnsettings.qa.model.Environments
import preferences.PreferenceStore
import settings.LocalizedStrings
import settings.SettingsManager

/**
 * The environment the app's settings come from: the one of the setting `QAEnvironments` whose
 * settings URL is in use. Switching keeps its URL in the preference `SettingsURL`.
 */
object EnvironmentConfig {
    fun interface Callback {
        fun onEnvironmentsLoaded(environments: Environments)
    }

    private val environments: Environments
        get() = LocalizedStrings.`object`("QAEnvironments", Environments::class.java) ?: Environments()

    @JvmStatic
    fun getEnvironments(callback: Callback) = callback.onEnvironmentsLoaded(environments)

    @JvmStatic
    fun getEnvironmentId(): String =
        environments.firstOrNull { it.settingsUrl == SettingsManager.getInstance().settingsUrl }?.environmentId.orEmpty()

    @JvmStatic
    fun setEnvironment(environmentId: String) {
        environments.firstOrNull { it.environmentId == environmentId }?.let { PreferenceStore.putString("SettingsURL", it.settingsUrl) }
    }
}

/** Tells the QA screen when the cookies are gone. */
class CookieRemovalHandler(private val callback: EnvironmentsActivity.CookieRemovalCallback) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) = callback.onCookiesRemoved()
}
