package ge

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/** Schedules a job service to run again after a delay. */
object RefreshScheduler {
    fun scheduleRefresh(service: JobService, delayInSeconds: Long, jobId: Int) =
        schedule(service, jobId, service.javaClass, delayInSeconds)

    /** Schedules [service] as job [jobId], to run once a network is there and [delayInSeconds] have passed. */
    fun schedule(context: Context, jobId: Int, service: Class<out JobService>, delayInSeconds: Long) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
            JobInfo.Builder(jobId, ComponentName(context, service))
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(delayInSeconds))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
        )
    }
}
