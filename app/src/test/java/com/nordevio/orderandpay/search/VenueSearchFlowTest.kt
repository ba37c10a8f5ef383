/*
 * Runs the venue search from the finder. The launch settings lead to FinderActivity, tapping the
 * search field's parent opens VenueSearchActivity, and typed text is matched against towns and pub
 * names. A misspelt name submitted with the search action brings up a suggestion dialog; choosing
 * its first item shows the results for the name meant, and tapping that result row selects the pub
 * in AppSession.
 */
package com.nordevio.orderandpay.search

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer

/** The pub selection's search: a town lists its pubs, a misspelt name offers the name meant. */
@RunWith(RobolectricTestRunner::class)
class VenueSearchFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * The same depth-first, exact-text search as in the pub details test.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun searchingATownListsItsPubsAndAMisspeltNameOffersTheNameMeant() {
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        Screens.waitFor { start.isFinishing }
        val finder = Screens.next(start, FinderActivity::class.java)
        Screens.waitFor { find(finder.window.decorView, "The Crown") != null }
        // The click goes to the field's parent, which is what opens the search screen.
        finder.findViewById<View>(R.id.edit_field).let { (it.parent as View).performClick() }
        val search = Screens.next(finder, VenueSearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.search_edit_text)

        field.setText("Manchester")
        // A town term lists a Towns header and that town's pub; other pubs are left out.
        Screens.waitFor { Screens.texts(search).containsAll(listOf("Towns", "The Crown")) }
        assertTrue("The Red Lion" !in Screens.texts(search))

        field.setText("Red Loin")
        // The search action, not the typing alone, brings up the suggestion for a name with no
        // exact match.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "Did you mean?" }
        // Item 0 is the suggestion chosen; choosing it runs the search again with the suggested
        // name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        Screens.waitFor { Screens.texts(search).containsAll(listOf("Showing results for The Red Lion", "The Red Lion")) }

        // In pub selection, a result chosen selects the pub.
        (find(search.findViewById(R.id.recycler_view), "The Red Lion")!!.parent as View).performClick()
        // Venue id 101 must end up selected from that result.
        Screens.waitFor { AppSession.selectedPub?.venueId == 101L }
    }
}
