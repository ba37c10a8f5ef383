package extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Visible when [condition] holds, else gone. */
inline fun View.showIf(condition: () -> Boolean) {
    visibility = if (condition()) View.VISIBLE else View.GONE
}

/** Invisible (keeping its space) when [condition] holds, else visible. */
inline fun View.hideIf(condition: () -> Boolean) {
    visibility = if (condition()) View.INVISIBLE else View.VISIBLE
}

/** Gone when [condition] holds, else visible. */
inline fun View.goneIf(condition: () -> Boolean) {
    visibility = if (condition()) View.GONE else View.VISIBLE
}

fun View.layoutInflater(): LayoutInflater = LayoutInflater.from(context)

fun View.setHeight(height: Int) {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).also { it.height = height }
}

fun View.setWidth(width: Int) {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)).also { it.width = width }
}

/** [value] when true, else null; `cond.then(a) ?: b` reads as a ternary. */
fun <T> Boolean.then(value: T): T? = if (this) value else null

/** A click listener that ignores taps within [intervalMs] of the last one it ran. */
inline fun View.onClickDebounced(intervalMs: Long = 500, crossinline onClick: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        if (now - last >= intervalMs) {
            last = now
            onClick()
        }
    }
}

/** Shows this loading view, over a solid background when [opaque]. */
fun View.showSpinner(opaque: Boolean = false) {
    setBackgroundColor(if (opaque) android.graphics.Color.WHITE else android.graphics.Color.TRANSPARENT)
    show()
}

fun View.hideSpinner() = gone()

fun android.content.Context.drawable(@androidx.annotation.DrawableRes id: Int): android.graphics.drawable.Drawable? =
    androidx.core.content.ContextCompat.getDrawable(this, id)

@JvmName("drawableOf")
fun drawable(context: android.content.Context, @androidx.annotation.DrawableRes id: Int) = context.drawable(id)
