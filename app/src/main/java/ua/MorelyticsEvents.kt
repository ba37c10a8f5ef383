package ua

/** Posted when the analytics SDK gives this install a (new) device id. */
class MorelyticsDeviceIdUpdateEvent(val deviceId: String)

/** Posted when the analytics SDK starts a session. */
class MorelyticsSessionIdUpdateEvent(val sessionId: String)
