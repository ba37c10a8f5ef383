/*
 * Shows the modular home screen and decides, on each new layout, whether to rebuild the list or
 * just refresh it. It keeps a SHA-1 of the layout text and the time of the last full draw. The
 * next call compares against these to choose a rebuild or a lighter refresh.
 */
package com.nordevio.orderandpay.homescreen

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.cyrolor.framework.nnhomescreens.modularhomescreens.ModularHomescreenFragment
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import com.nordevio.orderandpay.base.WSActivity

import framework.core.util.string
import homescreens.HomescreenAdapter
import framework.homescreens.module.SectionSpacingDecoration
import framework.homescreens.module.hash.HashUtils
import settings.NNSettingsUrl

class HomescreenFragment : ModularHomescreenFragment() {

  private var forceReload = false

  override fun displayHomeScreen(layout: HomescreenLayout) {
    // If hashing throws, sha1 stays null, which the check below treats as a changed layout.
    var sha1: String? = null
    try {
      sha1 = HashUtils.getSha1(layout.string())
    } catch (ex: Exception) {
    }

    // A rebuild happens when either hash is empty, the hashes differ, or a positive refresh
    // interval has passed. For example, with an interval of 60000 and a last draw at 1000, any
    // call at time 61000 or later rebuilds.
    if (forceReload
            || TextUtils.isEmpty(sha1)
            || TextUtils.isEmpty(lastSha1)
            || lastSha1 != sha1
            || forceHomescreenLayoutTime > 0 && lastDisplayTime + forceHomescreenLayoutTime <= System.currentTimeMillis()) {
      j0.a.a.d.d(null, "New layout, redraw")
      adapter = homescreenActivity.getHomescreenAdapter(layout.modules, this, dataBaseUrl, moduleSpinnerValue, animationId)
      gridLayoutManager.spanSizeLookup = HomescreenAdapter.ModuleSpanSizeLookup(adapter)
      homescreenRecyclerView!!.adapter = adapter
      // The old decoration is removed first, so the spacing from earlier layouts does not add up.
      homescreenRecyclerView!!.removeItemDecoration(itemDecoration)
      itemDecoration = SectionSpacingDecoration(layout.sectionSpacing)
      homescreenRecyclerView!!.addItemDecoration(itemDecoration)
      homescreenProgressContainer!!.visibility = View.GONE
      homescreenRecyclerView!!.visibility = View.VISIBLE

      lastDisplayTime = System.currentTimeMillis()
    } else {
      j0.a.a.d.d(null, "Layouts the same, reload modules instead")
      // The same layout keeps the existing adapter and only asks every item to rebind.
      adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    forceReload = false
    // The hash is stored after both branches, so the next layout is compared with this one.
    lastSha1 = sha1

    var hsActivity: WSActivity? = activity as? HomescreenActivity
    if (hsActivity != null) hsActivity.hideLoader()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {

    fun newInstance(layoutUrl: String?, dataBaseUrl: String?, homescreenSpinner: Int, moduleSpinner: Int, animationId: Int): HomescreenFragment {
      val homescreenFragment = HomescreenFragment()

      val arguments = Bundle()
      // A null or empty URL falls back to the configured settings URL, and the same holds for
      // dataBaseUrl.
      arguments.putString("layoutUrl", if (TextUtils.isEmpty(layoutUrl)) NNSettingsUrl("HomescreenLayoutUrl") else layoutUrl)
      arguments.putString("dataBaseUrl", if (TextUtils.isEmpty(dataBaseUrl)) NNSettingsUrl("HomescreenBaseUrl") else dataBaseUrl)
      arguments.putInt("homescreenSpinner", homescreenSpinner)
      arguments.putInt("moduleSpinner", moduleSpinner)
      arguments.putInt("animationId", animationId)
      homescreenFragment.setArguments(arguments)
      return homescreenFragment
    }
  }
}
