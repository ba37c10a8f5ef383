package homescreens

import com.cyrolor.framework.nnhomescreens.model.HomescreenModule

/** The activity that hosts a homescreen: knows the app's module types and builds their adapter. */
interface HomescreenHost {
    fun isModuleTypeKnown(type: String): Boolean

    fun createHomescreenAdapter(definitionKey: String, modules: List<HomescreenModule>, dataBaseUrl: String): HomescreenAdapter?
}

/** Reload every module of the homescreen. */
class RefreshHomescreenEvent
