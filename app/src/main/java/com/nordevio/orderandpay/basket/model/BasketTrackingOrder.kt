/*
 * Builds the JSON tracking report for a completed checkout. createBasketReportJson takes the
 * selected venue from AppSession, the basket response and current basket from ProductRules, and
 * payment details from the checkout response. It turns each basket entry into a
 * BasketTrackingProduct carrying per-unit prices, portion, choices, swaps, options and add-ons. It
 * then wraps everything in a BasketTrackingOrder and serialises that with JsonFileWriter. It
 * returns null before doing any work when no pub is selected or no basket response exists.
 */
package com.nordevio.orderandpay.basket.model

import com.nordevio.orderandpay.checkout.model.CheckoutResponse
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import numbers.toBigDecimal
import settings.LocalizedStrings
import credentials.CredentialsHolder
import session.ProductRules
import session.AppSession
import settings.SettingsStrings
import json.JsonFileWriter
import extensions.orFalse
import extensions.then
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

data class BasketTrackingOrder(
    val orderNumber: String?,
    val venueID: String?,
    val iorderID: String?,
    val orderSource: String? = false.then { "QAWSdroid" } ?: "WSdroid",
    val totalValue: Double?,
    val discountValue: Double?,
    val paymentType: String?,
    val currency: String?,
    val date: Long?,
    val accountCustomer: Boolean?,
    val numberProducts: Int?,
    val products: List<BasketTrackingProduct>?,
    val usedStaffDisc: Boolean?,
    val hadSpecial: Boolean?,
    val buyNowPresented: Boolean?,
    val zonalBasket: List<SealedBasket>?
) {

    companion object {

        /**
         * Read once, when the companion object is first initialised, from the
         * StaffDiscountPromoItemJSON localized string parsed as a DiscountPromoItem. usedStaffDisc
         * matches basket line promotion ids against this value.
         */
        private val staffDiscountPromotionId: Int? =
            LocalizedStrings.`object`(
                "StaffDiscountPromoItemJSON",
                "",
                SealedBasket.DiscountPromoItem::class.java
            )?.discountId

        /**
         * Turns add-ons into tracking entries with a unit price: the tariff price divided by the
         * product quantity times the add-on quantity. For example, a tariff price of 3.00 with
         * product quantity 2 and add-on quantity 1 gives 1.50. A null list yields an empty list.
         */
        private fun getAddonList(addOns: List<BasketProductChoice>?, quantity: Int) =
            addOns?.map { addOn ->
                val basePrice = addOn.tariffPrice.toBigDecimal(2)
                val baseQuantity = quantity.toBigDecimal(2) * addOn.quantity.toBigDecimal(2)
                // divide with only a RoundingMode keeps the dividend's scale, rounding HALF_EVEN
                // on the last digit.
                val price =
                    basePrice.divide(baseQuantity, RoundingMode.HALF_EVEN).toDouble()

                BasketTrackingAddOn(
                    addOn.productChoice.displayName,
                    price,
                    addOn.productChoice.productId.toString(),
                    addOn.productChoice.description,
                    addOn.quantity
                )
            }.orEmpty()

        /**
         * Reads shared session state, so it reflects the basket as it stands at the moment of the
         * call, not a snapshot taken at checkout.
         */
        fun createBasketReportJson(checkoutResponse: CheckoutResponse): String? {
            val selectedPub = AppSession.selectedPub ?: return null
            val basket = ProductRules.basketResponse ?: return null
            val currentBasket = ProductRules.getCurrentBasket()

            // The order number is the JDWBasketOrderIdFormat setting with the venue id, account
            // number and unique reference substituted for its placeholders.
            val orderNumberFormat = SettingsStrings.NNSettingsString(
                "JDWBasketOrderIdFormat", mapOf(
                    "{VENUE_ID}" to selectedPub.venueId.toString(),
                    "{ACCOUNT_NUMBER}" to checkoutResponse.accountNumber.toString(),
                    "{UNIQUE_REF}" to checkoutResponse.uniqueRef.toString()
                )
            )

            val venueID = selectedPub.venueId.toString()
            val orderID = selectedPub.iOrderId.toString()
            val totalValue = basket.basketTotal
            val discountValue = ProductRules.getDiscount()
            val paymentType = checkoutResponse.paidBy
            val currency = AppSession.selectedPub?.currency
            // Seconds since the epoch, with milliseconds truncated.
            val date = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            val accountCustomer = CredentialsHolder.credentials.hasCredentials()
            // Counts basket entries, not the sum of their quantities.
            val numberProducts = currentBasket.size
            val products = currentBasket.map { basketProduct ->
                val product = basketProduct.product
                val prefs = basketProduct.preferences

                val id = product.productId.toString()
                val name = product.displayName
                val description = product.description
                val quantity = basketProduct.quantity
                val isSpecial = product.isSpecial.orFalse()

                // priceValue is treated as the line total, so dividing by quantity gives a unit
                // price. For example, 9.00 for quantity 3 becomes 3.00.
                val basePrice = product.priceValue.toBigDecimal(2)
                val baseQuantity = basketProduct.quantity.toBigDecimal(2)
                val price = basePrice.divide(baseQuantity, RoundingMode.HALF_EVEN).toDouble()

                var portionSize = prefs?.portion?.id?.toInt()
                // A portion id of -1 falls back to the product's default portion
                if (portionSize == -1) {
                    portionSize = null
                }
                // Missing preferences or a missing portion id also end up here and take
                // defaultPortionId.
                portionSize = portionSize ?: product.defaultPortionId.toInt()
                // A blank chosen portion name falls back to the product default, and to an empty
                // string when that is null.
                val portionName = prefs?.portion?.name?.takeIf { it.isNotBlank() }
                    ?: product.defaultPortionName.orEmpty()
                val menuId = product.menuId
                // The menu name is looked up by menuId in the user-filtered menu and is empty when
                // no menu matches.
                val menuName =
                    AppSession.userFilteredMenu?.menus?.find { menu -> menu.menuId == product.menuId }?.name.orEmpty()
                val promoText = product.promoText

                // Choices come from the map's values, so their order follows the map's iteration
                // order.
                val choices = prefs?.choices?.values?.map { choice ->
                    BasketTrackingChoice(
                        choice.productChoice.displayName,
                        choice.tariffPrice,
                        choice.productChoice.productId.toString()
                    )
                }.orEmpty()

                val swaps = prefs?.nonMandatoryCommonTillRequests?.map { swap ->
                    BasketTrackingSwap(
                        swap.displayName,
                        swap.basketMsg,
                        swap.ctrText
                    )
                }.orEmpty()

                val options =
                    prefs?.portionAdditionalOptions?.values?.map { additionalOption ->
                        BasketTrackingOption(
                            additionalOption.displayText,
                            additionalOption.basketText,
                            additionalOption.freeText
                        )
                    }.orEmpty()

                val addOns = getAddonList(prefs?.addOns, basketProduct.quantity)

                // Build-your-own add-ons use the same per-unit pricing as regular add-ons.
                val byoAddons =
                    getAddonList(prefs?.byoSelections?.addons, basketProduct.quantity)

                val orderedFrom = basketProduct.orderedFrom
                val specialCode = basketProduct.specialCode
                val uniqueId = basketProduct.product.uniqueId
                val buyNowPresented = basketProduct.buyNowPresented

                BasketTrackingProduct(
                    id,
                    name,
                    description,
                    quantity,
                    isSpecial,
                    price,
                    portionSize,
                    portionName,
                    menuId,
                    menuName,
                    promoText,
                    choices,
                    swaps,
                    options,
                    addOns,
                    byoAddons,
                    orderedFrom,
                    specialCode,
                    uniqueId,
                    buyNowPresented
                )
            }
            // This is null if basketResponse has become null by now. If staffDiscountPromotionId
            // is null, any line with a null promotionId counts as a match.
            val usedStaffDisc =
                ProductRules.basketResponse?.lines?.any { it.promotionId == staffDiscountPromotionId }
            // True when at least one entry was added with a special code.
            val hadSpecial = currentBasket.any { it.specialCode != null }
            val buyNowPresented = currentBasket.any { it.buyNowPresented }
            // The raw basket lines are sent alongside the derived products under zonalBasket.
            val zonalBasket = ProductRules.getCurrentBasketLines()
            return JsonFileWriter.string(
                BasketTrackingOrder(
                    orderNumber = orderNumberFormat,
                    venueID = venueID,
                    iorderID = orderID,
                    totalValue = totalValue,
                    discountValue = discountValue,
                    paymentType = paymentType,
                    currency = currency,
                    date = date,
                    accountCustomer = accountCustomer,
                    numberProducts = numberProducts,
                    products = products,
                    usedStaffDisc = usedStaffDisc,
                    hadSpecial = hadSpecial,
                    buyNowPresented = buyNowPresented,
                    zonalBasket = zonalBasket
                )
            )
        }
    }
}
