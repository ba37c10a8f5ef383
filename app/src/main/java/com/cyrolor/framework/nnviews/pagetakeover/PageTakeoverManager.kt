/*
 * Fetches page takeovers, keeps the valid ones in a sorted list and schedules two actions on a
 * main-looper Handler: a display attempt at each start time and an EventBus post at each end time.
 * A refresh runs when the app resumes or when settings are downloaded, and pausing drops all
 * scheduled work. A display attempt posts the takeover to EventBus subscribers. It retries on a
 * timer while the top activity is in the exception list or while nothing subscribes. The
 * isRefreshing flag and the handler queue are the shared state, and each refresh clears the queue
 * before scheduling again.
 */
package com.cyrolor.framework.nnviews.pagetakeover

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import requests.RequestBuilder
import com.fasterxml.jackson.databind.type.CollectionType
import com.cyrolor.framework.nnviews.pagetakeover.model.PageTakeover
import com.cyrolor.framework.nnviews.pagetakeover.model.PageTakeoversResponse
import app.AppContext
import settings.LocalizedStrings
import settings.SettingsDownloadedEvent
import settings.SettingsStrings
import json.JsonFileWriter
import maths.MathUtils
import preferences.PreferenceStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit

object PageTakeoverManager : LifecycleObserver {

    private val handler = Handler(Looper.getMainLooper())

    var pageTakeovers: List<PageTakeover> = listOf()
    var isRefreshing: Boolean = false

    fun refresh() {
        // Skips overlapping requests. The flag is cleared when the request succeeds or fails.
        if (isRefreshing) return
        isRefreshing = true
        // This clears every pending start, end and retry callback, including tryDisplay retry
        // loops, because the listener schedules the whole list again.
        handler.removeCallbacksAndMessages(null)
        RequestBuilder.init(PageTakeoversResponse::class.java)
                .collection(LocalizedStrings.apiCollection("PageTakeovers"))
                .listener { response ->
                    isRefreshing = false
                    // If the response or its pages are null, the previous list is kept and
                    // rescheduled below.
                    response?.pages?.let { pages ->
                        pageTakeovers = pages.filter { it.isValid }
                            .sortedByDescending { it.priority }
                            .sortedByDescending {
                                // Kotlin sorts are stable, so this second sort ranks by bonus and
                                // keeps priority order within each bonus. For example, an item
                                // with priority 5 and a campaignId gets bonus -1, and an item with
                                // priority 1 and no ids gets bonus 0, so the priority 1 item comes
                                // first.
                                var bonus = 0
                                if (it.campaignId != null) bonus -= 1
                                if (it.variantId != null) bonus -= 1
                                bonus
                            }
                    }

                    pageTakeovers.forEach { takeover ->
                        if (takeover.endDate != null) {
                            // At the end time the same takeover object is posted again, so
                            // subscribers receive it then too.
                            handler.postAtTime(
                                {
                                    EventBus.getDefault().post(takeover)
                                }, upTimeForHandler(takeover.endDate)
                            )
                        }
                        if (takeover.startDate != null) {
                            handler.postAtTime(
                                {
                                    tryDisplay(takeover)
                                }, upTimeForHandler(takeover.startDate)
                            )
                        }
                    }
                }.errorListener { response, error ->
                    isRefreshing = false
                }
                .go()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun appEnteredForeground() {
        refresh()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun appEnteredBackground() {
        // This also cancels retry loops; the refresh on resume schedules everything again.
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe
    fun onSettingsDownloadedEvent(settingsDownloadedEvent: SettingsDownloadedEvent) {
        refresh()
    }

    internal fun markAsSeen(page: PageTakeover) {
        var seen = PreferenceStore.getStringSet("PREF_SEEN_PAGE_TAKEOVERS")
        seen = seen.plus(page.id)
        PreferenceStore.putStringSet("PREF_SEEN_PAGE_TAKEOVERS", seen)
    }

    fun tryDisplay(takeover: PageTakeover): Boolean {
        // Inactive takeovers return false and schedule no retry.
        if (!takeover.active) return false
        val provider = AppContext.getInstance().getCurrentTopActivity()

        // A hardKill takeover skips the check for excluded screens.
        if (!takeover.hardKill) {
            var ignore = listOf<String>()
            val type: CollectionType = MathUtils.collectionType(
                MutableList::class.java,
                String::class.java
            )
            // If the setting cannot be parsed, ignore stays empty and no screen is excluded.
            try {
                ignore = JsonFileWriter.get().readValue(
                    SettingsStrings.NNSettingsString("PageTakeoverExceptionViews"),
                    type
                )
            } catch (e: Exception) {
            }

            // The current screen is excluded from takeovers, so retry later
            if (ignore.contains(provider?.javaClass?.simpleName)) {
                // The interval is read in seconds and defaults to 60, which gives 60,000 ms.
                handler.postDelayed(
                    { tryDisplay(takeover) }, TimeUnit.SECONDS.toMillis(
                        SettingsStrings.NNSettingsLong(
                            "PageTakeoverActivePageTimerRepeatInterval",
                            60
                        )
                    )
                )
                // This returns false even though a retry is queued.
                return false
            }
        }

        PageTakeoverManager.apply {
            // Without a subscriber the takeover is retried after the same interval. Both branches
            // return true.
            if (EventBus.getDefault().hasSubscriberForEvent(PageTakeover::class.java)) {
                EventBus.getDefault().post(takeover)
            } else {
                handler.postDelayed(
                        { tryDisplay(takeover) },
                        TimeUnit.SECONDS.toMillis(SettingsStrings.NNSettingsLong("PageTakeoverActivePageTimerRepeatInterval", 60))
                )
            }
        }
        return true
    }

    /**
     * epochTime is in epoch seconds. With a wall clock of 1,000,000 ms and an uptime of 400,000
     * ms, boot was at 600,000 ms. An epochTime of 1,000 then gives 1,000,000 - 600,000 = 400,000,
     * which is now on the uptime clock. Past times give earlier values, so those callbacks run as
     * soon as the looper reaches them.
     */
    fun upTimeForHandler(epochTime: Long): Long {
        val bootTimestamp = System.currentTimeMillis() - SystemClock.uptimeMillis()

        return TimeUnit.SECONDS.toMillis(epochTime) - bootTimestamp
    }
}
