package quantity

/**
 * The quantity picker dialog of a basket item. Only its [Callback] is named yet (by
 * `ActivityView.showQuantityDialog`); the dialog comes with the basket screens.
 */
class QuantityDialog {

    /** Told of the quantity chosen in the dialog. */
    interface Callback
}
