package app.core.banner

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.banners.model.Banner
import com.squareup.picasso.Picasso

/**
 * The pages of a banner carousel; with more than one image the pages repeat so the carousel
 * can go round, starting in the middle ([startPosition]).
 */
class BannerPagerAdapter(private val performAction: (String) -> Unit) : RecyclerView.Adapter<BannerPagerAdapter.Holder>() {

    companion object {
        private const val REPEATS = 100
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private var images: List<Banner.Image> = emptyList()
    private var urlTemplate = ""

    val actualCount: Int get() = images.size

    val startPosition: Int get() = if (images.size > 1) images.size * REPEATS / 2 else 0

    fun getActualPosition(position: Int) = if (images.isEmpty()) 0 else position % images.size

    /** The images, each loaded from [url] with `{ID}` filled with its id. */
    fun setItems(images: List<Banner.Image>, url: String) {
        this.images = images
        urlTemplate = url
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (images.size > 1) images.size * REPEATS else images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val image = images[getActualPosition(position)]
        Picasso.with(holder.image.context).load(urlTemplate.replace("{ID}", image.imageId)).into(holder.image)
        holder.image.setOnClickListener { performAction(image.action) }
    }
}
