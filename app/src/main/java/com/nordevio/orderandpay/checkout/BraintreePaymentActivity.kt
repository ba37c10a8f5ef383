/*
 * Runs a single payment through Braintree and returns to the caller only if it fails. onCreate
 * reads a Payment from the intent and the basket and venue from the session, then builds every
 * client from the basket's client token. On first creation it starts the flow that fits the
 * payment kind. Cards are tokenised and then checked by 3-D Secure, and PayPal and Google Pay
 * results come back through this activity's listener methods. Every nonce goes through handleNonce
 * and submitNonce into collectDeviceData, and failures go to handleError and showError.
 * ProductRules.inPaymentFlow is true from setup until onDestroy, and pendingEmail carries a Google
 * Pay email across a 3-D Secure round trip.
 */
package com.nordevio.orderandpay.checkout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.braintreepayments.api.PayPalListener as a3_2
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.Card as d0_2
import com.braintreepayments.api.ErrorWithResponse
import com.braintreepayments.api.CardClient as e0_2
import com.braintreepayments.api.GooglePayCardNonce
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.GooglePayClient as g1_2
import com.braintreepayments.api.PaymentMethodNonce
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalClient as l2_2
import com.braintreepayments.api.GooglePayListener as o1_2
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.ThreeDSecureClient
import com.braintreepayments.api.ThreeDSecureListener as w3_2
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.ThreeDSecureRequest
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.model.BasketResponse
import com.nordevio.orderandpay.venues.model.Venue
import analytics.Analytics
import logging.CrashLogger as CrashReporter
import dialogs.DialogBuilder as AlertDialogBuilder
import extensions.safeShow
import reporting.reportMissingData
import extensions.orFalse
import extensions.show
import settings.NNSettingsBool
import settings.NNSettingsString
import callbacks.DeviceDataCallback
import callbacks.ThreeDSecureCallback
import preferences.getString
import session.AppSession
import session.ProductRules

class BraintreePaymentActivity : AppCompatActivity(), a3_2, o1_2, w3_2 {

    /**
     * The payment kind that is passed in through the intent. Each variant's writeToParcel must
     * write its fields in the same order that its CREATOR reads them back.
     */
    sealed class Payment : Parcelable {
        data class CardPayment(val card: d0_2, val vaultCard: Boolean) : Payment() {
            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(card, flags)
                // The Boolean is stored as an Int: true is written as 1, and createFromParcel
                // treats any non-zero value as true.
                parcel.writeInt(if (vaultCard) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<CardPayment> {
                /**
                 * The !! throws if the card is read back as null.
                 */
                override fun createFromParcel(parcel: Parcel) = CardPayment(
                    parcel.readParcelable(CardPayment::class.java.classLoader)!!,
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int) = arrayOfNulls<CardPayment>(size)
            }
        }

        /**
         * A card that is already stored, so onCreate skips tokenising and 3-D Secure for it. The
         * three strings are read back in write order, and each read fails with !! if it is null.
         */
        data class VaultedCardPayment(val nonce: String, val token: String, val cardType: String) : Payment() {
            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(nonce)
                parcel.writeString(token)
                parcel.writeString(cardType)
            }

            companion object CREATOR : Parcelable.Creator<VaultedCardPayment> {
                override fun createFromParcel(parcel: Parcel) = VaultedCardPayment(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<VaultedCardPayment>(size)
            }
        }

        /**
         * This has no state, so one Int is written only so there is something to read.
         * createFromParcel discards it and returns the singleton, which keeps the `is` checks
         * working after a round trip through the parcel.
         */
        object PayPalPayment : Payment() {
            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<PayPalPayment> = object : Parcelable.Creator<PayPalPayment> {
                override fun createFromParcel(parcel: Parcel): PayPalPayment {
                    parcel.readInt()
                    return PayPalPayment
                }

                override fun newArray(size: Int) = arrayOfNulls<PayPalPayment>(size)
            }
        }

