package com.nordevio.orderandpay.order.orderpreferences.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import extensions.layoutInflater
import com.nordevio.orderandpay.databinding.OrderPreferenceIndicatorItemBinding

/**
 * View that builds static LTR indicator of order preferences steps
 */
class OrderPreferencesIndicatorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Current selection index, based on order preferences step index
     */
    var currentSelection: Int = 0
        set(value) {
            // Clamped to 0..childCount. A value equal to childCount matches no index, so no
            // indicator is selected then.
            field = value.coerceIn(0, childCount)
            children.forEachIndexed { index, view -> view.isSelected = currentSelection == index }
        }

    init {
        if (isInEditMode) {
            // Editor preview only: five indicators with the third (index 2) highlighted.
            create(5, 2)
        }
    }

    /**
     * Building new views
     *
     * @param numberOfSteps - Number of indicators
     * @param indicatorCurrentStepIndex - Indicator index that should be highlighted
     */
    fun create(numberOfSteps: Int, indicatorCurrentStepIndex: Int) {
        // Cleared before the early return, so a call with one or no steps leaves the view empty.
        removeAllViews()
        // No progress if there is only one step
        if (numberOfSteps <= 1) {
            return
        }
        // Inflating views into LTR view
        (1..numberOfSteps)
                .map {
                    val binding = OrderPreferenceIndicatorItemBinding.inflate(layoutInflater(), this, false)
                    // Labels are 1-based: the indicator at index 0 reads "1".
                    binding.label.text = "$it"
                    binding
                }
                .forEach { addView(it.root) }
        // Update selection based on payload
        currentSelection = indicatorCurrentStepIndex
    }
}
