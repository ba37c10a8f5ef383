/*
 * Draws the customise button and a one-line summary of a product's chosen options. init(product)
 * passes non-null preferences to init(preferences), which builds a list of recipe entries,
 * optional till requests, portion and drink portion options, then one custom choice name. Phrases
 * listed in a settings JSON array are stripped from that name before everything is joined with a
 * separator from settings.
 */
package com.nordevio.orderandpay.order.addtobag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.fasterxml.jackson.databind.type.TypeFactory
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalOption

import json.Mapper

import helpers.BottomSheetHelper
import helpers.RecipeFormatter
import helpers.endCommaRemoval
import helpers.showIfNotBlank

import extensions.gone
import extensions.layoutInflater
import extensions.show

import settings.NNSettingsString

import com.nordevio.orderandpay.databinding.CustomiseCellBinding

class CustomiseCell
constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    // Passing this as the parent attaches the inflated layout to the cell.
    val binding = CustomiseCellBinding.inflate(layoutInflater(), this)

    init {
        orientation = VERTICAL
        binding.customiseButtonTitle.text = NNSettingsString("ProductCustomiseButtonTitleText")
    }

    fun hideTopSeparator() {
        binding.customiseButtonTopSeparator.gone()
    }

    /**
     * Shows the summary of the product's [OrderPreferencesChoices], if it has any.
     */
    fun init(product: BasketProduct) {
        // Null preferences leave the cell's visibility and text unchanged.
        product.preferences?.run(::init)
    }

    /**
     * Joins the recipe, till requests, portion and drink portion options and the custom choice
     * into a summary shown under the customise button.
     */
    fun init(preferences: OrderPreferencesChoices) {
        val details = RecipeFormatter.getRecipeStringForPreferences(preferences) +
            preferences.getNonMandatoryCommonTillRequests().map(CommonTillRequestChoice::displayName) +
            preferences.portionAdditionalOptions.values.map(PortionAdditionalOption::displayText) +
            preferences.drinkPortionAdditionalOptions.values.map(PortionAdditionalOption::displayText)
        // The food custom choice takes priority over the drink one, and neither gives an empty
        // name.
        val customChoiceName = (preferences.customChoice?.productChoice
            ?: preferences.drinkCustomChoice?.productChoice)?.displayName ?: ""

        // Phrases to strip from the custom choice name; none if the setting can't be parsed
        val type = TypeFactory.defaultInstance().constructCollectionType(List::class.java, String::class.java)
        // An unreadable setting yields an empty list, so nothing is stripped from the name.
        val excludedPhrases: List<String> = try {
            Mapper.get().readValue(NNSettingsString("BasketNoSelectionExcludedPhrases"), type)
        } catch (e: Exception) {
            emptyList()
        }

        // For example, details ["Large", "No ice"] and name "Oat milk" with separator ", " give
        // "Large, No ice, Oat milk". An empty name still adds a final empty entry.
        val summary = (details + BottomSheetHelper.removeExcludedCharacters(customChoiceName, excludedPhrases))
            .joinToString(NNSettingsString("ProductCustomiseButtonDetailSeparator"))
            .endCommaRemoval()
        binding.customiseButtonSubtext.showIfNotBlank(summary)
        // The cell is made visible even when the summary is blank.
        this.show()
    }
}
