package session

/** Constants shared by the order screens. */
object EncodingConstants {
    /** The charset form answers are URL-encoded in. */
    const val UTF_8 = "UTF-8"

    /**
     * The levels of the menu screen: the menu list, the sub-menus of one menu, and the products of
     * one sub-menu. The menu screen keeps its current level as one of these, and the allergens
     * banner of a menu lists by id the levels it shows at ([getLevel]).
     */
    enum class AllergenLevel(val value: Int) {
        TOP_LEVEL(1),
        SECOND_LEVEL(2),
        THIRD_LEVEL(3);

        companion object {
            /** The levels an id from the menu stands for; null for an unknown id. */
            fun getLevel(id: Int): List<AllergenLevel>? = values().filter { it.value == id }.ifEmpty { null }
        }
    }
}
