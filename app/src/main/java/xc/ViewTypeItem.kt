package xc

/** A row of a list whose view type picks its layout. */
interface ViewTypeItem {
    fun viewType(): Int
}
