/*
 * Holds a single title entry that carries only its titleKey, read by Jackson and filterable
 * through FilterableContent.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent

data class Title(@JsonProperty("titleKey")val titleKey: String) : FilterableContent()
