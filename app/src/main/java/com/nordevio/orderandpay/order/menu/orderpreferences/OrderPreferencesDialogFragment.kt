/*
 * Shows a near full-height dialog that walks the customer through a product's ordering preferences
 * step by step, either for a new menu product or for an item already in the basket. The fragment
 * is the view of OrderPreferencesPresenter: button clicks and child fragment callbacks go to the
 * presenter, and the presenter calls back to set the subtitle, the step indicators, the continue
 * button and stacked child fragments. The presenter holds two step lists. The main steps are
 * walked by currentCarouselPosition, and the addon and size steps for a chosen drink are walked by
 * currentStepPosition. isStepsBased picks which list a selection updates. The presenter is bound
 * in onCreateDialog and unbound in onDetach.
 */
package com.nordevio.orderandpay.order.menu.orderpreferences

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import extensions.showIf
import settings.SettingsManager
import settings.NNSettingsString
import extensions.isNullOrEmpty
import helpers.showIfNotBlank
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.menu.model.Option
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.menu.orderpreferences.OrderPreferencesPresenter.OrderPreferenceStep
import com.nordevio.orderandpay.order.menu.orderpreferences.fragments.ByoFragment
import app.order.core.SelectedTableHolder
import extensions.color
import extensions.orZero
import extensions.then
import timber.log.Timber

class OrderPreferencesDialogFragment : DialogFragment(), OrderPreferencesView {

    /**
     * Created lazily on first access, so the same presenter instance lives for the whole fragment
     * and survives view recreation within it.
     */
    val presenter by lazy { OrderPreferencesPresenter() }

    /**
     * One inflated indicator per step, in step order; the list index is the step position that
     * setSelectedIndicator compares against.
     */
    private val indicatorViews = mutableListOf<View>()

    companion object {
        // A new product is passed under "product_extra", and onViewCreated reads it only when no
        // basket product is present.
        fun createInstance(product: Product): OrderPreferencesDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("product_extra", product)
            val dialog = OrderPreferencesDialogFragment()
            dialog.arguments = bundle
            return dialog
        }

