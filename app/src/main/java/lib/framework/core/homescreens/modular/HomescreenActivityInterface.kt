package lib.framework.core.homescreens.modular

import com.cyrolor.framework.nnhomescreens.modularhomescreens.HomescreenAdapter
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import lib.mobile.framework.homescreens.modules.ActionHandler

/** The activity that hosts a modular homescreen: it builds the modules' adapter. */
interface HomescreenActivityInterface {
    fun getHomescreenAdapter(
        modules: List<HomescreenLayout.HomescreenModule>, actionHandler: ActionHandler, dataBaseUrl: String,
        moduleSpinner: Int, animationId: Int
    ): HomescreenAdapter
}
