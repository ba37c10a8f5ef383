/*
 * Models a page takeover whose JsonProperty keys map JSON fields, with a display window in epoch
 * seconds. Getters test that window against the clock and choose the HTML and URL to show, falling
 * back to settings defaults. writeToParcel and CREATOR must keep one field order. markAsSeen
 * passes the instance to PageTakeoverManager.
 */
package com.cyrolor.framework.nnviews.pagetakeover.model

import android.os.Parcel
import android.os.Parcelable
import android.webkit.URLUtil
import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import com.cyrolor.framework.nnviews.pagetakeover.PageTakeoverManager
import java.util.concurrent.TimeUnit
import settings.NNSettingsString
import settings.NNSettingsUrl

data class PageTakeover (
  @JsonProperty("id") val id: String,
  @JsonProperty("name")  val name: String,
  @JsonProperty("url") private val _url: String = "",
  @JsonProperty("html") private val _html: String = "",
  @JsonProperty("dismissable") val dismissible: Boolean,
  @JsonProperty("baseUrl") private val baseUrl: String = "",
  @JsonProperty("group") val group: String = "",
  @JsonProperty("startDate") val startDate: Long,
  @JsonProperty("endDate") val endDate: Long,
  @JsonProperty("hardKill") val hardKill: Boolean = false) : FilterableContent(), Parcelable {
  val active: Boolean get(){
    // Compares in seconds, so startDate=100, endDate=200 and now=150 s gives true; both bounds are
    // inclusive.
    val date = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    return startDate <= date && date <= endDate
  }

  val expired: Boolean get(){
    // Converts endDate to milliseconds, so at exactly endDate it is not yet expired.
    return TimeUnit.SECONDS.toMillis(endDate) < System.currentTimeMillis()
  }

  val html: String?
  get(){
    if (_html.isNotEmpty()) return _html
    // Blank inline HTML falls back to the settings default; null when that is empty too.
    val pageHTML = NNSettingsString("PageTakeoverDefaultPageHTML")
    return if (pageHTML.isNotEmpty()) pageHTML else null
  }

  val url: String?
  get() {
    val base = if (baseUrl.isNotEmpty()) baseUrl else NNSettingsUrl("PageTakeoverViewDefaultBaseURL")
    val trimmedBase = base
    var str = trimmedBase + _url
    var returnUrl: String? = null
    if (URLUtil.isValidUrl(_url)) {
      returnUrl = _url
    } else if ((_url.isNotEmpty() || _html.isNotEmpty()) && URLUtil.isValidUrl(str)) {
      returnUrl = str
    } else if (_html.isEmpty()) {
      // Fall back to the default page URL only when there is no inline HTML
      str = NNSettingsUrl("PageTakeoverDefaultPageURL")
      returnUrl = if (str.isNotEmpty()) str else null
      }
    return returnUrl
  }

  init {
    // Exposes the window dates to the inherited filterValues under those keys.
    filterValues["startDate"] = startDate
    filterValues["endDate"] = endDate
  }

  fun markAsSeen(){
    PageTakeoverManager.markAsSeen(this)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
    dest.writeString(_url)
    dest.writeString(_html)
    // Booleans travel as 1 or 0 ints; createFromParcel must read in this exact order.
    dest.writeInt(if (dismissible) 1 else 0)
    dest.writeString(baseUrl)
    dest.writeString(group)
    dest.writeLong(startDate)
    dest.writeLong(endDate)
    dest.writeInt(if (hardKill) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PageTakeover> = object : Parcelable.Creator<PageTakeover> {
      override fun createFromParcel( source : Parcel): PageTakeover {
        // The non-null asserts throw if any string field was written as null.
        return PageTakeover(source.readString()!!,source.readString()!!,source.readString()!!,
            source.readString()!!,
            source.readInt() != 0,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readLong(),
            source.readInt() != 0)
      }

      override fun newArray(size: Int): Array<PageTakeover?> {
        return arrayOfNulls(size)
      }
    }
  }
}
