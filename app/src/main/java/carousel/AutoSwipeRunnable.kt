package carousel

import com.cyrolor.framework.nnhomescreens.modules.banners.BannersModule

/** Moves a banner carousel of [count] images on by one page. */
class AutoSwipeRunnable(private val module: BannersModule, private val count: Int) : Runnable {
    override fun run() {
        if (count > 1) module.bannerCarousel.currentItem = module.bannerCarousel.currentItem + 1
    }
}
