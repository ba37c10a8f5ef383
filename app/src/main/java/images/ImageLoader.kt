package images

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/** Loads the app's images into image views. */
object ImageLoader {

    /** Picasso, for an image loaded by URL. */
    fun with(context: android.content.Context?): Picasso = Picasso.with(context)

    /**
     * Shows the image bundled under [imageId] (a drawable name) if there is one, else the one at
     * [imageUrl], cached per [lastUpdated]; [onLoaded] runs once the image is in place or failed.
     */
    fun loadManagedImage(imageView: ImageView, imageId: String, imageUrl: String, lastUpdated: Long, onLoaded: () -> Unit) {
        val context = imageView.context
        val bundled = if (imageId.isBlank()) 0 else context.resources.getIdentifier(imageId, "drawable", context.packageName)
        if (bundled != 0 || imageUrl.isBlank()) {
            if (bundled != 0) imageView.setImageResource(bundled)
            onLoaded()
            return
        }
        Picasso.with(context).load(imageUrl).stableKey("$imageUrl#$lastUpdated").into(imageView, object : Callback {
            override fun onSuccess() = onLoaded()
            override fun onError() = onLoaded()
        })
    }

    /**
     * Loads [url] into [imageView], showing [placeholder] and [spinner] until it is in place; on
     * failure the placeholder stays. [onLoaded] gets the height the image takes at the view's width.
     */
    fun loadImageWithPlaceholder(imageView: ImageView, placeholder: View, spinner: View, url: String, onLoaded: ((Int) -> Unit)? = null) {
        placeholder.visibility = View.VISIBLE
        spinner.visibility = View.VISIBLE
        if (url.isBlank()) {
            spinner.visibility = View.GONE
            onLoaded?.invoke(placeholder.height)
            return
        }
        Picasso.with(imageView.context).load(url).into(imageView, object : Callback {
            override fun onSuccess() {
                spinner.visibility = View.GONE
                placeholder.visibility = View.GONE
                val drawable = imageView.drawable
                val width = imageView.width.takeIf { it > 0 } ?: imageView.resources.displayMetrics.widthPixels
                val height = if (drawable != null && drawable.intrinsicWidth > 0) width * drawable.intrinsicHeight / drawable.intrinsicWidth else imageView.height
                onLoaded?.invoke(height)
            }

            override fun onError() {
                spinner.visibility = View.GONE
                onLoaded?.invoke(placeholder.height)
            }
        })
    }
}
