package com.nordevio.orderandpay.browsevenues.mixedscreen

import a0.g.a.b.s.d
import settings.NNSettingsString

// Shows an error toast when the ales list could not be downloaded
internal object NoAlesErrorHandler : Function1<Throwable, Unit> {
    /**
     * The throwable is ignored. Every failure shows the same settings message.
     */
    override fun invoke(it: Throwable) {
        d.toast(
            NNSettingsString("AleFinderSearchNoAlesErrorMessage")
        )
    }
}
