package settings

import android.content.Intent
import android.view.View
import com.cyrolor.framework.nnsettings.qa.EnvironmentsActivity
import com.nordevio.orderandpay.databinding.SettingsBinding
import ea.PushManager
import la.SettingsCache
import mvp.ActivityView
import mvp.BasePresenter
import mvp.LoaderView
import p9.DeviceInfo
import preferences.PreferenceStore
import push.PushNotifications
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The settings screen (`more/settings/SettingsFragment`). */
interface SettingsView : ActivityView {
    fun selectKm()
    fun selectMiles()
    fun setAppId(title: String, value: String)
    fun setSettingsUpdateTime(value: String)
}

interface SettingsPresenter : LoaderView<SettingsView> {
    fun viewCreated()
    /** Keeps the distance unit the pub lists show (the preference `measureInMiles`). */
    fun setMiles(miles: Boolean)
    fun toggleUnits()
    fun setPushEnabled(enabled: Boolean)
}

class SettingsPresenterImpl : BasePresenter<SettingsView>(), SettingsPresenter {

    override fun viewCreated() {
        setMiles(PreferenceStore.getBoolean("measureInMiles", true))
        view?.setAppId(NNSettingsString("SettingsAppIdLabel"), DeviceInfo.getNNDeviceId())
        // The time the last settings were downloaded; empty while only the shipped ones are in use.
        val updated = SettingsCache.updatedAt
        view?.setSettingsUpdateTime(if (updated == 0L) "" else
            SimpleDateFormat(NNSettingsString("SettingsAppSettingsDateFormat", "dd/MM/yyyy HH:mm"), Locale.UK).format(Date(updated)))
    }

    override fun setMiles(miles: Boolean) {
        PreferenceStore.putBoolean("measureInMiles", miles)
        if (miles) view?.selectMiles() else view?.selectKm()
    }

    override fun toggleUnits() = setMiles(!PreferenceStore.getBoolean("measureInMiles", true))

    override fun setPushEnabled(enabled: Boolean) {
        PushNotifications.setEnabled(enabled)
        PushManager.refreshRegistration(false)
    }
}

/** A long press on the app id row opens the QA environments. */
class SettingsLongClickListener(private val binding: SettingsBinding) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        binding.root.context.startActivity(Intent(binding.root.context, EnvironmentsActivity::class.java))
        return true
    }
}
