/*
 * Writes one row into the favourites table with raw SQL and checks that
 * FavouritesManager.getFavouriteProducts returns it as an equal SavedFavourite.
 */
package tb

import android.app.Application
import app.AppContext
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.SavedFavourite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavouritesManagerTest {

    @Test
    fun aFavouriteSavedInTheDatabaseIsReadBack() {
        // The application context is set before WSDatabase.access is first used.
        AppContext.context = RuntimeEnvironment.getApplication()
        val saved = SavedFavourite(42L, "", "no ice", "Cola", "A cold drink", "140 kcal", 1_000L)
        // Every inserted value is taken from the expected object, so the row and the value
        // compared below stay in step.
        WSDatabase.access.openHelper.writableDatabase.execSQL(
            "INSERT INTO favourites (productId, variantId, freeText, title, description, calories, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(saved.productId, saved.variantId, saved.freeText, saved.title, saved.description, saved.calories, saved.timestamp)
        )

        // The returned deferred is awaited inside runBlocking, so the test waits for the read to
        // finish.
        assertEquals(listOf(saved), runBlocking { FavouritesManager.getFavouriteProducts().await() })
    }
}
