/*
 * Holds everything picked for one basket item: the main portion and its extra options, answers to
 * menu choices, add-ons, a custom choice, till requests, a paired drink with its own portion,
 * options, choices and custom choice, recipe selections and build-your-own items. It can travel
 * two ways: Jackson for JSON, and Android Parcelable. For JSON, the map fields whose keys are
 * model objects go through the named custom serializer and deserializer classes. For parcels,
 * writeToParcel and createFromParcel walk the fields in one fixed order. Each nullable field is
 * preceded by a 0/1 flag and each collection by its element count.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.nordevio.orderandpay.order.menu.model.Choice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup
import com.nordevio.orderandpay.order.menu.model.Portion
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductChoice

/**
 * Every property has a default, so OrderPreferencesChoices() is an empty selection with no
 * portion, no drink and empty collections.
 */
data class OrderPreferencesChoices (

    var portion: Portion? = null,

    @JsonDeserialize(using = PortionOptionsDeserializer::class)
    @JsonSerialize(using = PortionOptionsSerializer::class)
    var portionAdditionalOptions: MutableMap<PortionAdditionalChoices, PortionAdditionalOption> = mutableMapOf(),

    @JsonDeserialize(using = ChoicesDeserializer::class)
    @JsonSerialize(using = ChoicesSerializer::class)
    var choices: MutableMap<Choice, BasketProductChoice> = mutableMapOf(),

    var addOns: MutableList<BasketProductChoice> = mutableListOf(),

    var customChoice: BasketProductChoice? = null,

    @JsonDeserialize(using = CommonTillRequestDeserializer::class)
    @JsonSerialize(using = CommonTillRequestSerializer::class)
    var commonTillRequests: MutableMap<CommonTillRequestChoiceGroup, CommonTillRequestChoice> = mutableMapOf(),

    var drink: Product? = null,

    var drinkPortion: Portion? = null,

    @JsonDeserialize(using = PortionOptionsDeserializer::class)
    @JsonSerialize(using = PortionOptionsSerializer::class)
    var drinkPortionAdditionalOptions: MutableMap<PortionAdditionalChoices, PortionAdditionalOption> = mutableMapOf(),

    @JsonDeserialize(using = ChoicesDeserializer::class)
    @JsonSerialize(using = ChoicesSerializer::class)
    var drinkChoices: MutableMap<Choice, BasketProductChoice> = mutableMapOf(),

    var drinkCustomChoice: BasketProductChoice? = null,

    var recipeSelections: MutableList<BasketProductChoice> = mutableListOf(),

    var byoIncludedItems: MutableList<ProductChoice> = mutableListOf(),
    var byoAddonItems: MutableList<ProductChoice> = mutableListOf(),
    var byoSelections: OrderPreferencesByoSelections? = null

) : Parcelable {

    // Order is ignored, so [A, B] matches [B, A]. intersect returns a set using equals, so the
    // second test counts distinct elements of this.addOns that also appear in the argument; the
    // size check rules out extra elements in the argument.
    fun doAddOnsMatch(addOns: List<BasketProductChoice>) =
            this.addOns.size == addOns.size
                    && this.addOns.size == this.addOns.intersect(addOns).size

    // Same rule as doAddOnsMatch, applied to recipeSelections: the sizes must be equal and the
    // distinct shared elements must number as many as recipeSelections.
    fun doRecipeMatch(recipe: List<BasketProductChoice>) =
            this.recipeSelections.size == recipe.size
                    && this.recipeSelections.size == this.recipeSelections.intersect(recipe).size

    // Keeps only entries whose group key is mandatory and returns the chosen values; filterKeys
    // keeps the map's insertion order, so the list follows the order the groups were added.
    fun getMandatoryCommonTillRequests() = commonTillRequests.filterKeys { it.isMandatory }.values.toList()

    // Complement of getMandatoryCommonTillRequests: together the two lists hold every value of
    // commonTillRequests exactly once.
    fun getNonMandatoryCommonTillRequests() = commonTillRequests.filterKeys { it.isMandatory.not() }.values.toList()

    // The write sequence here is the parcel format; createFromParcel reads it back positionally,
    // so any added or reordered field must change both methods in step.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // A flag of 0 means null, and nothing else is written for this field. The ?. call is
            // still needed because a mutable property is not smart-cast after the null check.
            if (portion == null) {
                writeInt(0)
            } else {
                writeInt(1)
                portion?.writeToParcel(this, flags)
            }

            // Maps are written as a count followed by alternating key and value, e.g. two entries
            // give 2, k1, v1, k2, v2.
            writeInt(portionAdditionalOptions.size)
            for ((key, value) in portionAdditionalOptions) {
                key.writeToParcel(this, flags)
                value.writeToParcel(this, flags)
            }

            writeInt(choices.size)
            for ((key, value) in choices) {
                key.writeToParcel(this, flags)
                value.writeToParcel(this, flags)
            }

            // Lists are written as their size followed by each element in list order.
            writeInt(addOns.size)
            for (it in addOns) {
                it.writeToParcel(this, flags)
            }

            if (customChoice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                customChoice?.writeToParcel(this, flags)
            }

            writeInt(commonTillRequests.size)
            for ((key, value) in commonTillRequests) {
                key.writeToParcel(this, flags)
                value.writeToParcel(this, flags)
            }

            // From here the drink fields repeat the main item's layout: flag, flag, option map,
            // choice map, flag.
            if (drink == null) {
                writeInt(0)
            } else {
                writeInt(1)
                drink?.writeToParcel(this, flags)
            }

            if (drinkPortion == null) {
                writeInt(0)
            } else {
                writeInt(1)
                drinkPortion?.writeToParcel(this, flags)
            }

            writeInt(drinkPortionAdditionalOptions.size)
            for ((key, value) in drinkPortionAdditionalOptions) {
                key.writeToParcel(this, flags)
                value.writeToParcel(this, flags)
            }

            writeInt(drinkChoices.size)
            for ((key, value) in drinkChoices) {
                key.writeToParcel(this, flags)
                value.writeToParcel(this, flags)
            }

            if (drinkCustomChoice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                drinkCustomChoice?.writeToParcel(this, flags)
            }

            // Recipe selections, then the two build-your-own lists, follow the same
            // size-then-elements layout.
            writeInt(recipeSelections.size)
            for (it in recipeSelections) {
                it.writeToParcel(this, flags)
            }

            writeInt(byoIncludedItems.size)
            for (it in byoIncludedItems) {
                it.writeToParcel(this, flags)
            }

            writeInt(byoAddonItems.size)
            for (it in byoAddonItems) {
                it.writeToParcel(this, flags)
            }

            // byoSelections is the last field written, so it is also the last value
            // createFromParcel reads.
            if (byoSelections == null) {
                writeInt(0)
            } else {
                writeInt(1)
                byoSelections?.writeToParcel(this, flags)
            }
        }
    }

    // Returns 0, meaning the parcel holds no file descriptors.
    override fun describeContents(): Int = 0

    // Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
    // up when it rebuilds the object from a parcel.
    companion object CREATOR : Parcelable.Creator<OrderPreferencesChoices> {
        override fun createFromParcel(parcel: Parcel): OrderPreferencesChoices {
            // Arguments are positional and Kotlin evaluates them left to right, so each read
            // consumes the parcel in exactly the order writeToParcel produced.
            return OrderPreferencesChoices(
                parcel.run { if (readInt() == 0) null else Portion.CREATOR.createFromParcel(this) },
                mutableMapOf<PortionAdditionalChoices, PortionAdditionalOption>().apply {
                    // The count is read once to drive repeat; inside put, the key is read before
                    // the value, matching the write order.
                    repeat(parcel.readInt()) {
                        put(
                            parcelableCreator<PortionAdditionalChoices>().createFromParcel(parcel),
                            parcelableCreator<PortionAdditionalOption>().createFromParcel(parcel)
                        )
                    }
                },
                mutableMapOf<Choice, BasketProductChoice>().apply {
                    repeat(parcel.readInt()) {
                        put(
                            Choice.CREATOR.createFromParcel(parcel),
                            BasketProductChoice.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                mutableListOf<BasketProductChoice>().apply {
                    // Rebuilds addOns from its count; a count of 0 gives an empty mutable list
                    // rather than null.
                    repeat(parcel.readInt()) {
                        add(BasketProductChoice.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.run { if (readInt() == 0) null else BasketProductChoice.CREATOR.createFromParcel(this) },
                mutableMapOf<CommonTillRequestChoiceGroup, CommonTillRequestChoice>().apply {
                    // Till-request groups and their chosen values are read as key then value
                    // pairs, in the order they were written.
                    repeat(parcel.readInt()) {
                        put(
                                CommonTillRequestChoiceGroup.CREATOR.createFromParcel(parcel),
                                CommonTillRequestChoice.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                parcel.run { if (readInt() == 0) null else Product.CREATOR.createFromParcel(this) },
                parcel.run { if (readInt() == 0) null else Portion.CREATOR.createFromParcel(this) },
                mutableMapOf<PortionAdditionalChoices, PortionAdditionalOption>().apply {
                    // Second PortionAdditionalChoices map, the drink's, read exactly like the main
                    // portion's options.
                    repeat(parcel.readInt()) {
                        put(
                                parcelableCreator<PortionAdditionalChoices>().createFromParcel(parcel),
                                parcelableCreator<PortionAdditionalOption>().createFromParcel(parcel)
                        )
                    }
                },
                mutableMapOf<Choice, BasketProductChoice>().apply {
                    repeat(parcel.readInt()) {
                        put(
                            Choice.CREATOR.createFromParcel(parcel),
                            BasketProductChoice.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                parcel.run { if (readInt() == 0) null else BasketProductChoice.CREATOR.createFromParcel(this) },
                mutableListOf<BasketProductChoice>().apply {
                    // recipeSelections, read from its count; the two ProductChoice lists that
                    // follow are byoIncludedItems and then byoAddonItems.
                    repeat(parcel.readInt()) {
                        add(BasketProductChoice.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<ProductChoice>().apply {
                    repeat(parcel.readInt()) {
                        add(ProductChoice.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<ProductChoice>().apply {
                    repeat(parcel.readInt()) {
                        add(ProductChoice.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.run { if (readInt() == 0) null else parcelableCreator<OrderPreferencesByoSelections>().createFromParcel(this) }
            )
        }

        /**
         * Required by Parcelable.Creator; it returns an array of the given size with every slot
         * null.
         */
        override fun newArray(size: Int): Array<OrderPreferencesChoices?> {
            return arrayOfNulls(size)
        }
    }
}
