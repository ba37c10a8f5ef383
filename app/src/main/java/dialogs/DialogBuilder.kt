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

    /** The title, message and cancelability as properties, set through the setters below. */
    var title: String
        @JvmName("title") get() = binding.dialogTitle.text.toString()
        @JvmName("title") set(value) = setTitle(value)
    var message: String
        @JvmName("message") get() = binding.dialogMessage.text.toString()
        @JvmName("message") set(value) = setMessage(value)
    var isCancelable: Boolean = true
        @JvmName("cancelable") set(value) = setCancelable(value).also { field = value }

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

    /** A positive button; without a text it reads the setting `DialogPositiveButtonText`. */
    fun setPositiveButton(text: String = NNSettingsString("DialogPositiveButtonText"), action: () -> Unit = {}) {
        builder.setPositiveButton(text) { _, _ -> action() }
    }

    /** A negative button; without a text it reads the setting `DialogNegativeButtonText`. */
    fun setNegativeButton(text: String = NNSettingsString("DialogNegativeButtonText"), listener: () -> Unit = {}) {
        builder.setNegativeButton(text) { _, _ -> listener() }
    }

    fun create(): AlertDialog = builder.create().also { dialog = it }

    fun dismiss() = dialog.dismiss()
}
