package extensions

import android.view.View

/**
 * Opens and closes a section's [views] together, turning its [initialDelima] (the arrow) to match;
 * it starts open when [expanded].
 */
class ScrollHelper(private val views: List<View>, private var expanded: Boolean, private val initialDelima: View? = null) {
    init {
        apply()
    }

    fun toggle() {
        expanded = !expanded
        apply()
    }

    private fun apply() {
        views.forEach { it.showIf { expanded } }
        initialDelima?.rotation = if (expanded) 180f else 0f
    }
}
