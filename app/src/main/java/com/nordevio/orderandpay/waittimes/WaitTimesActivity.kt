/*
 * Shows one venue's wait times: startIntent packs the venue into the intent, onCreate reads it
 * back, sets the title, then sends one request whose listener writes the food and drink times into
 * their two text views.
 */
package com.nordevio.orderandpay.waittimes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.nordevio.orderandpay.databinding.ActivityWaitTimesBinding
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.waittimes.model.FoodDrinkWaitTimes
import requests.RequestBuilder
import settings.NNSettingsString
import settings.NNSettingsUrl

/** The food and drink wait times of a pub (`WaitTimesURL`, `{VENUEID}` filled). */
class WaitTimesActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_VENUE = "EXTRA_VENUE"

        fun startIntent(context: Context, venue: Venue): Intent =
            Intent(context, WaitTimesActivity::class.java).putExtra(EXTRA_VENUE, venue)
    }

    private val binding by lazy { ActivityWaitTimesBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Without a readable venue extra the activity finishes before any request is sent; the
        // layout is already set by then.
        val venue = IntentCompat.getParcelableExtra(intent, EXTRA_VENUE, Venue::class.java) ?: return finish()
        binding.waitTimesTitle.text = NNSettingsString("WaitTimesTitle", mapOf("{VENUE}" to venue.name))
        // Only a success listener is given here, so if the request fails the two time texts are
        // never filled.
        RequestBuilder.init(FoodDrinkWaitTimes::class.java)
            .url(NNSettingsUrl("WaitTimesURL").replace("{VENUEID}", venue.venueId.toString()))
            .listener { times: FoodDrinkWaitTimes ->
                binding.waitTimesFood.text = NNSettingsString("WaitTimesFoodText", mapOf("{TIME}" to times.foodWaitTime))
                binding.waitTimesDrinks.text = NNSettingsString("WaitTimesDrinksText", mapOf("{TIME}" to times.drinkWaitTime))
            }
            .go()
    }
}
