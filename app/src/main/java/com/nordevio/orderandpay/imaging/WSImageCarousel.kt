/*
 * A ViewPager that shows one page per image URL, loading each with Picasso, with an optional swipe
 * lock, click intent, and text overlay on the first page. setImageUrls stores the settings in
 * fields and then creates a new adapter, whose pages read those fields as they are created.
 * CarouselImageListener sets imageLoaded once any page's image succeeds or fails, and onMeasure
 * uses that flag to fix the pager's height from the tallest page a single time.
 */
package com.nordevio.orderandpay.imaging

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.CarouselItemBinding
import extensions.gone
import extensions.hide
import extensions.layoutInflater
import extensions.orZero
import extensions.show
import settings.SettingsStrings

class WSImageCarousel(
    context: Context,
    attrs: AttributeSet?
): ViewPager(context, attrs) {

    private var imageUrls = listOf<String>()
    private var action = ""
    private var imageCallback: Callback? = null
    private var imageHeight: Int? = null
    private var imageWidth: Int? = null
    private var clickIntent: Intent? = null
    private var overlayText = ""

    /**
     * An exact height MeasureSpec once one is set; 0 means none is set yet.
     */
    private var heightSpec = 0
    /**
     * Shared by all pages, so the first image that finishes on any page starts the height lock.
     */
    private var imageLoaded = false
    private var heightFixed = false

    private var swipeable = true

    fun isSwipeable(isSwipeable: Boolean){
        swipeable = isSwipeable
    }

    /**
     * When swipeable is false, this returns false here and in onTouchEvent, so the pager neither
     * takes nor handles touches; they still reach the pages, whose click listeners keep working.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (swipeable){
            return super.onInterceptTouchEvent(event)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (swipeable){
            return super.onTouchEvent(ev)
        }
        return false
    }

    /**
     * Measures each child with no height limit and takes the tallest. The first nonzero height
     * becomes an exact spec while images load. After the first load, the next measure replaces it
     * once and locks it. Example: a page showing only its progress bar measures 40, giving EXACTLY
     * 40; after load it measures 300, giving EXACTLY 300; a later 500 page is ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            view.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            val height = view.measuredHeight
            if (height > maxChildHeight) {
                maxChildHeight = height
            }
        }

        if (maxChildHeight != 0) {

            if (imageLoaded && !heightFixed) {
                heightFixed = true
                heightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
            }

            if (heightSpec == 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
            }
        }

        // If no child has height yet, heightSpec is still 0, which is an UNSPECIFIED spec of size
        // 0.
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun setImageUrl(imageUrl: String,
                    action: String = "",
                    intent: Intent? = null,
                    imageCallback: Callback? = null,
                    overlayText: String = "") {
        // Wraps the single URL in a one-item list; image size is left unset.
        setImageUrls(listOf(imageUrl), action, intent, imageCallback, overlayText)
    }

    fun setImageUrls(imageUrls: List<String>,
                     action: String = "",
                     intent: Intent? = null,
                     imageCallback: Callback? = null,
                     overlayText: String = "",
                     imageHeight: Int? = null,
                     imageWidth: Int? = null) {

        this.imageUrls = imageUrls
        this.action = action
        this.imageCallback = imageCallback
        this.clickIntent = intent
        this.overlayText = overlayText

        this.imageHeight = imageHeight
        this.imageWidth = imageWidth

        // A new adapter makes the pager rebuild its pages from the fields just set.
        adapter = CarouselPagerAdapter()
    }

    inner class CarouselPagerAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`
        override fun getCount() = imageUrls.size

        /**
         * The page's root layout is both added to the container and returned as its key, which
         * isViewFromObject and destroyItem depend on.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val itemBinding = CarouselItemBinding.inflate(container.layoutInflater(), container, false)
            itemBinding.carouselLayout.setOnClickListener(CarouselClickListener(container))

            //apply an overlay of text onto the first image in the carousel
            if (position == 0 && !overlayText.isBlank()) {
                itemBinding.carouselOverlayText.show()
                itemBinding.carouselOverlayText.text = overlayText

                // Only the overlaid first page gets the overlay alpha and a colored background
                // behind the image.
                itemBinding.carouselImage.alpha = SettingsStrings
                    .NNSettingsFloat("PubDetailsAlphaMessageLayover")
                itemBinding.carouselLayout.background = ColorDrawable(
                    ContextCompat.getColor(context, R.color.nwsBodyDefaultTextColor))
            }
            else {
                itemBinding.carouselOverlayText.gone()
                itemBinding.carouselImage.alpha = SettingsStrings
                    .NNSettingsFloat("PubDetailsAlphaStandard")
            }

            itemBinding.carouselProgressbar.show()

            // Shows the error drawable if loading fails; either outcome goes to
            // CarouselImageListener, which hides the progress bar.
            Picasso
                .with(container.context)
                .load(imageUrls[position])
                .error(R.drawable.icn_placeholder_unavailable)
                .into(itemBinding.carouselImage, CarouselImageListener(itemBinding))

            container.addView(itemBinding.carouselLayout)
            return itemBinding.carouselLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        inner class CarouselClickListener(private val container: ViewGroup): OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing when no intent was given.
                clickIntent?.let { container.context.startActivity(it) }
            }
        }
    }

    inner class CarouselImageListener(private val itemBinding: CarouselItemBinding): Callback {
        /**
         * Applies the explicit height and width only when they were passed to setImageUrls, then
         * forwards success to the caller's callback.
         */
        override fun onSuccess() {
            imageLoaded = true
            itemBinding.carouselImage.apply {
                imageHeight?.let {
                    layoutParams.height = it.orZero()
                }
                imageWidth?.let {
                    layoutParams.width = it.orZero()
                }
            }
            itemBinding.carouselProgressbar.hide()
            imageCallback?.onSuccess()
        }

        /**
         * Still marks the image as loaded, so the height can lock on the error drawable.
         * CENTER_INSIDE centers that drawable and only scales it down, never up, and requestLayout
         * triggers a new measure pass.
         */
        override fun onError() {
            imageLoaded = true
            itemBinding.carouselImage.apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                requestLayout()
            }
            itemBinding.carouselProgressbar.hide()
            imageCallback?.onError()
        }
    }
}
