package com.nordevio.orderandpay.search

import com.nordevio.orderandpay.search.model.VenuesSearchResult
import json.Mapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.StubServer
import java.net.URL
import java.net.URLEncoder

/** The venue search's match and order: pubs by name, towns and postcodes by their start; else "did you mean". */
class VenueSearchRulesTest {
    private val server = StubServer.start(0)

    @After
    fun tearDown() = server.stop()

    private fun search(term: String) =
        Mapper.get().readValue(URL(server.url() + "/orderapp/venuesearch?term=" + URLEncoder.encode(term, "UTF-8")), VenuesSearchResult::class.java)

    private fun results(term: String) = search(term).results.orEmpty().map { "${it.headerText}: ${it.displayName} ${it.venues}" }

    @Test
    fun pubsThenTownsThenPostcodesEachByName() {
        assertEquals(listOf("Pubs: The Crown [102]", "Pubs: The Harp [5012]", "Pubs: The Red Lion [101]"), results("R"))
        assertEquals(listOf("Pubs: The Red Lion [101]", "Towns: London [101]"), results("l"))
        assertEquals(listOf("Postcodes: M1 1AD [102]"), results("m11"))
        // A leading "The" is left out of the term and the names alike.
        assertEquals(listOf("Pubs: The Crown [102]"), results("the crown"))
    }

    @Test
    fun noMatchOffersTheClosestNamesAndTowns() {
        val misspelt = search("Manchster")
        assertEquals(true, misspelt.didYouMean)
        assertEquals("Manchester", misspelt.fixedTerm)
        assertEquals(listOf(listOf(102L)), misspelt.dymChoices.orEmpty().map { it.venues })
        assertEquals(false, search("Birmingham").didYouMean)
    }
}
