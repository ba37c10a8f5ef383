package presenter

/** A screen that hands its presenter to the fragments it hosts. */
interface PresenterHolder {
    fun getPresenter(): Any?
}
