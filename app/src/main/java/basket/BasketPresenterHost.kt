package basket

/** A screen that hands its presenter to the fragments it hosts. */
interface BasketPresenterHost {
    val presenter: Any?
}
