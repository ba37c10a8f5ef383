package com.cyrolor.framework.nnviews.imaging

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

/** Loads an image URL into its view with Picasso and tells the callback how it went. */
class ImageFetcher(private val view: NNImageView) {
    private var url = ""

    /** The request for the URL set, for a caller to add its placeholder or fit before [fetch]. */
    var request: RequestCreator? = null
        private set
    private var callback: NNImageView.ImageLoadListener? = null

    fun setImageUrl(url: String) {
        this.url = url
        request = Picasso.with(view.context).load(url)
    }

    fun setCallback(callback: NNImageView.ImageLoadListener) {
        this.callback = callback
    }

    fun fetch() {
        (request ?: Picasso.with(view.context).load(url)).into(view, object : Callback {
            override fun onSuccess() {
                callback?.onImageDownloaded()
            }

            override fun onError() {
                callback?.onImageDownloadFailed()
            }
        })
    }
}
