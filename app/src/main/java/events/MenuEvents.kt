package events

/** Posted when the menu in use was replaced by a newer one: the screens showing it redraw from the session's menu. */
class TopLevelMenusUpdatedEvent

/** Posted (sticky) when the user's menu filters changed: the menu redraws with them. */
class FiltersChangedEvent

/** Posted (sticky) when the filter screen closes with its filters saved: the menu is filtered again. */
class FiltersAppliedEvent
