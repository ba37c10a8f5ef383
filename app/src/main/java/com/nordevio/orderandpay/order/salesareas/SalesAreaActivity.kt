/*
 * Lets the user pick a sales area at the selected venue before moving on to table selection.
 * onCreate fills in the venue header and builds one row per sales area. Tapping a row stores the
 * area in AppSession, clears the table and runs the tables action. The activity closes itself when
 * no venue is selected at start, or when the selected venue has changed by the time it resumes.
 */
package com.nordevio.orderandpay.order.salesareas

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivitySalesAreaBinding
import com.nordevio.orderandpay.databinding.ItemSalesAreaBinding
import com.nordevio.orderandpay.order.menu.model.Allergens
import extensions.dpToPx
import extensions.goneIf
import extensions.show
import extensions.showIf
import extensions.updateMargins
import helpers.BottomSheetHelper
import extensions.viewBinding
import actions.BasketActions
import salesareaviews.PubDetailsPresenter
import salesareaviews.SalesAreaView
import session.AppSession
import settings.NNSettingsBool
import settings.NNSettingsString

class SalesAreaActivity : WSActivity<SalesAreaView, PubDetailsPresenter>(), SalesAreaView {

    override fun createPresenter(): PubDetailsPresenter {
        return PubDetailsPresenter(lifecycleScope)
    }

    override val requiresPubManager = true

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val binding by viewBinding(ActivitySalesAreaBinding::inflate)

    /**
     * Read once when the activity is created; onResume compares it against the current session
     * venue.
     */
    private val venue = AppSession.selectedPub

    override fun onBackPressed() {
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so back does not return to them.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // The content view is already set, but nothing below may run without a venue. After this
        // check, venue is known to be non-null for the rest of onCreate.
        if (venue == null) {
            finish()
            return
        }

        with(binding.salesAreaPopUp.message) {
            updateMargins(top = 28.dpToPx())
        }

        binding.salesAreaPopUp.message.text =  NNSettingsString("MenuSeatingAreaMessageBox")

        binding.salesAreaSelect.title.text  = NNSettingsString("MenuSeatingAreaSelectLabel")

        // Toggles the list, hiding it when it is shown and showing it otherwise.
        binding.salesAreaSelect.root.setOnClickListener { binding.salesAreaList.showIf { !binding.salesAreaList.isShown } }

        with(binding) {
            salesAreaVenue.venueName.text = venue.title

            salesAreaVenue.venueName.requestLayout()
            salesAreaAddress.text = venue.categoriesAddressFormat()
            salesAreaVenue.root.setOnClickListener { performAction("GOTO_VENUE_DETAILS::${venue.venueId}") }
            salesAreaTitleChangePub.text = NNSettingsString("MenuChangeVenueButtonText")
            salesAreaTitleChangePub.show()
            salesAreaTitleChangePub.setOnClickListener { performAction("GOTO_PUB_SELECTION") }
        }

        val salesAreas = venue.salesAreas

        val showDescription = NNSettingsBool("ShowSalesAreaDescription")

        salesAreas.forEachIndexed { index, salesArea ->

            val listItem = ItemSalesAreaBinding.inflate(layoutInflater, binding.salesAreaList, true)

            with(listItem) {

                salesAreaName.text = salesArea.name

                salesAreaDescription.text = salesArea.description

                salesAreaDescription.showIf { showDescription && salesArea.description.isNullOrEmpty().not() }

                // The last row gets no divider.
                salesAreaDivider.goneIf { index == salesAreas.size - 1 }

                root.setOnClickListener {
                    // The area chosen is kept for the table selection, which follows.
                    AppSession.selectedSalesArea = salesArea
                    AppSession.selectedTable = null
                    performAction(BasketActions.buildAction("GOTO_TABLES", "0"))
                    // Finishing after the action means this picker is not returned to from the
                    // tables screen.
                    finish()
                }
            }
        }

        presenter.initAllergens()
    }

    override fun onResume() {
        super.onResume()
        val currentVenue = AppSession.selectedPub
        // If the selected venue changed elsewhere, this screen's areas belong to another venue, so
        // it closes.
        if (currentVenue?.venueId != venue?.venueId) finish()
    }

    override fun setAllergens(allergens: Allergens?) {

        // Null allergens leave the allergen row unchanged.
        allergens?.let {

            BottomSheetHelper.setupPromotionalRow(binding.salesAreaAllergensText, it)
        }
    }
}
