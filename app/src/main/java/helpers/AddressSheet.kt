package helpers

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import extensions.gone
import extensions.show

/** The pub's address under its name: open at the menu's top level, closed below it. */
class AddressSheet(private val address: View) {
    fun expand() = address.show()

    fun collapse() = address.gone()
}

/** Puts the layout back in its transition's start state at once, with no animation. */
fun MotionLayout.goToStartStateWithoutAnimation() {
    progress = 0f
}
