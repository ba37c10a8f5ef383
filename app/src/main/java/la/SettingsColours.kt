/*
 * Reads a colour setting as an int through SettingsStrings, at package level.
 */
package la

import settings.SettingsStrings

fun NNSettingsColourInt(key: String): Int = SettingsStrings.NNSettingsColourInt(key)
