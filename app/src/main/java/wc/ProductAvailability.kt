package wc

/**
 * Whether a product can be ordered.
 */
object ProductAvailability {

    enum class Availability {
        AVAILABLE
    }
}
