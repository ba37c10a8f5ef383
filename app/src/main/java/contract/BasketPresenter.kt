package contract

import basket.BasketView
import callbacks.BasketCallback

/** The basket screen's presenter: the basket's rules, then checkout from the proceed button. */
class BasketPresenter : BaseBasketPresenter<BasketView>(), BasketCallback {

    /** The proceed button tapped with a valid table: the payment methods. */
    fun proceed() {
        view?.showPaymentMethodBottomsheet(this)
    }

    override fun goToPayment() {
        view?.showEmailCaptureFragment()
    }
}
