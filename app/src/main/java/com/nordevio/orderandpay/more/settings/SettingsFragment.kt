/*
 * Fills the settings screen's labels from NNSettingsString and wires its rows: distance unit, push
 * notifications, version check and copying the app id. Taps on the unit labels and the push switch
 * go to the presenter, and presenter.viewCreated runs after every listener is attached. The
 * SettingsView overrides restyle the unit labels and fill the app id and settings-update rows. The
 * VersionCheckListener overrides react to the check started from the version row by showing a
 * toast or an update dialog, or by closing the app.
 */
package com.nordevio.orderandpay.more.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import app.AppLifecycle
import com.cyrolor.framework.nnsettings.versioncheck.model.VersionCheckPOJO
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.base.model.ViewSettings
import settings.LocalizedStrings.`object`
import com.nordevio.orderandpay.databinding.SettingsBinding
import extensions.color
import extensions.toast
import settings.NNSettingsString
import push.PushNotifications
import settings.SettingsLongClickListener
import settings.SettingsPresenter
import settings.SettingsPresenterImpl
import settings.SettingsView
import versioncheck.VersionCheckListener
import versioncheck.VersionChecker
import extensions.font

class SettingsFragment : WSFragment<SettingsBinding, SettingsView, SettingsPresenter>(), SettingsView, VersionCheckListener {

    override fun createPresenter(): SettingsPresenter {
        return SettingsPresenterImpl()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): SettingsBinding {
        return SettingsBinding.inflate(layoutInflater, container, false)
    }

    /**
     * May be null; onPrepareOptionsMenu reads it only through safe calls, so missing settings hide
     * all three items.
     */
    val viewSettings = `object`(
        "SettingsFragmentViewSettings",
        "",
        ViewSettings::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment gets no onPrepareOptionsMenu callback.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_bag)?.isVisible = viewSettings?.menuItems?.get("basket") ?: false
        menu.findItem(R.id.action_filter)?.isVisible = viewSettings?.menuItems?.get("filter") ?: false
        menu.findItem(R.id.action_search)?.isVisible = viewSettings?.menuItems?.get("search") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.handleFragmentViewSettings(viewSettings)

        // Distance header
        binding.d.g.text = NNSettingsString("SettingsDistanceHeader")

        // Push notifications header
        binding.h.g.text = NNSettingsString("SettingsPushHeader")

        // Diagnostics header
        binding.c.g.text = NNSettingsString("SettingsDiagnosticsHeader")

        // Distance label
        binding.f.e.text = NNSettingsString("SettingsDistanceLabel")

        binding.f.c.text = NNSettingsString("SettingsKilometres")
        binding.f.d.text = NNSettingsString("SettingsMiles")
        binding.f.b.text = NNSettingsString("SettingsDistanceDivider")
        // The kilometres label, the miles label, and the whole row, which switches the unit.
        binding.f.c.setOnClickListener { presenter.setMiles(false) }
        binding.f.d.setOnClickListener { presenter.setMiles(true) }
        // The labels have their own click listeners and consume their taps, so toggleUnits runs
        // only for taps elsewhere on the row.
        binding.f.root.setOnClickListener { presenter.toggleUnits() }

        // Push notifications label
        binding.g.c.text = NNSettingsString("SettingsPushLabel")
        // Set before the checked-change listener is attached, so the initial state doesn't call
        // setPushEnabled.
        binding.g.b.isChecked = PushNotifications.pushStatus() == PushNotifications.PushStatus.ENABLED
        // A tap on the row flips the switch.
        binding.g.root.setOnClickListener { binding.g.b.toggle() }
        // Fires for direct taps on the switch and for row taps through toggle, so both paths end
        // in setPushEnabled.
        binding.g.b.setOnCheckedChangeListener { _, isChecked -> presenter.setPushEnabled(isChecked) }

        // App settings updated label
        binding.b.b.text = NNSettingsString("SettingsAppSettingsLabel")

