/*
 * Hosts the order preferences flow as a tall dialog that steps through pages for either a new
 * product or an existing basket item. An OrderPreferencesPresenter built from that item drives the
 * flow: it is attached in onAttach and started in onViewCreated, and it calls back through next
 * and back to swap step fragments in the child fragment manager. Each step fragment goes onto the
 * back stack, so back() returns to the previous step. Results leave through the hosting WSActivity
 * for basket additions, customised items and the Oos dialog.
 */
package com.nordevio.orderandpay.order.orderpreferences.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.addons.AddOnsFragment
import com.nordevio.orderandpay.order.orderpreferences.agerestriction.AgeRestrictionFragment
import com.nordevio.orderandpay.order.orderpreferences.byo.ByoAddonsFragment
import com.nordevio.orderandpay.order.orderpreferences.byo.ByoFragment
import com.nordevio.orderandpay.order.orderpreferences.choice.ChoicesFragment
import com.nordevio.orderandpay.order.orderpreferences.choice.CustomChoiceFragment
import com.nordevio.orderandpay.order.orderpreferences.commontillrequest.CommonTillRequestFragment
import com.nordevio.orderandpay.order.orderpreferences.includesadrink.IncludesADrinkFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.order.orderpreferences.portions.PortionsAdditionalOptionsFragment
import com.nordevio.orderandpay.order.orderpreferences.portions.PortionsFragment
import com.nordevio.orderandpay.order.orderpreferences.recipe.RecipeFragment
import app.main.core.order.preferences.OrderPreferencesPresenter
import app.main.core.order.preferences.OrderPreferencesView
import helpers.NullableValueDelegate
import settings.SettingsManager
import com.nordevio.orderandpay.databinding.OrderPreferencesDialogBinding

/**
 * DialogFragment for showing preferences. Nested top level of navigation
 */
class OrderPreferencesFragment : DialogFragment(), OrderPreferencesView {

    private var binding: OrderPreferencesDialogBinding? = null

    private val basketProductDelegate = NullableValueDelegate<BasketProduct>()
    /**
     * Set only through createInstance; when both this and _product are set, the basket item's
     * product wins.
     */
    private var basketProduct by basketProductDelegate

    private val productDelegate = NullableValueDelegate<Product>()
    private var _product by productDelegate

    private fun productOrThrow() : Product {
        // Throws when neither source was set, as with an instance not made through createInstance.
        return basketProduct?.product ?: _product ?: throw IllegalStateException("No product found for preferences")
    }

    /**
     * The presenter is built on first access, which is in onAttach, so the product must already be
     * set by then. The basket item is passed as is and may be null.
     */
    private val presenterLazy = lazy {
        OrderPreferencesPresenter(productOrThrow(), basketProduct)
    }

    val presenter by presenterLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        OrderPreferencesDialogBinding.inflate(inflater, container, false)
                .also {binding = it}
                .root

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter.onAttach(this)
    }

    override fun onResume() {
        super.onResume()
        // The height is 89 percent of the screen height, for example 1780 px for a 2000 px screen.
        // The -1 width is MATCH_PARENT. This is done in onResume, when the dialog window exists.
        val displayRectangleHeight = (SettingsManager.getInstance().screenHeight * 0.89).toInt()
        dialog?.window?.setLayout(-1, displayRectangleHeight)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An invalid session closes the dialog without starting the flow; the state-loss variant
        // lets the dismiss go through even after state has been saved.
        if (presenter.validSession()) {
            presenter.start()
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun back() {
        // Pops the last step added by next, which shows the one before it; with an empty back
        // stack nothing changes.
        childFragmentManager.popBackStackImmediate()
    }

    override fun next(step: OrderPreferenceStep) {
        val binding = binding ?: return
        // Each page type maps to its own fragment; any other step returns without changing the
        // screen.
        val child = when (step) {
            is OrderPreferencePage.Portions -> PortionsFragment.createInstance(step)
            is OrderPreferencePage.PortionAdditionalOptions -> PortionsAdditionalOptionsFragment.createInstance(
                    step
            )
            is OrderPreferencePage.CommonTillRequest -> CommonTillRequestFragment.createInstance(
                    step
            )
            is OrderPreferencePage.Addons -> AddOnsFragment.createInstance(step)
            is OrderPreferencePage.Choices -> ChoicesFragment.createInstance(step)
            is OrderPreferencePage.IncludesADrink -> IncludesADrinkFragment.createInstance(step)
            is OrderPreferencePage.AgeRestriction -> AgeRestrictionFragment.createInstance(step)
            is OrderPreferencePage.BuildYourOwnIncluded -> ByoFragment.createInstance(step)
            is OrderPreferencePage.BuildYourOwnAddons -> ByoAddonsFragment.createInstance(step)
            is OrderPreferencePage.CustomChoice -> CustomChoiceFragment.createInstance(step)
            is OrderPreferencePage.Recipe -> RecipeFragment.createInstance(step)
            else -> null
        } ?: return

        // Replacing and adding to the back stack keeps each earlier step restorable through
        // back().
        childFragmentManager.beginTransaction()
                .replace(binding.b.id, child)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    override fun proceedToCustomise(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct) {
        (activity as? WSActivity<*, *>)?.onProductCustomised(oldBasketProduct, newBasketProduct)
        // The dialog closes even when the host is not a WSActivity and so received nothing.
        dismiss()
    }

    /**
     * Unlike proceedToCustomise, this method does not dismiss the dialog itself.
     */
    override fun addToBasket(product: Product, orderPreferencesChoices: OrderPreferencesChoices) {
        (activity as? WSActivity<*, *>)?.addToBasketFromOrderPreferences(product, orderPreferencesChoices)
    }

    override fun showOos(productId: Long) {
        (activity as? WSActivity<*, *>)?.showOOSDialog(productId)
    }

    override fun onDetach() {
        super.onDetach()
        // Detaches the presenter when the fragment leaves its host, pairing with the attach in
        // onAttach.
        presenter.onDetach()
    }

    companion object {
        /**
         * The two factories differ only in which source they set; both apply DialogFragmentTheme
         * before the dialog is shown.
         */
        fun createInstance(product: Product) =
                OrderPreferencesFragment().also {
                    it._product = product
                    it.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme)
                }

        fun createInstance(basketProduct: BasketProduct) =
                OrderPreferencesFragment().also {
                    it.basketProduct = basketProduct
                    it.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme)
                }
    }
}
