/*
 * Holds web view settings that Jackson reads from JSON, with each field bound to the key named in
 * its annotation. Every setting is nullable and defaults to null, except the user agent, which is
 * kept private and read through a getter.
 */
package com.cyrolor.framework.nnviews.extensions.model

import com.fasterxml.jackson.annotation.JsonProperty
import utils.DisplayUtils

/**
 * The JSON key allowJavaScriptCanOpenWindows binds to allowJavaScriptOpenWindows. If the
 * constructor gets no user agent, it uses DisplayUtils.getUserAgent().
 */
data class WebViewConfig(
    @JsonProperty("useWideViewPort") val useWideViewPort: Boolean? = null,
    @JsonProperty("overviewMode") val overviewMode: Boolean? = null,
    @JsonProperty("allowZoom") val allowZoom: Boolean? = null,
    @JsonProperty("showZoomControls") val showZoomControls: Boolean? = null,
    @JsonProperty("allowJavaScript") val allowJavaScript: Boolean? = null,
    @JsonProperty("useDomStorage") val useDomStorage: Boolean? = null,
    @JsonProperty("allowJavaScriptCanOpenWindows") val allowJavaScriptOpenWindows: Boolean? = null,
    @JsonProperty("mixedContentMode") val mixedContentMode: Int? = null,
    @JsonProperty("initialScale") val initialScale: Int? = null,
    @JsonProperty("userAgent") private val _userAgent: String? = DisplayUtils.getUserAgent()
) {

    // "{SYSTEM}" is substituted with the device's default HTTP user agent
    val userAgent: String?
        get() = _userAgent?.replace("{SYSTEM}", System.getProperty("http.agent") ?: "")
}
