package com.nordevio.orderandpay.order.orderpreferences

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import extensions.color
import extensions.dpToPx
import settings.SettingsManager
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.updateMargins
import session.AppSession
import helpers.BasketManager
import app.main.core.basket.ReplaceBasketProductCallback
import com.nordevio.orderandpay.utils.ObservableValue
import app.shared.util.helpers.AppHelper
import helpers.showIfNotBlank
import app.main.core.order.preferences.OrderPreferencesPresenter
import app.main.core.order.preferences.OrderPreferencesPresenter.IndicatorPosition
import app.main.core.order.preferences.OrderPreferencesView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.menu.model.PortionOption
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.fragments.ByoFragment
import com.nordevio.orderandpay.order.orderpreferences.fragments.ChoiceFragment
import com.nordevio.orderandpay.order.orderpreferences.fragments.CommonTillRequestFragment
import com.nordevio.orderandpay.order.orderpreferences.fragments.CommonTillRequestViewInterface
import com.nordevio.orderandpay.order.orderpreferences.fragments.PortionChoiceFragment
import com.nordevio.orderandpay.order.orderpreferences.fragments.PortionFragment
import com.nordevio.orderandpay.order.orderpreferences.fragments.SingleChoiceItemViewInterface
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductOrderPreference
import timber.log.Timber
import kotlinx.android.synthetic.main.dialog_order_preferences_base.*
import kotlinx.android.synthetic.main.item_order_preferences_indicator.view.*

abstract class BaseOrderPreferencesFragment : DialogFragment(), OrderPreferencesView {

	// One presenter per fragment, created on first use; subclasses may override the getter.
	private val presenterLazy = lazy { OrderPreferencesPresenter() }
	open val presenter: OrderPreferencesPresenter
		get() = presenterLazy.value

	///////////////////
	// BYO CUSTOMISE //
	///////////////////
	val indicatorViews = mutableListOf<View>()

