/*
 * Hosts the venue-browsing screen in a single FrameLayout that is built in code, and swaps one of
 * two fragments into it. onCreate shows the loader and sets the search mode. It then checks the
 * fine-location permission: with the permission it asks LocationHelper for the current location,
 * and the callback objects it passes in receive this activity. Without the permission it shows the
 * no-location fragment straight away. The location fragment is loaded on a successful result for
 * request 2032, and it receives the table selection mode that createIntent stored as an intent
 * extra.
 */
package com.nordevio.orderandpay.order.orderlanding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.venues.mixedscreen.BrowseVenuesLocationFragment
import com.nordevio.orderandpay.venues.mixedscreen.BrowseVenuesNoLocationFragment
import app.order.core.Finder as VenueFinder
import utils.LocationHelper
import landing.LocationFailureCallback
import landing.LocationSuccessCallback
import landing.OrderLandingPresenter
import permissions.PermissionHelper

class OrderLandingActivity : WSActivity<mvp.ActivityView, OrderLandingPresenter>() {

    override fun createPresenter(): OrderLandingPresenter = OrderLandingPresenter()

    /**
     * Lazy, so the view is built on first use in onCreate, once the activity can act as its
     * Context. generateViewId gives it a unique id, and both fragment transactions use that id to
     * target it.
     */
    private val layout by lazy {
        FrameLayout(this).apply {
            id = View.generateViewId()
        }
    }

    /**
     * Replaces whichever fragment is currently in the container. commitAllowingStateLoss lets the
     * transaction run even after the activity has saved its state, but then the transaction may
     * not be restored.
     */
    fun loadLocationFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                layout.id,
                BrowseVenuesLocationFragment.newInstance(
                    mode = VenueFinder.FinderMode.PUB_SELECTION,
                    tableSelectionMode = intent.getStringExtra("TABLE_SELECTION_MODE")
                )
            )
            .commitAllowingStateLoss()
    }

    fun loadNoLocationFragment() {
        supportFragmentManager.beginTransaction()
            .replace(layout.id, BrowseVenuesNoLocationFragment.newInstance(searchMode))
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2032 is the location request; a successful result allows the location-based screen
        if (requestCode == 2032) {
            // Any other result code leaves the current screen as it is.
            if (resultCode == Activity.RESULT_OK) {
                loadLocationFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        showLoader(true)
        searchMode = WSActivity.SearchMode.PUB_SELECTION

        if (PermissionHelper.checkGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.getCurrentLocation(LocationSuccessCallback(this), LocationFailureCallback(this))
        } else {
            loadNoLocationFragment()
        }
    }

    companion object {
        /**
         * Takes the third element of actionParts as the table selection mode. For example, ["a",
         * "b", "x"] puts "x" in the extra. A list with fewer than three elements adds no extra.
         */
        fun createIntent(context: Context, actionParts: List<String>): Intent {
            val intent = Intent(context, OrderLandingActivity::class.java)
            val tableSelectionMode = actionParts.getOrNull(2)
            if (tableSelectionMode != null) {
                intent.putExtra("TABLE_SELECTION_MODE", tableSelectionMode)
            }
            return intent
        }
    }
}
