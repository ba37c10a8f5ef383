/*
 * Turns a finished checkout, together with session state held in AppSession and ProductRules, into
 * analytics Order and Transaction objects. createOrder gathers promotion discounts from the basket
 * response and flattens the current basket into order items through getOrderItems. createOrder and
 * createTransaction both call getOrderIdentifier, so the two records share one id. All values are
 * read from global session state at call time, so both methods should run while the selected pub
 * and basket still describe the checkout that produced this response.
 */
package com.nordevio.orderandpay.checkout.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.morelyticssdk.model.Order
import com.cyrolor.morelyticssdk.model.Transaction
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketLineResponse
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.basket.model.BasketResponse
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalOption

import java.util.ArrayList

import settings.SettingsStrings
import session.AppSession
import session.ProductRules
import extensions.orZero

/**
 * Checkout result, from which the analytics [Order] and [Transaction] are built.
 */
data class CheckoutResponse(
	@JsonProperty("accountNumber") val accountNumber: Int?,
	@JsonProperty("response") val response: String?,
	@JsonProperty("detail") val detail: String?,
	@JsonProperty("uniqueRef") val uniqueRef: Long?,
	@JsonProperty("paidBy") val paidBy: String?,
	@JsonProperty("accountId") val accountId: Long?,
	@JsonProperty("code") val code: String?
) {

	/**
	 * Fills the "MLTransactionIDFormat" settings string by swapping its placeholders for values.
	 * Kotlin's toString on a null value gives the text "null", so a missing venue id, account
	 * number or unique ref appears as "null" in the identifier rather than failing.
	 */
	private fun getOrderIdentifier(): String {
		val orderIdentifier = SettingsStrings.NNSettingsString(
			"MLTransactionIDFormat",
			mapOf(
				"{VENUE_ID}" to AppSession.selectedPub?.venueId.toString(),
				"{ACCOUNT_NUMBER}" to accountNumber.toString(),
				"{UNIQUE_REF}" to uniqueRef.toString()
			)
		)
		return orderIdentifier
	}

	@Suppress("SpellCheckingInspection")
	private fun getOrderItems(
		basket: Basket
	): ArrayList<Order.OrderItem> {
		// Each basket product yields its main item first, then one item per preference entry in a
		// fixed order: portion, additional options, choices, add-ons, common till requests, BYO
		// included choices and BYO add-ons.
		val orderItems = ArrayList<Order.OrderItem>()
		basket.forEach { basketProduct: BasketProduct ->
			orderItems.add(
				Order.OrderItem(
					basketProduct.product.productId.toString(),
					basketProduct.product.displayName,
					basketProduct.product.priceValue.toString(),
					basketProduct.quantity,
					"",
					""
				)
			)
			// return@forEach only moves on to the next basket product, so a product without
			// preferences contributes just its main item.
			if (basketProduct.preferences == null) return@forEach
			// A portion id of -1 is not reported as a separate item
			if (basketProduct.preferences?.portion?.id != -1L) {
				orderItems.add(
					Order.OrderItem(
						basketProduct.preferences?.portion?.id.toString(),
						"Product Portion - ${basketProduct.preferences?.portion?.name}",
						"",
						basketProduct.quantity,
						"",
						""
					)
				)
			}
			// Additional options and common till requests are always reported with quantity 1 and
			// no price, whatever the product quantity. Their descriptive text goes in the first
			// slot, where product entries put an id.
			basketProduct.preferences?.portionAdditionalOptions?.values?.forEach { additionalOption: PortionAdditionalOption ->
				orderItems.add(
					Order.OrderItem(
						"Additional Options - ${additionalOption.displayText}",
						additionalOption.freeText,
						"",
						1,
						"",
						""
					)
				)
			}
			// Choices and add-ons carry their tariff price and the parent product's quantity. For
			// example, two burgers with one choice add two items, each with quantity 2.
			basketProduct.preferences?.choices?.values?.forEach { choice: BasketProductChoice ->
				orderItems.add(
					Order.OrderItem(
						choice.productChoice.productId.toString(),
						"Product choice - ${choice.productChoice.displayName}",
						choice.tariffPrice.toString(),
						basketProduct.quantity,
						"",
						""
					)
				)
			}
			basketProduct.preferences?.addOns?.forEach { addOn: BasketProductChoice ->
				orderItems.add(
					Order.OrderItem(
						addOn.productChoice.productId.toString(),
						"Addon - ${addOn.productChoice.displayName}",
						addOn.tariffPrice.toString(),
						basketProduct.quantity,
						"",
						""
					)
				)
			}
			basketProduct.preferences?.commonTillRequests?.values?.forEach { ctr: CommonTillRequestChoice ->
				orderItems.add(
					Order.OrderItem(
						ctr.displayName,
						ctr.ctrText,
						"",
						1,
						"",
						""
					)
				)
			}
			// BYO entries put the display label first and the product id second, the reverse of
			// the choice and add-on items above. Included BYO choices carry no price, while BYO
			// add-ons below carry their tariff price.
			basketProduct.preferences?.byoSelections?.included?.let { included: List<BasketProductChoice> ->
				included.forEach { byoIncludeChoice: BasketProductChoice ->
					orderItems.add(
						Order.OrderItem(
							"BYO choice - ${byoIncludeChoice.productChoice.displayName}",
							byoIncludeChoice.productChoice.productId.toString(),
							"",
							basketProduct.quantity,
							"",
							""
						)
					)
				}
			}
			basketProduct.preferences?.byoSelections?.addons?.let { addOns: List<BasketProductChoice> ->
				addOns.forEach { byoAddOnChoice: BasketProductChoice ->
					orderItems.add(
						Order.OrderItem(
							"BYO addOn - ${byoAddOnChoice.productChoice.displayName}",
							byoAddOnChoice.productChoice.productId.toString(),
							byoAddOnChoice.tariffPrice.toString(),
							basketProduct.quantity,
							"",
							""
						)
					)
				}
			}

		}

		return orderItems
	}

	/**
	 * Creates an analytics [Order] from this [checkout response][CheckoutResponse],
	 * the selected pub and the basket held by [ProductRules].
	 */
	@Suppress("SpellCheckingInspection")
	fun createOrder(): Order {
		val selectedPub = AppSession.selectedPub
		val currentBasket = ProductRules.currentBasket
		val discounts = mutableListOf<Order.Discount>()
		// Keeps only lines with a non-null promotion id other than -1 and a non-null amount other
		// than 0.0. Negative amounts pass this filter. For example, promotionId 12 with amount
		// -1.5 becomes Discount("12", "-1.5", "").
		ProductRules.basketResponse?.let { basketResponse: BasketResponse ->
			basketResponse.lines?.filter { basketLineResponse: BasketLineResponse ->
				basketLineResponse.promotionId != null &&
					basketLineResponse.promotionId != -1 &&
					(basketLineResponse.amount != null && basketLineResponse.amount != 0.0)
			}?.forEach { discount: BasketLineResponse ->
				discounts.add(
					Order.Discount(
						discount.promotionId.toString(),
						discount.amount.toString(),
						""
					)
				)
			}
		}
		// The basket total is sent as both the order total and the payment amount. If
		// basketResponse is null, both become the text "null". The currency falls back to an empty
		// string here.
		return Order(
			getOrderIdentifier(),
			getOrderItems(currentBasket),
			AppSession.selectedPub?.currency ?: "",
			ProductRules.basketResponse?.basketTotal.toString(),
			arrayListOf(
				Order.DeliveryType(
					selectedPub?.name,
					selectedPub?.country,
					selectedPub?.name,
					selectedPub?.venueId.toString(),
					""
				)
			),
			arrayListOf(
				Order.Payment(
					this.paidBy,
					Order.CardType.NEW_CARD,
					ProductRules.basketResponse?.basketTotal.toString(),
					ProductRules.usedScanCard
				)
			),
			"",
			true,
			"com.nordevio.orderandpay",
			ArrayList(discounts)
		)
	}

	/**
	 * Creates an analytics [Transaction] from this [checkout response][CheckoutResponse],
	 * the selected pub and the basket response held by [ProductRules].
	 */
	@Suppress("SpellCheckingInspection")
	fun createTransaction(): Transaction {
		// orZero turns a missing total or line list into zero. The item count is the number of
		// basket response lines, not a sum of quantities, so it can differ from the number of
		// items getOrderItems builds.
		return Transaction.TransactionBuilder()
			.setOrderId(getOrderIdentifier())
			.setOrderCurrency(AppSession.selectedPub?.currency)
			.setOrderValue(ProductRules.basketResponse?.basketTotal.orZero())
			.setNumberOfItems(ProductRules.basketResponse?.lines?.size.orZero())
			.build()
	}

}
