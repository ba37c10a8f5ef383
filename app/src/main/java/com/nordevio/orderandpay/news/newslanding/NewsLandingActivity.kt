/*
 * Lists news editions in a vertical RecyclerView. onCreate inflates the layout and asks the
 * presenter for editions. The presenter answers through the NewsLandingView callback
 * setNewsEditions, which installs an EditionListAdapter over the items and then hides the loader.
 */
package com.nordevio.orderandpay.news.newslanding

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityNewsLandingBinding
import editionlist.EditionListAdapter
import editionlist.ListItem
import editionlist.NewsLandingPresenter
import editionlist.NewsLandingView
import extensions.viewBinding

class NewsLandingActivity: WSActivity<NewsLandingView, NewsLandingPresenter>(), NewsLandingView {

    private val binding by viewBinding(ActivityNewsLandingBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        presenter.getNewsEditions()
    }

    override fun setNewsEditions(newsEditions: List<ListItem>) {
        // Each call replaces both the adapter and the layout manager with new ones built from the
        // given list.
        with(binding.editionsRecyclerView) {
            adapter = EditionListAdapter(newsEditions)
            layoutManager = LinearLayoutManager(this@NewsLandingActivity, LinearLayoutManager.VERTICAL, false)
        }

        hideLoader()
    }

    override fun createPresenter(): NewsLandingPresenter {
        return NewsLandingPresenter()
    }
}
