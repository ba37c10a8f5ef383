package zc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.newpreferences.model.HeaderCell
import com.nordevio.orderandpay.order.newpreferences.model.MandatoryTillRequestCell
import com.nordevio.orderandpay.order.newpreferences.model.PortionCell
import com.nordevio.orderandpay.order.newpreferences.model.PreferencesAddonsCell
import com.nordevio.orderandpay.order.newpreferences.model.PreferencesCellTypes
import com.nordevio.orderandpay.order.newpreferences.model.PreferencesProductChoiceCell
import com.nordevio.orderandpay.order.newpreferences.model.PreferencesProductSubHeaderCell
import com.nordevio.orderandpay.order.newpreferences.model.TopMainCell
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.gone
import helpers.showIfNotBlank
import mvp.ActivityView
import mvp.BasePresenter
import preferences.OptionRowHolder
import settings.NNSettingsString
import tb.FavouritesManager

/** The new preferences screen (`order/newpreferences/OrderPreferencesActivity`), as its presenter drives it. */
interface OrderPreferencesView : ActivityView {
    /** The quantity picked in the bottom section. */
    val mainQuantity: Int
    val quantity: Int
    fun initRecycler(baseConcatAdapter: ConcatAdapter)
    fun scrollToPosition(position: Int)
    fun scrollToPositionIfNotVisible(position: Int)

    /** Hands the product, its choices and the quantity back to the screen's caller, and closes. */
    fun setActivityResultAndFinish(product: Product, orderPreferences: OrderPreferencesChoices?, quantity: Int)
    fun showGooglePayError(error: Throwable)
    fun showProceedSection()
    fun hideProceedSection()
    fun updateBottomSectionState(state: OrderPreferencesState.BottomSection)
    fun updateMainQuantity()
    fun updatePickerVisibility(isVisible: Boolean)
    fun initOrderPreferencesPicker(basketProduct: BasketProduct)
}

/** What the screen shows beside its list. */
class OrderPreferencesState {
    /** The proceed button, and whether the buy-now button (Google Pay) shows beside it. */
    data class BottomSection(val proceedButton: ProceedButton, val showBuyNow: Boolean)

    class ProceedButton(val text: String, val onClick: () -> Unit)
}

/**
 * The new preferences screen: the pages that the options dialog shows one after another (as
 * [app.main.core.order.preferences.OrderPreferencesPresenter] works them out, with the choices they
 * start from) shown at once as one list of cells, each choice ticked in place. Portions (with the chosen
 * portion's choices), choices, till requests and add-ons have cells. The proceed button scrolls to the first page still to choose, else
 * hands the product, its choices and the quantity picked back to the screen's caller. The favourites
 * item saves the product as a favourite, or forgets it.
 */
