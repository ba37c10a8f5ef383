package formsupport

/** A bottom sheet that its list can close. */
interface BottomSheetDismissable {
    fun dismissBottomsheet()
}
