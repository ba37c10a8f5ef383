package j9

import com.cyrolor.framework.nnbase.contentfilter.FilterableContent

/** A form's own filter values: content is kept when each of its filters has that value here. */
class ContentFilterManager {
    private val filters = mutableMapOf<String, String>()

    fun addFilter(name: String, value: String) { filters[name] = value }

    fun removeFilter(name: String) { filters.remove(name) }

    fun <T : FilterableContent> filterContent(content: List<T>): List<T> =
        content.filter { it.filters.all { (name, value) -> filters[name] == value } }
}
