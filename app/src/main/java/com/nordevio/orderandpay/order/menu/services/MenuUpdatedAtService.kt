/*
 * Runs as a scheduled Android job that polls the server's menu update time and posts
 * MenuUpdatedAtChanged on the EventBus when it is newer than anything the session holds. The
 * coroutine fetches the time, compares it, reschedules itself with the configured delay through
 * RefreshScheduler, and only then calls jobFinished without asking for a retry.
 */
package com.nordevio.orderandpay.order.menu.services

import android.app.job.JobParameters
import android.app.job.JobService
import logging.AppLogger
import fb.MenuUpdatedAtChanged
import settings.NNSettingsLong
import ge.RefreshScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.max
import extensions.orZero
import wc.MenuUpdatedAtRepository
import wc.MENU_UPDATED_AT_JOB_ID
import session.AppSession
import org.greenrobot.eventbus.EventBus

class MenuUpdatedAtService: JobService(), CoroutineScope by MainScope() {

    override fun onStartJob(params: JobParameters?): Boolean {
        AppLogger.d(null, "Menu updated at service triggered")

        launch {
            MenuUpdatedAtRepository.getMenuLastUpdatedTime()?.apply {
                // The threshold is the later of the session's last menu time and the unfiltered
                // menu's time. For example, with 100 and 120 the threshold is 120, so a server
                // value of 130 posts the event and a value of 120 does not.
                if (updatedAtInSeconds > max(AppSession.menuLastUpdatedTime, AppSession.updatedUnfilteredMenu?.menuLastUpdated.orZero())) {
                    EventBus.getDefault().post(MenuUpdatedAtChanged())
                }
            }

            // This runs even when the fetch returned null, so polling continues after a failed
            // check.
            RefreshScheduler.scheduleRefresh(this@MenuUpdatedAtService, NNSettingsLong("GetMenuUpdatedAtRefreshTimeInSeconds"), MENU_UPDATED_AT_JOB_ID)

            AppLogger.d(null, "Menu updated at service complete")

            jobFinished(params, false)
        }

        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
