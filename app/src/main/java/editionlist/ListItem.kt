package editionlist

/** A row of a list; the view type picks its layout. Rows that don't name one use 0. */
interface ListItem {
    val viewType: Int
        get() = 0
}
