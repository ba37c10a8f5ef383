/*
 * Loads a push-categories setting into SettingsCache and checks how NotificationButton takes its
 * action and label from it.
 */
package com.cyrolor.framework.nnnotifications

import com.cyrolor.framework.nnnotifications.notifications.database.model.NotificationButton
import la.SettingsCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A push button's action comes from the push categories' button of its type, with its data filled in. */
@RunWith(RobolectricTestRunner::class)
class PushCategoriesTest {

    @Test
    fun aButtonTakesItsCategorysActionWithItsDataElseItsDataAlone() {
        // One category: the "track" button's action carries a {DATA} placeholder, the "blank"
        // button's action is empty, and a label is keyed by the button id.
        SettingsCache.update(
            """{"PushCategories":{"categories":[{"id":"order","buttons":[{"id":"track","action":"NN4MWS::GOTO_VENUE_DETAILS::{DATA}"},{"id":"blank","action":""}]}]},
               "InteractivePushButtonLabel_track":"Track"}""".toByteArray()
        )
        // {DATA} is replaced by the button's data, here 42.
        assertEquals("NN4MWS::GOTO_VENUE_DETAILS::42", NotificationButton("track", "42").action)
        assertEquals("Track", NotificationButton("track", "42").label)
        // An empty category action yields the button's data unchanged.
        assertEquals("42", NotificationButton("blank", "42").action)
        // A button id found in no category also falls back to its data alone.
        assertEquals("NN4MWS::GOTO_HOME", NotificationButton("unknown", "NN4MWS::GOTO_HOME").action)
    }
}
