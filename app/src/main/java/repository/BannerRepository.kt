/*
 * Keeps one shared instance holding the last banners downloaded. A successful downloadBanners
 * stores them and then notifies the caller, and getBanner searches what is stored, so lookups give
 * null until a download has succeeded.
 */
package repository

import com.cyrolor.framework.nnhomescreens.banners.model.Banner
import com.cyrolor.framework.nnhomescreens.banners.model.Banners
import requests.RequestBuilder

/** The banner categories downloaded from the banners URL, looked up by id. */
class BannerRepository private constructor() {

    interface DownloadCallback {
        fun onBannerDownloadResponse(banners: Banners)
        fun onBannerDownloadErrorResponse(e: Throwable)
    }

    companion object {
        private val instance = BannerRepository()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * This can be read anywhere but is only replaced by a successful download; a failure keeps the
     * previous value.
     */
    var banners: Banners? = null
        private set

    /** The first banner whose id is one of [ids]. */
    fun getBanner(vararg ids: String): Banner? = banners?.banners?.firstOrNull { it.id in ids }

    fun downloadBanners(url: String, callback: DownloadCallback) {
        RequestBuilder.init(Banners::class.java)
            .url(url)
            .listener { data: Banners ->
                banners = data
                // The banners are stored first, so the callback can already look them up through
                // getBanner.
                callback.onBannerDownloadResponse(data)
            }
            .errorListener { e: Throwable -> callback.onBannerDownloadErrorResponse(e) }
            .go()
    }
}
