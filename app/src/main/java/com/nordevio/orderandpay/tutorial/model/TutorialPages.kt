/*
 * Wraps the JSON "pages" array as a Parcelable list of tutorial pages, empty by default.
 */
package com.nordevio.orderandpay.tutorial.model

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.parcelize.Parcelize

@Parcelize
data class TutorialPages(
  @JsonProperty("pages") var pages: List<TutorialPage> = emptyList()
) : Parcelable