        // App version
        binding.i.b.text = NNSettingsString("SettingsVersionLabel")
        binding.i.c.text = NNSettingsString("SettingsVersionValueFormat")
        // The fragment passes itself as the VersionCheckListener, so the result arrives in
        // onVersionCheckResponse or onVersionCheckErrorResponse.
        binding.i.root.setOnClickListener { VersionChecker.checkVersion(this) }

        // A tap copies the app id.
        binding.e.root.setOnClickListener {
            // The b text becomes the clip label and the c text the copied content; setAppId fills
            // these with title and value.
            view.context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(binding.e.b.text, binding.e.c.text))
        }
        // Long press on this row has its own listener, separate from the tap.
        binding.e.root.setOnLongClickListener(SettingsLongClickListener(binding))

        presenter.viewCreated()
    }

    /**
     * Both labels are restyled on each call, so the result doesn't depend on which one was
     * selected before. The active label gets the active colour and medium font, the other gets the
     * caption colour and book font.
     */
    override fun selectKm() {
        val kmView = binding.f.c
        val milesView = binding.f.d
        val cxt = binding.root.context
        kmView.setTextColor(color(cxt, R.color.nwsTitleSgtCtrlActiveTextColor))
        kmView.typeface = cxt.font(R.font.avalon_medium)
        milesView.setTextColor(color(cxt, R.color.nwsTitleCaptionTextColor))
        milesView.typeface = cxt.font(R.font.avalon_book)
    }

    /**
     * Mirror of selectKm with the roles swapped.
     */
    override fun selectMiles() {
        val kmView = binding.f.c
        val milesView = binding.f.d
        val cxt = binding.root.context
        milesView.setTextColor(color(cxt, R.color.nwsTitleSgtCtrlActiveTextColor))
        milesView.typeface = cxt.font(R.font.avalon_medium)
        kmView.setTextColor(color(cxt, R.color.nwsTitleCaptionTextColor))
        kmView.typeface = cxt.font(R.font.avalon_book)
    }

    override fun setAppId(title: String, value: String) {
        binding.e.apply {
            b.text = title
            c.text = value
        }

    }

    override fun setSettingsUpdateTime(value: String) {
        binding.b.c.text = value
    }

    override fun onVersionCheckResponse(versionCheck: VersionCheckPOJO?) {
        // Nothing is shown when the fragment isn't added or the response is null.
        if (!isAdded || versionCheck == null) return
        // 1: up to date, 2: update available, 3: app must be closed
        when (VersionChecker.INSTANCE.validateVersionCheck()) {
            1 -> toast(NNSettingsString("SettingsVersionCheckUpToDate"))
            2 -> {
                // Inside this lambda a plain this is the dialog, which is why the fragment is
                // passed below as this@SettingsFragment.
                showDialog { val dialog = this
                    dialog.setTitle(NNSettingsString("AppUpdateAvailableTitle"))
                    // Each entry of whatsNew becomes one line of the message, e.g. ["Fix A", "Fix
                    // B"] gives "Fix A\nFix B".
                    val whatsNew = VersionChecker.INSTANCE.whatsNew.joinToString("\n") { it }
                    dialog.setMessage(whatsNew)
                    // Choosing update runs PlayStoreLauncher, which opens the store page.
                    dialog.setPositiveButton(NNSettingsString("AppUpdateAvailableUpdateNowButton"), PlayStoreLauncher(this@SettingsFragment))
                    dialog.setNegativeButton(NNSettingsString("AppUpdateAvailableCancelButton"))
                }
            }
            // Any value other than 1, 2 or 3 matches no branch, so nothing happens.
            3 -> AppLifecycle.killApp()
        }
    }

    /**
     * Errors are shown to the user as a toast while the fragment is attached.
     */
    override fun onVersionCheckErrorResponse(volleyError: Throwable?) {
        if (!isAdded) return
        // A null throwable shows nothing; when there is no localized message, the throwable's
        // toString is shown instead.
        volleyError?.let { toast(it.localizedMessage ?: it.toString()) }
    }

    companion object {
        const val defaultIndex = 0;
    }
}
