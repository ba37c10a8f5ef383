/*
 * Creates the home screen fragment and ties the host activity's toolbar, search bar and button to
 * scrolling. newInstance stores the definition key, URLs and layout in the fragment arguments.
 * onViewCreated adds a scroll listener that passes the first valid module's vertical offset
 * through getAlphaValue and sends the results to HomescreenActivity.
 */
package com.nordevio.orderandpay.homescreen

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.HomescreenFragment
import com.nordevio.orderandpay.R
import home.HomescreenAdapterImpl as WSHomescreenAdapter
import settings.SettingsManager

class WSHomescreenFragment : HomescreenFragment() {
    companion object {

        /**
         * If the caller omits a URL, it is read from SettingsManager under a key built by putting
         * definitionKey in place of {DEFINITION_KEY} in the template.
         */
        fun newInstance(
            definitionKey: String,
            layoutUrl: String = SettingsManager.getInstance()
                .getUrl(HomescreenFragment.replaceWithDefinitionKey("{DEFINITION_KEY}LayoutURL", definitionKey)),
            dataBaseUrl: String = SettingsManager.getInstance()
                .getUrl(HomescreenFragment.replaceWithDefinitionKey("{DEFINITION_KEY}BaseURL", definitionKey)),
            layoutRes: Int = R.layout.fragment_homescreen
        ) = WSHomescreenFragment().apply {
            arguments = bundleOf(
                "ARG_DEFINITION_KEY" to definitionKey,
                "ARG_LAYOUT_URL" to layoutUrl,
                "ARG_BASE_URL" to dataBaseUrl,
                "ARG_LAYOUT_RES" to layoutRes
            )
        }
    }

    // Alpha that grows from 0 as the holder's position moves through the fade range.
    fun getAlphaValue(holderPosition:Float,fadeRange:Int,initPoint:Float = 0.0f) :Float {
        val range = fadeRange.toFloat()
        // Example: fadeRange 100, initPoint 0 and holderPosition -50 give (100 - 50) / 100 = 0.5.
        // Any holderPosition of -100 or lower gives 0.
        return (initPoint + range + holderPosition).coerceAtLeast(0.0f) * (1.0f / range)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homescreenRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Both casts throw unless the host is a HomescreenActivity and the adapter is a
                // WSHomescreenAdapter.
                val activity = activity as HomescreenActivity
                val adapter = recyclerView.adapter as WSHomescreenAdapter
                // If the holder for the first valid module is not laid out, both toolbar alphas
                // are set to 0 instead.
                recyclerView.findViewHolderForAdapterPosition(adapter.getFirstValidModuleIndex())?.let {
                    val toolbarHeight = it.itemView.height
                    val toolBarHeight = it.itemView.y
                    val toolbarFadePoint = toolbarHeight/2
                    val toolbarFadeDelayed = toolbarHeight/6
                    val searchBarFade = toolbarHeight/4
                    // For an item height of 300 the ranges are 150, 50 and 75. The search bar
                    // alpha reaches 0 at y -75 and the first toolbar alpha at -150. The second
                    // toolbar alpha, shifted by 150, reaches 0 at -200.
                    activity.setToolbarAlpha(getAlphaValue(toolBarHeight,toolbarFadePoint),getAlphaValue(toolBarHeight,toolbarFadeDelayed,toolbarFadePoint.toFloat()))
                    activity.setSearchAlpha(getAlphaValue(toolBarHeight,searchBarFade))
                    activity.setButtonPosition(it.itemView.bottom.toFloat())
                } ?:activity.setToolbarAlpha(0.0f, 0.0f)
            }
        })
    }
}
