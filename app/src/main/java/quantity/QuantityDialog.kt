package quantity

import android.app.AlertDialog
import android.content.Context
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.utils.QuantityPickerView
import extensions.safeShow
import settings.NNSettingsString

/**
 * The quantity picker dialog of a basket item (`ActivityView.showQuantityDialog`): the picker from 1
 * up to the line's limit, [error] above it; the quantity chosen goes to the [Callback].
 */
class QuantityDialog(
    private val context: Context,
    private val basketProduct: BasketProduct,
    private val callback: Callback,
    private val error: String?
) {

    /** Told of the quantity chosen in the dialog. */
    interface Callback {
        fun onQuantitySelected(basketProduct: BasketProduct, quantity: Int)
    }

    fun show() {
        val picker = QuantityPickerView(context, null).apply { setOrderPreferencesPicker(basketProduct) }
        AlertDialog.Builder(context)
            .setTitle(basketProduct.product.displayName)
            .setMessage(error)
            .setView(picker)
            .setPositiveButton(NNSettingsString("OrderPreferencesUpdateButtonTitle")) { _, _ -> callback.onQuantitySelected(basketProduct, picker.quantity) }
            .setNegativeButton(NNSettingsString("OrderPreferencesDialogCancelButton"), null)
            .create()
            .safeShow()
    }
}
