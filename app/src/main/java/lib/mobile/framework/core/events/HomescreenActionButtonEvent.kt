package lib.mobile.framework.core.events

/** Posted when a modular homescreen module ([source], its class) runs an action. */
class HomescreenActionButtonEvent(val source: Class<*>)
