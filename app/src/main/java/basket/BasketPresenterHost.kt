package basket

/** A screen that hands its presenter to the fragments it hosts (the sign-in's name for [signin.PresenterProvider]). */
interface BasketPresenterHost : signin.PresenterProvider
