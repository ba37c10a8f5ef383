/*
 * Checks the homescreen's timing rules in Robolectric against a stub server that each test starts
 * and stops. Setup loads the settings from the server, so the URLs and times read below come from
 * what it serves. Each test first loads from the live server, then stops it. A repeat within the
 * cache or reload time must still succeed, and once that time has passed the repeat must fail or
 * hide the module. `waitFor` drains the main looper while asynchronous results arrive.
 */
package com.cyrolor.framework.nnhomescreens

import android.app.Application
import android.os.Looper
import app.AppContext
import com.cyrolor.framework.nnhomescreens.model.Homescreen
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.nordevio.orderandpay.homescreen.modules.title.TitleModule
import da.ObjectMapperProvider
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import requests.RequestBuilder
import settings.NNSettingsInt
import settings.NNSettingsUrl
import stubserver.StubServer
import java.net.URL

/** The homescreen's timing rules against the stub server: the layout's cache time and a module's reload time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomescreenRulesTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port, which `server.url()` then reports.
        server = StubServer.start(0)
        AppContext.context = RuntimeEnvironment.getApplication()
        ObjectMapperProvider.get().registerKotlinModule()
        // Settings come from the stub server's settings.json, so `NNSettingsUrl` and
        // `NNSettingsInt` read its values.
        SettingsCache.update(URL(server.url() + "/orderapp/settings.json").readBytes())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Polls every 10 ms, idling the main looper so callbacks posted there run, for up to 5000 ms.
     * A timeout returns silently and leaves the caller's check to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Fires one layout request with the given cache time and waits for either listener to store
     * its outcome.
     */
    private fun layout(cacheMillis: Long): Result<Homescreen> {
        var result: Result<Homescreen>? = null
        RequestBuilder.init(Homescreen::class.java).url(NNSettingsUrl("HomeScreenURL"))
            .listener { layout: Homescreen -> result = Result.success(layout) }
            .errorListener { e: Throwable -> result = Result.failure(e) }
            .cache(cacheMillis)
            .go()
        waitFor { result != null }
        // If neither listener fired within 5 s, `!!` throws here.
        return result!!
    }

    @Test
    fun layoutIsReusedWithinItsCacheTimeAndRequestedAgainAfter() {
        val cacheTime = NNSettingsInt("HomeScreenLayoutCacheTime").toLong()
        val served = layout(cacheTime).getOrThrow()
        assertEquals("hero", served.modules.first().type)

        // With the server down, a second request within the cache time must still return an equal
        // layout.
        server.stop()
        assertEquals(served, layout(cacheTime).getOrThrow())
        Thread.sleep(150)
        // 150 ms is longer than a 100 ms cache time, so this request goes to the stopped server
        // and fails.
        assertTrue(layout(100).isFailure)
    }

    @Test
    fun moduleReloadsItsDataOnlyOnceItsReloadTimeHasPassed() {
        val module = TitleModule(RuntimeEnvironment.getApplication(), NNSettingsUrl("HomeScreenBaseURL")) {}
        // The 1100 ms sleep below is taken as longer than this reload time.
        val definition = HomescreenModule(2, "title", "title", reloadTime = 1)
        module.bindModule(definition)
        waitFor { module.cacheData != null }
        assertEquals("Good to see you", module.findViewById<android.widget.TextView>(com.nordevio.orderandpay.R.id.title_text).text.toString())

        server.stop()
        // Within the reload time a rebind must not reload, so the module stays shown although the
        // server is down.
        module.bindModule(definition)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(module.moduleShown)

        Thread.sleep(1100)
        module.bindModule(definition)
        // After the reload time has passed, the rebind reloads, fails against the stopped server
        // and hides the module.
        waitFor { !module.moduleShown }
        assertFalse(module.moduleShown)
    }
}
