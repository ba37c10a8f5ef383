package dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.nordevio.orderandpay.databinding.DialogBuilderBinding
import extensions.show
import settings.NNSettingsString

/** An alert dialog in the app's own layout: a title and a message above the dialog's buttons. */
class DialogBuilder(context: Context) {

    private val binding = DialogBuilderBinding.inflate(LayoutInflater.from(context))
    private val builder = AlertDialog.Builder(context).setView(binding.root)

    val titleTextView: TextView? get() = binding.dialogTitle
    val messageTextView: TextView get() = binding.dialogMessage
    val imageView: ImageView get() = binding.dialogImage
    val doNotShowAgainTextView: TextView get() = binding.dialogDoNotShowAgainTextView
    val doNotShowAgainCheckBox: CheckBox get() = binding.dialogDoNotShowAgainCheckBox

    /** The dialog [create] made. */
    lateinit var dialog: AlertDialog
        private set

    fun setTitle(title: String) {
        binding.dialogTitle.text = title
        binding.dialogTitle.show()
    }

    fun setMessage(message: String) {
        binding.dialogMessage.text = message
    }

    fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    fun setPositiveButton(text: String, onClick: () -> Unit = {}) {
        builder.setPositiveButton(text) { _, _ -> onClick() }
    }

    /** A negative button; without a text it reads the setting `DialogNegativeButtonText`. */
    fun setNegativeButton(text: String = NNSettingsString("DialogNegativeButtonText"), listener: () -> Unit = {}) {
        builder.setNegativeButton(text) { _, _ -> listener() }
    }

    fun create(): AlertDialog = builder.create().also { dialog = it }

    fun dismiss() = dialog.dismiss()
}
