/*
 * Product is a menu product that is built from JSON by Jackson and carried between Android
 * components as a Parcelable. Named JSON fields fill the constructor properties. Any other field
 * goes through anySetter into the mutable filters map, and init also adds the calorie count there.
 * The derived option lists are computed once, at construction. The query helpers read the current
 * AppSession menus, so their results depend on what the session holds when they are called.
 * writeToParcel and createFromParcel must stay in step, writing and reading every value in the
 * same order.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.notifyme.model.NotifyType
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalChoices

import extensions.isNotNullOrEmpty

import extensions.orFalse
import extensions.then

import localisation.`object`

import cells.CellDisplay

import editionlist.ListItem

import session.AppSession

import searchadapter.SearchableItem

/**
 * Because this is a data class, equals, hashCode, toString and copy cover every constructor
 * property, including the mutable filters map. They do not cover isExpanded or the two derived
 * lists declared in the body.
 */
data class Product(
        @JsonProperty("displayName") val displayName: String,
        @JsonProperty("description") val description: String,
        @JsonProperty("freeText") val freeText: String?,
        @JsonProperty("image") val image: String,
        @JsonProperty("minimumAge") val minimumAge: Int,
        @JsonProperty("calories") val calories: Int,
        @JsonProperty("displayCalories") val displayCalories: String,
        @JsonProperty("defaultPortionId") val defaultPortionId: Long,
        @JsonProperty("defaultPortionName") val defaultPortionName: String?,
        @JsonProperty("menuId") val menuId: Int,
        @JsonProperty("productId") val productId: Long,
        @JsonProperty("variantId") val variantId: String = "",
        @JsonProperty("defaultCourseId") val defaultCourseId: Int,
        @JsonProperty("iOrderDisplayId") @get:JsonProperty("iOrderDisplayId") val iOrderDisplayId: Int,
        @JsonProperty("displayPrice") val displayPrice: String,
        @JsonProperty("displayPriceLabel") val displayPriceLabel: String?,
        @JsonProperty("priceValue") val priceValue: Double,
        @JsonProperty("eposName") val eposName: String,
        @JsonProperty("showAllergenBadge") val showAllergenBadge: Boolean = false,
        @JsonProperty("promoText") val promoText: String,
        @JsonProperty("hasInfo") val hasInfo: Boolean,
        @JsonProperty("includesADrink") val includesADrink: Boolean,
        @JsonProperty("portions") val portions: List<Portion>,
        @JsonProperty("choices") val choices: List<Choice>,
        @JsonProperty("useChoicesLists") val useChoicesLists: Boolean = false,
        @JsonProperty("excludeChoices") val excludeChoices: List<Long> = emptyList(),
        @JsonProperty("canAddOn") val canAddOn: Boolean,
        @JsonProperty("excludeAddOn") val excludeAddOn: List<Long>,
        @JsonProperty("chilliHeat") val chiliHeat: Int,
        @JsonProperty("commonTillRequests") val commonTillRequests: List<CommonTillRequest>,
        @JsonProperty("iconsToShow") val iconsToShow: List<String>,
        @JsonProperty("leadingIcons") val leadingIcons: List<String>,
        @JsonProperty("isByo") val isByo: Boolean = false,
        @JsonProperty("byoItems") val byoItems: Int = 0,
        @JsonProperty("additionalPortionOptions") val additionalPortionOptionsList: List<AdditionalPortionOption> = emptyList(),
        @JsonProperty("keywords") val keywords: List<String> = emptyList(),
        @JsonProperty("addOnList") val addOnList: List<String> = emptyList(),
        @JsonProperty("addOnTitle") val addOnTitle: String?,
        @JsonProperty("promoDisplayPrice") val promoDisplayPrice: String?,
        @JsonProperty("promoPriceValue") val promoPriceValue: Double?,
        @JsonProperty("promoPriceLabel") val promoPriceLabel: String?,
        @JsonProperty("prePriceLabel") val prePriceLabel: String?,
        @JsonProperty("canReorder") val canReorder: Boolean? = null,
        @JsonProperty("productDescTitle") val productDescriptionTitle: String? = null,
        @JsonProperty("isSpecial") val isSpecial: Boolean = false,
        @JsonProperty("hasRecipe") val hasRecipe: Boolean = false,
        @JsonProperty("isInTheCellar") val isInTheCellar: Boolean = false,
        @JsonProperty("hidePrice") val hidePrice: Boolean = false,
        @JsonProperty("notifyType") val notifyType: NotifyType?,
        @JsonProperty("showPreferencesQuantity") val showPreferencesQuantity: Boolean = false,
        @JsonProperty("badges") val badges: List<String> = emptyList(),
        @JsonProperty("recipeItemsList") val recipeItemsList: List<String> = emptyList(),
        @JsonProperty("uniqueId") val uniqueId: String?,
        @JsonProperty("infoMessages") val infoMessages: List<String>?,
        @JsonProperty("infoTextMessages") val infoTextMessages: List<String>?,
        val filters: MutableMap<String, Any> = mutableMapOf()
) : CellDisplay.Cell, Parcelable, SearchableItem, ListItem {

    // isExpanded is not a constructor property and writeToParcel never writes it, so it goes back
    // to false after a parcel round trip or a copy.
    @JsonIgnore
    var isExpanded = false

    // Unknown JSON fields are collected as filters; nested maps are flattened into them
    @JsonAnySetter
    fun anySetter(key: String, value: Any?) {
        // Null values are dropped, so this method never puts null into filters.
        value ?: return
        // Each entry of a nested object whose key is a String and whose value is non-null is
        // copied to the top level of filters. For example, "dietary": {"vegan": true} stores
        // filters["vegan"] = true. Entries with non-String keys or null values are skipped.
        if (value is Map<*, *>) {
            value.forEach { (mapKey, mapValue) ->
                (mapKey as? String)?.let { stringKey ->
                    mapValue?.let { filters[stringKey] = mapValue }
                }
            }
        }
        // The whole value is stored under its own key after any flattening. A nested key with the
        // same name as the outer key is therefore overwritten by the outer value, and a later JSON
        // field replaces an earlier one.
        filters[key] = value
    }

    // ifBlank turns an empty or whitespace-only variantId into null, so the elvis falls back to
    // productId. With variantId "" and productId 42 the id is "42"; with variantId "7a" it is
    // "7a".
    public override val id
        get() = this.variantId.ifBlank { null } ?: this.productId.toString()

    // A "Spritzer" option is added when any portion is a spritzer
    @JsonIgnore
    val additionalPortionOptions: List<AdditionalPortionOption> =
            if (portions.any { it.isSpritzer })
                // The extra option is added here, but only additionalPortionOptionsList is
                // parcelled. After unparcelling it is recomputed rather than duplicated. For
                // example, two base options plus a spritzer portion give three entries, before and
                // after a round trip.
                additionalPortionOptionsList + listOf(AdditionalPortionOption("Spritzer", true))
            else additionalPortionOptionsList

    // This initializer reads additionalPortionOptions, so it must stay declared below that
    // property. For each visible option it builds the key "AdditionalPortionOption" plus the
    // option's feature and passes it to the `object` extension, with "" and the target class.
    // Options for which that call yields null are left out, and the order of the rest is kept.
    @JsonIgnore
    val portionAdditionalChoices: List<PortionAdditionalChoices> =
            additionalPortionOptions
                    .filter { it.visible }
                    .mapNotNull {
                        ("AdditionalPortionOption${it.feature}").`object`("", PortionAdditionalChoices::class.java)
                    }

    // This runs on every construction, including createFromParcel, so "calories" is always in
    // filters even when the JSON had no unknown fields. Any value put under that key during
    // construction is overwritten here. Jackson's any-setter runs only after construction, so a
    // later unknown top-level field or nested key named "calories" can still replace it.
    init {
        this.filters["calories"] = calories
    }

    // Both overrides forward to the single inherited default implementation and add no logic.
    override fun getCellHeight() = super.getCellHeight()

    override val isAvailable get() = super.isAvailable

    // The product counts as customisable if any one of these holds. Because
    // additionalPortionOptions includes the appended spritzer option, a single spritzer portion is
    // enough to make it true.
    @JsonIgnore
    fun isCustomisable() = additionalPortionOptions.isNotNullOrEmpty() ||
            commonTillRequests.any { !it.showAlways } ||
            hasRecipe ||
            choices.any { it.relatedToCustomise }

    // The promotional price applies only when all four values are present; a promo price without
    // labels returns false.
    fun hasPromotionalPrice() =
            promoDisplayPrice != null && promoPriceLabel != null && displayPriceLabel != null && promoPriceValue != null

    // The two flags must match each choice exactly, so the defaults select choices related to
    // neither portions nor customisation.
    fun multipleOptionChoices(relatedToPortion: Boolean = false, relatedToCustomise: Boolean = false)
            : List<Choice> =
            if (useChoicesLists) {
                // With shared choice lists, the lists come from the session menu whose menuId
                // matches, minus any ids in excludeChoices. If the session has no filtered menu or
                // no menu matches, the result is empty.
                AppSession.userFilteredMenu?.menus?.firstOrNull { it.menuId == menuId }?.choicesLists
                        ?.filter { it.relatedToPortions == relatedToPortion }
                        ?.filter { it.relatedToCustomise == relatedToCustomise }
                        ?.filter { it.choiceId !in excludeChoices }
                        ?: emptyList()
            } else {
                // Own choices skip excludeChoices. They keep only entries with more than one
                // option, because single-option choices go through singleOptionChoices instead.
                choices
                        .filter { it.relatedToPortions == relatedToPortion }
                        .filter { it.relatedToCustomise == relatedToCustomise }
                        .filter { it.productChoices.size > 1 }
            }

    // This ignores the portion and customise flags. Every choice with exactly one option is
    // pre-selected here, without user input.
    @JsonIgnore
    fun singleOptionChoices(): Map<Choice, BasketProductChoice> = choices
            .filter { it.productChoices.size == 1 }
            .associateWith {
                // The only option becomes the basket selection, with quantity 1 and that option's
                // own price as the tariff.
                BasketProductChoice(
                        productChoice = it.productChoices.first(),
                        quantity = 1,
                        tariffPrice = it.productChoices.first().priceValue)
            }

    // The result is null when no add-on menu is loaded or when no sub-menu listed in addOnList has
    // add-ons.
    @JsonIgnore
    fun getAddons() =
        AppSession.addOnMenu?.subMenu?.filter { addOnList.contains(it.listId) }?.mapNotNull { it.addOns }
                ?.run {
                    // The first matching add-on group supplies every field except productChoices.
                    // Those are the options of all matched groups merged in order, minus products
                    // whose id is in excludeAddOn.
                    firstOrNull()?.copy(productChoices = flatMap { it.productChoices }
                            .filter { !excludeAddOn.contains(it.productId).orFalse() })
                }

    // This works like getAddons but uses recipeItemsList and applies no exclusions.
    @JsonIgnore
    fun getRecipeAddons() =
        AppSession.addOnMenu?.subMenu?.filter { recipeItemsList.contains(it.listId) }?.mapNotNull { it.addOns }
                ?.run {
                    firstOrNull()?.copy(productChoices = flatMap { it.productChoices })
                }

    // This returns the matched add-on groups as separate entries, without merging.
    @JsonIgnore
    fun getRecipeAddonsList() =
            AppSession.addOnMenu?.subMenu?.filter { recipeItemsList.contains(it.listId) }?.mapNotNull { it.addOns }

    // Cellar products use view type 5. When then yields null, as it does for other products, the
    // elvis gives 2.
    override fun viewType() = isInTheCellar.then { 5 } ?: 2

    override fun searchAdapterViewType() = 21

    @JsonIgnore
    fun getCustomChoice() = choices.firstOrNull { it.relatedToCustomise }

    override fun describeContents() = 0

    // Booleans are written as 1 or 0. Nullable Strings and String lists go through writeString and
    // writeStringList, which keep null. Nullable numbers and objects are written as a presence int
    // followed by the value only when it is present.
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(displayName)
            writeString(description)
            writeString(freeText)
            writeString(image)
            writeInt(minimumAge)
            writeInt(calories)
            writeString(displayCalories)
            writeLong(defaultPortionId)
            writeString(defaultPortionName)
            writeInt(menuId)
            writeLong(productId)
            writeString(variantId)
            writeInt(defaultCourseId)
            writeInt(iOrderDisplayId)
            writeString(displayPrice)
            writeString(displayPriceLabel)
            writeDouble(priceValue)
            writeString(eposName)
            writeInt(if (showAllergenBadge) 1 else 0)
            writeString(promoText)
            writeInt(if (hasInfo) 1 else 0)
            writeInt(if (includesADrink) 1 else 0)
            // Each list is written as its size followed by its items, which is the count
            // createFromParcel passes to List(size).
            writeInt(portions.size)
            portions.forEach { it.writeToParcel(out, flags) }
            writeInt(choices.size)
            choices.forEach { it.writeToParcel(out, flags) }
            writeInt(if (useChoicesLists) 1 else 0)
            writeInt(excludeChoices.size)
            excludeChoices.forEach { writeLong(it) }
            writeInt(if (canAddOn) 1 else 0)
            writeInt(excludeAddOn.size)
            excludeAddOn.forEach { writeLong(it) }
            writeInt(chiliHeat)
            writeInt(commonTillRequests.size)
            commonTillRequests.forEach { it.writeToParcel(out, flags) }
            writeStringList(iconsToShow)
            writeStringList(leadingIcons)
            writeInt(if (isByo) 1 else 0)
            writeInt(byoItems)
            writeInt(additionalPortionOptionsList.size)
            additionalPortionOptionsList.forEach { it.writeToParcel(out, flags) }
            writeStringList(keywords)
            writeStringList(addOnList)
            writeString(addOnTitle)
            writeString(promoDisplayPrice)
            // For example, 3.5 is written as 1 then 3.5, while null is written as a single 0.
            if (promoPriceValue == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(promoPriceValue)
            }
            writeString(promoPriceLabel)
            writeString(prePriceLabel)
            // The three possible states are written as: null → 0, true → 1 then 1, false → 1 then
            // 0.
            if (canReorder == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (canReorder) 1 else 0)
            }
            writeString(productDescriptionTitle)
            writeInt(if (isSpecial) 1 else 0)
            writeInt(if (hasRecipe) 1 else 0)
            writeInt(if (isInTheCellar) 1 else 0)
            writeInt(if (hidePrice) 1 else 0)
            if (notifyType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // NotifyType writes its own fields after the presence flag, and NotifyType.CREATOR
                // must read them back in the same order.
                notifyType.writeToParcel(this, flags)
            }
            writeInt(if (showPreferencesQuantity) 1 else 0)
            writeStringList(badges)
            writeStringList(recipeItemsList)
            writeString(uniqueId)
            // These two lists are nullable. writeStringList records null, and
            // createStringArrayList reads it back as null.
            writeStringList(infoMessages)
            writeStringList(infoTextMessages)
            // The filters map is written as its entry count, then a key and value per entry. Each
            // value must be a type Parcel.writeValue accepts, such as the strings, numbers,
            // booleans, lists and maps that Jackson produces.
            writeInt(filters.size)
            filters.forEach { entry ->
                writeString(entry.key)
                writeValue(entry.value)
            }
        }
    }

    // Android finds this creator through the static field named CREATOR, which the companion's
    // name provides.
    companion object CREATOR : Parcelable.Creator<Product> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Product {
            // Kotlin evaluates named arguments in the order they are written here, and each one
            // consumes the next value from the parcel. They must stay in exactly the order
            // writeToParcel writes them. A null where the code uses !! throws a
            // NullPointerException.
            return Product(
                    displayName = parcel.readString()!!,
                    description = parcel.readString()!!,
                    freeText = parcel.readString(),
                    image = parcel.readString()!!,
                    minimumAge = parcel.readInt(),
                    calories = parcel.readInt(),
                    displayCalories = parcel.readString()!!,
                    defaultPortionId = parcel.readLong(),
                    defaultPortionName = parcel.readString(),
                    menuId = parcel.readInt(),
                    productId = parcel.readLong(),
                    variantId = parcel.readString()!!,
                    defaultCourseId = parcel.readInt(),
                    iOrderDisplayId = parcel.readInt(),
                    displayPrice = parcel.readString()!!,
                    displayPriceLabel = parcel.readString(),
                    priceValue = parcel.readDouble(),
                    eposName = parcel.readString()!!,
                    showAllergenBadge = parcel.readInt() != 0,
                    promoText = parcel.readString()!!,
                    hasInfo = parcel.readInt() != 0,
                    includesADrink = parcel.readInt() != 0,
                    portions = List(parcel.readInt()) { Portion.CREATOR.createFromParcel(parcel) },
                    choices = List(parcel.readInt()) { Choice.CREATOR.createFromParcel(parcel) },
                    useChoicesLists = parcel.readInt() != 0,
                    excludeChoices = List(parcel.readInt()) { parcel.readLong() },
                    canAddOn = parcel.readInt() != 0,
                    excludeAddOn = List(parcel.readInt()) { parcel.readLong() },
                    chiliHeat = parcel.readInt(),
                    commonTillRequests = List(parcel.readInt()) { CommonTillRequest.CREATOR.createFromParcel(parcel) },
                    iconsToShow = parcel.createStringArrayList()!!,
                    leadingIcons = parcel.createStringArrayList()!!,
                    isByo = parcel.readInt() != 0,
                    byoItems = parcel.readInt(),
                    additionalPortionOptionsList = List(parcel.readInt()) { AdditionalPortionOption.CREATOR.createFromParcel(parcel) },
                    keywords = parcel.createStringArrayList()!!,
                    addOnList = parcel.createStringArrayList()!!,
                    addOnTitle = parcel.readString(),
                    promoDisplayPrice = parcel.readString(),
                    promoPriceValue = if (parcel.readInt() == 0) null else parcel.readDouble(),
                    promoPriceLabel = parcel.readString(),
                    prePriceLabel = parcel.readString(),
                    canReorder = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    productDescriptionTitle = parcel.readString(),
                    isSpecial = parcel.readInt() != 0,
                    hasRecipe = parcel.readInt() != 0,
                    isInTheCellar = parcel.readInt() != 0,
                    hidePrice = parcel.readInt() != 0,
                    notifyType = if (parcel.readInt() == 0) null else NotifyType.CREATOR.createFromParcel(parcel),
                    showPreferencesQuantity = parcel.readInt() != 0,
                    badges = parcel.createStringArrayList()!!,
                    recipeItemsList = parcel.createStringArrayList()!!,
                    uniqueId = parcel.readString(),
                    infoMessages = parcel.createStringArrayList(),
                    infoTextMessages = parcel.createStringArrayList(),
                    filters = mutableMapOf<String?, Any?>().apply {
                        // The map is rebuilt with nullable types and then cast, which is why the
                        // unchecked-cast warning is suppressed. The init block then sets
                        // "calories" again to the same value.
                        repeat(parcel.readInt()) {
                            put(parcel.readString(), parcel.readValue(Product::class.java.classLoader))
                        }
                    } as MutableMap<String, Any>
            )
        }

        /**
         * newArray is required by Parcelable.Creator and returns an array of the requested size
         * filled with nulls.
         */
        override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
    }

}
