package com.nordevio.orderandpay.browsevenues.mixedscreen

import extensions.toast
import settings.NNSettingsString

// Shows an error toast when the ales list for a selected venue could not be downloaded
internal object VenueNoAlesErrorHandler : Function1<Throwable, Unit> {
    /**
     * The cause is ignored. Every failure shows the same settings-driven error message.
     */
    override fun invoke(it: Throwable) {
        NNSettingsString("AleFinderSearchNoAlesErrorMessage").toast()
    }
}