class OrderPreferencesPresenter(private val product: Product, private val basketProduct: BasketProduct?) :
    BasePresenter<OrderPreferencesView>() {

    private val flow = app.main.core.order.preferences.OrderPreferencesPresenter(product, basketProduct)

    /** The product's pages. */
    val stepList: List<OrderPreferenceStep> get() = flow.steps

    val userChoices: OrderPreferencesChoices get() = flow.usersChoices()

    val currentProduct: Product? get() = product

    private val adapter = CellsAdapter(::onCellClicked)

    /** The pages listed, and where each page's cells start in the list. */
    private var pages: List<OrderPreferenceStep> = emptyList()
    private val stepPositions = mutableMapOf<OrderPreferenceStep, Int>()

    fun initPreferences() {
        val view = view ?: return
        view.initRecycler(ConcatAdapter(adapter))
        view.initOrderPreferencesPicker(basketProduct ?: BasketProduct(product, 1, userChoices))
        view.showProceedSection()
        update()
        view.hideLoader()
    }

    fun onBackPressed() {
        view?.finishActivity()
    }

    /** The picker's buttons follow the quantity picked. */
    fun onMainQuantityUpdated(@Suppress("UNUSED_PARAMETER") quantity: Int) {
        view?.updateMainQuantity()
    }

    /** Buy now is not offered (`showBuyNow` stays false), so its button is never shown. */
    fun onBuyWithGooglePayButtonClicked() = Unit

    /** Saves the product as the newest favourite, or forgets it when it is one; the toolbar's icon follows. */
    fun onFavouriteClicked(): Boolean {
        FavouritesManager.favourites.firstOrNull { it.id == product.id }
            ?.let { FavouritesManager.removeFavourite(it) } ?: FavouritesManager.addFavourite(product)
        view?.updateBadges()
        return true
    }

    /** The first page still to choose: a portion, a choice, or each group of an always-shown till request. */
    private fun firstOpenStep(): OrderPreferenceStep? = pages.firstOrNull {
        when (it) {
            is OrderPreferencePage.Portions -> userChoices.portion == null
            is OrderPreferencePage.Choices -> it.choices !in userChoices.choices
            is OrderPreferencePage.CommonTillRequest -> it.commonTillRequest.showAlways &&
                it.commonTillRequest.commonTillRequestChoiceGroups.any { group -> group !in userChoices.commonTillRequests }
            else -> false
        }
    }

    private fun proceed() {
        val view = view ?: return
        firstOpenStep()?.let { return view.scrollToPosition(stepPositions[it] ?: 0) }
        view.setActivityResultAndFinish(product, userChoices, view.quantity)
    }

    private fun onCellClicked(cell: PreferencesCellTypes) {
        val choices = userChoices
        when (cell) {
            is PortionCell -> choices.portion = cell.portion
            is PreferencesProductChoiceCell ->
                choices.choices[cell.choice] = BasketProductChoice(cell.productChoice, 1, cell.productChoice.priceValue)
            is MandatoryTillRequestCell ->
                if (cell.selected) choices.commonTillRequests.remove(cell.group) else choices.commonTillRequests[cell.group] = cell.choice
            is PreferencesAddonsCell ->
                if (cell.addButtonEnabled) choices.addOns.add(BasketProductChoice(cell.productChoice, 1, cell.productChoice.priceValue))
                else choices.addOns.removeAll { it.productChoice == cell.productChoice }
            else -> return
        }
        update()
        firstOpenStep()?.let { stepPositions[it] }?.let { view?.scrollToPositionIfNotVisible(it) }
    }

    /** The list: the product, then each page's cells, ticked as chosen; then the proceed button. */
    private fun update() {
        val choices = userChoices
        // The portion chosen brings its choices after the portions, as the portions page adds them.
        pages = stepList.flatMap { step ->
            val portion = choices.portion?.takeIf { step is OrderPreferencePage.Portions }
            listOf(step) + product.multipleOptionChoices(true).filter { portion?.choices?.contains(it.choiceId) == true }
                .map { OrderPreferencePage.Choices(it, product) }
        }
        stepPositions.clear()
        adapter.cells = mutableListOf<PreferencesCellTypes>(TopMainCell(product)).apply {
            pages.forEach { step ->
                stepPositions[step] = size
                when (step) {
                    is OrderPreferencePage.Portions -> step.portions.mapTo(this) { PortionCell(it, false, it == choices.portion) }
                    is OrderPreferencePage.Choices -> with(step.choices) {
                        add(HeaderCell(choiceHeader, choiceDescription, choiceDescTextColour, null))
                        productChoices.mapTo(this@apply) {
                            PreferencesProductChoiceCell(this, it, false, selected = choices.choices[this]?.productChoice == it)
                        }
                    }
                    is OrderPreferencePage.CommonTillRequest -> with(step.commonTillRequest) {
                        add(HeaderCell(ctrHeader, ctrDescription, null, null))
                        commonTillRequestChoiceGroups.forEach { group ->
                            add(PreferencesProductSubHeaderCell(group.ctrChoiceDescription))
                            group.commonTillRequestChoices.mapTo(this@apply) {
                                MandatoryTillRequestCell(group, it, choices.commonTillRequests[group] == it)
                            }
                        }
                    }
                    is OrderPreferencePage.Addons -> with(step.addOns) {
                        add(HeaderCell(addOnHeader, addOnDescription, null, null))
                        productChoices.mapTo(this@apply) { item -> PreferencesAddonsCell(item, choices.addOns.none { it.productChoice == item }) }
                    }
                    else -> Unit
                }
            }
        }
        adapter.notifyDataSetChanged()
        val text = NNSettingsString(if (basketProduct != null) "OrderPreferencesUpdateButtonTitle" else "OrderPreferencesDialogAddToBasketButton")
        view?.updateBottomSectionState(OrderPreferencesState.BottomSection(OrderPreferencesState.ProceedButton(text, ::proceed), false))
    }
}

/** The cells of the list: headers (the product's, a page's, a group's) and option rows, ticked as chosen. */
private class CellsAdapter(private val onClick: (PreferencesCellTypes) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var cells: List<PreferencesCellTypes> = emptyList()

    class HeaderHolder(val binding: PartialExpandableHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    /** The title and subtitle of a header cell; null for an option row. */
    private fun header(cell: PreferencesCellTypes): Pair<String?, String?>? = when (cell) {
        is TopMainCell -> cell.product.displayName to cell.product.description
        is HeaderCell -> cell.mainText to cell.secondaryText
        is PreferencesProductSubHeaderCell -> cell.title to null
        else -> null
    }

    override fun getItemCount() = cells.size

    override fun getItemViewType(position: Int) = if (header(cells[position]) != null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) HeaderHolder(PartialExpandableHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = cells[position]
        if (holder is HeaderHolder) header(cell)?.let { (title, subtitle) ->
            holder.binding.partialExpandableHeaderTitle.showIfNotBlank(title)
            holder.binding.partialExpandableHeaderSubtitle.showIfNotBlank(subtitle)
            holder.binding.partialExpandableHeaderArrowIcon.gone()
        }
        if (holder !is OptionRowHolder) return
        when (cell) {
            is PortionCell -> holder.bind(cell.portion.name, null, cell.portion.displayPrice, cell.selected) { onClick(cell) }
            is PreferencesProductChoiceCell -> with(cell.productChoice) {
                holder.bind(displayName, description, displayPrice, cell.selected) { onClick(cell) }
            }
            is MandatoryTillRequestCell -> holder.bind(cell.choice.displayName, null, null, cell.selected) { onClick(cell) }
            is PreferencesAddonsCell -> with(cell.productChoice) {
                holder.bind(displayName, description, displayPrice, !cell.addButtonEnabled) { onClick(cell) }
            }
        }
    }
}
