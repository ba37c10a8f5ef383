/*
 * Shows each news item as a fixed-size image loaded by Picasso. updateNewsList replaces the list
 * and redraws every row, and a tap passes the item's action string to the callback.
 */
package newslist

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.homescreen.model.NewsItem
import com.squareup.picasso.Picasso
import extensions.dpToPx

/** The news module's row: each item's image; a tap runs its action. */
class NewsAdapter(private val onItemClicked: (String) -> Unit) : RecyclerView.Adapter<NewsAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private var news: List<NewsItem> = emptyList()

    fun updateNewsList(news: List<NewsItem>) {
        this.news = news
        notifyDataSetChanged()
    }

    override fun getItemCount() = news.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        // Each image is 240 by 135 dp, a 16:9 box, with a 16 dp start margin; CENTER_CROP fills
        // the box and crops whatever overflows.
        layoutParams = ViewGroup.MarginLayoutParams(240.dpToPx(), 135.dpToPx()).apply { marginStart = 16.dpToPx() }
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = news[position]
        Picasso.with(holder.image.context).load(item.image).into(holder.image)
        holder.image.setOnClickListener { onItemClicked(item.action) }
    }
}
