package home

/** A screen whose toolbar shows badges (basket, favourites, filters) that modules may ask to refresh. */
interface BadgeHost {
    fun updateBadges()
}
