/*
 * Describes one tutorial page (title, text, an image key and two buttons, each with text and an
 * action string) and maps each property from the JSON field of the same name through Jackson. The
 * three methods build settings keys from the image string to find the page's stored image path,
 * update time and URL.
 */
package com.nordevio.orderandpay.tutorial.model

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import settings.NNSettingsLong

import kotlinx.parcelize.Parcelize

import settings.NNSettingsString
import settings.NNSettingsUrl

/**
 * Parcelize generates the parcel writing and reading for all eight constructor properties, so any
 * new property must be of a type it can parcel.
 */
@Parcelize
data class TutorialPage(
  @JsonProperty("id") val id: Int = 0,
  @JsonProperty("title") val title: String = "",
  @JsonProperty("text") val text: String = "",
  @JsonProperty("image") val image: String = "",
  @JsonProperty("primaryButtonText") val primaryButtonText: String = "",
  @JsonProperty("primaryButtonAction") val primaryButtonAction: String = "",
  @JsonProperty("secondaryButtonText") val secondaryButtonText: String = "",
  @JsonProperty("secondaryButtonAction") val secondaryButtonAction: String = ""
) : Parcelable {

  /**
   * image is only a key prefix: image "tab" looks up "tabLocalPath" here, "tabDate" below and
   * "tabURL" after that.
   */
  fun imageId(): String = NNSettingsString("${image}LocalPath")

  fun imageLastUpdated(): Long = NNSettingsLong("${image}Date")

  fun imageUrl(): String = NNSettingsUrl("${image}URL")
}
