package settings

/** Posted when newer settings have been downloaded and stored. */
class SettingsDownloadedEvent

/** Posted when the settings download fails; the stored or shipped settings stay in use. */
class SettingsDownloadFailedEvent(val error: Exception?)
