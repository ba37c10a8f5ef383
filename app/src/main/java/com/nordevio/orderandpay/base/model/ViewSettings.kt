/*
 * Mutable view settings bound by Jackson. Missing keys keep their defaults, so the drawer is on
 * while up, inbox, logo and cross are off. The title getter runs the stored text through
 * NNSettingsString on each read.
 */
package com.nordevio.orderandpay.base.model

import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsString

class ViewSettings {
    @JsonProperty("drawerEnabled") var drawerEnabled = true
    @JsonProperty("upEnabled") var upEnabled = false
    @JsonProperty("inboxEnabled") var inboxEnabled = false
    @JsonProperty("logoEnabled") var logoEnabled = false
    @JsonProperty("upAsCross") var upAsCross = false
    @JsonProperty("title") var title = ""
        get() = field.NNSettingsString(field)
    @JsonProperty("softInputMode") var softInputMode = ""
    @JsonProperty("menuItems") var menuItems = mapOf<String, Boolean>()
}
