package lib.mobile.framework.homescreens.modules

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import extensions.dpToPx

/** Runs the actions a modular homescreen's module asks for. */
fun interface ActionHandler {
    fun processAction(action: String?)
}

/** What holds a module view. */
interface ModuleParent

/** A module holder that drops a module (by its id) whose data failed or left nothing to show. */
interface ModuleContainer : ModuleParent {
    fun removeItem(moduleId: Int)
}

/** A module view bound to its layout entry. */
interface BindableModule {
    fun onBind(module: HomescreenLayout.HomescreenModule)
}

/** Puts the given spacing (dp) around each item of a list. */
class ItemSpacingDecoration(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left.dpToPx(), top.dpToPx(), right.dpToPx(), bottom.dpToPx())
    }
}
