package homescreens

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.cyrolor.framework.nnhomescreens.modules.DefaultModule
import com.cyrolor.framework.nnhomescreens.modules.HotspotModule
import com.cyrolor.framework.nnhomescreens.modules.WebModuleView
import com.cyrolor.framework.nnhomescreens.modules.banners.BannersModule

/**
 * The homescreen's list: one view per module, built from the module's type, each binding its
 * module (which loads its data). The framework builds its own types; an app adds its types in
 * [createModule].
 */
abstract class HomescreenAdapter(
    protected val definitionKey: String,
    val modules: List<HomescreenModule>,
    protected val dataBaseUrl: String,
    protected val actionCallback: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    open fun createModule(context: Context, module: HomescreenModule): BaseModule<*>? = when (module.type) {
        "banners" -> BannersModule(context, dataBaseUrl, actionCallback)
        "image" -> HotspotModule(context, dataBaseUrl, actionCallback)
        "webview" -> WebModuleView(context, dataBaseUrl, actionCallback)
        "default" -> DefaultModule(context, dataBaseUrl, actionCallback, definitionKey)
        else -> null
    }

    override fun getItemCount() = modules.size

    // One view type per position: each module keeps its own view.
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ModuleViewHolder(createModule(parent.context, modules[viewType]) ?: View(parent.context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? BaseModule<*>)?.bindModule(modules[position])
    }

    fun areAllModulesInvalid() = modules.all { !it.valid }

    /** Reloads every module's data. */
    fun updateAllModules() {
        modules.forEach { it.forceUpdate = true }
        notifyItemRangeChanged(0, itemCount)
    }
}
