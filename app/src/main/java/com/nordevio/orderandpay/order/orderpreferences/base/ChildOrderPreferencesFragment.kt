/*
 * Provides the shared frame that each order preferences step screen is drawn in: a base layout
 * into which each subclass inflates its own layout. On view creation it finds the presenter of the
 * enclosing OrderPreferencesFragment, attaches itself, and wires the back and progress buttons to
 * that presenter's page navigation. Subclasses adjust the frame through open hooks for title,
 * subtitle, minimum age, button actions and indicators. The presenter reference and both bindings
 * are cleared in onDetach.
 */
package com.nordevio.orderandpay.order.orderpreferences.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import dd.ChildOrderPreferencesView
import dd.MinimumAgeIcons
import dd.OrderPreferencesHost
import helpers.ProductIcons
import ge.StepDelegate
import extensions.showIf
import helpers.showIfNotBlank
import extensions.dpToPx
import extensions.gone
import extensions.orFalse
import extensions.show
import extensions.then
import extensions.updateMargins
import settings.SettingsStrings
import com.nordevio.orderandpay.databinding.ChildOrderPreferencesBaseBinding

/**
 * Base class for all preferences child screens
 */
abstract class ChildOrderPreferencesFragment<VB : ViewBinding, S : OrderPreferenceStep> : Fragment(), ChildOrderPreferencesView {

    /**
     * The subclass layout is held here; it is null before onCreateView and after onDetach.
     */
    var binding: VB? = null

    var baseBinding : ChildOrderPreferencesBaseBinding? = null

    /**
     * Set in onViewCreated; it stays null when the parent fragment is not an
     * OrderPreferencesFragment.
     */
    var parent: OrderPreferencesHost? = null

    private val stepDelegate = StepDelegate<S>()

    var step: S by stepDelegate

    abstract fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseBinding = ChildOrderPreferencesBaseBinding.inflate(inflater, container, false)
        // The subclass layout is inflated against baseBinding's c and then added to it, so the
        // returned base root holds both layouts.
        binding = createViewBinding(inflater, baseBinding?.c)

        baseBinding?.c?.addView(binding?.root)
        return baseBinding?.root
    }

    override fun onDetach() {
        super.onDetach()

        parent = null

        baseBinding = null

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the parent is not an OrderPreferencesFragment, parent stays null and all title,
        // button and indicator setup is skipped; only the progress button text is still set.
        parent = (parentFragment as? OrderPreferencesFragment)?.presenter?.also { presenter ->

            // attach this child view to the presenter
            presenter.attach(this)

            // set title
            val title = customTitle() ?: step.product.displayName
            // A subclass age takes priority over the product's; for example, a subclass returning
            // 18 shows 18 whatever the product holds.
            val age = minimumAge() ?: step.product.minimumAge
            val minimumAgeIcons = then(minimumAge() != 0, MinimumAgeIcons(age))
            baseBinding?.h?.let { titleView ->
                ProductIcons.setProductIcons(titleView, title, 0, minimumAgeIcons.orEmpty(), emptyList())
            }

            // set subtitle if there is one
            val subtitle = customSubtitle() ?: step.product.description
            baseBinding?.g?.showIfNotBlank(subtitle)

            baseBinding?.also { baseBinding ->
                baseBinding.e.b.apply {
                    text = SettingsStrings.NNSettingsString("OrderPreferencesDialogCancelButton")
                    setOnClickListener { (parentFragment as? DialogFragment)?.dismiss() }
                }

                // A subclass that returns Unit from proceedAction replaces the presenter
                // navigation, while the default null falls through to goToNextPage. The back
                // button works the same way with backAction.
                baseBinding.f.b.setOnClickListener { proceedAction() ?: presenter.goToNextPage() }

                baseBinding.b.setOnClickListener { backAction() ?: presenter.goToPreviousPage(true) }

                if (presenter.isFirstPage) {
                    hideBackButton()
                } else {
                    showBackButton()
                }

                if (showIndicators()) {
                    baseBinding.d.create(
                            presenter.indicatorNumberOfSteps(),
                            presenter.indicatorCurrentStepIndex
                    )
                }
            }
        }
        // This runs after parent is assigned, so proceedButtonText can ask it whether this is the
        // last page.
        setProgressButtonText()
    }

    /**
     * Optional custom action for the progress button
     */
    open fun proceedAction(): Unit? = null

    /**
     * Optional custom action for the back button
     */
    open fun backAction(): Unit? = null

    /**
     * Add-to-basket label on the last page when no quantity is shown, otherwise the continue label
     */
    open fun proceedButtonText(): String {
        // With no parent, orFalse turns the missing value into false and the continue label is
        // used. On the last page of a product whose showPreferencesQuantity is false, the
        // add-to-basket label is chosen.
        val labelId = then(parent?.isLastPage.orFalse() && !step.product.showPreferencesQuantity) {
            "OrderPreferencesDialogAddToBasketButton"
        } ?: "OrderPreferencesDialogContinueButton"

        return SettingsStrings.NNSettingsString(labelId)
    }

    open fun minimumAge(): Int? = null

    /**
     * Set a custom value for title text
     */
    open fun customTitle(): String? = null

    /**
     * Set a custom value for subtitle text
     */
    open fun customSubtitle(): String? = null

    /**
     * Some pages should show a 'Back' button
     */
    fun showBackButton() {
        baseBinding?.b?.show()
        // The title's right margin widens to 40 dp while the back button is shown and goes back to
        // 0 when it is hidden; the top margin stays at 22 dp in both cases.
        baseBinding?.h?.updateMargins(dpToPx(0), dpToPx(22), dpToPx(40), dpToPx(0))
    }

    /**
     * Some pages should not have back button
     */
    fun hideBackButton() {
        baseBinding?.b?.gone()
        baseBinding?.h?.updateMargins(dpToPx(0), dpToPx(22), dpToPx(0), dpToPx(0))
    }

    fun enableProgressButton() {
        baseBinding?.f?.b?.isEnabled = true
    }

    fun disableProgressButton() {
        baseBinding?.f?.b?.isEnabled = false
    }

    fun setProgressButtonText() {
        baseBinding?.f?.b?.text = proceedButtonText()
    }

    fun setCancelButton(isVisible: Boolean) {
        baseBinding?.e?.showIf {
            isVisible
        }
    }

    open fun showIndicators() = true
}
