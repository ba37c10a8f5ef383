package common

import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketErrorResponse
import com.nordevio.orderandpay.basket.model.BasketResponse
import com.nordevio.orderandpay.basket.model.SealedBasket
import com.nordevio.orderandpay.checkout.model.CheckoutResponse
import extensions.then
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import settings.LocalizedStrings
import settings.NNSettingsUrl
import timber.log.Timber
import util.BasketDatabase

/**
 * The selected pub's basket: kept on the device (`util.BasketDatabase`) and priced by the server
 * (`BasketURL`), which answers a [BasketResponse] or a [BasketErrorResponse].
 */
object BasketRepository {

    fun updateBasket(venueId: Long, basket: Basket) = BasketDatabase.updateBasket(venueId, basket)

    /**
     * Sends [basket]'s lines with the sales area and the table; for a confirmed staff member also the
     * discount link's payload and the discount item (`StaffDiscountPromoItemJSON`);
     * null when the server can't be reached or answers neither.
     */
    suspend fun checkBasket(basket: Basket): Any? {
        val lines = basket.map { SealedBasket.BasketLine(it) }
        return withContext(Dispatchers.IO) {
            val venueId = AppSession.selectedPub?.venueId ?: return@withContext null
            val staff = PreferenceStore.getBoolean("userIsStaff", false)
            val body = mapOf(
                "salesAreaId" to AppSession.selectedSalesArea?.salesAreaId,
                "tableNumber" to AppSession.selectedTable?.tableNumber,
                "staffDiscountPayload" to staff.then { PreferenceStore.getString("staffDiscountPayload") },
                "lines" to lines + listOfNotNull(staff.then {
                    LocalizedStrings.`object`("StaffDiscountPromoItemJSON", "", SealedBasket.DiscountPromoItem::class.java)
                })
            )
            try {
                val request = Request.Builder().url(NNSettingsUrl("BasketURL").replace("{VENUEID}", venueId.toString()))
                    .post(Mapper.get().writeValueAsBytes(body).toRequestBody("application/json".toMediaType())).build()
                ApiClient.okHttpClient.newCall(request).execute().use {
                    val bytes = it.body.bytes()
                    if (it.isSuccessful) Mapper.get().readValue(bytes, BasketResponse::class.java)
                    else Mapper.get().readValue(bytes, BasketErrorResponse::class.java)
                }
            } catch (e: Exception) {
                Timber.w(e, "basket request failed")
                null
            }
        }
    }

    /**
     * Places the priced basket's order (`CheckoutURL`) with the payment [nonce] of [type], the [deviceData] and the
     * guest's or user's [email]: a [CheckoutResponse] with its reference, or the refusal's code and detail; null when
     * the server can't be reached.
     */
    suspend fun placeOrder(nonce: String?, type: String?, deviceData: String, email: String, vault: Boolean, sessionId: String?): CheckoutResponse? =
        withContext(Dispatchers.IO) {
            val body = mapOf(
                "basketId" to ProductRules.basketResponse?.basketId, "nonce" to nonce, "paymentType" to type,
                "deviceData" to deviceData, "email" to email, "vault" to vault, "sessionId" to sessionId
            )
            try {
                val request = Request.Builder().url(NNSettingsUrl("CheckoutURL"))
                    .post(Mapper.get().writeValueAsBytes(body).toRequestBody("application/json".toMediaType())).build()
                ApiClient.okHttpClient.newCall(request).execute().use { Mapper.get().readValue(it.body.bytes(), CheckoutResponse::class.java) }
            } catch (e: Exception) {
                Timber.w(e, "checkout request failed")
                null
            }
        }
}
