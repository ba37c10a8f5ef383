/*
 * Runs a venue finder screen that switches between a list fragment and a map fragment, configured
 * by two string extras read in onCreate. The mode extra sets the toolbar title, drawer, search
 * mode and which menu items appear, while the fragment extra picks the view shown first. When the
 * session holds no venues, the presenter loads them in a coroutine before any fragment is shown,
 * and a failed load ends the screen with a toast. The menu's text action toggles list and map,
 * with isMapMode recording which one is visible.
 */
package com.nordevio.orderandpay.finder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.ResolvableApiException
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefinder.AleFinderActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityFinderBinding
import com.nordevio.orderandpay.venues.fullscreen.BrowsePubsFragment
import com.nordevio.orderandpay.venues.fullscreen.BrowsePubsMapFragment
import app.AppContext as ContextProvider
import filters.AleFinderFilters
import kotlinx.coroutines.launch
import presenters.FinderPresenter
import session.AppSession
import app.order.core.Finder as EncodingConstants
import settings.NNSettingsString
import extensions.toast
import types.FragmentTypes
import utils.LocationHelper
import extensions.showIf
import extensions.viewBinding

class FinderActivity : WSActivity<mvp.ActivityView, FinderPresenter>() {

    companion object {
        /**
         * Both extras are parsed with valueOf in onCreate, so they must be exact constant names of
         * FragmentTypes and FinderMode or onCreate throws IllegalArgumentException; the defaults
         * open the map in BROWSE_ALL mode.
         */
        fun createIntent(
            context: Context,
            fragmentToLoad: String = "FULL_MAP",
            mode: String = "BROWSE_ALL"
        ) = Intent(context, FinderActivity::class.java)
            .putExtra("fragment_to_load_extra", fragmentToLoad)
            .putExtra("mode_extra", mode)
    }

    val binding by viewBinding(ActivityFinderBinding::inflate)

    private var listFragment: BrowsePubsFragment? = null
    private var mapFragment: BrowsePubsMapFragment? = null
    /**
     * Set true by showMapFragment and false by loadBrowsePubsFragment; the menu reads it to pick
     * the toggle label and the search item's visibility.
     */
    private var isMapMode = false
    private var optionsMenu: Menu? = null
    private var initialFragment = FragmentTypes.FULL_MAP
    /**
     * An intent without a mode extra keeps NO_SELECTION, which onCreate answers with an error
     * toast and finish().
     */
    private var mode = EncodingConstants.FinderMode.NO_SELECTION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        showLoader(true)

        // A missing extra leaves the field at its declared default.
        intent.getStringExtra("fragment_to_load_extra")?.let {
            initialFragment = FragmentTypes.valueOf(it)
        }

        intent.getStringExtra("mode_extra")?.let {
            mode = EncodingConstants.FinderMode.valueOf(it)
        }

        when (mode) {
            EncodingConstants.FinderMode.BROWSE_ALL -> {
                enableUp(true)
                enableDrawer(false)
                toolbarTitle = NNSettingsString("BrowseAllPubsViewTitle")
                searchMode = WSActivity.SearchMode.PUB_SELECTION
            }
            EncodingConstants.FinderMode.ONLY_ONLINE_VENUES -> {
                enableUp(true)
                enableDrawer(false)
                toolbarTitle = NNSettingsString("PubsMatchingSearchViewTitle")
            }
            EncodingConstants.FinderMode.ALE_FINDER -> {
                enableDrawer(true)
                toolbarTitle = NNSettingsString("AleFinderViewTitle")
                searchMode = WSActivity.SearchMode.ACTIVE_ALES_VENUES
                drawerAdapter.alternativePackageName = AleFinderActivity::class.java.name
                drawerAdapter.notifyDataSetChanged()
            }
            EncodingConstants.FinderMode.FINDER -> {
                toolbarTitle = NNSettingsString("FinderViewTitle")
                searchMode = WSActivity.SearchMode.PUB_FINDER
            }
            EncodingConstants.FinderMode.NO_SELECTION -> {
                toast(NNSettingsString("FinderLoadVenuesErrorMessage"))
                finish()
            }
            else -> Unit
        }

