package lib.mobile.framework.homescreens.modules.callbacks

import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.BaseView

/** Binds a module view's data on the main thread, its loader gone. */
class BindResponseRunnable<T>(private val view: BaseView<T>, private val response: T) : Runnable {
    override fun run() {
        view.endLoading()
        view.bindViews(response)
    }
}
