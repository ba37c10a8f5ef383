package extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding

/*
 * The view extensions the product-options screens use beyond those of HomescreenExtensions.kt and
 * ViewExtensions.kt.
 */

/** show and showIf on the root view of a binding (an included layout). */
fun ViewBinding.show() = root.show()

inline fun ViewBinding.showIf(condition: () -> Boolean) = root.showIf(condition)

/** A colour resource as a colour. */
@JvmName("colorOf")
fun color(context: Context, colorRes: Int): Int = context.color(colorRes)

/** The drawable resource of this name; null when the app has none. */
fun Context.drawable(name: String): Drawable? =
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 }?.let { ContextCompat.getDrawable(this, it) }

/** Sets the margins (in pixels) of a view whose layout params have margins; a margin not given stays. */
fun View.updateMargins(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        layoutParams = it
    }
}

/** Sets the start and end margins of [viewGroup] from dimension resources. */
fun updateMargins(viewGroup: View, startMargin: Int, endMargin: Int) {
    val params = viewGroup.layoutParams as? ViewGroup.MarginLayoutParams ?: ViewGroup.MarginLayoutParams(viewGroup.layoutParams)
    params.marginStart = viewGroup.resources.getDimensionPixelSize(startMargin)
    params.marginEnd = viewGroup.resources.getDimensionPixelSize(endMargin)
    viewGroup.layoutParams = params
}

/** Sets the padding of [viewGroup] from dimension resources. */
fun updatePadding(viewGroup: View, startPadding: Int, topPadding: Int, endPadding: Int, bottomPadding: Int) = with(viewGroup.resources) {
    viewGroup.setPaddingRelative(getDimensionPixelSize(startPadding), getDimensionPixelSize(topPadding),
        getDimensionPixelSize(endPadding), getDimensionPixelSize(bottomPadding))
}
