/*
 * Shows a pager of banner images on the home screen. It fetches the banner set once through the
 * shared repository before the normal module download runs. It then builds the pager from the
 * images, with page indicators when there is more than one. If the fetch fails, the module removes
 * itself.
 */
package com.nordevio.orderandpay.homescreen

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils

import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner.BannerPagerAdapter

import com.cyrolor.framework.nnhomescreens.banners.model.Banners
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner.BannerModuleView
import com.nordevio.orderandpay.R

import extensions.show
import repository.BannerRepository as NNBannerManager
import lib.mobile.framework.homescreens.modules.ActionHandler as ActionInterface
import lib.mobile.framework.homescreens.modules.ModuleParent as ModuleAdapterInterface
import settings.NNSettingsUrl
import extensions.isNotNullOrEmpty

@SuppressLint("ViewConstructor")
class WSBannerModule(context: Context, actionInterface: ActionInterface, moduleAdapterInterface: ModuleAdapterInterface, dataBaseUrl: String, spinner: Int, animationId: Int) : BannerModuleView(context, actionInterface, moduleAdapterInterface, dataBaseUrl, spinner, animationId) {

  /**
   * With two or more images the pager opens on page 50, otherwise on page 0.
   */
  private val startPosition: Int get() = when(images.size > 1) { true -> 50; else -> 0 }

  override fun downloadData(itemData: String) {
    // The fetch runs only when a banner URL is configured and the repository has no banners yet;
    // otherwise the parent download runs at once.
    if (!TextUtils.isEmpty(NNSettingsUrl("BannersUrl")) && NNBannerManager.getInstance().banners == null) {
      NNBannerManager.getInstance().downloadBanners(NNSettingsUrl("BannersUrl"), object : NNBannerManager.DownloadCallback {
        override fun onBannerDownloadErrorResponse(error: Throwable) {
          removeSelf()
        }

        override fun onBannerDownloadResponse(objects: Banners) {
          if (objects != null) {
            // Calls downloadData again, so the same check is run after the fetch.
            downloadData(itemData)
          } else {
            removeSelf()
          }
        }
      })
    } else {
      super.downloadData(itemData)
    }
  }

  override fun setAdapter(url: String?) {
    val viewPager = this.viewPager
    // Without a pager or with no images, nothing is built.
    if (viewPager == null || !images.isNotNullOrEmpty()) return

    val pagerAdapter = BannerPagerAdapter(context, images, url, object : ActionInterface {
      override fun processAction(action: String?) {
        performAction(action)
      }
    })
    viewPager.adapter = pagerAdapter
    // The start page is set after the adapter is attached, with no scroll animation.
    viewPager.setCurrentItem(startPosition, false)
    pagerAdapter.notifyDataSetChanged()
    viewPager.show()

    // A single banner gets no indicators.
    if (images.size > 1) {
      indicators.setViewPager(viewPager)
      indicators.show()
    }
  }

  override fun getLayoutResources(): Int = R.layout.banner_module
}
