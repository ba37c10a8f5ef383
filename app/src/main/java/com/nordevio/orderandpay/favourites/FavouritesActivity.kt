/*
 * Shows the saved favourites in a swipeable list, or an empty-state layout when there are none, as
 * the presenter reports results. The presenter owns the editing flag and the favourites data. Each
 * display callback rebuilds the adapter or hides the list, then calls invalidateOptionsMenu so
 * that onPrepareOptionsMenu reads that state again for the edit and bag items. Toggling edit mode
 * flips the presenter flag, rebinds every row and refreshes the menu label. Favourites reload on
 * every resume and when onStockLevelsChanged receives a stock-levels event.
 */
package com.nordevio.orderandpay.favourites

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.database.model.SavedFavourite
import com.nordevio.orderandpay.order.menu.model.Product
import fb.MenuStockLevelsUpdated as StockLevelsChangedEvent
import common.SwipeCallback
import extensions.gone
import extensions.show
import extensions.viewBinding
import extensions.gone
import extensions.show
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.ActivityFavouritesBinding
import tb.FavouriteItemListener
import tb.FavouritesAdapter
import tb.FavouritesPresenter
import tb.FavouritesView
import session.AppSession
import session.ProductRules
import org.greenrobot.eventbus.Subscribe

/**
 * Shows a list of Favourites Items.
 */
class FavouritesActivity : WSActivity<FavouritesView, FavouritesPresenter>(), FavouritesView,
        FavouriteItemListener {

    companion object {
        /**
         * Returned as the swipe-direction flags, so 0 means no direction is allowed and the row
         * cannot be swiped.
         */
        const val DEFAULT_VALUE = 0
    }

    private val binding by viewBinding(ActivityFavouritesBinding::inflate)

    private var favouritesAdapter: FavouritesAdapter? = null
    private var editMenuItem: MenuItem? = null
    private var bagMenuItem: MenuItem? = null
    /**
     * Lazy because swipeCallback is declared below it, and property initialisers run in
     * declaration order. Building the helper on first use means the callback already exists.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(swipeCallback) }
    override var requiresPubManager = true

    private val swipeCallback = object : SwipeCallback() {
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Swiping is disabled while editing
            if (presenter.editing()) return DEFAULT_VALUE

            return super.getSwipeDirs(recyclerView, viewHolder)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Only a left swipe removes an item. The safe cast skips any holder that is not a
            // FavouriteViewHolder. The adapter reports the removal back through
            // onFavouriteItemRemoved.
            if (direction == ItemTouchHelper.LEFT) {
                (viewHolder as? FavouritesAdapter.FavouriteViewHolder)?.let { favouriteViewHolder ->
                    favouritesAdapter?.removeFavouriteItem(
                            favouriteViewHolder, favouriteViewHolder.getFavouriteProduct()
                    )
                }
            }
        }
    }

    override fun isEditing() = presenter.editing()

    override fun createPresenter() = FavouritesPresenter()

    override fun displayEmpty() {
        hideLoader()
        // Refreshes the menu so the edit item is hidden while the list is empty.
        invalidateOptionsMenu()

        with(binding.favouritesRecyclerView) { gone() }

        with(binding.favouritesEmptyLayout) {
            titleView.text = NNSettingsString("FavouritesNoResultsTitle")
            actionButton.text = NNSettingsString("FavouritesNoResultsButtonText")
            // The empty-state button offers a way to browse the menu instead.
            actionButton.setOnClickListener { onBrowseMenuClicked() }
            show()
        }
    }

    override fun displayFavourites(list: List<SavedFavourite>) {
        invalidateOptionsMenu()

        // A new adapter is built on each call over a mutable copy, so removals inside the adapter
        // do not alter the presenter's list.
        favouritesAdapter = FavouritesAdapter(
                list.toMutableList(), this
        )

        with(binding.favouritesRecyclerView) {
            layoutManager = LinearLayoutManager(this@FavouritesActivity)
            adapter = favouritesAdapter
            itemTouchHelper.attachToRecyclerView(this)
            show()
        }

        with(binding.favouritesEmptyLayout) { gone() }
    }

    override fun nowEmpty() {
        // Leaves edit mode before the menu is rebuilt. Otherwise the flag would stay on, and the
        // Done label would return once favourites exist again.
        presenter.editing(false)
        invalidateOptionsMenu()
        displayEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        with(binding.pubSelector.pubSelectorButton) {
            setOnClickListener { navigateToVenueSearch() }
        }

        with(binding.pubSelector.pubSelectorText) {
            text = AppSession.selectedPub?.title
            setOnClickListener { navigateToVenueSearch() }
        }

        // Shows the basket as a floating button at the bottom. That is why onPrepareOptionsMenu
        // hides the toolbar bag when the visibility setting is "bottom".
        checkBasketVisibilityBottom(baseBinding.basketFab)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // For example, while editing the label is FavouritesDoneButtonText; otherwise it is
        // FavouritesEditButtonText.
        val editTextRes = when {
            presenter.editing() -> "FavouritesDoneButtonText"
            else -> "FavouritesEditButtonText"
        }
        // The click action toggles edit mode in the same way as the R.id.action_text branch of
        // onOptionsItemSelected.
        setMenuText(menu, NNSettingsString(editTextRes)) {
            presenter.editing(!presenter.editing())
            // Rebinds every row so that each one picks up the new editing state through isEditing.
            favouritesAdapter?.notifyDataSetChanged()
            invalidateOptionsMenu()
        }
        return true
    }

    override fun onFavouriteItemRemoved(favourite: SavedFavourite) {
        presenter.removeFavourite(favourite)
    }

    override fun onFavouriteItemSelected(product: Product, success: () -> Unit) =
            presenter.onProductSelected(product, success)

    override fun onFavouriteItemUnavailable(savedFavourite: SavedFavourite) {
        showAvailabilityDialog(savedFavourite.title, savedFavourite.availability)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_text -> {
                presenter.editing(!presenter.editing())
                favouritesAdapter?.notifyDataSetChanged()
                invalidateOptionsMenu()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        editMenuItem = menu?.findItem(R.id.action_text)
        bagMenuItem = menu?.findItem(R.id.action_bag)
        // The edit item appears only when the presenter reports favourites.
        editMenuItem?.isVisible = presenter.hasFavourites()
        // The bag is hidden while editing and when the basket is placed at the bottom. For
        // example, it is visible only when not editing and basketABVisibility is anything other
        // than "bottom".
        bagMenuItem?.isVisible =
                !presenter.editing() && ProductRules.basketABVisibility != "bottom"

        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so that changes made elsewhere show up when the user returns.
        refreshFavourites()
    }

    @Subscribe
    fun onStockLevelsChanged(event: StockLevelsChangedEvent) {
        // Reloads the local favourites so that the availability shown follows the new stock
        // levels.
        presenter.loadLocalFavourites()
    }

    fun refreshFavourites() = presenter.loadLocalFavourites()

    override fun updateBadges() {
        super.updateBadges()
        updateFabBadge(baseBinding.basketFab)
    }
}
