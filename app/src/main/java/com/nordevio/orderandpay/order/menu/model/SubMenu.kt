package com.nordevio.orderandpay.order.menu.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/**
 * Optional structure within the [Menu] containing embedded [ProductGroup]s and nested [SubMenu]s.
 */
@Parcelize
data class SubMenu(
        @JsonProperty(value = "action") val action: String?,
        @JsonProperty(value = "headerText") val headerText: String?,
        @JsonProperty(value = "headerDescription") val headerDescription: String?,
        @JsonProperty(value = "linkId") val linkId: String?,
        @JsonProperty(value = "isIncludesDrink") val isIncludesADrink: Boolean = false,
        @JsonProperty(value = "noThanksIcon") val noThanksIcon: String?,
        @JsonProperty(value = "addOns") val addOns: AddOns?,
        @JsonProperty(value = "listId") val listId: String?,
        @JsonProperty(value = "productGroups") val productGroups: MutableList<ProductGroup> = mutableListOf(),
        @JsonProperty(value = "subMenu") val nestedSubMenu: MutableList<SubMenu> = mutableListOf()
) : Parcelable {

  /**
   * Returns this and all children (including nested children), as a new list.
   * @return A novel list containing all of this and all nested children.
   */
  fun children(): List<SubMenu> {
    // Pre-order, depth-first: this comes first, then each nested SubMenu followed by all its own
    // descendants before the next sibling. With no nested SubMenus the list holds only this.
    val list = mutableListOf(this)
    nestedSubMenu.forEach { list.addAll(it.children()) }
    return list
  }

  /**
   * Creates a complete deep-copy of this [SubMenu].
   * @return This [SubMenu] and all underlying [ProductGroup]s and nested [SubMenu]s.
   */
  fun deepCopy(): SubMenu {
    // copy() alone would share both mutable lists with the original; rebuilding them from deep
    // copies keeps edits to either tree from reaching the other.
    return copy(
        nestedSubMenu = nestedSubMenu.map { it.deepCopy() }.toMutableList(),
        productGroups = productGroups.map { it.deepCopy() }.toMutableList()
    )
  }

  /**
   * Checks the value in [headerText].
   * @param subMenu The instance of [SubMenu] for comparison.
   * @return True if headerText is shared.
   */
  fun equalsHeaderText(subMenu: SubMenu): Boolean = headerText == subMenu.headerText

}
