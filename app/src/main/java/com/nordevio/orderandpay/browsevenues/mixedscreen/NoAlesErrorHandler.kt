package com.nordevio.orderandpay.browsevenues.mixedscreen

import extensions.toast
import settings.NNSettingsString

// Shows an error toast when the ales list could not be downloaded
internal object NoAlesErrorHandler : Function1<Throwable, Unit> {
    /**
     * The throwable is ignored. Every failure shows the same settings message.
     */
    override fun invoke(it: Throwable) {
        NNSettingsString("AleFinderSearchNoAlesErrorMessage").toast()
    }
}