	private val atbCustomiseState = ObservableValue(false)
	// Starts false; subclasses may override it.
	open var isATBCustomise by atbCustomiseState
	lateinit var product: Product
	///////////////////
	// BYO CUSTOMISE //
	///////////////////

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.dialog_order_preferences_base, container)

	override fun onResume() {
		super.onResume()

		// Keeps the dialog at least 89% of the screen tall; a screen height of 2000 gives 1780.
		// This is reapplied on every resume.
		dialog_order_preference_parent_layout.minHeight = (SettingsManager.getInstance().screenHeight * 0.89).toInt()
		(activity as? MenuActivity)?.showBottomSheetDialog = true
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val basketProduct = arguments?.getParcelable<BasketProduct>("basket_product_extra")

		// Inside run the receiver is the basket product, so its product wins. product_extra is
		// read only when there is no basket product or it carries no product.
		val product: Product? = basketProduct?.run {
			product
		} ?: run {
			arguments?.getParcelable<Product>("product_extra")
		}

		// With no product from either argument, no steps are built and the dialog removes itself.
		if (product != null) {
			this.product = product
			setupButtons()
			if (basketProduct != null) {
				// Customise an existing Basket Product
				val presenter = presenter
				// Every presenter field is assigned before setupSteps builds the steps.
				val atbCustomise = isATBCustomise
				presenter.product = basketProduct.product
				// A basket product without stored preferences starts from an empty preference set.
				presenter.orderPreferences = basketProduct.preferences ?: BasketProductOrderPreference()
				presenter.basketProduct = basketProduct
				presenter.isATBCustomise = atbCustomise
				presenter.multipleOptionChoices = presenter.product.getMultipleOptionChoices()
				Timber.i("Selected product: ${presenter.product.productId}")
				presenter.setupSteps()
			} else {
				// Add new Basket Product
				val presenter = presenter
				presenter.product = product
				presenter.multipleOptionChoices = product.getMultipleOptionChoices()
				Timber.i("Selected product: ${product.productId}")
				presenter.setupSteps()
			}

			// Once a product is set up, only the dialog's own buttons close it.
			isCancelable = false
		} else {
			Timber.e(null as Throwable?, "ProductId was 0 when launching Order Preferences")
			parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// onCreateDialog runs before onCreateView and onViewCreated, so the presenter already has
		// its view when setupSteps is called there. onDetach clears it again.
		presenter.view = this
		return super.onCreateDialog(savedInstanceState)
	}

	override fun onDetach() {
		super.onDetach()
		presenter.view = null
		(activity as? MenuActivity)?.showBottomSheetDialog = false
	}

	///////////////////
	// BYO CUSTOMISE //
	///////////////////

	/**
	 * To set up the buttons in the confirm order / buy button frame
	 */
	fun setupButtons() {
		(order_preferences_base_negative_button as TextView).apply {
			text = AppHelper.NNSettingsString("OrderPreferencesDialogCancelButton")
			setOnClickListener {
				// In ATB customise mode, cancelling still stores the presenter's non-mandatory
				// common till requests and hands the basket product to onConfirmATBCustomise
				// before the dialog closes.
				if (isATBCustomise) {
					val presenter = presenter
					presenter.orderPreferences.nonMandatoryCommonTillRequests = presenter.nonMandatoryCommonTillRequests
					presenter.basketProduct?.let { basketProduct ->
						presenter.view?.onConfirmATBCustomise(basketProduct)
					}
				}
				dismissAllowingStateLoss()
			}
		}

		(order_preferences_base_positive_button as TextView).apply {
			setOnClickListener {
				presenter.onContinueClicked(false)
			}

			// Stays unclickable until changeContinueButton enables it.
			isClickable = false
		}

		order_preferences_base_back_button.setOnClickListener {
			presenter.onBackPressed()
		}
	}

	/**
	 * To leave the customise screen and return to the previous step
	 */
	private fun dismissCustomise() {
		childFragmentManager.popBackStackImmediate()
		(order_preferences_base_negative_button as TextView).show()

		// The step indicators are shown only when there is more than one step.
		order_preferences_base_indicators_layout.showIf {
			indicatorViews.size > 1
		}
		setupButtons()
		presenter.setBackButton()
		presenter.setPositiveButton(true)
	}

	/**
	 * To set up the buttons in the customise frame
	 */
	open fun setCustomiseButtons(enabled: Boolean) {
		// The customise frame hides the step indicators; dismissCustomise brings them back.
		order_preferences_base_indicators_layout.gone()

		(order_preferences_base_negative_button as TextView).apply {

			showIf {
				isATBCustomise
			}
		}

		(order_preferences_base_positive_button as TextView).apply {
			text = AppHelper.NNSettingsString("OrderPreferencesUpdateButtonTitle")

			// Toggle button state
			setTextColor(color(context, if (enabled) R.color.nwsMainTitleActiveNumberTextColor else R.color.nwsBodyDestructiveBtnTextColor))

			// Set button action
			setOnClickListener {
				// The argument is true only outside ATB customise mode.
				presenter.onContinueClicked(!isATBCustomise)

				// Dismiss after save unless customising an ATB product
				if (!isATBCustomise) dismissCustomise()
			}
			isClickable = enabled
		}
		if (isATBCustomise) {
			presenter.setBackButton()
		} else {
			showBackButton()
		}

		order_preferences_base_back_button.setOnClickListener {
			if (isATBCustomise) {
				presenter.onBackPressed()
			} else {
				// Leaving customise by back clears the portion choice selection with an empty
				// list.
				presenter.onPortionChoiceSelected(listOf())
				dismissCustomise()
			}
		}
	}

	/**
	 * To create the step indicators
	 *
	 * @param numberOfSteps - How many to create
	 */
	open fun createIndicators(numberOfSteps: Int) {
		// A count of -1 leaves the current indicators untouched.
		if (numberOfSteps == -1) {
			return
		}

		// Indicators are rebuilt only when the count changes. With an unchanged count the old
		// views keep their styling, so callers follow this with setSelectedIndicator.
		if (indicatorViews.size != numberOfSteps) {
			indicatorViews.clear()
			order_preferences_base_indicators_layout.removeAllViews()

			for (i in 0 until numberOfSteps) {
				val indicatorView = View.inflate(context, R.layout.item_order_preferences_indicator, null)

				indicatorView.item_indicator_display_number.text = (i + 1).toString()
				// After a rebuild the first step is selected.
				if (i == 0) {
					styleIndicatorSelected(indicatorView)
				} else {
					styleIndicatorInactive(indicatorView)
				}

				indicatorViews.add(indicatorView)

				order_preferences_base_indicators_layout.addView(indicatorView)
			}

			order_preferences_base_indicators_layout.showIf {
				indicatorViews.size > 1
			}
		}
	}

	/**
	 * To style selected indicator circle
	 *
	 * @param indicatorView - View that will be styled
	 */
	private fun styleIndicatorSelected(indicatorView: View) {
		indicatorView.apply {
			item_indicator_display_number.setTextColor(color(context, R.color.nwsMainTitleActiveNumberTextColor))
			(item_indicator_display_dot.background as GradientDrawable).setColor(color(context, R.color.nwsMainTitleActiveNumberTextColor))
		}
	}

	/**
	 * To style inactive indicator circle
	 *
	 * @param indicatorView - View that will be styled
	 */
	private fun styleIndicatorInactive(indicatorView: View) {

		indicatorView.apply {
			item_indicator_display_number.setTextColor(color(context, R.color.nwsMainTitleInactiveCarouselTextColor))
			(item_indicator_display_dot.background as GradientDrawable).setColor(color(context, R.color.nwsMainTitleInactiveCarouselTextColor))
		}
	}

	/**
	 * To set next indicator in the group to be selected
	 *
	 * @param selectedIndicatorPosition - The index of the indicator to select
	 */
	open fun setSelectedIndicator(selectedIndicatorPosition: Int) {
		// A position outside the list leaves every indicator inactive.
		indicatorViews.forEachIndexed { index, view ->
			if (index == selectedIndicatorPosition) {
				styleIndicatorSelected(view)
			} else {
				styleIndicatorInactive(view)
			}
		}
	}

	/**
	 * To change button text and colour state
	 */
	open fun changeContinueButton(isEnabled: Boolean, isAddToBasket: Boolean, buttonText: String) {

		(order_preferences_base_positive_button as TextView).apply {

			// Change text
			text = buttonText.ifEmpty { AppHelper.NNSettingsString(if (isAddToBasket) "OrderPreferencesDialogAddToBasketButton" else "OrderPreferencesDialogContinueButton") } ?: buttonText

			// Toggle button state
			setTextColor(color(context, if (isEnabled) R.color.nwsMainTitleActiveNumberTextColor else R.color.nwsBodyDestructiveBtnTextColor))

			// A disabled button stays visible but ignores taps.
			isClickable = isEnabled
		}
	}

	/**
	 * To show or hide the semi-transparent overlay
	 */
	fun setSemiTransparentViewVisibility(isVisible: Boolean) {
		// The safe call skips the update when the overlay view is not available.
		order_preferences_transparent_view?.showIf {
			isVisible
		}

	}

	/**
	 * To add portion choice options to the inner container
	 *
	 * @param header - Title of the step
	 * @param description - Description of the step
	 * @param choices - List of product choices
	 * @param defaultSelectionId - ID of the preselected choice
	 * @param allowCollapse - Whether to provide ability to hide options
	 * @param isExpanded - Whether the options start expanded
	 * @param showSearchBar - Boolean to add ability to quickly filter options from a text entry
	 */

	open fun addPortionChoiceFragment(header: String, description: String, choices: List<SingleChoiceItemViewInterface>, defaultSelectionId: Long, allowCollapse: Boolean, isExpanded: Boolean, showSearchBar: Boolean) {
		// Fields are set before showFragment commits, so they are in place when the fragment is
		// attached.
		showFragment(PortionChoiceFragment().apply {
			setHeader(header)
			setDescription(description)
			setInitialChoicesList(choices.toMutableList())
			selectedOption = defaultSelectionId
			this.allowCollapse = allowCollapse
			this.isExpanded = isExpanded
			showSearchBox = showSearchBar
		})
	}

	/**
	 * To add Choice options to the inner container
	 *
	 * @param header - Title of the step
	 * @param description - Description of the step
	 * @param choices - List of product choices
	 * @param defaultSelectionId - ID of the preselected choice
	 * @param showSearchBar - Boolean to add ability to quickly filter options from a text entry
	 */
	open fun addChoiceFragment(header: String, description: String, choices: List<SingleChoiceItemViewInterface>, defaultSelectionId: Long, showSearchBar: Boolean) {
		showFragment(ChoiceFragment().apply {
			setHeader(header)
			setDescription(description)
			setInitialChoicesList(choices.toMutableList())
			selectedOption = defaultSelectionId
			showSearchBox = showSearchBar
		})
	}

	/**
	 * To add CTR options to the inner container
	 *
	 * @param header - Title of the step
	 * @param description - Description of the step
	 * @param choices - List of common till requests
	 * @param defaultSelectionId - ID of the preselected choice
	 */
	open fun addCommonTillRequestFragment(header: String, description: String, choices: List<CommonTillRequestViewInterface>, defaultSelectionId: Long) {
		showFragment(CommonTillRequestFragment().apply {
			commonTillRequests = choices
			this.header = header
			this.description = description
		})
	}

	/**
	 * To add portion options to the inner container
	 *
	 * @param choices - List of product portions
	 * @param portionOptions - List of portion options
	 * @param defaultSelectionId - ID of the preselected portion
	 * @param ageValidation - Minimum age the user has to confirm
	 */
	override fun addPortionFragment(choices: List<SingleChoiceItemViewInterface>, portionOptions: List<PortionOption>?, defaultSelectionId: Long,
									ageValidation: Int) {
		showFragment(PortionFragment().apply {
			setInitialChoicesList(choices.toMutableList())
			// A null portion list becomes an empty one.
			this.portionOptions = portionOptions ?: mutableListOf()
			selectedOption = defaultSelectionId
			ageRestrictionLimit = ageValidation
		})
	}

	/**
	 * To add Byo options to the inner container
	 *
	 * @param header - Title of the step
	 * @param description - Description of the step
	 * @param choices - List of product choices
	 * @param isExpanded - Whether the options start expanded
	 * @param canCollapse - Whether to provide ability to hide options
	 * @param preselectedItemIds - To preselect given choices
	 * @param maxItems - total selectable choices
	 */

	override fun addByoFragment(header: String, description: String, choices: List<ProductChoice>, isExpanded: Boolean, canCollapse: Boolean, preselectedItemIds: List<Long>, maxItems: Int) {
		showFragment(ByoFragment().apply {
			this.header = header
			this.description = description
			allChoices = choices
			this.isExpanded = isExpanded
			allowCollapse = canCollapse
			// A copy, so the fragment's changes to its default items leave the caller's list
			// alone.
			defaultItems = preselectedItemIds.toMutableList()
			numberOfItems = maxItems
		})
	}

	/**
	 * To update subtitle under title
	 *
	 * @param subTitle - String
	 */
	open fun setSubTitle(subTitle: String) {
		order_preferences_base_subtitle.showIfNotBlank(subTitle)
	}

	/**
	 * To show the back button
	 */
	open fun showBackButton() {
		order_preferences_base_back_button.show()

		order_preferences_base_title.updateMargins(
			dpToPx(0),
			dpToPx(22),
			dpToPx(40),
			dpToPx(0)
		)
	}

	/**
	 * To add the given fragment to the inner container
	 *
	 * @param fragment - Fragment to be shown
	 */
	fun showFragment(fragment: Fragment) {
		childFragmentManager.beginTransaction().apply {
			// Steps are stacked on top of each other and pushed to the back stack, so
			// popBackStackImmediate in dismissCustomise reveals the previous step.
			add(order_preferences_base_fragment_container_layout.id, fragment)
			addToBackStack(null)
		}.commitAllowingStateLoss()
		// Runs the transaction now, so the new fragment is attached before the caller's next
		// presenter call.
		childFragmentManager.executePendingTransactions()
	}

	/**
	 * To apply selected items to Basket
	 */
	open fun addToBasket(product: Product, orderPreferences: BasketProductOrderPreference, showAddToBagBottomSheet: Boolean) {
		(activity as? WSActivity)?.addToBasketFromOrderPreferences(product, orderPreferences, showAddToBagBottomSheet, null)
	}

	/**
	 * To show the out of stock dialog
	 */
	fun showOOSDialog(productId: Long) {
		(activity as? WSActivity)?.showOOSDialog(productId)
	}

	/**
	 * To swap the original basket product for the customised one and close the dialog
	 */
	open fun onConfirmATBCustomise(newBasketProduct: BasketProduct) {
		// The replaced item is read from the fragment arguments and looked up in the basket. Its
		// quantity is then lowered with a callback that puts the new product in its place. If the
		// host is not a MenuActivity or the item is no longer in the basket, the dialog closes
		// without a swap.
		arguments?.getParcelable<BasketProduct>("basket_product_extra")?.let { oldBasketProduct ->
			(context as? MenuActivity)?.let { activity ->
				BasketManager.getCurrentBasketProduct(oldBasketProduct)?.let { currentBasketProduct ->
					BasketManager.decreaseBasketProductQuantity(currentBasketProduct, ReplaceBasketProductCallback(activity, oldBasketProduct, newBasketProduct))
				}
			}
		}
		dismissAllowingStateLoss()
	}

	fun onDrinkSelected(drinkProduct: Product?, isNoThanks: Boolean) {
		val presenter = presenter
		// "No thanks" drops all drink steps and the selection, leaving the button enabled.
		when (isNoThanks) {
			true -> {
				presenter.setPositiveButton(true)
				presenter.drinkIndicatorPositions.clear()
				presenter.selectedProduct = null
			}
			false -> {
				// Without a submenu nothing changes.
				val subMenu = presenter.subMenu ?: return
				val allProducts = mutableListOf<Product>()
				subMenu.productGroups.forEach { productGroup ->
					productGroup.products?.let { products ->
						allProducts.addAll(products)
					}
				}

				// Matches on both productId and freeText across every product group. No match
				// leaves the previous selection in place.
				allProducts.find {
					drinkProduct != null && it.productId == drinkProduct.productId && it.freeText == drinkProduct.freeText
				}?.let { selectedDrinkProduct ->
					presenter.drinkIndicatorPositions.clear()
					presenter.selectedProduct = selectedDrinkProduct
					when {
						// A drink with no portions, no choices and no age limit needs no further
						// steps.
						selectedDrinkProduct.portions.isEmpty() && AppHelper.isNullOrEmpty(selectedDrinkProduct.choices) && selectedDrinkProduct.minimumAge == 0 -> {
							presenter.setPositiveButton(true)
						}
						else -> {
							// The age step is added only while the age is not confirmed in this
							// session.
							if (selectedDrinkProduct.minimumAge != 0 && !AppSession.isAgeConfirmed) {
								presenter.drinkIndicatorPositions.add(IndicatorPosition.AGE_RESTRICTION)
							}
							if (selectedDrinkProduct.portions.isNotEmpty()) {
								presenter.drinkIndicatorPositions.add(IndicatorPosition.PORTION)
							}
							// One CHOICE step is added per choice not tied to portions. A null
							// relatedToPortions counts as tied, since only false passes.
							selectedDrinkProduct.choices?.filter { it.relatedToPortions == false }?.forEach {
								presenter.drinkIndicatorPositions.add(IndicatorPosition.CHOICE)
							}
							// Uses the Continue label when drink steps follow and the age is
							// confirmed; otherwise passes an empty text.
							val buttonText = if (presenter.drinkIndicatorPositions.isNotEmpty() && AppSession.isAgeConfirmed) AppHelper.NNSettingsString("OrderPreferencesDialogContinueButton") else null
							presenter.setPositiveButton(true, buttonText ?: "")
						}
					}
				}
			}
		}
	}

	/**
	 * To apply a choice selection to the current step
	 *
	 * @param choicesPositions - list of positions in the total list that correspond to the selected options
	 * @param isAgeRestrictionOnly - whether the selection only confirms the age restriction
	 */
	fun onChoiceSelected(choicesPositions: List<Int>, isAgeRestrictionOnly: Boolean = false) {
		val presenter = presenter
		// Drink steps and product customising keep separate positions and selection stores.
		if (presenter.isDrinkStep()) {
			when {
				// Age confirmation only enables the button; no choices are stored.
				isAgeRestrictionOnly -> {
					presenter.setPositiveButton(true)
				}
				else -> {
					// The selection is stored under the current drink step position, replacing any
					// earlier one.
					presenter.drinkSelectedChoiceIndexes[presenter.drinkProductPosition] = choicesPositions.toMutableList()

					// Steps are matched by the ordinal of their IndicatorPosition
					when (presenter.drinkIndicatorPositions[presenter.drinkProductPosition].ordinal) {
						0 -> {
							// Uses the portion at the first selected index, or index 0 without
							// one. An index outside the portions counts as having no portion
							// choices.
							val hasPortionChoices = presenter.selectedProduct?.portions?.let { portions ->
								portions.getOrNull(presenter.drinkSelectedChoiceIndexes[presenter.drinkProductPosition]?.firstOrNull() ?: 0)
							}?.choices?.isNotEmpty() ?: false

							// Passes an empty text when the portion has no choices, otherwise the
							// Continue label.
							val overrideButtonText = if (!hasPortionChoices) "" else null

							presenter.setPositiveButton(true, overrideButtonText
									?: AppHelper.NNSettingsString("OrderPreferencesDialogContinueButton"))
						}
						1 -> {
							presenter.setNextStep(true)
						}
						else -> {
							// The last drink step gets an empty text, earlier ones the Continue
							// label.
							val overrideButtonText = if (presenter.drinkProductPosition == presenter.drinkIndicatorPositions.lastIndex) "" else null

							presenter.setPositiveButton(true, overrideButtonText
									?: AppHelper.NNSettingsString("OrderPreferencesDialogContinueButton"))
						}
					}
				}
			}
		} else {
			when {
				isAgeRestrictionOnly -> {
					presenter.setPositiveButton(true)
				}
				else -> {
					presenter.customisingSelectedChoiceIndexes[presenter.customisingProductPosition] = choicesPositions.toMutableList()

					// Steps are matched by the ordinal of their IndicatorPosition
					when (presenter.indicatorPositions[presenter.customisingProductPosition].ordinal) {

						0 -> {
							// Nothing is rebuilt when the presenter has no portions.
							presenter.portions?.let { portions ->
								val portion = portions[presenter.customisingSelectedChoiceIndexes[presenter.customisingProductPosition]?.firstOrNull()
										?: 0]
								val amountOfChoices = portion.choices.size
								presenter.indicatorPositions.apply {
									removeAll { it == IndicatorPosition.PORTION_CHOICE }
									for (i in 1..amountOfChoices) {
										// Each choice of the selected portion gets its own
										// PORTION_CHOICE step right after the current step, once
										// any old ones are removed. For example, steps [S0, S1,
										// S2] at position 0 with a portion of 2 choices become
										// [S0, PORTION_CHOICE, PORTION_CHOICE, S1, S2].
										add(presenter.customisingProductPosition + 1, IndicatorPosition.PORTION_CHOICE)
									}
								}
								// The indicator count changes with the portion choices, so the
								// current step is reselected after the rebuild.
								presenter.view?.createIndicators(presenter.indicatorPositions.size)
								presenter.view?.setSelectedIndicator(presenter.customisingProductPosition)

								if (presenter.willCTRBeApplied()) {
									val showCTR = portion.showCTR ?: false
									run updateCommonTillRequest@{
										presenter.indicatorPositions.apply {
											// The common till request step is kept last. It is
											// removed when the chosen portion no longer wants it
											// and appended when it is wanted but absent. When it
											// is already present and wanted, the indicators are
											// left as they are.
											if (this[lastIndex] == IndicatorPosition.COMMON_TILL_REQUEST) {
												// Already present and still wanted: nothing to rebuild
												if (showCTR) return@updateCommonTillRequest
												removeAt(lastIndex)
											} else if (showCTR) {
												add(IndicatorPosition.COMMON_TILL_REQUEST)
											}
										}
										presenter.view?.createIndicators(presenter.indicatorPositions.size)
										presenter.view?.setSelectedIndicator(presenter.customisingProductPosition)
									}
								}
							}
							presenter.setPositiveButton(presenter.customisingSelectedChoiceIndexes.isNotEmpty())
						}

						1 -> {
							presenter.setNextStep(false)
						}
						3 -> {
							val overrideButtonText = when {
								// An empty selection turns the button into Skip; any selection
								// leaves an empty text.
								choicesPositions.isEmpty() -> {
									AppHelper.NNSettingsString("OrderPreferencesDialogSkipButton")
								}
								else -> (null)
							}

							presenter.setPositiveButton(true, overrideButtonText
									?: "")
						}
						5 -> {
							// Enabled only when this step has at least one selected choice.
							presenter.setPositiveButton(presenter.customisingSelectedChoiceIndexes[presenter.customisingProductPosition]?.isNotEmpty()
									?: false)
						}
						7 -> {
							presenter.setupCommonTillRequests()
						}
						8 -> {
							val overrideButtonText = when {
								// An empty selection turns the button into Skip; any selection
								// leaves an empty text.
								choicesPositions.isEmpty() -> {
									AppHelper.NNSettingsString("OrderPreferencesDialogSkipButton")
								}
								else -> (null)
							}

							presenter.setPositiveButton(true, overrideButtonText
									?: "")
						}
						11 -> {
							// Always enabled, with the update label.
							presenter.setPositiveButton(true, AppHelper.NNSettingsString("OrderPreferencesUpdateButtonTitle"))
						}
						else -> {
							presenter.setPositiveButton(presenter.customisingSelectedChoiceIndexes.isNotEmpty())
						}
					}
				}
			}
		}
	}
	///////////////////
	// BYO CUSTOMISE //
	///////////////////
}
