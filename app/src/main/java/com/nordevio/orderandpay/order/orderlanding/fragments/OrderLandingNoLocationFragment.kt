/*
 * Shows the order landing screen when no location is known, backed by an
 * OrderLandingNoLocationPresenter. On creation it shows a loader, downloads the venue list with
 * callbacks bound to this fragment, and takes part in the options menu so that it can hide the
 * search action. The view offers three routes. One asks for fine location permission and then the
 * current location, and success asks OrderLandingActivity to switch to the location fragment.
 * Another opens the finder in pub-browse mode. The last sends GOTO_SEARCH through performAction. A
 * denial with no rationale left opens the app settings, and a resolvable location error starts the
 * system enable dialog.
 */
package com.nordevio.orderandpay.order.orderlanding.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.common.api.ResolvableApiException
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import app.order.core.Finder.FinderMode
import app.order.core.SelectedTableHolder
import app.order.core.screens.order.landing.NoLocationVenuesLoadErrorCallback
import app.order.core.screens.order.landing.NoLocationVenuesLoadedCallback
import app.order.core.screens.order.landing.OrderLandingNoLocationPresenter
import app.order.core.screens.order.landing.OrderLandingNoLocationView
import mvp.BasePresenter
import utils.LocationHelper
import com.nordevio.orderandpay.databinding.OrderLandingNoLocationBinding
import lib.nn.android.framework.NNApplication
import app.kit.android.core.permissions.PermissionCallback
import app.kit.android.core.permissions.PermissionRequester
import settings.NNSettingsString
import app.toolkit.android.core.ui.common.extensions.showLoader

class OrderLandingNoLocationFragment : WSFragment(), OrderLandingNoLocationView {

    companion object {
        fun newInstance(): OrderLandingNoLocationFragment {
            val fragment = OrderLandingNoLocationFragment()
            return fragment
        }
    }

    /**
     * This is assigned in onCreateView, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: OrderLandingNoLocationBinding

    override fun createPresenter(): BasePresenter = OrderLandingNoLocationPresenter()

    // Asks the user to turn on location services; 2032 is the request code
    private fun showEnableLocationDialog(locationException: ResolvableApiException) {
        // The resolution result is delivered to wsActivity, not to this fragment.
        locationException.startResolutionForResult(wsActivity, 2032)
    }

    /**
     * The location can arrive after the user has left, so the switch happens only for a non-null
     * location while the fragment is added and its activity is not finishing. The error callback
     * passes a ResolvableApiException to the enable dialog.
     */
    fun requestCurrentLocation() {
        LocationHelper.getCurrentLocation(
            {
                if (it != null && isAdded && wsActivity != null && !wsActivity!!.isFinishing) {
                    (wsActivity as? OrderLandingActivity)?.loadLocationFragment()
                }
            },
            {
                showEnableLocationDialog(it)
            }
        )
    }

    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI with this app's name makes the details-settings intent open this app's own
        // page.
        val uri = Uri.fromParts("package", NNApplication.getContext().packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is shown before any view exists and is hidden in onViewCreated. Unlike the
        // location fragment, which downloads on resume, this fragment downloads once per creation.
        this.showLoader()
        SelectedTableHolder.downloadVenuesList(
            NoLocationVenuesLoadedCallback(this),
            NoLocationVenuesLoadErrorCallback(this)
        )

        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OrderLandingNoLocationBinding.inflate(inflater)
        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The search action is hidden only when the menu contains it, and a menu without it is
        // left alone.
        val item = menu.findItem(R.id.action_search)

        if (item != null) {
            item.isVisible = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // searchField is nullable in the binding, so the hint and the click handler are skipped
        // when the inflated layout lacks it.
        binding.searchField?.searchInput?.hint = NNSettingsString("OrderLandingNoLocationTextfieldPlaceholderText")
        // This hides the loader from onCreate as soon as the view exists, whether or not the venue
        // download has finished.
        hideLoader()

        binding.enableLocationButton.setOnClickListener {
            // The loader stays up while the permission prompt is open, and both callbacks hide it.
            this.showLoader()
            PermissionRequester.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionCallback {
                @SuppressLint("MissingPermission")
                override fun onPermissionsGranted() {
                    // The callback can arrive after the fragment is detached, so the location
                    // request runs only while it is added, but the loader is hidden in every case.
                    if (isAdded) {
                        requestCurrentLocation()
                    }
                    hideLoader()
                }

                override fun onPermissionsDenied() {

                    // Permanently denied: the system dialog won't show again, so send the user to settings
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        openAppSettings()
                    }
                    // The loader is hidden on both denial paths, whether settings opened or not.
                    hideLoader()


                }

            })
        }

        binding.findPubButton.setOnClickListener {

            context?.let {
                startActivity(
                    FinderActivity.createIntent(
                        it, FinderActivity.Mode.BROWSE_PUBS.toString(),
                        FinderMode.ORDER_LANDING.toString()
                    )
                )
            }
        }

        binding.searchField?.root?.setOnClickListener {
            // Search goes through the action string rather than a direct navigation call.
            performAction("GOTO_SEARCH")
        }
    }
}