        /**
         * When buyNow is true, showError finishes the activity with an error result straight away
         * instead of showing a dialog.
         */
        data class GooglePayPayment(val buyNow: Boolean) : Payment() {
            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(if (buyNow) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<GooglePayPayment> {
                override fun createFromParcel(parcel: Parcel) = GooglePayPayment(
                    parcel.readInt() != 0
                )

                override fun newArray(size: Int) = arrayOfNulls<GooglePayPayment>(size)
            }
        }
    }

    /**
     * These fields stay null until onCreate has passed its three checks. Later methods re-check
     * them and report the data as missing rather than crash.
     */
    private var payPalClient: l2_2? = null
    private var cardClient: e0_2? = null
    private var threeDSecureClient: ThreeDSecureClient? = null
    private var dataCollector: DataCollector? = null
    private var basketResponse: BasketResponse? = null
    private var selectedPub: Venue? = null
    private var payment: Payment? = null
    /**
     * This is set only in handleNonce's Google Pay 3-D Secure branch. The nonce from 3-D Secure is
     * a CardNonce without the wallet email, so submitNonce needs this value to keep it.
     */
    private var pendingEmail: String? = null
    private var googlePayClient: g1_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_braintree)
        // The spinner is shown for the whole flow, and nothing in this activity hides it.
        findViewById<View>(R.id.spinner_white_background).show()
        findViewById<LottieAnimationView>(R.id.spinner_animation_view).playAnimation()
        // Each missing input reports, finishes the activity and returns before any client is
        // built. Later callbacks then fall into their own missing-data branches.
        payment = intent.getParcelableExtra(EXTRA_PAYMENT) ?: run {
            reportMissingData("data", "payment", Analytics, "BraintreePaymentActivity missing data")
            finish()
            return
        }
        basketResponse = ProductRules.basketResponse ?: run {
            reportMissingData("data", "basket", Analytics, "BraintreePaymentActivity missing data")
            finish()
            return
        }
        selectedPub = AppSession.selectedPub ?: run {
            reportMissingData("data", "pub", Analytics, "BraintreePaymentActivity missing data")
            finish()
            return
        }
        // This flag is set only after every input is present, and onDestroy clears it.
        ProductRules.inPaymentFlow = true
        // One client, authorised by the basket's token, is shared by all four Braintree clients
        // below.
        val braintreeClient = BraintreeClient(this, basketResponse!!.braintreeToken)
        // Registering this activity as the listener sends results to onThreeDSecureSuccess and
        // onThreeDSecureFailure.
        threeDSecureClient = ThreeDSecureClient(this, braintreeClient).apply {
            setListener(this@BraintreePaymentActivity)
        }
        googlePayClient = g1_2(this, braintreeClient).apply {
            setListener(this@BraintreePaymentActivity)
        }
        payPalClient = l2_2(this, braintreeClient).apply {
            setListener(this@BraintreePaymentActivity)
        }
        cardClient = e0_2(braintreeClient)
        dataCollector = DataCollector(braintreeClient)

