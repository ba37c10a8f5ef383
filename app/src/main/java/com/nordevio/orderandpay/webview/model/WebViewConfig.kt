/*
 * Holds optional web view settings read from JSON. Each field defaults to null except userAgent,
 * which defaults to DisplayUtils.userAgent.
 */
package com.nordevio.orderandpay.webview.model

import com.fasterxml.jackson.annotation.JsonProperty
import utils.DisplayUtils

/**
 * Each JSON key matches its property name, except that allowJavaScriptCanOpenWindows maps to
 * allowJavaScriptOpenWindows.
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
    @JsonProperty("userAgent") val userAgent: String? = DisplayUtils.userAgent
)
