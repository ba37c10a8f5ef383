package j9

/** The app-wide content filter values (name to value) that server content is matched against. */
class FilterManager private constructor() {

    companion object {
        private val instance = FilterManager()

        @JvmStatic
        fun getInstance() = instance
    }

    val filters: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    fun addFilter(name: String, value: String) {
        filters[name] = value
    }

    fun removeFilter(name: String) {
        filters.remove(name)
    }
}