        // An existing basket item is passed under "basket_product_extra"; its inner product takes
        // priority over any "product_extra" when the view is built.
        fun createInstance(basketProduct: BasketProduct): OrderPreferencesDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("basket_product_extra", basketProduct)
            val dialog = OrderPreferencesDialogFragment()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view is attached here, before any view exists, and cleared in onDetach, so presenter
        // calls made outside that window reach a null view.
        presenter.view = this

        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_order_preferences_base, container)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the view reference stops the presenter from touching a detached fragment; the
        // activity flag pairs with the true set in onResume.
        presenter.view = null
        (activity as? MenuActivity)?.setOrderPrefsDialogShowing(false)
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<ConstraintLayout>(R.id.dialog_order_preference_parent_layout)
            .apply {
                // The parent layout is at least 89% of the screen height, so a screenHeight of
                // 2000 gives a minHeight of 1780.
                minHeight =
                    (SettingsManager.getInstance().screenHeight * 0.89).toInt()
            }

        (activity as? MenuActivity)?.setOrderPrefsDialogShowing(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val basketProduct = arguments?.getParcelable<BasketProduct>("basket_product_extra")
        // The basket product's own product wins over the plain product extra, so editing a basket
        // item always works on the product stored with it.
        val product = basketProduct?.product ?: arguments?.getParcelable<Product>("product_extra")

        if (product != null) {
            view.findViewById<TextView>(R.id.order_preferences_base_negative_button).apply {
                text = NNSettingsString("OrderPreferencesDialogCancelButton")
                setOnClickListener {
                    dismiss()
                }
            }

            view.findViewById<TextView>(R.id.order_preferences_base_positive_button)
                .apply {
                    setOnClickListener {
                        presenter.onContinueClick()
                    }
                    // The continue button starts unclickable; only changeContinueButton makes it
                    // clickable once a selection enables it.
                    isClickable = false
                }

            view.findViewById<ImageView>(R.id.order_preferences_base_back_button).apply {
                setOnClickListener {
                    presenter.onPopBack()
                }
            }

            if (basketProduct != null) {
                // The basket path lets the presenter restore the earlier selections. The new
                // product path below must set product before reading getMultipleOptionChoices from
                // it, then build the steps.
                presenter.init(basketProduct)
            } else {
                presenter.product = product
                presenter.multipleOptionChoices = presenter.product.getMultipleOptionChoices()
                Timber.i("Selected product: ${product.productId}")
                presenter.setupSteps()
            }

            // With this off, back presses and outside touches do not close the dialog; only the
            // cancel button dismisses it.
            isCancelable = false
        } else {
            Timber.e(null as Throwable?, "ProductId was 0 when launching Order Preferences")
            //Close the dialog
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    fun setSemiTransparentViewVisibility(isVisible: Boolean) {
        // Toggles the overlay view, if the view exists, between shown and hidden.
        view?.findViewById<View>(R.id.order_preferences_transparent_view)?.showIf { isVisible }
    }

    override fun setSubTitle(subTitle: String) {
        requireView().findViewById<TextView>(R.id.order_preferences_base_subtitle)
            .showIfNotBlank(subTitle)
    }

    override fun addByoFragment(
        header: String,
        description: String,
        choices: List<ProductChoice>,
        isExpanded: Boolean,
        canCollapse: Boolean,
        preselectedItemIds: List<Long>,
        maxItems: Int
    ) {
        // Child fragments are added on top of each other rather than replaced, and each one goes
        // on the back stack, so popCurrentFragment reveals the previous one.
        childFragmentManager.beginTransaction()
            .add(
                requireView().findViewById<FrameLayout>(R.id.order_preferences_base_fragment_container_layout).id,
                ByoFragment.createInstance(
                    header,
                    description,
                    choices,
                    isExpanded,
                    canCollapse,
                    preselectedItemIds,
                    maxItems
                )
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()
        // Runs the add at once so the new child fragment is attached before this method returns.
        childFragmentManager.executePendingTransactions()
    }

    override fun popCurrentFragment() {
        childFragmentManager.popBackStackImmediate()
    }

    /**
     * Starts the addon and size flow for a drink picked in a submenu, or skips it when the
     * customer declines a drink.
     */
    fun onDrinkSelected(drinkProduct: Product?, isNoThanks: Boolean = false) {
        if (isNoThanks) {
            // Declining advances with empty button text and drops any earlier addon state, so a
            // later drink choice starts fresh.
            presenter.onNextPress(true, "")

            presenter.addonsAndSizeSteps.clear()
            presenter.addonsAndSizeProduct = null
            return
        }

        // If the submenu or its groups are null, nothing happens.
        val flatProductList = presenter.menuProductSubMenu?.productGroups
            ?.flatMap { productGroup -> productGroup.products.orEmpty().toMutableList() } ?: return

        // A match needs both the same productId and the same freeText; a null drinkProduct never
        // matches, so the method then does nothing.
        val selectedProduct = flatProductList.firstOrNull { product ->
            drinkProduct != null && product.productId == drinkProduct.productId && product.freeText == drinkProduct.freeText
        }

        selectedProduct?.let { product ->
            presenter.addonsAndSizeSteps.clear()
            presenter.addonsAndSizeProduct = product

            // A drink with no portions, no choices and no age limit needs no extra steps and
            // advances at once.
            if (product.portions.isEmpty() && product.choices.isNullOrEmpty() && product.minimumAge == 0) {
                presenter.onNextPress(true, "")
                return
            }

            if (product.minimumAge != 0 && !SelectedTableHolder.hasVerifiedAge) {
                presenter.addonsAndSizeSteps.add(OrderPreferenceStep.AGE_RESTRICTION)
            }

            if (product.portions.isNotEmpty()) {
                presenter.addonsAndSizeSteps.add(OrderPreferenceStep.PORTION)
            }

            // Only choices whose relatedToPortions is exactly false add a step, one CHOICE per
            // choice; choices marked true or null add none. For example, an unverified 18+ drink
            // with 2 portions and 3 choices, one of them related to portions, gives
            // AGE_RESTRICTION, PORTION, CHOICE, CHOICE.
            product.choices?.filter { productChoice -> productChoice.relatedToPortions == false }
                ?.forEach { presenter.addonsAndSizeSteps.add(OrderPreferenceStep.CHOICE) }

            // Continue text is shown only when there are steps and the age is already verified;
            // otherwise the empty text is passed on.
            val showNext = (presenter.addonsAndSizeSteps.isNotEmpty()) && (SelectedTableHolder.hasVerifiedAge)
            presenter.onNextPress(true, showNext.then(NNSettingsString("OrderPreferencesDialogContinueButton")) ?: "")
        }
    }

    fun setActiveIndicator(indicatorLayout: View) {
        indicatorLayout.findViewById<TextView>(R.id.item_indicator_display_number)
            .setTextColor(indicatorLayout.context.color(R.color.nwsMainTitleActiveNumberTextColor))
        (indicatorLayout.findViewById<View>(R.id.item_indicator_display_dot).background as GradientDrawable).setColor(
            indicatorLayout.context.color(
                R.color.nwsMainTitleActiveNumberTextColor
            )
        )
    }

    fun setInactiveIndicator(indicatorLayout: View) {
        indicatorLayout.findViewById<TextView>(R.id.item_indicator_display_number)
            .setTextColor(indicatorLayout.context.color(R.color.nwsMainTitleInactiveCarouselTextColor))
        (indicatorLayout.findViewById<View>(R.id.item_indicator_display_dot).background as GradientDrawable).setColor(
            indicatorLayout.context.color(
                R.color.nwsMainTitleInactiveCarouselTextColor
            )
        )
    }

    override fun setSelectedIndicator(selectedIndicatorPosition: Int) {
        indicatorViews.forEachIndexed { index, indicatorLayout ->
            // The active colours are applied first and replaced by the inactive ones when not selected
            (index == selectedIndicatorPosition).then(setActiveIndicator(indicatorLayout))
                ?: setInactiveIndicator(indicatorLayout)
        }
    }

    override fun createIndicators(numberOfSteps: Int) {
        // Indicators are rebuilt only when the step count changes, and -1 means leave them as they
        // are. Going from 3 steps to 5 clears and re-inflates all five, and the caller then
        // reselects the current one.
        if (numberOfSteps != -1 && indicatorViews.size != numberOfSteps) {
            indicatorViews.clear()
            requireView().findViewById<LinearLayout>(R.id.order_preferences_base_indicators_layout)
                .removeAllViews()

            for (i in 0 until numberOfSteps) {
                val indicatorLayout =
                    View.inflate(
                        context,
                        R.layout.item_order_preferences_indicator,
                        null
                    )
                indicatorLayout.findViewById<TextView>(R.id.item_indicator_display_number).text =
                    (i + 1).toString()

                // Only the first indicator starts as selected
                val isZero = i == 0
                isZero.then(setActiveIndicator(indicatorLayout)) ?: setInactiveIndicator(indicatorLayout)
                indicatorViews.add(indicatorLayout)
                requireView().findViewById<LinearLayout>(R.id.order_preferences_base_indicators_layout)
                    .addView(
                        indicatorLayout
                    )
            }

            // A single step shows no indicator row.
            requireView().findViewById<LinearLayout>(R.id.order_preferences_base_indicators_layout).showIf {
                indicatorViews.size > 1
            }
        }
    }

    /**
     * Only stores the selected portion options in the field for the current mode; it does not
     * advance.
     */
    fun onPortionChoiceSelected(portionOptions: List<Option>) {
        if (presenter.isStepsBased()) {
            presenter.stepsPortionOptionsSelected = portionOptions
        } else {
            presenter.portionOptionsSelected = portionOptions
        }

    }

    /**
     * In both modes an age restriction confirmation advances with empty text and stores no
     * selection.
     */
    fun onChoiceSelected(choicesPositions: List<Int>, isAgeRestrictionOnly: Boolean = false) {
        if (presenter.isStepsBased()) {
            if (isAgeRestrictionOnly) {
                presenter.onNextPress(true, "")
            } else {
                presenter.addonsAndSizeChoicesSelected[presenter.currentStepPosition] =
                    choicesPositions.toMutableList()

                if (presenter.addonsAndSizeSteps[presenter.currentStepPosition] == OrderPreferenceStep.PORTION) {
                    // Reads the portion at the first stored choice position. If that portion has
                    // its own choices, Continue text is passed; otherwise empty text lets
                    // changeContinueButton show its default.
                    val isPortionInvalid =
                        presenter.addonsAndSizeProduct?.portions?.getOrNull(presenter.addonsAndSizeChoicesSelected[presenter.currentStepPosition]?.first()
                            .orZero())?.run { choices.isNotEmpty() } ?: false

                    val buttonText =
                        (!isPortionInvalid).then("") ?: NNSettingsString("OrderPreferencesDialogContinueButton")

                    presenter.onNextPress(true, buttonText)
                } else {
                    // On the last addon and size step empty text is passed, which
                    // changeContinueButton turns into the add to basket or continue text.
                    val isLastStep = presenter.currentStepPosition == presenter.addonsAndSizeSteps.lastIndex

                    val buttonText = isLastStep.then("") ?: NNSettingsString("OrderPreferencesDialogContinueButton")

                    presenter.onNextPress(true, buttonText)
                }
            }
        } else {
            if (isAgeRestrictionOnly) {
                presenter.onNextPress(true, "")
            } else {
                presenter.productChoicesSelected[presenter.currentCarouselPosition] =
                    choicesPositions.toMutableList()

                when (presenter.steps[presenter.currentCarouselPosition]) {
                    OrderPreferenceStep.ADDON -> {
                        // An empty addon selection shows the skip text; any selection passes empty
                        // text.
                        presenter.onNextPress(isContinueEnabled = true, buttonText = choicesPositions.isEmpty().then(NNSettingsString("OrderPreferencesDialogSkipButton")) ?: "")
                    }
                    OrderPreferenceStep.PORTION -> {
                        //Replace the portion choice steps with one step per choice of the selected portion
                        presenter.portions?.let { portions ->
                            val selectedPortionChoice = portions[presenter.productChoicesSelected[presenter.currentCarouselPosition]?.first().orZero()]
                            val items = selectedPortionChoice.choices.size
                            // Every PORTION_CHOICE step is removed, and one is then inserted per
                            // choice of the chosen portion just after the current step. For
                            // example, [PORTION, PORTION_CHOICE, ADDON] at position 0 with a
                            // two-choice portion becomes [PORTION, PORTION_CHOICE, PORTION_CHOICE,
                            // ADDON].
                            presenter.steps.removeAll { step -> step == OrderPreferenceStep.PORTION_CHOICE }
                            for (index in 1..items) {
                                //Add all of the children of the selected portion
                                presenter.steps.add(presenter.currentCarouselPosition + 1, OrderPreferenceStep.PORTION_CHOICE)
                            }
                            presenter.view?.createIndicators(presenter.steps.size)
                            presenter.view?.setSelectedIndicator(presenter.currentCarouselPosition)

                            //Keep a CTR step as the last step only when the selected portion asks for it
                            if (presenter.isPortionNSProduct()) {
                                // A null showCTR counts as false.
                                val portionCTR = selectedPortionChoice.showCTR ?: false
                                //Check if CTR exists as last item
                                if (presenter.steps[presenter.steps.lastIndex] == OrderPreferenceStep.COMMON_TILL_REQUEST) {
                                    if (!portionCTR) {
                                        //Remove it
                                        presenter.steps.removeAt(presenter.steps.lastIndex)
                                    } else {
                                        //Its already there so do nothing
                                        return@let
                                    }
                                } else if (portionCTR) {
                                    presenter.steps.add(OrderPreferenceStep.COMMON_TILL_REQUEST)
                                }
                                //Recreate indicators again
                                presenter.view?.createIndicators(presenter.steps.size)
                                presenter.view?.setSelectedIndicator(presenter.currentCarouselPosition)
                            }
                        }

                        // Runs whether or not portions is null.
                        presenter.onNextPress(isContinueEnabled = presenter.productChoicesSelected.isNotEmpty(), buttonText = "")
                    }
                    OrderPreferenceStep.BUILD_YOUR_OWN -> {
                        // Build your own steps advance through the presenter's item loading, not
                        // through onNextPress.
                        presenter.loadNextBYOItems()
                    }
                    OrderPreferenceStep.BUILD_YOUR_OWN_ADDONS -> {
                        presenter.onNextPress(isContinueEnabled = true, buttonText = choicesPositions.isEmpty().then(NNSettingsString("OrderPreferencesDialogSkipButton")) ?: "")
                    }
                    else -> {
                        presenter.onNextPress(isContinueEnabled = presenter.productChoicesSelected.isNotEmpty(), buttonText = "")
                    }
                }
            }
        }
    }

    /**
     * Empty text falls back to one of the two settings keys. For example, empty text with
     * isAddToBasket true shows the AddToBasket text, while any non-empty text is shown as given.
     */
    override fun changeContinueButton(isEnabled: Boolean, isAddToBasket: Boolean, buttonText: String) {
        (view?.findViewById<View>(R.id.order_preferences_base_positive_button) as TextView).apply {
            // An empty button text falls back to the add to basket or continue text from the settings
            text = buttonText.isEmpty().then(
                NNSettingsString(isAddToBasket.then("OrderPreferencesDialogAddToBasketButton") ?: "OrderPreferencesDialogContinueButton")
            ) ?: buttonText

            setTextColor(
                context.color(
                    isEnabled.then(R.color.nwsMainTitleActiveNumberTextColor) ?: R.color.nwsBodyDestructiveBtnTextColor
                )
            )
            // A disabled button also gets the destructive text colour, so its look and its
            // clickability change together.
            isClickable = isEnabled
        }
    }

    /**
     * Does nothing if the host activity is not a WSActivity.
     */
    fun showOOSDialog(productId: Long) {
        (activity as? WSActivity)?.showOOSDialog(productId)
    }
}
