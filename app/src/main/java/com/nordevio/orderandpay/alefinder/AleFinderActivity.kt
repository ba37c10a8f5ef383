/*
 * Opens the ale finder screen. It shows a loader inside a bare frame container. If fine location
 * permission is granted, it asks for the current location. On success, a location-based venue
 * browsing fragment in ALE_FINDER mode fills that container. On failure, or without permission,
 * the finder activity starts in ALE_FINDER mode and this screen closes. The options menu adds a
 * filter icon that opens the ale filters screen.
 */
package com.nordevio.orderandpay.alefinder

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import cb.PubDetailsPresenter
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefilters.AleFiltersActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.venues.mixedscreen.BrowseVenuesLocationFragment
import utils.LocationHelper as LocationService
import permissions.PermissionHelper as PermissionChecker
import app.order.core.Finder.FinderMode as BrowseVenuesMode

class AleFinderActivity : WSActivity<mvp.ActivityView, PubDetailsPresenter>() {
    /**
     * The container is built in code and gets a generated id, so the fragment transaction below
     * has a view id to target.
     */
    private val layoutLazy: FrameLayout by lazy {
        FrameLayout(this).apply {
            id = View.generateViewId()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutLazy)
        showLoader(true)
        if (PermissionChecker.checkGrantedPermission("android.permission.ACCESS_FINE_LOCATION")) {
            LocationService.getCurrentLocation({ loadLocationFragment() }, { loadNoLocationFragment() })
        } else {
            loadNoLocationFragment()
        }
    }

    private fun loadLocationFragment() {
        // Replaces rather than adds, so the container holds only one venue fragment.
        supportFragmentManager.beginTransaction()
            .replace(layoutLazy.id, BrowseVenuesLocationFragment.newInstance(BrowseVenuesMode.ALE_FINDER, true))
            .commitAllowingStateLoss()
    }

    /**
     * Hands the no-location case to the general finder and closes this screen, so Back does not
     * return to an empty loader.
     */
    fun loadNoLocationFragment() {
        startActivity(FinderActivity.createIntent(this, mode = "ALE_FINDER"))
        finishActivity()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        setMenuReusableIcon(menu, R.drawable.icn_filter_inactive) { startActivity(Intent(this, AleFiltersActivity::class.java)) }
        // The reusable icon item is made visible explicitly, after the filter icon and click
        // action have been set on it.
        menu?.findItem(R.id.action_reusable_icon)?.isVisible = true
        return true
    }

    override fun createPresenter(): PubDetailsPresenter = PubDetailsPresenter()
}
