/*
 * A home-screen module shows a paging banner carousel with page indicators and a timer-driven
 * auto-swipe. Images come either straight from the fetched BannerModel or, when that model lists
 * category ids, from BannerRepository, which downloads the banner set first if it has no match.
 * Both paths end the same way: size the view from the tallest image, give the images to the
 * adapter, show the pager and start the timer. The timer and runnable are shared by the bind,
 * visibility and detach handlers, and every start cancels the previous timer first.
 */
package com.cyrolor.framework.nnhomescreens.modules.banners

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.LayoutRes
import androidx.viewpager2.widget.ViewPager2

import com.cyrolor.framework.nnhomescreens.banners.model.Banner
import com.cyrolor.framework.nnhomescreens.banners.model.Banners
import com.cyrolor.framework.nnhomescreens.model.BannerModel
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.cyrolor.framework.nnviews.imaging.NNPagerIndicators

import com.nordevio.orderandpay.R

import settings.LocalizedStrings
import settings.SettingsManager

import extensions.gone
import extensions.orZero
import extensions.setHeight
import extensions.show
import extensions.showIf

import repository.BannerRepository

import carousel.AutoSwipeRunnable
import app.core.banner.BannerPagerAdapter

import requests.RequestBuilder

import java.util.Timer
import java.util.TimerTask

