/*
 * Holds the order-preference step variants, each a subclass of OrderPreferenceStep nested inside
 * OrderPreferencePage, which only groups them. Every variant carries the product it configures and
 * passes the parent a flag that is either fixed or derived from whether a drink is attached. Each
 * variant flattens itself into an Android Parcel in writeToParcel and rebuilds itself through its
 * CREATOR, so createFromParcel must read the fields in exactly the order they were written.
 * Optional drinks are written as an int marker followed by the product only when present, and
 * lists as a count followed by their elements.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.nordevio.orderandpay.order.menu.model.AddOns
import com.nordevio.orderandpay.order.menu.model.Choice
import com.nordevio.orderandpay.order.menu.model.Portion
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import drinks.DrinkOption
import steps.MultiStep

/**
 * Has no members of its own; callers reach the variants as OrderPreferencePage.None,
 * OrderPreferencePage.Portions and so on, and each variant defines its own parcel layout.
 */
class OrderPreferencePage {

    // Case None
    class None(
        override val product: Product
    ) : OrderPreferenceStep(product, false) {
        /**
         * The parcel holds only the product, so the creator reads back a single Product and
         * nothing else.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<None> {
                override fun createFromParcel(parcel: Parcel): None {
                    return None(
                        Product.CREATOR.createFromParcel(parcel)
                    )
                }

                // arrayOfNulls returns an array of the requested size filled with null, which is
                // what Parcelable.Creator.newArray is expected to return.
                override fun newArray(size: Int): Array<None?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The parent flag is true only when no drink is attached, e.g. Portions(list, burger) passes
     * true while Portions(list, burger, cola) passes false.
     */
    class Portions(
        private val _portions: List<Portion>,
        override val product: Product,
        val drink: Product? = null
    ) : OrderPreferenceStep(product, drink == null) {
        // Only the portions that are meant to be shown
        val portions get() = _portions.filter { it.showPortion }

        /**
         * Writes the full _portions list, hidden entries included, so the filtered portions getter
         * gives the same result after a round trip; that getter builds a new filtered list on
         * every access.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count comes first so the creator knows how many Portion records to read before
            // the product.
            parcel.writeInt(_portions.size)
            _portions.forEach {
                it.writeToParcel(parcel, flags)
            }
            product.writeToParcel(parcel, flags)
            // Writes marker 1 and then the drink, or only 0 when drink is null; the elvis branch
            // is not taken when drink is set because let returns writeToParcel's Unit, which is
            // non-null.
            drink?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<Portions> {
                override fun createFromParcel(parcel: Parcel): Portions {
                    // Reads the count and then that many Portions; the range 1..n is empty when n
                    // is 0, so an empty list is restored without reading any elements.
                    val _portions = ArrayList<Portion>()
                    (1 .. parcel.readInt()).forEach { _ ->
                        _portions.add(Portion.CREATOR.createFromParcel(parcel))
                    }
                    // The product has to be read after all portions and before the drink marker,
                    // mirroring the write order.
                    val product = Product.CREATOR.createFromParcel(parcel)
                    val drink = if(parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel)

                    return Portions(_portions, product, drink

                    )
                }

                override fun newArray(size: Int): Array<Portions?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    /**
     * Implements MultiStep through the mutable numberOfSteps, which defaults to -1; the parent
     * flag is false whether or not a drink is attached.
     */
    class PortionAdditionalOptions(
        val additionalPortionChoices: List<PortionAdditionalChoices>,
        override val product: Product,
        val drink: Product? = null,
        val isCustomisation: Boolean = false,
        override var numberOfSteps: Int = -1
    ) : OrderPreferenceStep(product, false), MultiStep {
        /**
         * Layout: choice count, each choice, product, drink marker with optional drink,
         * isCustomisation as 1 or 0, then numberOfSteps.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(additionalPortionChoices.size)
            additionalPortionChoices.forEach {
                it.writeToParcel(parcel, flags)
            }
            product.writeToParcel(parcel, flags)
            drink?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
            parcel.writeInt(if(isCustomisation) 1 else 0)
            parcel.writeInt(numberOfSteps)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<PortionAdditionalOptions> {
                override fun createFromParcel(parcel: Parcel): PortionAdditionalOptions {
                    // The creator for PortionAdditionalChoices is obtained through
                    // kotlinx.parcelize's parcelableCreator rather than through a CREATOR field.
                    val portionAdditionalChoices = ArrayList<PortionAdditionalChoices>()
                    (1 .. parcel.readInt()).forEach { _ ->
                        portionAdditionalChoices.add(parcelableCreator<PortionAdditionalChoices>().createFromParcel(parcel))
                    }
                    // Kotlin evaluates arguments left to right, so these inline reads consume the
                    // parcel in the written order: product, drink marker and drink, customisation
                    // flag, step count. Any nonzero int reads back as true.
                    return PortionAdditionalOptions(
                        portionAdditionalChoices,
                        Product.CREATOR.createFromParcel(parcel),
                        if(parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<PortionAdditionalOptions?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }


    /**
     * As with Portions, the parent flag is true only when drink is null.
     */
    class Choices(
        val choices: Choice,
        override val product: Product,
        val drink: Product? = null
    ) : OrderPreferenceStep(product, drink == null) {

        /**
         * Layout: the Choice, then the product, then the drink marker with an optional drink.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            choices.writeToParcel(parcel, flags)
            product.writeToParcel(parcel, flags)
            drink?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<Choices> {
                override fun createFromParcel(parcel: Parcel): Choices {
                    // Tests the marker with != 0, so any nonzero value means a drink follows,
                    // matching the writer's 1.
                    return Choices(
                        Choice.CREATOR.createFromParcel(parcel),
                        Product.CREATOR.createFromParcel(parcel),
                        if(parcel.readInt() != 0) Product.CREATOR.createFromParcel(parcel) else null
                    )
                }

                override fun newArray(size: Int): Array<Choices?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * Parent flag is always true; the parcel holds the AddOns followed by the product.
     */
    class Addons(
        val addOns: AddOns,
        override val product: Product
    ) : OrderPreferenceStep(product, true) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            addOns.writeToParcel(parcel, flags)
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<Addons> {
                override fun createFromParcel(parcel: Parcel): Addons {
                    return Addons(
                       AddOns.CREATOR.createFromParcel(parcel),
                       Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<Addons?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Parent flag is always true, and only the product is parceled.
     */
    class IncludesADrink(
        override val product: Product
    ) : OrderPreferenceStep(product, true) {

        /**
         * Not written to the parcel, so an instance rebuilt by CREATOR starts with selectedChoice
         * null; a value set here lasts only as long as this object.
         */
        var selectedChoice: DrinkOption? = null
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<IncludesADrink> {
                override fun createFromParcel(parcel: Parcel): IncludesADrink {
                    return IncludesADrink(
                        Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<IncludesADrink?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }


    /**
     * Unlike the other variants, drink is required here, so it is written and read with no
     * presence marker, directly after the product.
     */
    class AgeRestriction(
        val header: String?,
        val subTitle: String?,
        override val product: Product,
        val drink: Product
    ) : OrderPreferenceStep(product, false) {
        /**
         * writeString accepts null and readString returns null for it, so a missing header or
         * subTitle round-trips as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(header)
            parcel.writeString(subTitle)
            product.writeToParcel(parcel, flags)
            drink.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<AgeRestriction> {
                override fun createFromParcel(parcel: Parcel): AgeRestriction {
                    return AgeRestriction(
                       parcel.readString(),
                       parcel.readString(),
                       Product.CREATOR.createFromParcel(parcel),
                       Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<AgeRestriction?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The nested class shares its name with the model type it wraps, so the model type is always
     * written with its full package name to avoid referring to this class.
     */
    class CommonTillRequest(
        val commonTillRequest: com.nordevio.orderandpay.order.menu.model.CommonTillRequest,
        override val product: Product,
        val customisation: Boolean = false
    ) : OrderPreferenceStep(product, true) {
        /**
         * Layout: the model CommonTillRequest, then the product, then customisation as 1 or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            commonTillRequest.writeToParcel(parcel, flags)
            product.writeToParcel(parcel, flags)
            parcel.writeInt(if(customisation)1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<CommonTillRequest> {
                override fun createFromParcel(parcel: Parcel): CommonTillRequest {
                    return CommonTillRequest(
                        com.nordevio.orderandpay.order.menu.model.CommonTillRequest.CREATOR.createFromParcel(
                            parcel
                        ),
                        Product.CREATOR.createFromParcel(parcel),
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<CommonTillRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Parent flag is always false; previousChoices holds the basket choices made earlier for this
     * product.
     */
    class Recipe(
        val recipeAddons: AddOns,
        val previousChoices: List<BasketProductChoice>,
        override val product: Product
    ) : OrderPreferenceStep(product, false) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Layout: recipe add-ons, the count of previous choices, each choice, then the
            // product, so the add-ons precede the list.
            recipeAddons.writeToParcel(parcel, flags)
            parcel.writeInt(previousChoices.size)
            previousChoices.forEach {
                it.writeToParcel(parcel, flags)
            }
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<Recipe> {
                override fun createFromParcel(parcel: Parcel): Recipe {
                    // The add-ons must be consumed before the count is read, because writeToParcel
                    // writes them first.
                    val addons = AddOns.CREATOR.createFromParcel(parcel)
                    val previousChoice = ArrayList<BasketProductChoice>()
                    (1 .. parcel.readInt()).forEach { _ ->
                        previousChoice.add(BasketProductChoice.CREATOR.createFromParcel(parcel))
                    }
                    return Recipe(
                        addons,
                        previousChoice,
                        Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<Recipe?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Parent flag is always true; choices and product are parceled as a count, each ProductChoice,
     * then the product.
     */
    class BuildYourOwnIncluded(
        val choices: List<ProductChoice>,
        override val product: Product
    ) : OrderPreferenceStep(product, true) {
        /**
         * Same layout as BuildYourOwnAddons, so bytes from one would parse as the other; the
         * CREATOR used must therefore belong to the class that wrote them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(choices.size)
            choices.forEach {
                it.writeToParcel(parcel, flags)
            }
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<BuildYourOwnIncluded> {
                override fun createFromParcel(parcel: Parcel): BuildYourOwnIncluded {
                    val choices = ArrayList<ProductChoice>()
                    (1 .. parcel.readInt()).forEach { _ ->
                        choices.add(ProductChoice.CREATOR.createFromParcel(parcel))
                    }
                    return BuildYourOwnIncluded(
                        choices,
                        Product.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<BuildYourOwnIncluded?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }

    /**
     * Parent flag is always true; the layout is identical to BuildYourOwnIncluded.
     */
    class BuildYourOwnAddons(
        val choices: List<ProductChoice>,
        override val product: Product
    ) : OrderPreferenceStep(product, true) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(choices.size)
            choices.forEach {
                it.writeToParcel(parcel, flags)
            }
            product.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<BuildYourOwnAddons> {
                override fun createFromParcel(parcel: Parcel): BuildYourOwnAddons {
                    // Reads the count, then that many ProductChoice records, then the product; a
                    // zero count yields an empty list.
                    val choices = ArrayList<ProductChoice>()
                    (1 .. parcel.readInt()).forEach { _ ->
                        choices.add(ProductChoice.CREATOR.createFromParcel(parcel))
                    }
                    return (BuildYourOwnAddons(
                        choices,
                        Product.CREATOR.createFromParcel(parcel)
                    ))
                }

                override fun newArray(size: Int): Array<BuildYourOwnAddons?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Implements MultiStep through the mutable numberOfSteps, defaulting to -1; the parent flag is
     * always false.
     */
    class CustomChoice(
        val customChoices: Choice,
        override val product: Product,
        override var numberOfSteps: Int = -1,
        val drink: Product? = null
    ) : OrderPreferenceStep(product, false), MultiStep {

        /**
         * Not written to the parcel, so a recreated CustomChoice starts with previousCustomChoice
         * null.
         */
        var previousCustomChoice: BasketProductChoice? = null

        /**
         * numberOfSteps is written before the drink marker here, the reverse of
         * PortionAdditionalOptions, and the creator below reads in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            customChoices.writeToParcel(parcel, flags)
            product.writeToParcel(parcel, flags)
            parcel.writeInt(numberOfSteps)
            drink?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            } ?: parcel.writeInt(0)
        }

        companion object {
            @JvmField
            val CREATOR =object : Parcelable.Creator<CustomChoice> {
                override fun createFromParcel(parcel: Parcel): CustomChoice {
                    // Arguments are evaluated left to right: Choice, product, step count, then the
                    // drink marker and the optional drink, matching the layout written above.
                    return CustomChoice(
                        Choice.CREATOR.createFromParcel(parcel),
                        Product.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        if(parcel.readInt() == 0) null else Product.CREATOR.createFromParcel(parcel)
                    )
                }

                // Like every other creator in this file, newArray returns a null-filled array of
                // the given size.
                override fun newArray(size: Int): Array<CustomChoice?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
