/*
 * Single-method callbacks for a request's success and failure, usable as Kotlin lambdas.
 */
package lib.mobile.framework.network.listeners

fun interface ResponseListener<T> {
    fun onResponse(response: T)
}

fun interface ErrorListener {
    fun onErrorResponse(e: Throwable)
}
