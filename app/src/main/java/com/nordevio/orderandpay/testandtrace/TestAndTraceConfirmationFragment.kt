/*
 * Shows the confirmation screen after a guest checks in, with the selected venue's title and
 * address and a vertical list of guests drawn by a GuestListAdapter. It fills the list as soon as
 * the view is created. The add button opens a new check-in form that is not for the first guest.
 * The start-ordering button hands control to the host activity when that activity is a MenuView.
 */
package com.nordevio.orderandpay.testandtrace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.base.WSFragment
import menus.MenuView
import tracing.GuestListAdapter
import mvp.ActivityView
import mvp.BasePresenter
import mvp.LoaderView
import com.nordevio.orderandpay.databinding.TestAndTraceConfirmationBinding
import settings.SettingsStrings
import session.AppSession

class TestAndTraceConfirmationFragment : WSFragment<TestAndTraceConfirmationBinding, ActivityView, LoaderView<ActivityView>>() {
    companion object {
        const val DEFAULT_INDEX = 0
    }
    override fun createPresenter(): BasePresenter<ActivityView> {
        return BasePresenter()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): TestAndTraceConfirmationBinding {
        return TestAndTraceConfirmationBinding.inflate(layoutInflater, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the title is set again after coming back from a screen
        // that set its own.
        setToolbarTitle(SettingsStrings.NNSettingsString("TrackAndTraceTitle"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            textViewVenueAddress.text = AppSession.selectedPub?.title
            textViewAddressLine.text = AppSession.selectedPub?.categoriesAddressFormat()

            with(guestListView) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // The adapter has to be set before updateGuestAddapter, because that method casts
                // the adapter and skips the refresh when it is not a GuestListAdapter.
                adapter = GuestListAdapter()
                updateGuestAddapter()
            }

            with(buttonAddMember) {
                text = SettingsStrings.NNSettingsString("TrackAndTraceHubAddButtonText")
                // Passing false means the new form will not prepopulate from, or save to, the
                // repository's stored first-guest fields.
                setOnClickListener { activity?.showTestAndTraceScreen(TestAndTraceFragment.createInstance(false)) }
            }

            with(buttonStartOrdering) {
                text = SettingsStrings.NNSettingsString("TrackAndTraceHubStartOrderingButtonText")
                // The safe cast makes the click do nothing when the host activity is not a
                // MenuView.
                setOnClickListener { (activity as? MenuView)?.testAndTraceFinished() }
            }
        }
    }

    /**
     * Refreshes through GuestListAdapter.updateGuestList, and does nothing if the list holds any
     * other adapter or none.
     */
    fun updateGuestAddapter() {
        with(binding.guestListView) {
            (adapter as? GuestListAdapter)?.updateGuestList()
        }
    }
}
