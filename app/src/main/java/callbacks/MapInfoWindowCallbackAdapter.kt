package callbacks

/** The venues map's callback under the name the finder's map screen uses. */
typealias MapInfoWindowCallbackAdapter = com.nordevio.orderandpay.venues.mixedscreen.MapInfoWindowCallback
