/*
 * Loads the news editions for a NewsLandingView and hands it a single list: each year's header
 * followed by that year's editions.
 */
package editionlist

import com.nordevio.orderandpay.news.newslanding.model.NewsEditions
import mvp.ActivityView
import mvp.BasePresenter
import requests.RequestBuilder
import settings.NNSettingsString
import settings.NNSettingsUrl

interface NewsLandingView : ActivityView {
    fun setNewsEditions(newsEditions: List<ListItem>)
}

/** The news editions (`NewsEditionsURL`): each year's header, then its editions. */
class NewsLandingPresenter : BasePresenter<NewsLandingView>() {

    fun getNewsEditions() {
        view?.showLoader(false)
        // The response is flattened in order, so two years with three and two editions give seven
        // rows. With no view attached, the result or error is dropped.
        RequestBuilder.init(NewsEditions::class.java)
            .url(NNSettingsUrl("NewsEditionsURL"))
            .listener { editions: NewsEditions ->
                view?.setNewsEditions(editions.sections.flatMap { year -> listOf<ListItem>(year) + year.editions })
            }
            .errorListener { _: Throwable ->
                view?.hideLoader()
                // Only this failure path hides the loader here.
                view?.showSnackbar(NNSettingsString("NewsLoadFailureMessage"))
            }
            .go()
    }
}
