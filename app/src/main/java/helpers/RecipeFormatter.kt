package helpers

import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.orZero
import settings.NNSettingsString

object RecipeFormatter {

    /**
     * One line per recipe item whose quantity differs from the recipe: the formats
     * `RecipeIncludedFreeTextFormat` (more) and `RecipeRemovedFreeTextFormat` (fewer), as in the
     * basket's free text.
     */
    fun getRecipeStringForPreferences(preferences: OrderPreferencesChoices): List<String> =
        preferences.recipeSelections.mapNotNull { selection ->
            val difference = selection.quantity - selection.productChoice.recipeQuantity.orZero()
            val replacements = mapOf(
                "{DEVIATION}" to Math.abs(difference).toString(),
                "{PRODUCT_NAME}" to selection.productChoice.displayName
            )
            when {
                difference > 0 -> NNSettingsString("RecipeIncludedFreeTextFormat", replacements)
                difference < 0 -> NNSettingsString("RecipeRemovedFreeTextFormat", replacements)
                else -> null
            }
        }
}
