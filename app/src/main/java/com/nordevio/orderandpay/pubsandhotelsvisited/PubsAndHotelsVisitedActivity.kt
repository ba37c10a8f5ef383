/*
 * Lists the venues the user has visited by hosting BrowsePubsFragment in PUBS_VISITED mode. If
 * AppSession already holds venues, the fragment is loaded at once. Otherwise the presenter loads
 * the venues in a coroutine tied to the lifecycle, and on failure the activity shows a snackbar
 * and closes.
 */
package com.nordevio.orderandpay.pubsandhotelsvisited

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import session.AppSession
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityPubsAndHotelsVisitedBinding
import com.nordevio.orderandpay.venues.fullscreen.BrowsePubsFragment
import extensions.snackbar
import extensions.viewBinding
import kotlinx.coroutines.launch
import settings.SettingsStrings
import mvp.ActivityView
import presenters.FinderPresenter as PubsAndHotelsVisitedPresenter

class PubsAndHotelsVisitedActivity : WSActivity<ActivityView, PubsAndHotelsVisitedPresenter>() {

    private val binding by viewBinding(ActivityPubsAndHotelsVisitedBinding::inflate)

    /**
     * The snackbar is shown before finish(), so the user sees why the screen closes.
     */
    private fun finishActivityWithError() {
        snackbar(SettingsStrings.NNSettingsString("FinderLoadVenuesErrorMessage"))
        finish()
    }

    fun loadBrowsePubsFragment() {
        // commitAllowingStateLoss does not throw if this runs after the state has been saved, for
        // example when the coroutine resumes late. The transaction can then be lost on restore.
        supportFragmentManager.beginTransaction().replace(
            binding.container.id,
            BrowsePubsFragment.createInstance(FinderMode.PUBS_VISITED)
        ).addToBackStack(null).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        showLoader()
        // Set in both branches before the fragment is loaded.
        searchMode = WSActivity.SearchMode.VISITED_PUBS
        if (AppSession.venues.isNotEmpty()) {
            // Venues are already loaded, so go straight to the browse pubs fragment.
            loadBrowsePubsFragment()
        } else {
            // Load the venues first.
            showLoader()
            // lifecycleScope cancels this coroutine when the activity is destroyed, so neither
            // outcome then runs.
            lifecycleScope.launch {
                // loadVenues returns true on success, which loads the fragment. Any false result
                // closes the activity.
                if (presenter.loadVenues()) loadBrowsePubsFragment() else finishActivityWithError()
            }
        }
    }

    override fun onBackPressed() {
        // With an empty back stack the default back handling runs. Otherwise the activity
        // delegates to finishActivity.
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            finishActivity()
        }
    }

    override fun createPresenter() = PubsAndHotelsVisitedPresenter()
}
