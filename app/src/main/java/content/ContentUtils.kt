package content

import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import lib.mobile.framework.core.content.ContentFilter

/** Server content about products, kept where its filters match and it names a product. */
object ContentUtils {

    /** The entries of [content] whose filters match the app's, with a product id ([productId] not null). */
    fun <T : FilterableContent> filterContent(content: List<T>, productId: (T) -> Long?): List<T> =
        ContentFilter.getInstance().filterContent(content).filter { productId(it) != null }
}
