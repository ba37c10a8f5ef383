/*
 * Shows the venue browsing screen used when no location is known. It starts the venue list
 * download as soon as the fragment is created, then fills the inflated layout with
 * NNSettingsString text and sets up three actions. The location button asks for fine location
 * permission; when granted, it asks LocationService for the current location, with LocationSuccess
 * or LocationError built around this fragment receiving the result. When permission is denied and
 * no rationale is to be shown, it opens the app's system settings page instead. The browse button
 * starts FinderActivity in browse mode, a tap on the search box passes GOTO_SEARCH to
 * performAction, and the search menu item is hidden.
 */
package com.nordevio.orderandpay.browsevenues.mixedscreen

import app.AppContext
import app.kit.android.core.permissions.PermissionCallback
import app.kit.android.core.permissions.PermissionRequester
import app.main.core.Navigation
import com.nordevio.orderandpay.VenueStore
import browsevenues.BrowseVenuesNoLocationPresenter
import app.main.core.browsevenues.nolocation.DownloadError
import app.main.core.browsevenues.nolocation.DownloadSuccess
import app.main.core.browsevenues.nolocation.LocationError
import app.main.core.browsevenues.nolocation.LocationSuccess
import com.nordevio.orderandpay.utils.LocationService
import com.nordevio.orderandpay.utils.ObservableValue
import com.nordevio.orderandpay.databinding.ReusableSearchLayoutBinding
import settings.NNSettingsString
import app.toolkit.android.core.ui.common.extensions.showLoader
import app.main.core.mvp.Presenter
import app.main.core.mvp.PresenterHost

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.FinderActivity

class BrowseVenuesNoLocationFragment : WSFragment(), PresenterHost {

    private var mode: WSActivity.SearchMode? by ObservableValue()

    /**
     * Returns a new BrowseVenuesNoLocationPresenter on every call, as the presenter for this
     * PresenterHost.
     */
    override fun createPresenter(): Presenter {
        return BrowseVenuesNoLocationPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader shown here is hidden again at the end of onViewCreated, whether or not the
        // download has reported back by then.
        showLoader()
        // The download starts before the view exists, and DownloadSuccess and DownloadError each
        // hold this fragment to report the outcome to.
        VenueStore.downloadVenuesList(DownloadSuccess(this), DownloadError(this))
        // Without this the fragment gets no options menu callbacks, so onPrepareOptionsMenu would
        // never hide the search item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_browse_venues_no_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // findItem gives null when the host menu has no search item, and the call then does
        // nothing.
        val item: MenuItem? = menu.findItem(R.id.action_search)
        item?.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks up a view of the layout, failing with the name of the first id that is missing
        fun <T : View> findRequiredView(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The guidelines and the separator are fetched only as a check, so a layout missing any of
        // them throws here rather than later.
        findRequiredView<Guideline>(R.id.order_landing_no_location_end_guideline)
        val browseAllButton = findRequiredView<TextView>(R.id.order_landing_no_location_location_browse_all_button)
        val locationButton = findRequiredView<TextView>(R.id.order_landing_no_location_location_button)
        val searchTitle = findRequiredView<TextView>(R.id.order_landing_no_location_location_search_title)
        // The search box is an included layout, bound through ReusableSearchLayoutBinding to reach
        // its text field.
        val searchLayout = ReusableSearchLayoutBinding.bind(findRequiredView<View>(R.id.order_landing_no_location_search_layout))
        findRequiredView<View>(R.id.order_landing_no_location_separator_view)
        findRequiredView<Guideline>(R.id.order_landing_no_location_start_guideline)
        val subtitle = findRequiredView<TextView>(R.id.order_landing_no_location_subtitle)
        val title = findRequiredView<TextView>(R.id.order_landing_no_location_title)
        // The layout root is expected to be a ConstraintLayout
        view as ConstraintLayout

        // Every label and the search hint take their text from NNSettingsString keys rather than
        // from string resources.
        title.text = NNSettingsString("OrderLandingNoLocationTitleText")
        subtitle.text = NNSettingsString("OrderLandingNoLocationFirstDescriptionText")
        locationButton.text = NNSettingsString("OrderLandingNoLocationEnableButtonTitle")
        searchTitle.text = NNSettingsString("OrderLandingNoLocationSearchDescriptionText")
        browseAllButton.text = NNSettingsString("OrderLandingNoLocationBrowseButtonTitle")
        searchLayout.reusableSearchText.hint = NNSettingsString("OrderLandingNoLocationTextfieldPlaceholderText")

        locationButton.setOnClickListener {
            // The loader covers the permission request and is hidden in both callbacks, whatever
            // the outcome.
            showLoader()
            PermissionRequester.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionCallback {
                @SuppressLint("MissingPermission")
                override fun onPermissionsGranted() {
                    // The callback can arrive after the fragment is detached, so the location is
                    // requested only while the fragment is still added.
                    if (isAdded) {
                        LocationService.getCurrentLocation(LocationSuccess(this@BrowseVenuesNoLocationFragment), LocationError(this@BrowseVenuesNoLocationFragment))
                    }
                    hideLoader()
                }

                override fun onPermissionsDenied() {
                    // After a denial, shouldShowRequestPermissionRationale is false once the user
                    // has chosen not to be asked again, so only then is the app details settings
                    // page opened for a manual grant.
                    if (isAdded && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                        startActivity(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // The package URI points the settings page at this app.
                            data = Uri.fromParts("package", AppContext.getContext().packageName, null)
                        })
                    hideLoader()
                }
            })
        }
        browseAllButton.setOnClickListener {
            // A null context means the fragment is detached, so the tap is ignored.
            val context = context ?: return@setOnClickListener
            // FinderActivity receives its mode and source as enum names through toString.
            startActivity(FinderActivity.createIntent(context, FinderActivity.Mode.BROWSE_PUBS.toString(), Navigation.Source.ORDER_LANDING.toString()))
        }
        // A tap on the search box root hands GOTO_SEARCH to performAction instead of starting
        // anything here.
        searchLayout.root.setOnClickListener { performAction("GOTO_SEARCH") }

        hideLoader()
    }

    companion object
}
