package h9

/** Posted on EventBus by [app.AppLifecycle] when the app leaves the screen or comes back. */
object AppEvents {
    class EnteredBackground
    class EnteredForeground
}
