package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import com.nordevio.orderandpay.order.menu.model.Product
import kotlinx.parcelize.Parcelize

/**
 * Full steps list this step first. Example: extras A (with A1) and B give [this, A, A1, B].
 */
@Parcelize
open class OrderPreferenceStep(open val product: Product, val mainPage: Boolean, val extraSteps: List<OrderPreferenceStep> = mutableListOf()) : Parcelable {

    // This step followed by the full steps of each extra step, depth first.
    fun getFullSteps(): List<OrderPreferenceStep> {
        val finalSteps = extraSteps.flatMap {
            it.getFullSteps()
        }
        return listOf(this) + finalSteps
    }
}
