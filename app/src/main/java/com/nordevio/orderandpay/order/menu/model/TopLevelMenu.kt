package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The top level structure of a full [Menu] data set.
 * Contains all menu and supplemental data.
 */
data class TopLevelMenu(

        /**
         * When this menu was last updated.
         */
        @JsonProperty(value = "updateTime") val menuLastUpdated: Long,

        @JsonProperty(value = "supplements") val supplements: Supplements,

        @JsonProperty(value = "venueId") val venueId: Long,

        @JsonProperty(value = "salesAreaId") val salesAreaId: Int,

        @JsonProperty(value = "menus") val menus: MutableList<Menu>
) {

  /**
   * Returns a copy of this menu in which every [Menu] is deep-copied.
   * @return A deep copy of this menu.
   */
  fun deepCopy(): TopLevelMenu = copy(
          menus = this.menus.map { it.deepCopy() }.toMutableList()
  )
}
