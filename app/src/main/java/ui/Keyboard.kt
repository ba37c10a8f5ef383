package ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView

/** Hides the soft keyboard as soon as the user starts scrolling [recyclerView]. */
fun closeKeyboardOnScroll(recyclerView: RecyclerView) {
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                (recyclerView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(recyclerView.windowToken, 0)
            }
        }
    })
}

/** The same, called on the list. */
@JvmName("closeKeyboardOnScrollOf")
fun RecyclerView.closeKeyboardOnScroll() = closeKeyboardOnScroll(this)
