/*
 * Holds one menu mapped from JSON and passed between Android components as a Parcelable, with
 * nested sub-menus that can be flattened or deep-copied.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

@Parcelize
data class Menu(
    @JsonProperty("action")
    val action: String?,
    @JsonProperty("image")
    val image: String,
    @JsonProperty("subMenuImage")
    val subMenuImage: String,
    @JsonProperty("name")
    val name: String,
    @JsonProperty("menuId")
    val menuId: Int,
    @JsonProperty("linkId")
    val linkId: String?,
    @JsonProperty("useLocalIncludesDrink")
    val useLocalIncludesDrink: Boolean,
    @JsonProperty("choicesLists")
    val choicesLists: List<Choice> = emptyList(),
    @JsonProperty("isAddOnMenu")
    val isAddOnMenu: Boolean = false,
    @JsonProperty("showMenu")
    val showMenu: Boolean,
    @JsonProperty("retainMenu")
    val retainMenu: Boolean = false,
    @JsonProperty("subMenu")
    val subMenu: MutableList<SubMenu> = mutableListOf()
) : Parcelable {

    // Menus are identified by their id only
    override fun equals(other: Any?): Boolean {
        // Identity rests on menuId alone, so menus with different names or sub-menus still compare
        // equal and collapse to one entry in sets.
        return (other as? Menu)?.menuId == menuId
    }

    /**
     * Returns menuId so that equal menus always share a hash, consistent with equals.
     */
    override fun hashCode(): Int {
        return menuId
    }

    fun getAllSubMenus(): List<SubMenu> {
        // Each top-level sub-menu comes after its children(). For example, with [A, B],
        // A.children() = [A1] and B.children() empty, the result is [A1, A, B].
        return subMenu.flatMap { it.children() + listOf(it) }.toMutableList()
    }

    /**
     * copy() alone would share the subMenu list, so each entry is deep-copied into a new list;
     * choicesLists is still shared with the original.
     */
    fun deepCopy(): Menu =
        copy(
            subMenu = subMenu.map { nestedSubMenu ->
                nestedSubMenu.deepCopy()
            }.toMutableList()
        )
}
