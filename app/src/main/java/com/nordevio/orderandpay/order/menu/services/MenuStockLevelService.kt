/*
 * Runs as a scheduled Android job that refreshes menu stock levels off the UI flow and tells
 * listeners when fresh data arrived. onStartJob starts a coroutine that queries
 * MenuStockRepository, posts MenuStockLevelsUpdated on the EventBus when a result comes back, and
 * then books the next run with RefreshScheduler before it reports the job finished.
 */
package com.nordevio.orderandpay.order.menu.services

import android.app.job.JobParameters
import android.app.job.JobService
import logging.AppLogger
import fb.MenuStockLevelsUpdated
import settings.NNSettingsLong
import ge.RefreshScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import wc.MenuStockRepository
import wc.STOCK_JOB_ID
import org.greenrobot.eventbus.EventBus

class MenuStockLevelService: JobService(), CoroutineScope by MainScope() {

    override fun onStartJob(params: JobParameters?): Boolean {
        AppLogger.d(null, "Menu stock update service triggered")

        launch {
            // A null result posts no event, but the next run is still scheduled below.
            if (MenuStockRepository.checkMenuStockLevels() != null) {
                EventBus.getDefault().post(MenuStockLevelsUpdated())
            }

            RefreshScheduler.scheduleRefresh(this@MenuStockLevelService, NNSettingsLong("GetMenuStockLevelsDefaultCallbackInSeconds"), STOCK_JOB_ID)

            AppLogger.d(null, "Menu stock update service complete")

            jobFinished(params, false)
        }

        // Returning true tells the system the work continues in the coroutine, so the job stays
        // active until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
