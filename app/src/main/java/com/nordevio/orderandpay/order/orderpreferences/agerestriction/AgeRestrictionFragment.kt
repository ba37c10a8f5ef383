/*
 * Shows the age-restriction step of the order preferences flow inside the shared child screen
 * frame from its base class. The base class builds the title, buttons and page navigation in its
 * own onViewCreated. After that, this screen fills its own layout with an alcohol restriction
 * heading, an icon chosen by the drink's minimum age, and formatted body text. The title and
 * subtitle come from the step rather than from the product.
 */
package com.nordevio.orderandpay.order.orderpreferences.agerestriction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import helpers.BottomSheetHelper
import helpers.ProductIcons
import settings.SettingsStrings
import com.nordevio.orderandpay.databinding.AgeRestrictionBinding

class AgeRestrictionFragment : ChildOrderPreferencesFragment<AgeRestrictionBinding, OrderPreferencePage.AgeRestriction>() {

    /**
     * Takes over the base title, so the step header replaces the product's display name.
     */
    override fun customTitle(): String? = step.header

    override fun customSubtitle(): String? = step.subTitle

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): AgeRestrictionBinding =
            AgeRestrictionBinding.inflate(layoutInflater, container, false)

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // nothing to do
    }

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // nothing to do
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base call has to run first so the shared views and the presenter link exist. The
        // method returns early when the binding has been cleared.
        val binding = binding ?: return

        val minimumAge = step.drink.minimumAge

        // The icon name is built from the age, so a minimum age of 18 asks for icn_item_18_years.
        ProductIcons.setProductIcons(
                binding.c,
                SettingsStrings.NNSettingsString("AlcoholRestrictionTitleText"),
                0,
                listOf("icn_item_${minimumAge}_years"),
                emptyList(),
                textColorRes = R.color.nwsMainTitleSectionHeaderTextColor
        )

        BottomSheetHelper.Formatter.getFormattedAgeRestrictionBodyText(
                minimumAge
        ).into(binding.b)
    }

    companion object {

        /**
         * The step is set before the fragment is attached, so the title and age lookups in
         * onViewCreated can read it.
         */
        fun createInstance(step: OrderPreferencePage.AgeRestriction) =
                AgeRestrictionFragment().also {
                    it.step = step
                }
    }
}
