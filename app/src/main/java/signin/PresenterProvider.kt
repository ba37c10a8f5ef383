package signin

/** A host activity that hands its presenter to the fragments it shows. */
interface PresenterProvider {
    val presenter: Any?
}
