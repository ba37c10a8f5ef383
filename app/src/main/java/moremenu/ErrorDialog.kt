package moremenu

import dialogs.DialogBuilder

/** The dialog of an error's [message], with the OK button. */
class ErrorDialog(private val message: String) : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.setMessage(message)
        dialog.setPositiveButton()
    }
}
