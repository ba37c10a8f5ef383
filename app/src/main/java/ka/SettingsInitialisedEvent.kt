package ka

/** Posted once the stored (or shipped) settings are loaded and can be read. */
class SettingsInitialisedEvent
