package appstate

import settings.NNSettingsString

/** The A/B test settings the screens read. */
object AbTestConfig {
    /** Where the basket shows: "bottom" for the floating button only, else in the toolbar too (`BasketABVisibility`). */
    val basketABVisibility: String get() = NNSettingsString("BasketABVisibility")
}
