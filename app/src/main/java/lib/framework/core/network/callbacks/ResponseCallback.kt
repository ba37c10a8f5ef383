package lib.framework.core.network.callbacks

import lib.mobile.framework.network.listeners.ErrorListener
import lib.mobile.framework.network.listeners.ResponseListener

/** Both answers of a request in one listener. */
interface ResponseCallback<T> : ResponseListener<T>, ErrorListener
