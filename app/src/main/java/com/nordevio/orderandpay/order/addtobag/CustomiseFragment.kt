/*
 * Shows a full-screen dialog for choosing options on a basket product before it goes to the bag.
 * createInstance puts the product in the arguments and keeps the callback in a field.
 * onViewCreated passes both to the presenter, fills the title, subtitle and buttons, and marks the
 * choices already saved in the product's preferences. It then embeds a CommonTillRequestFragment
 * listing the choice groups and their choices. The presenter holds this fragment from
 * onCreateDialog until onDetach.
 */
package com.nordevio.orderandpay.order.addtobag

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.orderpreferences.fragments.CommonTillRequestFragment

import bag.AddToBagCallback
import app.customise.ChoiceSelectionListener
import app.customise.CustomisePresenter
import settings.NNSettingsString
import extensions.isNullOrEmpty
import helpers.showIfNotBlank
import extensions.color

class CustomiseFragment : DialogFragment(), ChoiceSelectionListener {
    /**
     * Only createInstance sets this, and it is not kept in the arguments, so a fragment the system
     * recreates finds it uninitialised and onViewCreated dismisses.
     */
    private lateinit var callback: AddToBagCallback
    private val presenter = CustomisePresenter()

    companion object {
        // The product travels as a Parcelable under "basket_product", the key onViewCreated reads
        // back.
        fun createInstance(basketProduct: BasketProduct, addToBagCallback: AddToBagCallback) = CustomiseFragment().apply {
            callback = addToBagCallback
            arguments = Bundle().apply {
                putParcelable("basket_product", basketProduct)
            }
        }
    }

    /**
     * Forwards the positions unchanged to the presenter.
     */
    fun onChoiceSelected(selectedPositions: List<Int>) {
        presenter.onChoiceSelected(selectedPositions)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set here so that presenter.fragment is already non-null when onViewCreated runs its
        // presenter.fragment?.apply blocks.
        presenter.fragment = this
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_order_preferences_base, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Once cleared, every presenter.fragment?. block is skipped, so the presenter no longer
        // reaches a detached fragment.
        presenter.fragment = null
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume, after the dialog and its window exist, so the dialog fills the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a product or a callback there is nothing to show, so the dialog closes and the
        // rest of the setup is skipped.
        val basketProduct = arguments?.getParcelable<BasketProduct>("basket_product")?.takeIf { ::callback.isInitialized }?.also {
            presenter.basketProduct = it
            presenter.addToBagCallback = callback
        } ?: run {
            dismissAllowingStateLoss()
            return
        }

        // presenter.fragment is this fragment here, so each apply block runs with this fragment as
        // receiver.
        presenter.fragment?.apply {
            requireView().findViewById<TextView>(R.id.order_preferences_base_title).text = basketProduct.product.displayName
        }

        presenter.fragment?.apply {
            requireView().findViewById<TextView>(R.id.order_preferences_base_subtitle).showIfNotBlank(basketProduct.product.description)
        }

        presenter.fragment?.apply {
            requireView().findViewById<TextView>(R.id.order_preferences_base_negative_button).apply {
                text = "OrderPreferencesDialogCancelButton".NNSettingsString()
                setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }

            requireView().findViewById<TextView>(R.id.order_preferences_base_positive_button).apply {
                text = "OrderPreferencesUpdateButtonTitle".NNSettingsString()
                setTextColor(context.color(R.color.nwsBodyDestructiveBtnTextColor))
                setOnClickListener {
                    // The presenter handles the tap before the dialog is dismissed.
                    presenter.onAddToBagTapped()
                    dismissAllowingStateLoss()
                }
                // setOnClickListener makes a view clickable, so this line must come after it for
                // the button to start disabled.
                isClickable = false
            }

            requireView().findViewById<ImageView>(R.id.order_preferences_base_back_button).setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        // assign default selection from the product's saved preferences
        basketProduct.product.commonTillRequests?.firstOrNull { !it.showAlways }?.let { commonTillRequest ->
            presenter.commonTillRequest = commonTillRequest
            // Each saved non-mandatory id is matched by equality against each group's choices; a
            // match is marked selected, and its group index is added once for every matching id.
            presenter.commonTillRequest?.commonTillRequestChoiceGroups?.forEachIndexed { ctrcgIdx, ctrcg ->
                basketProduct.preferences?.getNonMandatoryCommonTillRequests()?.forEach { ctrcId ->
                    ctrcg.commonTillRequestChoices?.firstOrNull { it == ctrcId }?.let {
                        it.isUserSelected = true
                        // The request was chosen with firstOrNull { !it.showAlways }, so this always
                        // sets mandatory to false.
                        it.mandatory = presenter.commonTillRequest?.showAlways
                        presenter.selectedIndices.add(ctrcgIdx)
                    }
                }
            }
        }

        // With no request or no choice groups there is nothing to customise, so the dialog closes.
        if (presenter.commonTillRequest.let { it == null || it.commonTillRequestChoiceGroups.isNullOrEmpty() }) {
            presenter.fragment?.dismissAllowingStateLoss()
        } else {
            /**
             * Layout any Common Till Request Choices.
             */
            val fragment: CustomiseFragment? = presenter.fragment
            fragment?.let {
                val title = presenter.commonTillRequest?.ctrHeader ?: ""
                val description = presenter.commonTillRequest?.ctrDescription ?: ""
                // Flattens the groups into one list: a group with description "Sauce" and choices
                // A and B gives [group, A, B], and a group with an empty description gives only
                // its choices.
                val cells = presenter.commonTillRequest?.commonTillRequestChoiceGroups?.fold(mutableListOf<CommonTillRequestFragment.CommonTillRequestItem>()) { acc, ctrcg ->
                    acc.addAll(mutableListOf<CommonTillRequestFragment.CommonTillRequestItem>().apply {
                        if (ctrcg.ctrChoiceDescription.isNotEmpty()) add(ctrcg)
                        addAll(ctrcg.commonTillRequestChoices ?: emptyList())
                    })
                    acc
                } ?: arrayListOf()
                it.childFragmentManager.beginTransaction().apply {
                    // The child list is placed in the container view from the inflated base
                    // layout, and its title and description fall back to "" when the request lacks
                    // them.
                    add(it.requireView().findViewById<FrameLayout>(R.id.order_preferences_base_fragment_container_layout).id, CommonTillRequestFragment.createInstance(title, description, cells))
                    addToBackStack(null)
                    // State loss is allowed, so the commit does not throw if it runs after the
                    // state is saved.
                    commitAllowingStateLoss()
                }
            }
        }
    }
}
