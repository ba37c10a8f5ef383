package appstate

import session.ProductRules

/** The A/B test settings the screens read. */
object AbTestConfig {
    /** Where the basket shows: "bottom" for the floating button only, else in the toolbar too (`ProductRules.basketABVisibility`). */
    val basketABVisibility: String get() = ProductRules.basketABVisibility
}
