package callbacks

import androidx.lifecycle.lifecycleScope
import com.braintreepayments.api.DataCollectorCallback
import com.braintreepayments.api.ThreeDSecureClient
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.ThreeDSecureResultCallback
import com.nordevio.orderandpay.checkout.BraintreePaymentActivity
import analytics.Analytics
import common.BasketRepository
import extensions.runAction
import kotlinx.coroutines.launch
import settings.NNSettingsString

/** The 3-D Secure lookup's answer: the verification goes on (its result comes to the activity's listener), or the error. */
class ThreeDSecureCallback(
    private val activity: BraintreePaymentActivity,
    private val client: ThreeDSecureClient,
    private val request: ThreeDSecureRequest
) : ThreeDSecureResultCallback {
    override fun onResult(result: ThreeDSecureResult?, error: Exception?) {
        if (result == null) activity.handleError(error)
        else client.continuePerformVerification(activity, request, result)
    }
}

/**
 * The device data collected: the order is placed with the stub server ([BasketRepository.placeOrder]). Placed, the
 * menu's order confirmation runs (`GOTO_CATEGORY::<uniqueRef>::<accountNumber>`, which empties the basket); refused,
 * the server's detail shows (a duplicate order offers to try again).
 */
class DeviceDataCallback(
    private val sessionId: String?,
    private val nonce: String?,
    private val type: String?,
    private val activity: BraintreePaymentActivity,
    private val vault: Boolean,
    private val email: String
) : DataCollectorCallback {
    override fun onResult(deviceData: String?, error: Exception?) {
        if (deviceData == null) return activity.handleError(error)
        activity.lifecycleScope.launch {
            val response = BasketRepository.placeOrder(nonce, type, deviceData, email, vault, sessionId)
            when {
                response == null -> activity.handleError(null)
                response.uniqueRef != null -> {
                    Analytics.logEvent("Order placed", mapOf("paidBy" to response.paidBy.orEmpty()))
                    activity.setResult(android.app.Activity.RESULT_OK)
                    activity.runAction("NN4MWS::GOTO_CATEGORY::${response.uniqueRef}::${response.accountNumber}")
                    activity.finish()
                }
                else -> activity.handleDuplicate(response.detail ?: NNSettingsString("CheckoutGeneralError"), response.code) {
                    activity.collectDeviceData(nonce, type, email, vault, sessionId)
                }
            }
        }
    }
}
