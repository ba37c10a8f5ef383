package ge

import android.view.View
import android.widget.ImageView

/**
 * Folds [view] open and shut, starting [isExpanded]; with [rotateImage] the arrow [imageView] turns with it
 * over [animationDuration] ms.
 */
class CollapsableHelper(
    private val view: View,
    isExpanded: Boolean,
    private val rotateImage: Boolean = false,
    private val imageView: ImageView? = null,
    private val animationDuration: Long = 0L,
) {
    var isExpanded = isExpanded
        private set

    init {
        apply(animate = false)
    }

    /** Opens a shut view and shuts an open one; gives the new state. */
    fun toggle(): Boolean {
        isExpanded = !isExpanded
        apply(animate = true)
        return isExpanded
    }

    private fun apply(animate: Boolean) {
        view.visibility = if (isExpanded) View.VISIBLE else View.GONE
        val rotation = if (isExpanded) 180f else 0f
        if (!rotateImage) return
        if (animate) imageView?.animate()?.rotation(rotation)?.setDuration(animationDuration)?.start() else imageView?.rotation = rotation
    }
}