        // The flow starts only when savedInstanceState is null, so a recreated activity does not
        // begin a second payment. Posting the work defers it until onCreate has returned.
        if (savedInstanceState == null) Handler(Looper.getMainLooper()).post {
            when (val payment = payment!!) {
                // A card is tokenised, then verified by 3-D Secure for the basket's total.
                is Payment.CardPayment -> cardClient!!.tokenize(payment.card) { cardNonce, error ->
                    if (cardNonce == null) handleError(error)
                    else performThreeDSecure(ThreeDSecureRequest().apply {
                        setNonce(cardNonce.string)
                        // The total's toString() form is sent as the amount exactly as it is.
                        setAmount(basketResponse!!.basketTotal.toString())
                        setVersionRequested("2")
                        // The saved email is added only when the 3DSProvideEmail setting is on.
                        if (NNSettingsBool("3DSProvideEmail")) setEmail(getString("email"))
                    })
                }
                is Payment.VaultedCardPayment -> collectDeviceData(payment.nonce, payment.cardType, getString("email").orEmpty())
                is Payment.PayPalPayment -> payPalClient!!.tokenizePayPalAccount(this, basketResponse!!.basketTotal.toString())
                is Payment.GooglePayPayment -> googlePayClient!!.requestPayment(this, basketResponse!!.basketTotal.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs even when onCreate finished early, which leaves the flag false.
        ProductRules.inPaymentFlow = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls see the new intent, but the payment field read in onCreate is not
        // read again.
        setIntent(intent)
    }

    override fun onBackPressed() {
        // Back presses are ignored on this screen
    }

    override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
        handleNonce(payPalAccountNonce)
    }

    override fun onPayPalFailure(error: Exception) {
        handleError(error)
    }

    override fun onGooglePaySuccess(paymentMethodNonce: PaymentMethodNonce) {
        handleNonce(paymentMethodNonce)
    }

    override fun onGooglePayFailure(error: Exception) {
        handleError(error)
    }

    /**
     * This has three outcomes. With no card, the error is shown. If liability shift was possible
     * but not granted, for example possible=true and shifted=false, the card is rejected and the
     * event is logged. Otherwise, including when no shift was possible, the nonce is handled.
     */
    override fun onThreeDSecureSuccess(threeDSecureResult: ThreeDSecureResult) {
        val nonce = threeDSecureResult.tokenizedCard
        if (nonce == null) {
            showError(NNSettingsString("Checkout3DSFailureAlertMessageText"))
        } else if (nonce.threeDSecureInfo.isLiabilityShiftPossible && !nonce.threeDSecureInfo.isLiabilityShifted) {
            showError(NNSettingsString("Checkout3DSFailureAlertMessageText"))
            CrashReporter.logError(null, "3ds failed, card rejected")
        } else {
            handleNonce(nonce)
        }
    }

    override fun onThreeDSecureFailure(error: Exception) {
        handleError(error)
    }

    // Offers a retry when the error code marks a duplicate order, otherwise shows the plain error
    fun handleDuplicate(message: String, errorCode: String?, onRetry: () -> Unit) {
        if (errorCode == NNSettingsString("ZonalDuplicateOrderErrorCode")) {
            // Declining the duplicate retry closes the activity. Because the dialog cannot be
            // cancelled, one of the two buttons has to be pressed.
            val onCancel = { finish() }
            AlertDialogBuilder(this).apply {
                setCancelable(false)
                setMessage(message)
                setPositiveButton(NNSettingsString("DuplicateOrderPositiveButtonText")) { onRetry() }
                setNegativeButton(NNSettingsString("DuplicateOrderNegativeButtonText")) { onCancel() }
            }.create().safeShow()
        } else {
            showError(message)
        }
    }

    /**
     * A null error shows the general message. For an ErrorWithResponse, every non-empty
     * field-error message is joined with the configured separator, and if there are none its own
     * message is used. Any other exception shows the general text. For example, two field errors
     * "A" and "B" with separator " / " produce "A / B". The original exception is passed on to
     * showError.
     */
    fun handleError(e: Exception?) {
        if (e == null) {
            showError(NNSettingsString("CheckoutGeneralError"))
        } else {
            Analytics.logException(e)
            Analytics.logEvent("Braintree error", mutableMapOf("Error message" to (e.message ?: "")))
            val message = (e as? ErrorWithResponse)?.fieldErrors?.mapNotNull { fieldError ->
                fieldError.message.takeIf { !it.isNullOrEmpty() }
            }?.takeIf { it.isNotEmpty() } ?: listOf((e as? ErrorWithResponse)?.message ?: NNSettingsString("CheckoutGeneralError"))
            showError(message.joinToString(NNSettingsString("CheckoutErrorMessageSerparator")), e)
        }
    }

    fun handleNonce(nonce: PaymentMethodNonce) {
        // The basket is checked again because this is reached from asynchronous callbacks.
        val basketResponse = basketResponse ?: run {
            reportMissingData("data", "Basket", Analytics, "BraintreePaymentActivity data disappeared")
            return
        }
        // Nonce types other than these three fall through without any action.
        when (nonce) {
            is PayPalAccountNonce -> {
                submitNonce(nonce)
            }
            is GooglePayCardNonce -> {
                Analytics.logEvent("Google Pay Nonce", mapOf("tokenized" to "${nonce.isNetworkTokenized}"))
                // 3-D Secure runs only when the Should3DSGooglePay setting is on and the card is
                // not network-tokenised. The CardNonce it returns then comes back through
                // onThreeDSecureSuccess to the CardNonce branch.
                if (!NNSettingsBool("Should3DSGooglePay") || nonce.isNetworkTokenized) {
                    submitNonce(nonce)
                } else {
                    pendingEmail = nonce.email
                    val request = ThreeDSecureRequest().apply {
                        setNonce(nonce.string)
                        setAmount(basketResponse.basketTotal.toString())
                        setVersionRequested("2")
                        if(NNSettingsBool("3DSProvideEmail")) {
                            setEmail(nonce.email)
                        }
                    }
                    performThreeDSecure(request)
                }
            }
            is CardNonce -> {
                submitNonce(nonce)
            }
        }
    }

    /**
     * For a buy-now Google Pay payment, the activity finishes at once with RESULT_ERROR. If there
     * is no exception, an IllegalStateException carrying the message is sent. Other payments show
     * a modal dialog, and only its button sets the result. On that path the exception extra may be
     * null.
     */
    fun showError(alertMessage: String, e:Exception? = null) {
        if ((payment as? Payment.GooglePayPayment)?.buyNow.orFalse()) {
            setResult(RESULT_ERROR, Intent().apply {
                putExtra(EXTRA_EXCEPTION, e ?: IllegalStateException(alertMessage))
            })
            finish()
        } else {
            AlertDialogBuilder(this).apply {
                setMessage(alertMessage)
                setCancelable(false)
                setPositiveButton {
                    setResult(RESULT_ERROR, Intent().apply {
                        putExtra(EXTRA_EXCEPTION, e)
                    })
                    finish()
                }
            }.create().safeShow()
        }
    }

    fun submitNonce(nonce: PaymentMethodNonce) {
        // The type label is "Google Pay", "PayPal", the card's type, or empty. The email is
        // pendingEmail first, then the Google Pay nonce's email, then the saved email, then an
        // empty string. Vaulting is requested only for a CardPayment whose vaultCard flag is set.
        collectDeviceData(
            nonce.string, when (nonce) {
                is GooglePayCardNonce -> "Google Pay"
                is PayPalAccountNonce -> "PayPal"
                is CardNonce -> nonce.cardType
                else -> ""
            },
            email = pendingEmail ?: (nonce as? GooglePayCardNonce)?.email ?: getString("email").orEmpty(),
            vault = (payment as? Payment.CardPayment)?.vaultCard.orFalse(), sessionId = getString("sessionToken")
        )
    }

    fun performThreeDSecure(request: ThreeDSecureRequest) {
        val threeDSecureClient = threeDSecureClient ?: run {
            reportMissingData("data", "ThreeDSecure client", Analytics, "BraintreePaymentActivity data disappeared")
            return
        }
        // The request is handed to ThreeDSecureCallback together with the client, so the callback
        // can continue the verification.
        threeDSecureClient.performVerification(this, request, ThreeDSecureCallback(this, threeDSecureClient, request))
    }

    fun collectDeviceData(nonce: String?, type: String?, email: String, vault: Boolean = false, sessionId: String? = null) {
        val dataCollector = dataCollector ?: run {
            reportMissingData("data", "datacollector", Analytics, "BraintreePaymentActivity data disappeared")
            return
        }
        // Everything the order needs is passed to DeviceDataCallback, which takes over once device
        // data has been collected.
        dataCollector.collectDeviceData(this, DeviceDataCallback(sessionId, nonce, type, this, vault, email))
    }

    companion object {
        /**
         * onCreate needs this extra and finishes the activity without it, so callers should build
         * the intent here.
         */
        fun createIntent(context: Context, payment: Payment): Intent =
            Intent(context, BraintreePaymentActivity::class.java).putExtra(EXTRA_PAYMENT, payment)
    }
}

/**
 * This value is Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED
 * (0).
 */
private const val RESULT_ERROR = 1
private const val EXTRA_PAYMENT = "EXTRA_PAYMENT"
/**
 * This is public so the caller can read the exception from the error result. On the dialog path
 * its value may be null.
 */
const val EXTRA_EXCEPTION = "EXTRA_EXCEPTION"
