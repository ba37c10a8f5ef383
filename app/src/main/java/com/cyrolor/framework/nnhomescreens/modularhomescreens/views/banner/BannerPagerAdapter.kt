package com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.cyrolor.framework.nnhomescreens.banners.model.Banner
import com.squareup.picasso.Picasso
import lib.mobile.framework.homescreens.modules.ActionHandler

/**
 * The pages of a modular banner (a ViewPager's): each image loaded from [url] with `{ID}` filled; with
 * more than one image the pages repeat so the banner can go round.
 */
class BannerPagerAdapter(
    private val context: Context,
    private val images: List<Banner.Image>,
    private val url: String?,
    private val actionHandler: ActionHandler
) : PagerAdapter() {

    val actualCount: Int get() = images.size

    fun getActualPosition(position: Int) = if (images.isEmpty()) 0 else position % images.size

    override fun getCount() = if (images.size > 1) images.size * 100 else images.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = images[getActualPosition(position)]
        val view = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        Picasso.with(context).load(url.orEmpty().replace("{ID}", image.imageId)).into(view)
        view.setOnClickListener { actionHandler.processAction(image.action) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
