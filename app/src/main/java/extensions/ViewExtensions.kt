package extensions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.AppLifecycle
import timber.log.Timber

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** The activity's view binding, inflated on first use. */
fun <T : ViewBinding> Activity.viewBinding(inflate: (LayoutInflater) -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { inflate(layoutInflater) }

/** Shows the dialog unless its activity is gone. */
fun Dialog.safeShow() {
    try {
        show()
    } catch (e: Exception) {
        Timber.w(e, "dialog not shown")
    }
}

/** Shows the dialog unless its activity is gone. */
fun Context.safeShow(dialog: Dialog) = dialog.safeShow()

fun Context.font(id: Int) = utils.ViewUtils.font(this, id)

fun Context.toast(message: String) = android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show()

fun Fragment.toast(message: String) = context?.toast(message)

fun String.toast() = app.AppContext.getContext().toast(this)

/** Runs the app's action through its ActionManager; false when no screen takes it. */
fun runAction(context: Context, action: String?): Boolean =
    AppLifecycle.delegate?.runAction(context, action) ?: false

/** Whether this text is one of the app's actions. */
val String.isAction: Boolean get() = actions.BasketActions.isAction(this)

/** Runs the app's action from this screen; false when no screen takes it. */
@JvmName("runActionOn")
fun Context.runAction(action: String?): Boolean = runAction(this, action)

/** Hides the binding's root view. */
fun ViewBinding.gone() = root.gone()

/** Shows [view]. */
fun show(view: android.view.View) = view.show()

/** Hides [view]. */
fun gone(view: android.view.View) = view.gone()

/** Opens the soft keyboard for [view]. */
@JvmName("showKeyboardFor")
fun showKeyboard(view: android.view.View) = view.showKeyboard()

/** Opens the soft keyboard for the view that has the focus in [activity]. */
@JvmName("showKeyboardIn")
fun showKeyboard(activity: Activity) {
    activity.currentFocus?.let { (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(it, 0) }
}

/** Closes the soft keyboard this view opened. */
fun android.view.View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/** Closes the soft keyboard over the fragment's view. */
fun Fragment.hideKeyboard() {
    val view = view ?: return
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/** Shows [message] in the screen's snackbar. */
fun mvp.ActivityView.snackbar(message: String) = showSnackbar(message)

/** Opens the soft keyboard on the focused view. */
fun Activity.showKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(currentFocus ?: window.decorView, 0)
}

/** Focuses this view and opens the soft keyboard on it. */
fun android.view.View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0)
}

/** Closes the soft keyboard over the activity's window. */
fun Activity.hideKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

/** The path of a served JSON file's local copy in the app's files. */
fun Context.jsonFileDir(name: String): String = utils.ColorResolver.jsonFileDir(this, name)
