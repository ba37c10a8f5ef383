/*
 * Holds the outcome of a call as either the typed response or the thrown Throwable.
 */
package com.cyrolor.framework.nnnetwork.network.model

sealed class SyncResponse<Type> {

    class Success<Type>(val response: Type) : SyncResponse<Type>()

    class Failure<Type>(val exception: Throwable) : SyncResponse<Type>()
}
