package fileutils

object UrlUtils {
    /** The last part of the URL's path: `https://host/news/spring.pdf?v=2` gives `spring.pdf`. */
    fun extractFileNameFromURL(url: String): String = url.substringBefore('?').substringAfterLast('/')
}
