/*
 * Opens the store URL read from NNSettingsUrl with an ACTION_VIEW intent started from the given
 * fragment. Being a () -> Unit lets it be passed straight to a dialog button.
 */
package com.nordevio.orderandpay.more.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.AppLogger as Logger
import settings.NNSettingsUrl

class PlayStoreLauncher(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        val uri = Uri.parse(NNSettingsUrl("GooglePlayStoreMarketDetails"))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            fragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.e(e, "Failed launching play store")
        }
    }
}
