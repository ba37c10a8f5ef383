package ia

/**
 * Values for the `{TOKEN}` placeholders in setting values; the settings cache keeps the latest
 * value of each token and puts it in place when a setting is read.
 */
class PlaceholderValuesEvent : HashMap<String, String>()
