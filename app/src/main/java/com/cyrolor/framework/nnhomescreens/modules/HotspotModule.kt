/*
 * Displays one remote hotspot image with tappable buttons laid over it at percentage positions.
 * retrieveData requests HotspotData from dataUrl with this as both listeners. bindData picks an
 * image and its actions, and loadImage fetches the image with Picasso, falling back once to a
 * second URL. onSizeChanged rebuilds the overlay buttons from actions, and button clicks return
 * through processButtonClicked into BaseModule.performAction.
 */
package com.cyrolor.framework.nnhomescreens.modules

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.cyrolor.framework.nnhomescreens.model.Action
import com.cyrolor.framework.nnhomescreens.model.HotspotData
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nordevio.orderandpay.R
import lib.mobile.framework.core.content.ContentFilter
import settings.SettingsManager
import kotlin.math.roundToInt
import extensions.orZero
import extensions.show
import tracing.ButtonClickListener
import requests.RequestBuilder

@SuppressLint("ViewConstructor")
open class HotspotModule(context: Context,
                         dataBaseUrl: String,
                         actionCallback: (action: String) -> Unit) : BaseModule<HotspotData>(context, dataBaseUrl, actionCallback), ButtonClickListener {
    /**
     * Null until a bind. Once set, onSizeChanged treats every child after the first as a button.
     */
    var actions : List<Action>? = null
    val imageView : ImageView

    var lastImageUrl = ""

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keeps only the first child, the inflated image layout. Without this, each size
        // change or new set of actions would stack another set of buttons.
        if (actions != null) this.removeViews(1, this.childCount - 1)

        if (actions?.isNotEmpty() == true && w > 0 && h > 0) {
            // Deferred to the message queue so the buttons are built after the current layout
            // pass, reading width and height at that time.
            post {
                for (action: Action in actions!!) {
                    // Sizes are 60% of the action's percentage of the view: actionHeight 50 on a
                    // 400 px view gives 400 × 0.5 × 0.6 = 120 px.
                    val buttonHeight = height * (action.actionHeight.toDouble() / 100.0) * 0.6
                    val buttonWidth = width * (action.actionWidth.toDouble() / 100.0) * 0.6

                    buttonGenerate(action.actionText, buttonWidth.roundToInt(), buttonHeight.roundToInt(),
                            width * (action.actionX.toDouble() / 100.0),
                            height * (action.actionY.toDouble() / 100.0),
                            action.backgroundColor, action.foregroundColor, this, this, action)
                }
            }
        }
    }

    override fun retrieveData() {
        val request = RequestBuilder.init(HotspotData::class.java)
                .url(dataUrl)
                .listener(this)
                .errorListener(this)

        // The cache lifetime follows the module's reloadTimeMillis.
        request.cache(module?.reloadTimeMillis.orZero()).go()
    }

    override fun bindData(moduleData: HotspotData): Boolean {
        // Without an images list, the top-level imageUrl and actions are used, with no fallback
        // URL.
        if (moduleData.images.isEmpty()) {
            return if (moduleData.imageUrl.isNotEmpty()) {
                val imageUrl = moduleData.imageUrl

                actions = moduleData.actions.reversed()
                // Called directly so the buttons are rebuilt at the current size without waiting
                // for a real size change.
                onSizeChanged(width, height, width, height)

                loadImage(imageUrl, "")

                true
            } else {
                false
            }
        }

        val filteredImages = ContentFilter.getInstance().filterContent(moduleData.images)

        if (filteredImages.isEmpty()) {
            return false
        }

        val image = filteredImages.first()

        // The primary URL comes from the "ImageHotspotUrl" setting with {ID} replaced; the image's
        // own imageUrl is kept as the fallback.
        val imageUrl = SettingsManager.getInstance().getUrl("ImageHotspotUrl", "", mapOf("{ID}" to image.imageId))
        val legacyImageUrl = image.imageUrl

        actions = image.actions.reversed()
        onSizeChanged(width, height, width, height)

        loadImage(imageUrl, legacyImageUrl)

        return true
    }

    private fun loadImage(imageUrl : String, fallbackImageUrl : String) {
        val builder = Picasso.with(context)
                .load(imageUrl)

        // Reloading the image that last succeeded skips the placeholder and fade, so a rebind does
        // not flash.
        if (imageUrl == lastImageUrl) {
            builder.noPlaceholder().noFade()
        }

        show()
        builder.into(imageView, object : Callback {
            override fun onSuccess() {
                lastImageUrl = imageUrl
            }

            override fun onError() {
                if (fallbackImageUrl.isNotEmpty()) {
                    // Passing an empty fallback stops the retry after one attempt; if that load
                    // also fails, the module hides.
                    loadImage(fallbackImageUrl, "")
                }
                else {
                    hideModule()
                }
            }
        })
    }

    override fun processButtonClicked(action: String) {
        this.performAction(action)
    }

    init {
        // Height follows the loaded image rather than the aspect ratio.
        this.wrapContentHeight = true

        inflateLayout(R.layout.module_image)
        // imageView must be assigned here, after inflateLayout has added the layout as the first
        // child.
        imageView = this.findViewById(R.id.module_image)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
