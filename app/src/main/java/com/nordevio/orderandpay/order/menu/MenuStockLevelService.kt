/*
 * Runs a recurring menu stock check as a JobScheduler job that schedules its own next run.
 * onStartJob launches a coroutine on the main scope, which calls
 * MenuCollectionManager.checkMenuStockLevels. When that returns a model, it posts
 * OutOfStockCheckEvent and takes the next delay from the model's valid-until and callback times.
 * Otherwise it uses a settings default. Each run queues its successor before calling jobFinished
 * without a reschedule, and onStopJob cancels the coroutine that is running.
 */
package com.nordevio.orderandpay.order.menu

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import dd.MenuCollectionManager
import logging.Logger
import settings.NNSettingsLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mb.OutOfStockCheckEvent
import org.greenrobot.eventbus.EventBus
import settings.NNSettingsInt
import extensions.orZero
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class MenuStockLevelService : JobService(), CoroutineScope {

    private val scope: CoroutineScope = MainScope()

    private var stockCheckJob: Job? = null

    /**
     * Returns the seconds left until refreshUntil, an epoch time in seconds, while it is still
     * ahead, and otherwise the callback delay. For example, refreshUntil 1000 with the clock at
     * 990500 ms gives 9500 ms, which truncates to 9.
     */
    private fun getRefreshTime(
        refreshUntilInSeconds: Long,
        callBackInSeconds: Long
    ): Long {
        val currentTime = System.currentTimeMillis()
        val refreshUntilInMillisecond =
            TimeUnit.SECONDS.toMillis(refreshUntilInSeconds)
        return if (currentTime < refreshUntilInMillisecond) {
            TimeUnit.MILLISECONDS.toSeconds(refreshUntilInMillisecond - currentTime)
        } else {
            callBackInSeconds
        }
    }

    private fun scheduleRefresh(callBackInSeconds: Long) {
        // A zero delay, from a missing field or from less than a second of validity left, falls
        // back to the settings default.
        val seconds: Long =
            callBackInSeconds.takeIf { it != 0L } ?: NNSettingsLong("GetMenuStockLevelsDefaultCallbackInSeconds")
        val callbackInMilliSeconds = TimeUnit.SECONDS.toMillis(seconds)
        val componentName = ComponentName(this, MenuStockLevelService::class.java)
        // Scheduling under the fixed id 9281 replaces any pending job with that id, so only one
        // refresh waits at a time.
        val info = JobInfo.Builder(9281, componentName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setMinimumLatency(callbackInMilliSeconds)
            .build()

        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.schedule(info)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        stockCheckJob = launch {
            val outOfStockModel =
                (MenuCollectionManager.checkMenuStockLevels())
            if (outOfStockModel != null) {
                EventBus.getDefault().post(OutOfStockCheckEvent())
                Logger.d(null, "Job Scheduler :${params?.jobId} - Menu Stock Updated")
                val refreshUntil = outOfStockModel.validUntilInSeconds.orZero()
                val callMeBackAt = outOfStockModel.callBackTimeInSeconds.orZero()
                scheduleRefresh(getRefreshTime(refreshUntil, callMeBackAt))
                jobFinished(params, false)
            } else {
                scheduleRefresh(NNSettingsInt("GetMenuStockLevelsDefaultCallbackInSeconds").toLong())
                jobFinished(params, false)
            }
        }
        // True means the work goes on in the coroutine until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        stockCheckJob?.cancel()
        // True asks the system to reschedule the job it stopped.
        return true
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
