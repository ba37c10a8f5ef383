/*
 * A basket entry pairs a Product with its quantity and chosen preferences, builds the till
 * free-text lines for it, and decides whether two entries describe the same order. createMessages
 * gathers recipe deviations, common till requests, the product's own free text, portion options,
 * build-your-own selections and menu request text. Each piece passes through formatFreeText, which
 * takes its length, padding character and excluded strings from settings. courseId picks a course
 * from the preferences, and isEqualTo compares the product id and then each preference group in
 * turn.
 */
package com.nordevio.orderandpay.basket.model

import android.os.Parcelable
import com.fasterxml.jackson.databind.type.TypeFactory
import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.orFalse
import extensions.orZero
import extensions.then
import helpers.NNSettingsChar
import json.Mapper
import kotlinx.parcelize.Parcelize
import settings.NNSettingsInt
import settings.NNSettingsString
import java.util.Locale

@Parcelize
data class BasketProduct(
    var product: Product,
    var quantity: Int = 0,
    var preferences: OrderPreferencesChoices? = null,
    var isProductSwiped: Boolean = false,
    var menuRequests: List<MenuRequest> = listOf(),
    var orderedFrom: OrderedFrom = OrderedFrom.BASKET,
    var specialCode: Int? = null,
    var buyNowPresented: Boolean = false
) : Parcelable, BasketCellType {

    /**
     * Every instance reports cell type 1 through BasketCellType.
     */
    override val basketType: Int
        get() = 1

    fun createMessages(): List<String> {
        val cc = preferences?.commonTillRequests?.values?.map {
            it.ctrText.formattedFreeText
        } ?: listOf()

        val ft = product.freeText?.takeIf { it.isNotEmpty() }?.let { listOf(it.formattedFreeText) } ?: listOf()

        val paoList = preferences?.portionAdditionalOptions?.values?.map {
            it.freeText.formattedFreeText
        } ?: listOf()

        val menuRequestFreeText = menuRequests.mapNotNull {
            it.freeText
        }.map { it.formattedFreeText }

        // The message order is fixed: recipe lines, then common till requests, product free text,
        // portion options, build-your-own lines, and menu request text last.
        return recipeMessages() + cc + ft + paoList + byoMessages() + menuRequestFreeText
    }

    /**
     * The first choice found with a non-null, non-zero course wins. If there is none, or there are
     * no preferences, the product's default course is used.
     */
    fun courseId(): Int = preferences?.choices?.values?.find {
        it.productChoice.course != null && it.productChoice.course != 0
    }?.productChoice?.course ?: product.defaultCourseId

    private fun byoMessages(): List<String> {
        if (!product.isByo) return listOf()
        // The list is copied so that sorting it below leaves the preferences' own list untouched.
        val byoSelections = preferences?.byoSelections?.included?.toMutableList() ?: return listOf()

        var excludedChars: List<String> = listOf()
        val type = TypeFactory.defaultInstance().constructCollectionType(List::class.java, String::class.java)
        // If the setting is missing or is not a JSON string list, the exception is swallowed and
        // nothing is excluded.
        try {
            excludedChars = Mapper.get().readValue<List<String>>(
                "BasketProductBYOFreeTextExcludedCharacters".NNSettingsString(),
                type
            )
        } catch (e: Exception) {
        }
        if (byoSelections.size > 1) {
            byoSelections.sortBy { it.productChoice.eposName }
        }

        // Repeats are counted by grouping on name. For example, HAM, CHEESE, HAM sorts to CHEESE,
        // HAM, HAM and yields two lines with quantities 1 and 2, in that order.
        return byoSelections.groupBy { it.productChoice.eposName }.toList().map {
            formatFreeText(
                "BYOIncludedFreeTextFormat".NNSettingsString(mapOf("{QUANTITY}" to it.second.size.toString(), "{PRODUCT_NAME}" to it.first)),
                true,
                excludedChars
            )
        }
    }

    // Optionally uppercases the text, strips excluded text, then pads/truncates to the configured length.
    private fun formatFreeText(text: String, toUpperCase: Boolean, excludedText: List<String>): String {
        val maxLength = "BasketProductMaxFreeTextLength".NNSettingsInt()
        val formattedText = toUpperCase.then { text.uppercase(Locale.ROOT) } ?: text
        // Each excluded string is removed from the text, then the result is padded and cut to
        // maxLength. With maxLength 6 and padding '.', "ab" becomes "ab...." and "abcdefgh"
        // becomes "abcdef".
        return excludedText.fold(formattedText) { acc, excluded ->
            acc.replace(excluded, "")
        }.padEnd(
            maxLength, "BasketProductFreeTextPaddingCharacter".NNSettingsChar()
        ).take(maxLength)
    }

    /**
     * This path is used for plain free text and keeps its case, unlike the recipe and
     * build-your-own lines. It reads its own excluded-characters setting on each access.
     */
    private val String.formattedFreeText: String
        get() {
            var excludedChars: List<String> = listOf()
            val type = TypeFactory.defaultInstance().constructCollectionType(List::class.java, String::class.java)
            try {
                excludedChars = Mapper.get().readValue<List<String>>(
                    "BasketProductFreeTextExcludedCharacters".NNSettingsString(),
                    type
                )
            } catch (e: Exception) {
            }
            return formatFreeText(this, false, excludedChars)
        }

    private fun recipeMessages(): List<String> {
        if (!product.hasRecipe) return listOf()
        val recipeSelections = preferences?.recipeSelections?.toMutableList() ?: return listOf()

        var excludedChars: List<String> = listOf()
        val type = TypeFactory.defaultInstance().constructCollectionType(List::class.java, String::class.java)
        try {
            excludedChars = Mapper.get().readValue<List<String>>(
                "BasketProductRecipeFreeTextExcludedCharacters".NNSettingsString(),
                type
            )
        } catch (e: Exception) {
        }

        // Selections are ordered by chosen quantity, ascending. Each is compared with its recipe
        // quantity, where null counts as 0. For example, recipe 1 and chosen 3 gives an included
        // line with deviation 2; chosen 0 gives a removed line with deviation 1; chosen 1 produces
        // no line.
        return recipeSelections.sortedBy {
            it.quantity
        }.mapNotNull { recipeSelection ->
            val difference = recipeSelection.quantity - recipeSelection.productChoice.recipeQuantity.orZero()
            val productName = recipeSelection.productChoice.freetextLabel ?: recipeSelection.productChoice.eposName
            val replacements = mapOf("{DEVIATION}" to Math.abs(difference).toString(), "{PRODUCT_NAME}" to productName)
            when {
                difference == 0 -> null
                difference > 0 -> "RecipeIncludedFreeTextFormat".NNSettingsString(replacements)
                else -> "RecipeRemovedFreeTextFormat".NNSettingsString(replacements)
            }?.let { formatFreeText(it, true, excludedChars) }
        }
    }

    /**
     * After the id check, two entries with no preferences are equal. When only this entry lacks
     * preferences, the add-on check returns false through orFalse.
     */
    fun isEqualTo(other: BasketProduct): Boolean {
        if (product.productId != other.product.productId) return false
        if (preferences == null && other.preferences == null) return true
        if (preferences?.choices != other.preferences?.choices) return false
        if (preferences?.commonTillRequests != other.preferences?.commonTillRequests) return false
        if (preferences?.portion != other.preferences?.portion) return false
        if (preferences?.customChoice != other.preferences?.customChoice) return false
        if (preferences?.portionAdditionalOptions != other.preferences?.portionAdditionalOptions) return false
        if (!preferences?.doAddOnsMatch(other.preferences?.addOns.orEmpty()).orFalse()) return false
        if (!preferences?.doRecipeMatch(other.preferences?.recipeSelections.orEmpty()).orFalse()) return false
        // Free text is compared only when at least one side has it, so two null texts pass.
        when {
            product.freeText != null || other.product.freeText != null -> {
                if (product.freeText != other.product.freeText) return false
            }
        }
        if (preferences?.byoSelections != other.preferences?.byoSelections) return false
        if (!menuRequestsSame(other.menuRequests)) return false
        return true
    }

    private fun menuRequestsSame(productRequests: List<MenuRequest>): Boolean {
        // The sizes must match and every request of the other entry must appear here, so the order
        // of requests does not matter.
        return productRequests.size.orZero() == menuRequests.size.orZero() && menuRequests.containsAll(productRequests)
    }
}
