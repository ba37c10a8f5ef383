/*
 * Shows the screen used when no location is available, which offers to enable location, browse
 * pubs or search venues. onCreate shows the loader and starts a location check through
 * LocationHelper. If the check succeeds, the loader is hidden. If it fails, the code opens the
 * system dialog that can resolve the setting, or the app's page in system settings when the error
 * can't be resolved that way. onViewCreated fills every label from settings and wires the buttons
 * either to the same check or to navigation actions. The toolbar search item is hidden.
 */
package com.nordevio.orderandpay.venues.mixedscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.AppContext as ContextProvider
import browsevenues.BrowseVenuesNoLocationPresenter
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.databinding.BrowseVenuesNoLocationBinding
import com.google.android.gms.common.api.ResolvableApiException
import kotlinx.coroutines.launch
import settings.NNSettingsString
import utils.FragmentArgument
import utils.LocationHelper

class BrowseVenuesNoLocationFragment: WSFragment<BrowseVenuesNoLocationBinding, mvp.ActivityView, BrowseVenuesNoLocationPresenter>() {
    override fun createPresenter() = BrowseVenuesNoLocationPresenter()

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ) = BrowseVenuesNoLocationBinding.inflate(layoutInflater, container, false)

    private var mode: WSActivity.SearchMode by FragmentArgument()

    companion object Factory {
        fun newInstance(mode: WSActivity.SearchMode) = BrowseVenuesNoLocationFragment().apply {
            this.mode = mode
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is shown before the view exists. onViewCreated hides it again once the labels
        // are set, and the success callback of the location check hides it too.
        showLoader()
        lifecycleScope.launch {
            checkIfLocationIsEnabled()
        }
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // findItem returns null when the menu has no search item, and then nothing changes.
        menu.findItem(R.id.action_search)?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            titleText.text = NNSettingsString("OrderLandingNoLocationTitleText")
            firstDescriptionText.text = NNSettingsString("OrderLandingNoLocationFirstDescriptionText")
            enableLocationButton.text = NNSettingsString("OrderLandingNoLocationEnableButtonTitle")
            searchDescriptionText.text = NNSettingsString("OrderLandingNoLocationSearchDescriptionText")
            browseButton.text = NNSettingsString("OrderLandingNoLocationBrowseButtonTitle")

            searchField.searchInput.hint = NNSettingsString("OrderLandingNoLocationTextfieldPlaceholderText")

            // Tapping the button runs the same check again, so the user can retry after leaving
            // location off.
            enableLocationButton.setOnClickListener { checkIfLocationIsEnabled() }
            browseButton.setOnClickListener { performAction("GOTO_PUB_SELECTION") }
            searchField.root.setOnClickListener { performAction("GOTO_VENUE_SEARCH") }
        }
        hideLoader()
    }

    private fun checkIfLocationIsEnabled() {
        // The first lambda only hides the loader. The second receives an exception, and only a
        // ResolvableApiException can be fixed in place by a system dialog.
        LocationHelper.getCurrentLocation(
            { hideLoader() },
            { exception ->
                if (exception is ResolvableApiException) showEnableLocationDialog(exception) else showSettingsPage()
            }
        )
    }

    // Asks the system to resolve the disabled location setting
    private fun showEnableLocationDialog(exception: ResolvableApiException) {
        // The result goes to the activity, not to this fragment, under request code 2032. If no
        // activity is attached, no dialog appears.
        wsActivity?.let { exception.startResolutionForResult(it, 2032) }
    }

    private fun showSettingsPage() {
        val intent = Intent()
        // This action string opens the system's details page for an app. The package URI built
        // from the app context's package name points that page at this app.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", ContextProvider.getContext().packageName, null)
        startActivity(intent)
    }
}
