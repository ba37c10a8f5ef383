package network

import okhttp3.OkHttpClient

/** The app's one HTTP client: every request shares its connection pool and threads. */
object ApiClient {
    val okHttpClient = OkHttpClient()
}
