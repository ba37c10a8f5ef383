/*
 * Matches server content against the app-wide FilterManager values.
 */
package lib.mobile.framework.core.content

import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import j9.FilterManager

/** Keeps the server content whose filters match the app's filter values. */
object ContentFilter {
    @JvmField
    val instance: ContentFilter = this

    @JvmStatic
    fun getInstance(): ContentFilter = this

    /**
     * Every filter the content carries must equal the app's value for that name, so a name the app
     * has not set fails, while content with no filters passes.
     */
    fun isValid(content: FilterableContent): Boolean =
        content.filters.all { (name, value) -> FilterManager.getInstance().filters[name] == value }

    fun <T : FilterableContent> filterContent(content: List<T>): List<T> = content.filter { isValid(it) }
}
