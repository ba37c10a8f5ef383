package images

import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/** Loads the app's images into image views. */
object ImageLoader {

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
}
