package t9

/** A module's data changed: a manual refresh reloads every module, otherwise they are redrawn. */
class ModuleUpdateEvent(val isManualRefresh: Boolean = false)

/** A module found it has nothing to show. */
class ModulesInvalidEvent
