/*
 * Shows a horizontal carousel of news items on the home screen. retrieveData requests News from
 * dataUrl, with this module as both listener and error listener and a cache window of the module's
 * reloadTimeMillis. bindData filters the items through the shared ContentFilter, sets the header
 * title and view-all text, and passes the result to NewsAdapter. init installs the horizontal
 * layout manager and the adapter before any data arrives.
 */
package com.nordevio.orderandpay.homescreen.modules.news

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.model.News
import com.nordevio.orderandpay.databinding.NewsBinding
import extensions.layoutInflater
import extensions.orZero
import lib.mobile.framework.core.content.ContentFilter
import newslist.NewsAdapter
import requests.RequestBuilder
import settings.NNSettingsString

@SuppressLint("ViewConstructor")
class NewsModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<News>(
    context,
    dataBaseUrl,
    actionCallback
) {

    companion object {
        const val defaultIndex = 0
    }

    private val binding by lazy { NewsBinding.inflate(layoutInflater()) }

    private val adapter = NewsAdapter(actionCallback)

    init {
        setLayout(binding.root)
        with(binding.newsRecycler) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The module label is required, since inside with(newsRecycler) a bare adapter would
            // refer to the RecyclerView's own property.
            adapter = this@NewsModule.adapter
        }
        wrapContentHeight = true
    }

    override fun retrieveData() {
        RequestBuilder.init(News::class.java)
            .url(dataUrl)
            .listener(this)
            .errorListener(this)
            .cache(module?.reloadTimeMillis.orZero())
            .go()
    }

    override fun bindData(moduleData: News): Boolean {
        val news = ContentFilter.getInstance().filterContent(moduleData.news)
        // An empty filtered list returns false before the header or adapter are touched, so a
        // previously bound list stays in the adapter.
        if (news.isEmpty()) return false
        with(binding.moduleHeader) {
            moduleHeaderTitle.text = NNSettingsString("HomescreenNewsModuleTitle")
            with(moduleHeaderViewAll) {
                text = NNSettingsString("HomescreenNewsModuleViewAll")
                setOnClickListener {
                    // Always passes index 0, the companion's defaultIndex.
                    onAction(defaultIndex)
                }
            }
        }
        adapter.updateNewsList(news)
        return true
    }
}
