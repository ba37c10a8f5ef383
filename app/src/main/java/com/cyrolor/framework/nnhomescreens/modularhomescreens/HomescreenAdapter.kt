/*
 * Shows the modular homescreen's modules in a RecyclerView, one view per module. Each module's id
 * is its view type, so onCreateViewHolder finds the module by id and builds its view from the type
 * with createView. The same list feeds item count, binding and span sizes, and removeItem changes
 * it and notifies the list. The module views get this adapter as their ModuleContainer, which is
 * how one removes itself.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.ImageModuleView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.InstagramView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.SpacingView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.WebModuleView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner.BannerModuleView
import lib.mobile.framework.homescreens.modules.ActionHandler
import lib.mobile.framework.homescreens.modules.BindableModule
import lib.mobile.framework.homescreens.modules.ModuleContainer

/**
 * The modular homescreen's list: one view per module, built from its type, in a 200-span grid where a
 * module takes its width (percent, doubled by [HomescreenLayout.HomescreenModule.getWidth]) or the whole row.
 * A module that removes itself leaves the list.
 */
open class HomescreenAdapter(
    modules: List<HomescreenLayout.HomescreenModule>,
    protected val actionHandler: ActionHandler,
    protected val dataBaseUrl: String,
    protected val moduleSpinner: Int,
    protected val animationId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ModuleContainer {

    /**
     * A mutable copy of the passed list, so removeItem never changes the caller's list.
     */
    val modules = modules.toMutableList()

    class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * An unknown type gives null, and onCreateViewHolder then puts an empty View in its place.
     */
    open fun createView(context: Context, module: HomescreenLayout.HomescreenModule): View? = when (module.type) {
        "banners" -> BannerModuleView(context, actionHandler, this, dataBaseUrl, moduleSpinner, animationId)
        "image" -> ImageModuleView(context, actionHandler, this, dataBaseUrl, moduleSpinner, animationId)
        "instagram" -> InstagramView(context, actionHandler, this, dataBaseUrl, moduleSpinner, animationId)
        "webview" -> WebModuleView(context, actionHandler, this, dataBaseUrl)
        "spacing" -> SpacingView(context)
        else -> null
    }

    /**
     * Returns null for a position outside the list, for which the span lookup gives a full row.
     */
    fun getItem(position: Int): HomescreenLayout.HomescreenModule? = modules.getOrNull(position)

    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // The doubled width, truncated, is the span count: width 50 gives 100 of 200 spans, half a
        // row; 0, a negative value or more than 200 gives 200, the whole row.
        override fun getSpanSize(position: Int): Int =
            getItem(position)?.width?.toInt()?.takeIf { it in 1..200 } ?: 200
    }

    override fun getItemCount() = modules.size

    // Each module keeps its own view.
    override fun getItemViewType(position: Int) = modules[position].id

    /**
     * The view type is a module id, so the first module with that id decides the view; two modules
     * sharing an id also share a view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val module = modules.first { it.id == viewType }
        val view = createView(parent.context, module) ?: View(parent.context)
        // Width is set to fill the cell, so the span count decides how wide the module is.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ModuleViewHolder(view)
    }

    /**
     * Only views that are BindableModule get their module; the empty fallback View gets nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as? BindableModule)?.onBind(modules[position])
    }

    /**
     * An id not in the list is ignored. notifyItemRemoved takes the index before the removal, so
     * later modules move up one position with the removal animation.
     */
    override fun removeItem(moduleId: Int) {
        val index = modules.indexOfFirst { it.id == moduleId }
        if (index < 0) return
        modules.removeAt(index)
        notifyItemRemoved(index)
    }
}
