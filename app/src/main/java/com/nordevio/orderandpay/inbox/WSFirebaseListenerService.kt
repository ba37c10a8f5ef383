/*
 * Supplies app resources to the shared Firebase messaging service: the intent that opens
 * StartupActivity from a message, and the small and large notification icons.
 */
package com.nordevio.orderandpay.inbox

import android.content.Intent
import androidx.annotation.DrawableRes
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.StartupActivity
import messaging.BaseFirebaseListenerService

class WSFirebaseListenerService : BaseFirebaseListenerService() {

    override fun createStartupIntent(): Intent = Intent(applicationContext, StartupActivity::class.java)

    @DrawableRes
    override val smallIcon: Int = R.drawable.icn_status_notification

    @DrawableRes
    override val largeIcon: Int = R.mipmap.icn_launcher
}
