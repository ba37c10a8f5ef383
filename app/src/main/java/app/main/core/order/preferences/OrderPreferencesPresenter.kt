package app.main.core.order.preferences

import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import dd.ChildOrderPreferencesView
import dd.OrderPreferencesHost
import session.AppSession

/** The product-options dialog, as its presenter drives it. */
interface OrderPreferencesView {
    /** Shows the page before the current one again. */
    fun back()

    /** Shows [step] as the next page. */
    fun next(step: OrderPreferenceStep)

    /** The basket item [oldBasketProduct] was customised into [newBasketProduct]. */
    fun proceedToCustomise(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct)

    fun addToBasket(product: Product, orderPreferencesChoices: OrderPreferencesChoices)

    fun showOos(productId: Long)
}

/**
 * The product-options flow: the pages the product needs, one after another, with the choices made
 * on them. A page may add pages after itself (a portion's choices, a drink's pages, a customise
 * detour); the flow is each main page followed by its added pages, depth first. Going forward,
 * each page writes its choices; going back, it undoes them. Past the last page the product goes to
 * the basket, or, when a basket item is being customised, the item is replaced.
 */
class OrderPreferencesPresenter(private val product: Product, private val basketProduct: BasketProduct?) : OrderPreferencesHost {

    private var view: OrderPreferencesView? = null

    private var child: ChildOrderPreferencesView? = null

    private val choices: OrderPreferencesChoices = basketProduct?.preferences?.let {
        it.copy(
            portionAdditionalOptions = it.portionAdditionalOptions.toMutableMap(),
            choices = it.choices.toMutableMap(),
            addOns = it.addOns.toMutableList(),
            commonTillRequests = it.commonTillRequests.toMutableMap(),
            drinkPortionAdditionalOptions = it.drinkPortionAdditionalOptions.toMutableMap(),
            drinkChoices = it.drinkChoices.toMutableMap(),
            recipeSelections = it.recipeSelections.toMutableList(),
            byoIncludedItems = it.byoIncludedItems.toMutableList(),
            byoAddonItems = it.byoAddonItems.toMutableList()
        )
    } ?: OrderPreferencesChoices(choices = product.singleOptionChoices().toMutableMap())

    /** The main pages, each holding the pages added after it. */
    private val mainSteps: List<OrderPreferenceStep> = if (basketProduct != null) customiseSteps() else orderSteps()

    var steps: List<OrderPreferenceStep> = fullSteps()
        private set

    /** A product with no pages goes to the basket without the dialog. */
    val hasPages: Boolean get() = steps.isNotEmpty()

    /** The page shown; -1 before the first. */
    private var index = -1

    override val isFirstPage: Boolean get() = index <= 0

    override val isLastPage: Boolean get() = index >= steps.lastIndex

    /** The main pages count for the indicator; added pages share their main page's dot. */
    fun indicatorNumberOfSteps(): Int = steps.count { it.mainPage }

    val indicatorCurrentStepIndex: Int
        get() = (steps.take(index + 1).count { it.mainPage } - 1).coerceAtLeast(0)

    fun onAttach(view: OrderPreferencesView) {
        this.view = view
    }

    fun onDetach() {
        view = null
        child = null
    }

    /** The pages need the selected pub and its menu. */
    fun validSession(): Boolean = AppSession.selectedPub != null && AppSession.hasMenu()

    fun start() {
        if (index >= 0) return
        if (steps.isEmpty()) finish() else showPage(0)
    }

    /** The page now shown. */
    fun attach(child: ChildOrderPreferencesView) {
        this.child = child
    }

    override fun usersChoices(): OrderPreferencesChoices = choices

    /** The progress button: the page writes its choices, then the next page, or the end. */
    fun goToNextPage() {
        child?.goingForward(choices)
        if (index >= steps.lastIndex) finish() else showPage(index + 1)
    }

    override fun goToPreviousPage(undoChoices: Boolean) {
        if (index <= 0) return
        if (undoChoices) child?.goingBack(choices)
        index--
        view?.back()
    }

    override fun goBackPages(numberOfPages: Int) {
        repeat(numberOfPages.coerceAtMost(index)) {
            index--
            view?.back()
        }
    }

    override fun injectExtraSteps(steps: List<OrderPreferenceStep>, proceed: Boolean) {
        val current = this.steps.getOrNull(index) ?: return
        (current.extraSteps as? MutableList<OrderPreferenceStep>)?.apply {
            clear()
            addAll(steps)
        }
        this.steps = fullSteps()
        if (proceed) goToNextPage()
    }

    override fun showOos(productId: Long) {
        view?.showOos(productId)
    }

    private fun showPage(newIndex: Int) {
        index = newIndex
        view?.next(steps[index])
    }

    private fun finish() {
        val view = view ?: return
        if (basketProduct != null) {
            view.proceedToCustomise(basketProduct, basketProduct.copy(preferences = choices))
        } else {
            view.addToBasket(product, choices)
        }
    }

    private fun fullSteps() = mainSteps.flatMap { it.getFullSteps() }

    /** Ordering: portions (whose choices follow them), build-your-own, choices, till requests, add-ons, a drink. */
    private fun orderSteps(): List<OrderPreferenceStep> = mutableListOf<OrderPreferenceStep>().apply {
        if (product.portions.any { it.showPortion }) add(OrderPreferencePage.Portions(product.portions, product))
        val addOns = product.getAddons()
        if (product.isByo) {
            val byoChoices = addOns?.productChoices.orEmpty()
            add(OrderPreferencePage.BuildYourOwnIncluded(byoChoices.filter { it.byoInc }, product))
            byoChoices.filter { !it.byoInc }.takeIf { it.isNotEmpty() }?.let { add(OrderPreferencePage.BuildYourOwnAddons(it, product)) }
        }
        product.multipleOptionChoices().forEach { add(OrderPreferencePage.Choices(it, product)) }
        product.commonTillRequests.filter { it.showAlways }.forEach { add(OrderPreferencePage.CommonTillRequest(it, product)) }
        if (!product.isByo && product.canAddOn && addOns != null && addOns.productChoices.isNotEmpty()) {
            add(OrderPreferencePage.Addons(addOns, product))
        }
        if (product.includesADrink) add(OrderPreferencePage.IncludesADrink(product))
    }

    /** Customising a basket item: its custom choice, portion options, optional till requests and recipe. */
    private fun customiseSteps(): List<OrderPreferenceStep> = mutableListOf<OrderPreferenceStep>().apply {
        product.getCustomChoice()?.let { add(OrderPreferencePage.CustomChoice(it, product)) }
        product.portionAdditionalChoices.takeIf { it.isNotEmpty() }?.let {
            add(OrderPreferencePage.PortionAdditionalOptions(it, product, isCustomisation = true))
        }
        product.commonTillRequests.filter { !it.showAlways }.forEach {
            add(OrderPreferencePage.CommonTillRequest(it, product, customisation = true))
        }
        if (product.hasRecipe) {
            product.getRecipeAddons()?.let { add(OrderPreferencePage.Recipe(it, choices.recipeSelections, product)) }
        }
    }
}
