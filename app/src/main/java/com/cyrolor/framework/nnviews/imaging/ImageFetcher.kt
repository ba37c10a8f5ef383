package com.cyrolor.framework.nnviews.imaging

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/** Loads an image URL into its view with Picasso and tells the callback how it went. */
class ImageFetcher(private val view: NNImageView) {
    private var url = ""
    private var callback: NNImageView.ImageLoadListener? = null

    fun setImageUrl(url: String) {
        this.url = url
    }

    fun setCallback(callback: NNImageView.ImageLoadListener) {
        this.callback = callback
    }

    fun fetch() {
        Picasso.with(view.context).load(url).into(view, object : Callback {
            override fun onSuccess() {
                callback?.onImageDownloaded()
            }

            override fun onError() {
                callback?.onImageDownloadFailed()
            }
        })
    }
}
