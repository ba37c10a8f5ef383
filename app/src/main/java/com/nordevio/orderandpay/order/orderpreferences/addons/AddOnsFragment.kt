/*
 * Shows the add-ons step of the order preferences as a collapsible list of product choices, each
 * with a quantity stepper. The view holders are inner classes, so they read and change the
 * fragment's quantities map directly. That map keeps only positive counts. Moving forward turns
 * the map into BasketProductChoice entries on the shared OrderPreferencesChoices, and moving back
 * clears that list. createInstance must set step before the view is created, because onViewCreated
 * reads the defaults, header texts and product list from step.addOns.
 */
package com.nordevio.orderandpay.order.orderpreferences.addons

import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.AddOnsFragmentBinding
import com.nordevio.orderandpay.databinding.ReusableItemSelectionBinding
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.color
import extensions.dpToPx
import extensions.goneIf
import extensions.layoutInflater
import extensions.orZero
import extensions.showIf
import extensions.then
import helpers.ProductIconHelper
import helpers.showIfNotBlank
import settings.NNSettingsInt
import settings.NNSettingsString
import stock.StockChecker as StockHelper

class AddOnsFragment :
    ChildOrderPreferencesFragment<AddOnsFragmentBinding, OrderPreferencePage.Addons>() {

    /**
     * Flips the expanded state. The separator and arrow show only while expanded, and the list and
     * the "expand options" text switch places. The listener is attached only when allowCollapse is
     * true.
     */
    private val headerClickListener = View.OnClickListener {
        expanded = !expanded
        binding?.header?.apply {
            partialExpandableHeaderSeparatorView.showIf { expanded }
            partialExpandableHeaderArrowIcon.showIf { expanded }
        }
        applyExpanded(expanded)
    }
    /**
     * Expanded shows the recycler and hides the expand text; collapsed does the reverse. Each call
     * does nothing when binding is null.
     */
    fun applyExpanded(shouldExpand: Boolean) {
        binding?.expandOptionsText?.goneIf { shouldExpand }
        binding?.itemsRecycler?.showIf { shouldExpand }
    }
    private var adapter: ItemAdapter? = null
    /**
     * Keyed by ProductChoice through its equals and hashCode. mutableMapOf keeps insertion order,
     * so the first item added comes first.
     */
    private val quantities = mutableMapOf<ProductChoice, Int>()
    /**
     * Replaced by step.addOns.defaultExpanded in onViewCreated.
     */
    private var expanded = false

    fun increaseQuantity(item: ProductChoice) {
        // A missing item counts as 0, so the first tap stores 1.
        quantities[item] = quantities.getOrElse(item) { 0 } + 1
    }

    fun decreaseQuantity(item: ProductChoice) {
        // For example, a count of 1 becomes 0. A missing item would become -1. In both cases the
        // removeAll below drops the entry, so the map never keeps a count of zero or less.
        val existing: Int = quantities.getOrElse(item) { 0 } - 1
        quantities[item] = existing
        quantities.entries.removeAll { it.value <= 0 }
    }

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // Only the shared choices are cleared here; the local quantities map is left unchanged.
        orderPreferencesChoices.addOns = mutableListOf()
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // Builds one entry per item with a positive count, priced at that item's priceValue, in
        // insertion order.
        orderPreferencesChoices.addOns = quantities.map {
            BasketProductChoice(
                productChoice = it.key,
                quantity = it.value,
                tariffPrice = it.key.priceValue
            )
        }.toMutableList()
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): AddOnsFragmentBinding = AddOnsFragmentBinding.inflate(layoutInflater, container, false)

    /**
     * Declared inner so its holders can reach quantities and the increase and decrease methods.
     */
    inner class ItemAdapter(private val items: List<ProductChoice>) :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val reusableItemSelectionBinding = ReusableItemSelectionBinding.inflate(
                parent.layoutInflater(),
                parent,
                false
            )
            return ItemViewHolder(reusableItemSelectionBinding)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bindData(items[position])
        }
    }

    @Suppress("PropertyName")
    inner class ItemViewHolder(private val binding: ReusableItemSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The upper limit per item, read from the BasketMaxQuantity setting when the holder is
         * created.
         */
        private val MAX_QUANTITY = NNSettingsInt("BasketMaxQuantity")
        fun bindData(item: ProductChoice) {
            binding.apply {
                priceText.text = item.displayPrice
                // Uses the description as the subtitle unless it is blank, in which case it falls
                // back to displayCalories.
                reusableItemSelectionSubtitle.showIfNotBlank(item.description.takeUnless { it.isBlank() } ?: item.displayCalories)
                // Out-of-stock items are shown in grey, and updateQuantityControls disables both
                // buttons for them.
                val inStock = StockHelper.isInStock(item.productId)
                if (inStock) {
                    reusableItemSelectionTitle.setTextColor(root.context.color(R.color.nwsBodyDefaultTextColor))
                    reusableItemSelectionSubtitle.setTextColor(root.context.color(R.color.nwsBodyCaptionTextColor))
                    priceText.setTextColor(root.context.color(R.color.nwsBodyDefaultTextColor))
                } else {
                    reusableItemSelectionTitle.setTextColor(root.context.color(R.color.cell_oos_grey))
                    reusableItemSelectionSubtitle.setTextColor(root.context.color(R.color.cell_oos_grey))
                    priceText.setTextColor(root.context.color(R.color.cell_oos_grey))
                }
                ProductIconHelper.setProductIcons(
                    label = reusableItemSelectionTitle,
                    textToDisplay = item.displayName,
                    isOrange = false,
                    iconsToShow = item.iconsToShow,
                    leadingIcons = item.leadingIcons,
                    isInStock = inStock
                )
                // A local copy of the count that both click listeners capture and change. Each
                // rebind installs new listeners starting from the map's current value, without
                // animation.
                var quantity: Int = quantities[item].orZero()
                updateQuantityControls(quantity, false, inStock)

                decreaseButton.setOnClickListener {
                    // For example, going from 2 to 1 updates the map and animates the controls to
                    // show 1.
                    quantity -= 1
                    if (quantity < 0) {
                        return@setOnClickListener
                    }
                    decreaseQuantity(item)
                    updateQuantityControls(quantity, true, inStock)
                }
                increaseButton.setOnClickListener {
                    quantity += 1
                    // For example, with a maximum of 5, a tap at 5 gives 6, so the listener
                    // returns before the map or the controls change.
                    if (quantity > MAX_QUANTITY) {
                        return@setOnClickListener
                    }
                    increaseQuantity(item)
                    updateQuantityControls(quantity, true, inStock)
                }
            }
        }


        fun updateQuantityControls(quantity: Int, animate: Boolean, inStock: Boolean) {
            // A count of 0 shrinks the quantity background to 0 dp and hides the text. Any other
            // count widens it to 15 dp and shows the text.
            if (quantity == 0) {
                animateQuantityLayout(View.GONE, 0, animate)
            } else {
                animateQuantityLayout(View.VISIBLE, 15, animate)
            }
            // Each button is enabled only while the item is in stock and the count is within
            // 0..MAX_QUANTITY. Disabled buttons are dimmed to 0.3 alpha.
            binding.decreaseButton.isEnabled = inStock && quantity > 0
            binding.increaseButton.isEnabled = inStock && quantity < MAX_QUANTITY
            binding.decreaseButton.alpha = (inStock && quantity > 0).then { 1F } ?: .3f
            binding.increaseButton.alpha = (inStock && quantity < MAX_QUANTITY).then { 1F } ?: .3f
            // The {QUANTITY} placeholder in the setting text is replaced with the current count.
            binding.quantityText.text = NNSettingsString(
                "AddonQuantityIndicatorText",
                mapOf("{QUANTITY}" to quantity.toString())
            )
        }

        fun animateQuantityLayout(
            visibility: Int,
            dpWidth: Int,
            animate: Boolean
        ) {
            // Starts a delayed transition before the constraints change, so the next layout
            // animates. The first bind skips this and applies the change at once.
            if(animate) {
                TransitionManager.beginDelayedTransition(binding.root)
            }
            ConstraintSet().apply {
                // Copies the root's current constraints, changes only the background width and the
                // text visibility, then applies the result back to the root.
                clone(binding.root)
                constrainWidth(R.id.reusable_item_quantity_background_view, dpWidth.dpToPx())
                setVisibility(R.id.reusable_item_menu_quantity_text, visibility)
                applyTo(binding.root)
            }
        }
    }

    companion object {
        fun createInstance(step: OrderPreferencePage.Addons): AddOnsFragment {
            val fragment = AddOnsFragment()
            // Sets step before the fragment is attached; onViewCreated reads it.
            fragment.step = step
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        expanded = step.addOns.defaultExpanded
        adapter =
            ItemAdapter(step.addOns.productChoices)
        binding?.header?.apply {
            // Without allowCollapse the header has no listener, so the section stays in its
            // default state.
            if (step.addOns.allowCollapse) {
                root.setOnClickListener(headerClickListener)
            }
            partialExpandableHeaderTitle.showIfNotBlank(step.addOns.addOnHeader)
            partialExpandableHeaderSeparatorView.showIf { expanded }
            partialExpandableHeaderSubtitle.showIfNotBlank(step.addOns.addOnDescription)
            partialExpandableHeaderArrowIcon.showIf { expanded }
        }
        applyExpanded(expanded)
        binding?.itemsRecycler?.apply {
            val lm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager = lm
            // The qualified this picks the fragment's adapter rather than the RecyclerView's own
            // adapter property inside apply.
            adapter = this@AddOnsFragment.adapter
        }

        binding?.expandOptionsText?.text = NNSettingsString("AddonsExpandOptionsText")
    }
}
