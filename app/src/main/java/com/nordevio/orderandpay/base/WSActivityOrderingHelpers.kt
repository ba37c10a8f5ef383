package com.nordevio.orderandpay.base

import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.database.model.DatabaseBasket
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.venues.model.Venue
import extensions.orZero
import parsing.Json
import repository.MenuRepository
import session.AppSession
import session.ProductRules
import util.BasketDatabase

/*
 * WSActivity's helpers for the basket, the venue change and the menu update, kept out of the build
 * (build-excludes.txt) until the basket and menu chain they name compiles; they then go back into
 * WSActivity as its members.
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
    /**
     * Downloads the updated menu when a menu update is available.
     */
    private suspend fun WSActivity.menuUpdateCoroutine() {
        MenuRepository.downloadMenuForUpdate()
    }
