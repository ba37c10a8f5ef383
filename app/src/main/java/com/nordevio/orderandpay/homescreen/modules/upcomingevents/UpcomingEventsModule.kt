/*
 * Fetches a BannerModel, keeps the images that pass ContentFilter, and shows them as events in a
 * horizontal list under a settings-driven heading. The single EventsAdapter, built with the action
 * callback, is reused, so each successful bind replaces its list through updateEventList.
 */
package com.nordevio.orderandpay.homescreen.modules.upcomingevents

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import bc.EventsAdapter
import com.cyrolor.framework.nnhomescreens.model.BannerModel
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import lib.mobile.framework.core.content.ContentFilter
import extensions.layoutInflater
import extensions.orZero
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.UpcomingEventsBinding
import requests.RequestBuilder

class UpcomingEventsModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<BannerModel>(context, dataBaseUrl, actionCallback) {

    private val binding by lazy { UpcomingEventsBinding.inflate(layoutInflater()) }
    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this adapter
     * already exists when init attaches it.
     */
    private val adapter = EventsAdapter(actionCallback)

    init {
        setLayout(binding.root)

        binding.upcomingEventsTitle.text = NNSettingsString("HomescreenUpcomingEventsModuleTitle")
        binding.upcomingEventsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The qualified reference is needed because, inside apply, plain adapter resolves to
            // the RecyclerView's own adapter property.
            adapter = this@UpcomingEventsModule.adapter
        }

        wrapContentHeight = true
    }

    override fun retrieveData() {
        RequestBuilder.init(BannerModel::class.java)
            .url(dataUrl)
            .listener(this)
            .errorListener(this)
            .cache(module?.reloadTimeMillis.orZero())
            .go()
    }

    override fun bindData(moduleData: BannerModel): Boolean {
        val events = ContentFilter.instance.filterContent(moduleData.images)
        val shouldShow = events.isNotEmpty()

        // With no events, the adapter keeps whatever list it last held and false is returned.
        if (shouldShow) {
            adapter.updateEventList(events)
        }

        return shouldShow
    }
}
