package o9

/** A module ran an action; for tracking. */
class ModuleActionEvent(val module: Class<*>) {
    var action: String = ""
    var trackingEventType: String = ""
}
