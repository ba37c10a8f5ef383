/*
 * Checks typed reads of the settings cached by SettingsCache.update, and the filling-in of
 * placeholders by NNSettingsUrl and NNSettingsString.
 */
package settings

import ia.PlaceholderValuesEvent
import la.SettingsCache
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStringsTest {

    private fun settings(json: String) = SettingsCache.update(json.toByteArray())

    @Test
    fun typedReadsFallBackToTheDefault() {
        settings("""{"Count":"12","Broken":"twelve","Flag":"TRUE","Number":0,"Ratio":0.5}""")

        assertEquals(12, NNSettingsInt("Count"))
        // "twelve" does not parse, so the given default 7 is returned.
        assertEquals(7, NNSettingsInt("Broken", 7))
        assertEquals(7, NNSettingsInt("Missing", 7))
        // The string "TRUE" in capitals reads as true.
        assertEquals(true, NNSettingsBool("Flag"))
        // A numeric 0 reads as false even though the default given is true.
        assertEquals(true, NNSettingsBool("Number", true).not())
        assertEquals(0.5f, NNSettingsFloat("Ratio"))
        assertEquals("fallback", NNSettingsString("Missing", "fallback"))
    }

    @Test
    fun placeholdersAndReplacementsAreFilledIn() {
        settings("""{"Url":"http://host/{DEVICEID}/x","Text":"{NAME} at {PUB}"}""")
        // The device id reaches the settings through an event on the default EventBus, not through
        // the call below.
        EventBus.getDefault().post(PlaceholderValuesEvent().apply { put("{DEVICEID}", "d-1") })

        assertEquals("http://host/d-1/x", NNSettingsUrl("Url"))
        // Replacements given with the call fill that one string's placeholders.
        assertEquals("Ann at The Bell", NNSettingsString("Text", mapOf("{NAME}" to "Ann", "{PUB}" to "The Bell")))
    }
}
