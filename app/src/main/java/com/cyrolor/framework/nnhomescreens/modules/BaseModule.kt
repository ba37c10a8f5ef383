/*
 * Turns a homescreen module definition into a sized view that hides itself when it has nothing to
 * show. bindModule stores the module and sets its width share, then either binds cached data or
 * calls the subclass's retrieveData. Subclasses deliver results to onResponse or onErrorResponse,
 * and the Boolean from bindData drives handleBindResult, which hides or shows the view.
 * moduleShown and wrapContentHeight are shared state that onMeasure reads on every layout pass. A
 * subclass must call inflateLayout or setLayout in its constructor, because bindModule reads the
 * lateinit view.
 */
package com.cyrolor.framework.nnhomescreens.modules

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import settings.SettingsManager
import kotlin.math.roundToInt
import extensions.layoutInflater
import extensions.setHeight
import extensions.setWidth
import extensions.then
import o9.ModuleActionEvent
import org.greenrobot.eventbus.EventBus
import t9.ModulesInvalidEvent
import lib.mobile.framework.network.listeners.ErrorListener
import lib.mobile.framework.network.listeners.ResponseListener

/**
 * This is a base class for all homescreen modules. It provides a scaffolding for allowing modules to requests their data
 * and bind this data to a view properly
 */
abstract class BaseModule<DataType>(context : Context, private val dataBaseUrl: String, private val actionCallback: (action: String) -> Unit)
    : LinearLayout(context), ResponseListener<DataType>, ErrorListener {
    /**
     * When true the height follows the parent's measure spec; otherwise it is derived from screen
     * width and aspect ratio.
     */
    var wrapContentHeight = false
    var moduleShown = true
    /**
     * Last successful response, so a later bindModule can show data at once before any refetch.
     */
    var cacheData : DataType? = null
    /**
     * Epoch millis of the last successful response, 0 until one arrives.
     */
    var lastLoad = 0L

    var module : HomescreenModule? = null
    lateinit var view : View

    init {
        val param = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        param.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = param
        gravity = Gravity.CENTER_HORIZONTAL
        // A total of 100 lets each module's width act as a percentage of the row.
        weightSum = 100f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (moduleShown) {
            if (!wrapContentHeight) {

                val height = computeHeight()

                val heightDp = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                super.onMeasure(widthMeasureSpec, heightDp)
            }
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else {
            // A hidden module measures to exactly zero height, whatever the parent asks.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY))
        }
    }

    open fun bindModule(module: HomescreenModule) {
        this.module = module

        if (module.aspectRatio <= 0) {
            wrapContentHeight = true
        }

        // Zero width plus a weight out of weightSum 100 makes module.width a percentage share. The
        // cast holds because inflateLayout inflates with this as parent.
        view.setWidth(0)
        (view.layoutParams as LayoutParams).weight = module.width.toFloat()

        if (module.forceUpdate) {
            // Cleared first so the forced refresh happens once per flag.
            module.forceUpdate = false
            retrieveData()
        } else {
            if (cacheData == null) {
                retrieveData()
            } else {
                val result = bindData(cacheData!!)
                handleBindResult(result)
                // Cached data is shown immediately and then refreshed when stale: with lastLoad
                // 1,000,000 and reloadTimeMillis 60,000, any bind after 1,060,000 refetches.
                if (module.reloadTimeMillis + lastLoad < System.currentTimeMillis()) {
                    retrieveData()
                }
            }
        }
    }

    abstract fun retrieveData()

    override fun onResponse(response: DataType) {
        cacheData = response
        lastLoad = System.currentTimeMillis()

        val result = bindData(response)
        handleBindResult(result)
    }

    abstract fun bindData(moduleData : DataType) : Boolean

    fun handleBindResult(result : Boolean) {
        // Visibility changes only on transitions, so repeated successes or failures do nothing.
        // moduleShown starts true, so the first success does not call showModule.
        if (result && !moduleShown) {
            module?.valid = true

            showModule()
        } else if (!result && moduleShown) {
            hideModule()
        }
    }

    override fun onErrorResponse(e: Throwable) {
        hideModule()
    }

    open fun hideModule() {
        setHeight(0)

        moduleShown = false
        module?.valid = false

        // Only hiding posts ModulesInvalidEvent; showModule posts nothing.
        EventBus.getDefault().post(ModulesInvalidEvent())
    }

    open fun showModule() {
        moduleShown = true

        if (wrapContentHeight) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        else {
            setHeight(computeHeight())
        }
    }

    @Suppress("SameParameterValue")
    fun inflateLayout(layoutRes: Int) {
        val view = layoutInflater().inflate(layoutRes, this, false)
        setLayout(view)
    }

    fun setLayout(layout : View) {
        view = layout
        addView(view)
    }

    fun onAction(index: Int) {
        // An index outside the action list, or a missing module, is ignored.
        module?.actions?.getOrNull(index)?.let { performAction(it) }
    }

    open fun performAction(action: String) {
        actionCallback.invoke(action)

        // The callback runs before the tracking event is posted.
        EventBus.getDefault().post(ModuleActionEvent(this.javaClass).also {
            it.action = action
            it.trackingEventType = "HomeScreenModuleAction"
        })
    }

    private fun computeHeight() : Int {
        module ?: return 0

        val width = SettingsManager.getInstance().screenWidth

        // The screen width is scaled by the module's width share, and that width divided by the
        // aspect ratio gives the height in pixels.
        val viewWidth = module!!.width / 100 * width

        val representedHeight = (viewWidth / module!!.aspectRatio)

        return representedHeight.roundToInt()
    }

    open val dataUrl : String
        get() {
            module ?: return ""
            val dataFromModule = module!!.data ?: return ""

            // Data already starting with "http" is used as the URL; otherwise it replaces
            // {REPLACE} in dataBaseUrl. A missing module or missing data gives an empty string.
            return dataFromModule.startsWith("http").then(dataFromModule)
                ?: dataBaseUrl.replace("{REPLACE}", dataFromModule)
        }
}
