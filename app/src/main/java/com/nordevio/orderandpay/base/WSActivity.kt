package com.nordevio.orderandpay.base

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import callbacks.DrawerItemAction
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.database.model.DatabaseBasket
import com.nordevio.orderandpay.databinding.ActivityBaseBinding
import com.nordevio.orderandpay.databinding.DialogConnectionIssueBinding
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.venues.model.Venue
import actions.BasketActions
import extensions.orZero
import extensions.then
import parsing.Json
import repository.MenuRepository
import session.AppSession
import session.ProductRules
import settings.NNSettingsString
import util.BasketDatabase
import extensions.runAction

class WSActivity {

    internal object BaseBindingInflater : (LayoutInflater) -> ActivityBaseBinding {
        override fun invoke(layoutInflater: LayoutInflater): ActivityBaseBinding {
            return ActivityBaseBinding.inflate(layoutInflater)
        }
    }
    internal object GotoFiltersKey : () -> String {
        override fun invoke(): String {
            return "GOTO_FILTERS"
        }
    }
    internal object ContinueButtonText : () -> String {
        override fun invoke(): String {
            // Resolved through NNSettingsString on each call, so a changed setting is picked up
            // the next time it is read.
            return NNSettingsString("OrderPreferencesDialogContinueButton")
        }
    }
    internal object PubSelectionTertiaryText : () -> String {
        override fun invoke(): String {
            return NNSettingsString("PubSelectionDialogTertiaryButtonText")
        }
    }
    /**
     * This and the next two return key names, not resolved text, unlike the NNSettingsString
     * lookups above.
     */
    internal object BasketLimitTitle : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertTitle"
        }
    }
    internal object BasketLimitMessage : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertMessage"
        }
    }
    internal object BasketLimitPositiveButtonText : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertPositiveButtonText"
        }
    }
    internal object FavouritesIconRes : () -> Int {
        override fun invoke(): Int {
            return R.drawable.icn_nav_favourites_inactive
        }
    }
    internal object ConnectionIssueDialogInflater : (LayoutInflater) -> DialogConnectionIssueBinding {
        override fun invoke(layoutInflater: LayoutInflater): DialogConnectionIssueBinding {
            return DialogConnectionIssueBinding.inflate(layoutInflater)
        }
    }
    internal object NoOpAction : () -> Unit {
        override fun invoke() {}
    }
    internal object EmptyString : () -> String {
        override fun invoke(): String {
            return ""
        }
    }
    internal object EmptyAction : () -> Unit {
        override fun invoke() {}
    }
    /**
     * True while the dialog is showing and the activity is not finishing.
     */
    class DialogShowingCheck(private val dialog: AlertDialog, private val activity: WSActivity) : () -> Boolean {
        override fun invoke(): Boolean {
            return dialog.isShowing && !activity.isFinishing
        }
    }
    /**
     * Restores the saved basket for the venue, or deletes it when it is no longer valid.
     */
    class SavedBasketRestorer(private val venue: Venue,
                              private val activity: WSActivity)
        : (DatabaseBasket?) -> Unit {
        override fun invoke(it: DatabaseBasket?) {
            // A null saved basket still reaches this check, with a timestamp of 0.
            if (!AppSession.isSavedBasketStillValid(it?.timestamp.orZero())) {
                BasketDatabase.deleteCurrentBasket(venue.venueId)
                // Badges are refreshed only after the delete, so they reflect the removed basket.
                activity.updateBadges()
                return
            }
            val basket = Json.`object`(it?.basketProducts, Basket::class.java)
            // If the stored JSON does not parse, an empty Basket takes its place and is written
            // back below, replacing the stored one.
            ProductRules.currentBasket = basket ?: Basket()
            BasketDatabase.updateBasket(venue.venueId, ProductRules.currentBasket)
        }
    }
    class ConditionalAction(private val condition: Boolean, private val action: () -> Unit) : () -> Unit {
        class InvokeAction(private val action: () -> Unit) : () -> Unit {
            override fun invoke() {
                action.invoke()
            }
        }
        override fun invoke() {
            then(!condition, InvokeAction(action))
        }
    }
    /**
     * Passes the selected drawer item to the presenter and stores the pending action for it.
     */
    class DrawerItemSelectedHandler(private val activity: WSActivity) : (DrawerMenuItem) -> Unit {
        override
        fun invoke(it: DrawerMenuItem) {
            // The presenter is told of the selection before the pending drawer action is replaced.
            activity.presenter.drawerItemSelected(it)
            activity.pendingDrawerAction = DrawerItemAction(activity, it, 4)
        }
    }
    /**
     * Runs the callback, then opens the tables screen unless the table id is "6".
     */
    class GotoTablesAction(private val onDone: () -> Unit, private val tableId: String?, private val activity: WSActivity) : () -> Unit {
        override fun invoke() {
            // The callback always runs, even when no tables screen follows.
            onDone()
            if (tableId != "6") {
                // A null table id is sent as "0", e.g. the action is built from ["GOTO_TABLES",
                // "0"].
                val tableNumber = tableId ?: "0"
                val actions = arrayOf("GOTO_TABLES", tableNumber)
                runAction(activity, BasketActions.buildAction(*actions))
            }
        }
    }
    class FallbackAction(private val action: (() -> Unit)?,
                         private val activity: WSActivity,
                         private val venue: Venue,
                         private val shouldAddToFavourites: Boolean,
                         private val onVenueChanged: () -> Unit)
        : () -> Unit {
        override fun invoke() {
            // With no action given, switching to the venue is the default.
            if (action == null) {
                activity.changeVenue(venue, shouldAddToFavourites, onVenueChanged)
            } else {
                action.invoke()
            }
        }
    }
    class AgeVerifiedAddToBasket(private val ageVerified: Boolean,
                                 private val onVerified: () -> Unit,
                                 private val activity: WSActivity,
                                 private val product: Product)
        : () -> Unit {
        override fun invoke() {
            // The flag is set before branching, so it holds on both paths.
            AppSession.hasVerifiedAge = true
            // When age is already verified, the callback runs directly and nothing is added to the
            // basket.
            if (ageVerified) {
                return onVerified()
            }
            // Otherwise the presenter adds the product and is given the callback to run
            // afterwards.
            activity.presenter.addToBasket(product, onVerified)
        }
    }
    class AfterStaffCheckAction(private val action: (() -> Unit)?,
                                private val activity: WSActivity,
                                private val venue: Venue,
                                private val shouldAddToFavourites: Boolean,
                                private val onVenueChanged: () -> Unit,
                                private val onDone: (() -> Unit)?)
        : () -> Unit {
        override fun invoke() {
            // A null action falls back to changing venue, as in FallbackAction.
            if (action == null) {
                activity.changeVenue(venue, shouldAddToFavourites, onVenueChanged)
            } else {
                action.invoke()
            }
            // The staff check runs after either branch, and before the optional onDone.
            activity.checkIfUserIsStaff()
            onDone?.invoke()
        }
    }
    class GotoPubSelectionAction(private val activity: WSActivity) : () -> Unit {
        override
        fun invoke() {
            runAction(activity, "GOTO_PUB_SELECTION")
        }
    }
    /**
     * The view is ignored, so the result is the same for every view and depends only on the
     * captured string.
     */
    class NonBlankStringFilter(private val value: String) : (View) -> Boolean {
        override fun invoke(it: View): Boolean {
            return !value.isBlank()
        }
    }

    /**
     * Downloads the updated menu when a menu update is available.
     */
    private suspend fun WSActivity.menuUpdateCoroutine() {
        MenuRepository.downloadMenuForUpdate()
    }
}
