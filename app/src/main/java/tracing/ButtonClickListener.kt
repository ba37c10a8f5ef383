package tracing

import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button
import com.cyrolor.framework.nnhomescreens.model.Action

/** A view that draws action buttons over itself and runs their actions. */
interface ButtonClickListener {
    fun processButtonClicked(action: String)

    /** Adds a button of the given size at ([x], [y]) in [parent]; a tap hands the action to [listener]. */
    fun buttonGenerate(text: String, width: Int, height: Int, x: Double, y: Double, backgroundColour: String,
                       foregroundColour: String, parent: ViewGroup, listener: ButtonClickListener, action: Action) {
        val button = Button(parent.context).apply {
            this.text = text
            runCatching { setBackgroundColor(Color.parseColor(backgroundColour)) }
            runCatching { setTextColor(Color.parseColor(foregroundColour)) }
            setOnClickListener { listener.processButtonClicked(action.action) }
        }
        parent.addView(button, ViewGroup.LayoutParams(width, height))
        button.x = x.toFloat()
        button.y = y.toFloat()
    }
}