        when {
            // Venues already held in AppSession are shown at once, without a network round trip.
            !AppSession.venues.isEmpty() -> showInitialFragment()
            else -> {
                showLoader()
                // The coroutine is bound to the activity lifecycle and is cancelled if the
                // activity is destroyed before loadVenues returns.
                lifecycleScope.launch {
                    // If there are no venues loaded, then we need to get them before showing a fragment
                    if (presenter.loadVenues()) showInitialFragment() else finishActivityWithError()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        optionsMenu = menu
        // The label names the view not shown, for example "list" text while in map mode; the click
        // swaps views, and invalidateOptionsMenu rebuilds the menu so the label follows the new
        // isMapMode.
        setMenuText(
            menu,
            NNSettingsString(if (isMapMode) "BrowseAllPubsViewListButtonText" else "BrowseAllPubsViewMapButtonText")
        ) {
            if (isMapMode) loadBrowsePubsFragment() else showMapFragment()
            invalidateOptionsMenu()
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        menu?.findItem(R.id.action_text)?.run { isVisible = true }

        // ALE_FINDER always shows the inactive filter icon; ONLY_ONLINE_VENUES shows the active
        // one only while ales are selected; every other mode shows search only in map mode.
        when (mode) {
            EncodingConstants.FinderMode.ALE_FINDER -> {
                setMenuReusableIcon(menu, R.drawable.icn_filter_inactive) {
                    performAction("GOTO_ALE_FINDER")
                }
                menu?.findItem(R.id.action_reusable_icon)?.run { isVisible = true }
            }
            EncodingConstants.FinderMode.ONLY_ONLINE_VENUES -> {
                setMenuReusableIcon(menu, R.drawable.icn_filter_active) {
                    performAction("GOTO_ALE_FINDER")
                }
                if (AppSession.selectedAles.isNotEmpty()) {
                    menu?.findItem(R.id.action_reusable_icon)?.run { isVisible = true }
                }
            }
            else -> {
                menu?.findItem(R.id.action_search)?.run { isVisible = isMapMode }
            }
        }

        return true
    }

    /**
     * Listeners are reattached on each call. Close stores the dismissal in AppSession, which then
     * keeps the notifier hidden for later calls even with display true; tapping the body starts a
     * location check.
     */
    fun configureNotifierView(display: Boolean) {
        binding.notifier.apply {
            title.text = NNSettingsString("AleFinderLocationOffNotificationTitle")
            text.text = NNSettingsString("AleFinderLocationOffNotificationText")

            close.setOnClickListener {
                AppSession.aleFinderNoLocationNotificationDismissed = true
                configureNotifierView(false)
            }
            root.setOnClickListener { checkIfLocationIsEnabled() }

            // Only shown while requested and not dismissed by the user
            showIf { !AppSession.aleFinderNoLocationNotificationDismissed && display }
        }
    }

    /**
     * Does nothing before onCreateOptionsMenu has run, because optionsMenu is still null.
     */
    fun hideActionText(hide: Boolean) = optionsMenu?.findItem(R.id.action_text)?.let { it.isVisible = !hide }

    /**
     * On success this screen closes and the ale finder opens; a resolvable error opens the system
     * enable-location dialog, any other error the app's settings page.
     */
    private fun checkIfLocationIsEnabled() {
        LocationHelper.getCurrentLocation(
            {
                finish()
                performAction("GOTO_ALE_FINDER")
            },
            { error ->
                if (error is ResolvableApiException) showEnableLocationDialog(error) else showSettingsPage()
            }
        )
    }

    private fun finishActivityWithError() {
        toast(NNSettingsString("FinderLoadVenuesErrorMessage"))
        finish()
    }

    private fun showEnableLocationDialog(exception: ResolvableApiException) {
        // The result comes back in onActivityResult with request code 2032
        exception.startResolutionForResult(this, 2032)
    }

    private fun showSettingsPage() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", ContextProvider.getContext().packageName, null)
        // Without this check, startActivity would throw ActivityNotFoundException on a device with
        // no handler for the settings action.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Each fragment is created once and then kept, so switching views reuses the same instances
     * through show and hide.
     */
    fun ensureFragments() {
        if (listFragment == null) {
            listFragment = BrowsePubsFragment.createInstance(mode)
        }

        if (mapFragment == null) {
            mapFragment = BrowsePubsMapFragment.createInstance(mode)
        }
    }

    fun loadBrowsePubsFragment() {
        ensureFragments()
        isMapMode = false

        // The elvis fallbacks only give non-null locals for the transaction; ensureFragments has
        // already filled the fields.
        val listFragment = listFragment ?: BrowsePubsFragment.createInstance(mode)
        val mapFragment = mapFragment ?: BrowsePubsMapFragment.createInstance(mode)

        // At most one fragment means the second view has not been added yet. Starting on the map
        // adds the map (zero fragments), the first switch to list adds the list (one), and later
        // switches show one and hide the other (two).
        if (supportFragmentManager.fragments.size <= 1) {
            supportFragmentManager
                .beginTransaction()
                .add(binding.container.id, listFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        } else {
            // commitNow applies synchronously, so the visible fragment matches isMapMode before
            // the menu is invalidated; allowing state loss avoids an exception after state is
            // saved.
            supportFragmentManager
                .beginTransaction()
                .show(listFragment)
                .hide(mapFragment)
                .commitNowAllowingStateLoss()
        }
    }

    fun showMapFragment() {
        ensureFragments()
        isMapMode = true

        val listFragment = listFragment ?: BrowsePubsFragment.createInstance(mode)
        val mapFragment = mapFragment ?: BrowsePubsMapFragment.createInstance(mode)

        if (supportFragmentManager.fragments.size <= 1) {
            // The loader covers the map's first load; show/hide switches reuse the loaded map and
            // skip it.
            showLoader(true)
            supportFragmentManager
                .beginTransaction()
                .add(binding.container.id, mapFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager
                .beginTransaction()
                .show(mapFragment)
                .hide(listFragment)
                .commitNowAllowingStateLoss()
        }
    }

    fun showInitialFragment() {
        when (initialFragment) {
            FragmentTypes.FULL_MAP -> showMapFragment()
            FragmentTypes.BROWSE_PUBS -> loadBrowsePubsFragment()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing drops everything super saved, including fragment state, so a recreated activity
        // rebuilds its fragments from the intent extras instead of restoring them.
        outState.clear()
    }

    /**
     * Pub selection mode first navigates back to pub selection; every mode resets the ale finder
     * filters and then finishes.
     */
    override fun onBackPressed() {
        when (mode) {
            EncodingConstants.FinderMode.PUB_SELECTION -> performAction("GOTO_PUB_SELECTION")
            else -> Unit
        }
        AleFinderFilters.resetAleFinderFilterValues()
        finishActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Returning from the enable-location dialog
            2032 -> {
                // Request code 2032 matches showEnableLocationDialog; only RESULT_OK leaves for
                // the ale finder, and a cancelled dialog keeps this screen open.
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                    performAction("GOTO_ALE_FINDER")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The presenter created here supplies loadVenues for the empty-session path in onCreate.
     */
    override fun createPresenter() = FinderPresenter()

}