@SuppressLint("ViewConstructor")
open class BannersModule(
        context: Context,
        dataBaseUrl: String,
        actionCallback: (String) -> Unit,
        @LayoutRes layoutResource: Int = R.layout.module_banners
) : BaseModule<BannerModel>(context, dataBaseUrl, actionCallback) {
    val bannerCarousel: ViewPager2
    lateinit var bannerIndicators: NNPagerIndicators
    val bannerAdapter = setAdapter()
    /**
     * Milliseconds, 5000 by default; used as both the first delay and the repeat period of the
     * swipe timer.
     */
    val autoSwipeDelay = LocalizedStrings.integer("BannerSwipeDelay", 5000).toLong()
    var autoSwipeTimer: Timer? = null
    var autoSwipeRunnable: Runnable? = null

    /**
     * The layout must be inflated before the views are looked up; both views stay hidden until
     * showBanners has items to display.
     */
    init {
        wrapContentHeight = true
        inflateLayout(layoutResource)

        bannerCarousel = findViewById(R.id.banner_viewpager)
        bannerIndicators = findViewById(R.id.banner_indicators)
        setAdapter()
        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            // Restarts the timer on every scroll callback, so a manual drag or an automatic swipe
            // resets the countdown to a full delay.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                startAutoSwipe()
            }

            override fun onPageSelected(position: Int) {
                // Adapter positions can differ from image indexes (the pager starts at the
                // adapter's startPosition), so the indicator receives the mapped index.
                bannerIndicators.setSelectedPosition(bannerAdapter.getActualPosition(position))
            }
        }
        bannerCarousel.adapter = bannerAdapter
        bannerCarousel.registerOnPageChangeCallback(pageChangeCallback)

        bannerCarousel.gone()
        bannerIndicators.gone()
    }

    open fun setAdapter(): BannerPagerAdapter {
        return BannerPagerAdapter(this::performAction)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoSwipe()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            View.VISIBLE -> {
                // A single banner never auto-swipes when the view becomes visible again.
                if (images.size > 1) {
                    startAutoSwipe()
                }
            }
            View.INVISIBLE, View.GONE -> {
                stopAutoSwipe()
            }
        }
    }

    /**
     * The response is cached for the module's reload time, or zero when the module or its value is
     * null.
     */
    override fun retrieveData() {
        RequestBuilder.init(BannerModel::class.java)
                .url(dataUrl)
                .listener(this)
                .errorListener(this)
                .cache(module?.reloadTimeMillis.orZero())
                .go()
    }

    /**
     * Left empty because the views are revealed in showBanners once data is bound.
     */
    override fun showModule() {}

    @Suppress("LongMethod")
    override fun bindData(moduleData: BannerModel): Boolean {
        var dataFound = false
        val categoryIds = moduleData.categoryIds
        if (categoryIds.isNotEmpty()) {
            setBanner(*categoryIds.toTypedArray())
            return true
        }
        val imagesData = moduleData.images
        if (imagesData.isNotEmpty()) {
            dataFound = true
            // Lower priority values come first.
            images = imagesData.sortedBy { it.priority }

            val aspectHeight = images.maxByOrNull { it.height }?.height.orZero()
            // With a null width the reference is 320: a tallest image of 100 on a 1080-pixel
            // screen gives 100 × 3.375 = 337.5, so 337.
            applyAspectHeight(aspectHeight, null)
            // The module-specific image URL falls back to the general banner URL.
            val url = LocalizedStrings.url("BannerModuleImageUrl", LocalizedStrings.url("BannerImageUrl"))
            showBanners(url)
            startAutoSwipe()
        }
        return dataFound
    }

    var images: List<Banner.Image> = emptyList()

    companion object {
        private const val INITIAL_INDEX = 0
    }

    private fun showBanners(size: String) {
        if (images.isNotEmpty()) {
            bannerAdapter.setItems(images, size)
            bannerCarousel.setCurrentItem(bannerAdapter.startPosition, false)
            bannerIndicators.initWithTotalCount(images.size)
            bannerIndicators.showIf { images.size > 1 }
            bannerCarousel.show()
        }
    }

    // Scales the height from the given reference width (320 by default) to the screen width.
    private fun applyAspectHeight(aspectHeight: Int, w: String?) {
        // A width of "640", a height of 200 and a 1080-pixel screen give 200 × 1.6875 = 337.5,
        // stored as 337; a width that is not numeric uses 320.
        val height = aspectHeight * (context.resources.displayMetrics.widthPixels / (w?.toFloatOrNull() ?: 320F))
        val intHeight = height.toInt()
        // A zero or negative result leaves the current height unchanged.
        if (intHeight > 0) setHeight(intHeight)
    }

    fun init(banner: Banner) {
        // Uses the tallest image height if it is positive, otherwise the banner's own height text
        // parsed as an integer, otherwise 0.
        val bannerAspectHeight = banner.images.maxByOrNull { it.height }?.height.takeIf { it.orZero() > 0 } ?: banner.height.toIntOrNull().orZero()
        applyAspectHeight(bannerAspectHeight, banner.width)
        images = banner.images
        val url = LocalizedStrings.url("BannerImageUrl")
        showBanners(url)
        startAutoSwipe()
    }

    /**
     * On a repository miss the banners are downloaded and the lookup is retried; a download error
     * is ignored, so the module stays hidden.
     */
    fun init(vararg bannerIds: String) {
        val banner: Banner? = BannerRepository.getInstance().getBanner(*bannerIds)
        if (banner == null) {
            val dataUrl = SettingsManager.getInstance().getUrl("BannersUrl")
            BannerRepository.getInstance().downloadBanners(
                    dataUrl,
                    object : BannerRepository.DownloadCallback {
                        override fun onBannerDownloadResponse(banners: Banners) {
                            val bannerByCategory = BannerRepository.getInstance().getBanner(*bannerIds)
                            bannerByCategory?.let {
                                if (it.images.isNotEmpty()) {
                                    init(it)
                                }
                            }
                        }

                        override fun onBannerDownloadErrorResponse(e: Throwable) {
                            /*Nothing*/
                        }
                    }
            )
        } else {
            if (banner.images.isNotEmpty()) {
                init(banner)
            }
        }
    }

    fun setBanner(vararg bannerIds: String) {
        // init downloads the banners when the repository holds none for these ids.
        init(*bannerIds)
    }

    fun startAutoSwipe() {
        stopAutoSwipe()
        // The runnable is built with the current image count, so the timer must be restarted
        // whenever the images change.
        autoSwipeRunnable = AutoSwipeRunnable(this, images.size)
        autoSwipeTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    autoSwipeRunnable?.let {
                        // TimerTask runs on the timer's own thread, so the swipe is posted to the
                        // view's UI thread.
                        post(it)
                    }
                }
            }, autoSwipeDelay, autoSwipeDelay)
        }
    }

    fun stopAutoSwipe() {
        autoSwipeTimer?.let {
            it.cancel()
            it.purge()
            autoSwipeTimer = null
        }
        // Also drops a swipe that was posted but has not run yet.
        removeCallbacks(autoSwipeRunnable)
    }
}
