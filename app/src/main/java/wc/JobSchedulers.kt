package wc

import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import app.AppContext
import com.nordevio.orderandpay.order.menu.services.MenuStockLevelService
import com.nordevio.orderandpay.order.menu.services.MenuUpdatedAtService
import ge.RefreshScheduler

const val STOCK_JOB_ID = 9281
const val MENU_UPDATED_AT_JOB_ID = 7856

private fun scheduler() = AppContext.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

private fun isScheduled(jobId: Int) = scheduler().allPendingJobs.any { it.id == jobId }

private fun runNow(jobId: Int, service: Class<out JobService>) =
    RefreshScheduler.schedule(AppContext.getContext(), jobId, service, 0)

/** Runs the menu stock check now; the service schedules its next run itself. */
object StockJobScheduler {
    fun runMenuStockLevelJobService() = runNow(STOCK_JOB_ID, MenuStockLevelService::class.java)
    fun stopStockService() = scheduler().cancel(STOCK_JOB_ID)
    fun isStockLevelServiceRunning() = isScheduled(STOCK_JOB_ID)
}

/** Runs the menu updated-at check now; the service schedules its next run itself. */
object MenuUpdateScheduler {
    fun runMenuUpdatedAtJobService() = runNow(MENU_UPDATED_AT_JOB_ID, MenuUpdatedAtService::class.java)
    fun stopMenuUpdateService() = scheduler().cancel(MENU_UPDATED_AT_JOB_ID)
    fun isMenuUpdatedAtServiceRunning() = isScheduled(MENU_UPDATED_AT_JOB_ID)
}
