package shared.app.core.order.menu.screens

import com.nordevio.orderandpay.order.dietaryinfo.DietaryInformationDialogFragment
import com.nordevio.orderandpay.order.dietaryinfo.model.DietaryInformation
import extensions.toast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import repository.MenuRepository
import settings.NNSettingsString
import settings.NNSettingsUrl

/**
 * The dietary information dialog's presenter: the product's allergens and nutrition from
 * `GetDietaryInformationURL`, a tab per portion; when they can't be had the dialog says so and closes.
 */
internal class DietaryInformationPresenter {
    private var view: DietaryInformationDialogFragment? = null
    private val scope = MainScope()

    fun onAttach(view: DietaryInformationDialogFragment) {
        this.view = view
    }

    fun init(productId: String) {
        view?.showLoader()
        scope.launch {
            val url = NNSettingsUrl("GetDietaryInformationURL").replace("{PRODUCTID}", productId)
            val information = MenuRepository.get(url, DietaryInformation::class.java)
            val view = view?.takeIf { it.isAdded } ?: return@launch
            view.hideLoader()
            if (information == null) {
                view.toast(NNSettingsString("DietaryErrorMessage"))
                view.dismissAllowingStateLoss()
                return@launch
            }
            view.setToolbarTitle(information.pageTitle)
            view.setPagerAdapter(information, information.tabs.map { it.tabTitle })
        }
    }
}

/** A dietary information page has nothing to present: it shows the HTML it is given. */
internal class DietaryInformationPagerPresenter : BasePresenter<ActivityView>()
