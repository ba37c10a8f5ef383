package com.nordevio.orderandpay

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.homescreen.plp.HomescreenProductListActivity
import com.nordevio.orderandpay.venues.model.Venue
import json.Mapper
import org.robolectric.Robolectric
import com.nordevio.orderandpay.onboarding.OnboardingActivity
import com.nordevio.orderandpay.tutorial.TutorialActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the order app under Robolectric from its launcher against the stub server and prints each
 * screen reached (the activity and its visible texts): the Google policy, onboarding, tutorial, the homescreen, the
 * homescreen with a pub chosen, its featured products' list, the news editions, the inbox; saving a PNG of each under target/screens/
 * when Robolectric's native graphics work here.
 * mvn -B -q -pl stubs,app test -Dtest=OrderAppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderAppRunner {

    @Test
    fun tour() {
        val server = Screens.startServer()
        println("stub server on ${server.url()}")
        preferences.PreferenceStore.remove("IsGooglePrivacyAcceptanceRequired")
        val start = Screens.launch()
        print(start, "startup")
        // A first start shows the Google policy; accepting it goes on with the startup.
        val policy = Screens.next(start, com.cyrolor.framework.nnviews.activity.NNGooglePolicyActivity::class.java)
        policy.binding.checkBox.performClick()
        print(policy, "google-policy")
        policy.binding.button.performClick()
        org.robolectric.Shadows.shadowOf(start).receiveResult(policy.intent, org.robolectric.Shadows.shadowOf(policy).resultCode, null)
        val onboarding = Screens.next(start, OnboardingActivity::class.java)
        print(onboarding, "onboarding-terms")
        with(onboarding.binding) {
            activityOnboardingTerms.termsCheckbox.performClick()
            activityOnboardingTerms.privacyCheckbox.performClick()
            print(onboarding, "onboarding-terms-ticked")
            activityOnboardingTerms.proceedButton.performClick()
            print(onboarding, "onboarding-location")
            onboardingSecondaryButton.performClick()
            print(onboarding, "onboarding-push")
            onboardingSecondaryButton.performClick()
        }
        val tutorial = Screens.next(onboarding, TutorialActivity::class.java)
        Screens.waitFor { tutorial.findViewById<android.widget.ImageView>(R.id.tutorial_image)?.drawable != null }
        print(tutorial, "tutorial")
        tutorial.findViewById<android.view.View>(R.id.primary_button).performClick()
        println("== tutorial finished: ${tutorial.isFinishing}")
        // The tutorial's end runs GOTO_HOME, then GOTO_PUB_SELECTION over it: the pub selection's list.
        val finder = Screens.next(tutorial, com.nordevio.orderandpay.finder.FinderActivity::class.java)
        Screens.waitFor { Screens.texts(finder).contains("The Crown") }
        print(finder, "pub-selection")
        val home = Screens.next(tutorial, HomescreenActivity::class.java)
        Screens.waitFor { Screens.texts(home).contains("Good to see you") }
        print(home, "homescreen")
        // With a pub chosen, the homescreen loads its menu and shows the products on it.
        var changed = false
        home.changeVenue(
            Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json")).get("venues").get(0)
                .let { Mapper.get().treeToValue(it, Venue::class.java) }, false
        ) { changed = true }
        Screens.waitFor { changed }
        val homeWithPub = Robolectric.buildActivity(HomescreenActivity::class.java).setup().get()
        val recycler = homeWithPub.findViewById<RecyclerView>(R.id.homescreen_recycler)
        Screens.waitFor {
            recycler.measure(1080, 20000)
            recycler.layout(0, 0, 1080, 20000)
            homeWithPub.findViewById<TextView>(R.id.module_header_view_all)?.text?.isNotEmpty() == true
        }
        print(homeWithPub, "homescreen-pub")
        homeWithPub.findViewById<TextView>(R.id.module_header_view_all).performClick()
        print(Screens.next(homeWithPub, HomescreenProductListActivity::class.java), "featured-products")
        // The news editions and the inbox (the served message), as their actions open them.
        homeWithPub.performAction("NN4MWS::GOTO_WS_NEWS")
        val news = Screens.next(homeWithPub, com.nordevio.orderandpay.news.newslanding.NewsLandingActivity::class.java)
        Screens.waitFor { Screens.texts(news).contains("Spring 2026") }
        print(news, "news")
        homeWithPub.performAction("GOTO_INBOX")
        val inbox = Screens.next(homeWithPub, com.nordevio.orderandpay.inbox.InboxActivity::class.java)
        Screens.waitFor { Screens.texts(inbox).contains("Quiz night") }
        print(inbox, "inbox")
        // Choosing a pub in the pub selection opens its menu, which asks for the area, then the table.
        Screens.click(finder, "The Crown")
        val menu = Screens.next(finder, com.nordevio.orderandpay.order.menu.MenuActivity::class.java, skipOthers = true)
        Screens.waitFor { Screens.texts(menu).contains("Food") }
        print(menu, "menu")
        val areas = Screens.next(menu, com.nordevio.orderandpay.order.salesareas.SalesAreaActivity::class.java, skipOthers = true)
        print(areas, "sales-areas")
        Screens.click(areas, "Bar")
        val tables = Screens.next(areas, com.nordevio.orderandpay.order.tables.TableSelectionActivity::class.java, skipOthers = true)
        Screens.waitFor { Screens.texts(tables).contains("Table 1") }
        print(tables, "tables")
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        Screens.waitFor { Screens.texts(menu).contains("Classic burger") }
        print(menu, "menu-mains")
        Screens.stop(server)
    }

    private fun print(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName}: ${Screens.texts(activity)}")
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved ${file.path}")
        } catch (e: Throwable) {
            println("   no PNG: $e")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(OrderAppRunner::class.java)
            result.failures.forEach { println(it.trace) }
            kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
