/*
 * Searches every menu of the current venue for products matching the typed text and shows the
 * matches grouped by menu, then starts the ordering flow when a result is tapped. On first resume
 * it loads each menu through MenuService, counting down the pending loads, then walks every
 * product in a background task so later searches find keywords and portions already loaded. Typing
 * two or more characters schedules a search 1.5 seconds later. Each search runs on the thread pool
 * under searchLock, and only the newest search's results reach the adapter. Tapping a product
 * checks stock and the basket's table number before opening the portion picker. Basket events from
 * EventBus show a snackbar and refresh the basket menu.
 */
package com.obtavo.txdvenues;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.Keyword;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroup;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.data.Venue;
import com.ixvonor.events.EventBasketItemAdded;
import com.ixvonor.events.EventBasketModified;

import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.Analytics;
import unnamed.ColorHelper;
import unnamed.FinderResult;
import unnamed.DividerItemDecoration;
import unnamed.MenuService;
import unnamed.MenuSearchAdapter;
import unnamed.PortionDialogFragment;

public class MenuSearchActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, MenuSearchAdapter.OnItemClickListener {

    /**
     * When set, searches are limited to this one menu; when null, every menu of the current venue
     * is searched.
     */
    private Menu2 selectedMenu;
    private String searchQuery;
    private RecyclerView recyclerView;
    private MenuSearchAdapter resultsAdapter;
    private List<Keyword> keywordMatches;
    private SearchView searchView;
    private List<Keyword> allProducts;
    /**
     * Set once the pre-cache walk finishes; onResume uses it with pendingMenuLoads to start
     * loading only once.
     */
    private boolean menusPrepared = false;
    /**
     * Count of menu loads still in flight, set to the menu count before any load starts and
     * decremented by each completion callback.
     */
    private int pendingMenuLoads = 0;
    private ProgressDialog searchingDialog;
    private long tableTimestamp = -1;
    private ProgressDialog preparingDialog;
    private Handler handler = new Handler();
    private Runnable searchRunnable;
    /**
     * Held by each background search while it rebuilds keywordMatches and filters the menus, so
     * overlapping searches do not interleave on that shared state.
     */
    private final Object searchLock = new Object();
    /**
     * Incremented for each search started; a finished search's results are shown only if its own
     * number still equals this value.
     */
    private int searchGeneration = 0;
    /**
     * Searches started but not yet delivered; the searching dialog is hidden only when this
     * returns to zero.
     */
    private int runningSearches = 0;

    /**
     * Array to store menu list
     *
     */
    private ArrayList<ArrayList<MenuDisplayGroupItem>> filteredItems = new ArrayList<>();

    /**
     * Holds one search's output as two index-aligned lists: menuNames.get(i) is the header for the
     * items in matchingItems.get(i).
     */
    private class SearchResults {
        ArrayList<String> menuNames = new ArrayList<>();
        ArrayList<ArrayList<MenuDisplayGroupItem>> matchingItems = new ArrayList<>();

        public SearchResults(ArrayList<String> menuNames, ArrayList<ArrayList<MenuDisplayGroupItem>> matchingItems) {
            this.menuNames = menuNames;
            this.matchingItems = matchingItems;
        }
    }

    AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menusearch);

        // For a venue named "Bar" with id 12 this tracks "Menu Search - Bar (12)".
        Analytics.getInstance().trackScreen(String.format("Menu Search - %s (%d)", getSession().getCurrentVenue().getName(), getSession().getCurrentVenue().getId()));

        // Kept as a field so the same instance can be removed from the handler when the query
        // changes or the screen is destroyed.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                runSearch();
            }
        };


        Toolbar mapToolbar = (Toolbar) findView(R.id.toolbar);
        if (mapToolbar != null) {
            setSupportActionBar(mapToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyTitleOnly("Menu Search");
        }

        resultsAdapter = new MenuSearchAdapter(
                getApplicationContext(),
                R.layout.listitem_drawer_header,
                R.layout.listitem_menuitem_searchproduct,
                new ArrayList<String>(),
                filteredItems,
                this);

        recyclerView = (RecyclerView)findViewById(R.id.rv_searchmenuitems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));
        recyclerView.setAdapter(resultsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and reused on later resumes, so the showing checks below act on the same
        // dialogs.
        if (preparingDialog == null)
            preparingDialog = new ProgressDialog(this);
        if (searchingDialog == null)
            searchingDialog = new ProgressDialog(this);

        // A basket-added event posted while this screen was not in front is taken and consumed
        // here, so its snackbar shows once on return and not again.
        EventBasketItemAdded basketAdded = EventBus.getDefault().removeStickyEvent(EventBasketItemAdded.class);
        if (basketAdded != null) {
            handleBasketItemAdded(basketAdded);
        }

        // Skips loading when menus are already prepared or loads started by an earlier resume are
        // still pending.
        if (!this.menusPrepared && this.pendingMenuLoads == 0) {
            preparingDialog.setTitle("Preparing Menus");
            preparingDialog.setCancelable(false);
            searchingDialog.setTitle("Searching...");
            searchingDialog.setCancelable(false);

            if (!preparingDialog.isShowing()) {
                preparingDialog.show();
            }

            loadMenus();
        }
    }

    /***
     * Load every menu, then pre-cache them once all have loaded
     */
    public void loadMenus() {

        // The counter is set to the full menu count before any load is issued, so a callback
        // cannot bring it to zero early.
        this.pendingMenuLoads = getSession().getCurrentVenue().getMenus().size();
        getSession().getDaoSession().clear();

        // A venue with no menus has nothing to wait for and goes straight to the pre-cache step,
        // which hides the preparing dialog.
        if (this.pendingMenuLoads == 0) {
            preloadMenus();
            return;
        }

        for (Menu2 menu : getSession().getCurrentVenue().getMenus()) {

            menu.reset();
            AppDataManager.getInstance().getMenuService().loadMenu(
                    this,
                    getSession().getCurrentVenue().getId().longValue(),
                    menu.getMenuId().longValue(),
                    new MenuService.Callback() {

                        @Override
                        public void onComplete(FinderResult result) {

                            // The result is not inspected; a completed load counts toward zero
                            // however it ended.
                            pendingMenuLoads--;

                            // If the user has already typed a query, the search reruns as each
                            // menu arrives, so results fill in while loading continues.
                            if (searchQuery != null && searchQuery.length() >= 2)
                                runSearch();

                            // Only the last callback to finish starts the pre-cache walk.
                            if (pendingMenuLoads == 0) {
                                preloadMenus();
                            }
                        }
                    });
        }
    }

    /***
     * Run Search Query
     */
    public void runSearch() {
        if (!this.searchingDialog.isShowing())
            this.searchingDialog.show();
        // The captured generation lets showSearchResults recognise a search that a newer one has
        // overtaken. For example, searches 1 and 2 start; if 1 finishes after 2, searchGeneration
        // is 2 and result 1 is dropped.
        final int generation = ++searchGeneration;
        runningSearches++;

        new AsyncTask<Void, Void, SearchResults>() {

            @Override
            protected SearchResults doInBackground(Void... params) {

                ArrayList<ArrayList<MenuDisplayGroupItem>> items = new ArrayList<>();
                ArrayList<String> groups = new ArrayList<String>();

                Log.d("TXD/Menu Search","Start [" + System.currentTimeMillis() +"]");

                synchronized (searchLock) {
                // Rebuilt on every search; filterMenuItems reads it for the keyword matching
                // below, so it must be filled first.
                keywordMatches = new ArrayList<>();

                long t = System.currentTimeMillis();
                Log.d("TXD/Menu Search","Start keywords matches[" + t +"]");
                // The full keyword table is loaded on first use and reused for every later search.
                if (allProducts == null) {
                    allProducts = getSession().getDaoSession().getKeywordDao().loadAll();
                }

                for (Keyword keyword : allProducts) {

                    // searchQuery is already lowercase, so this is a case-insensitive substring
                    // test: "lat" matches a keyword named "Latte".
                    if (keyword.getName().toLowerCase().contains(searchQuery)) {
                        keywordMatches.add(keyword);
                    }
                }
                Log.d("TXD/Menu Search","End keywords matches[" + (System.currentTimeMillis() -t) +"]");

                if (selectedMenu != null) {
                    ArrayList<MenuDisplayGroupItem> filterMenuItems = filterMenuItems(selectedMenu.getDisplayGroups(), searchQuery);

                    // Menus with no matching items are left out, so no empty header appears.
                    if (filterMenuItems.size() > 0) {
                        items.add(filterMenuItems);
                        groups.add(selectedMenu.getName());
                    }
                } else {

                    t = System.currentTimeMillis();
                    Log.d("TXD/Menu Search","Start Menus Filter [" + t +"]");
                    for (Menu2 menu : getSession().getCurrentVenue().getMenus()) {

                        ArrayList<MenuDisplayGroupItem> filterMenuItems = filterMenuItems(menu.getDisplayGroups(), searchQuery);

                        if (filterMenuItems.size() > 0) {
                            items.add(filterMenuItems);
                            groups.add(menu.getName());
                        }
                    }
                    Log.d("TXD/Menu Search","End Menus Filter [" + (System.currentTimeMillis() -t) +"]");
                }
                }

                // Built outside the lock from local lists, so later searches cannot alter these
                // results.
                return new SearchResults(groups, items);
            }

            /**
             * Show results in recycler adapter
             */
            @Override
            protected void onPostExecute(SearchResults results) {
                super.onPostExecute(results);

                showSearchResults(results);
            }

            /**
             * Refresh recycler adapter
             */
            protected void showSearchResults(SearchResults results) {
                // Runs on the main thread. When this is the newest search, it replaces the
                // adapter's contents with this search's groups and items.
                runningSearches--;
                if (generation == searchGeneration)
                    resultsAdapter.setResults(results.menuNames, results.matchingItems);
                // The dialog stays up while any newer search is still running, even after an older
                // one has delivered.
                if (runningSearches == 0 && searchingDialog.isShowing())
                    searchingDialog.hide();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /***
     * Filter menu item with search name
     */
    public ArrayList<MenuDisplayGroupItem> filterMenuItems(List<MenuDisplayGroup> groups, String query) {

        ArrayList<MenuDisplayGroupItem> displayItems = new ArrayList<>();

        long t = System.currentTimeMillis();
        Log.d("TXD/Menu Search","Loop Menu Groups[" + groups.size() + "] Filter [" + t +"]");
        for (MenuDisplayGroup displayGroup : groups) {

            for (MenuDisplayGroupItem displayGroupItem : displayGroup.getItems()) {
                if (displayGroupItem.getProduct() != null) {

                    if (displayGroupItem.getProduct().getName().toLowerCase().contains(query)) {
                        displayItems.add(displayGroupItem);
                        // continue skips the later tests so an item matching on both name and
                        // description is not added twice.
                        continue;
                    }

                    if (displayGroupItem.getProduct().getDescription().toLowerCase().contains(query)) {
                        displayItems.add(displayGroupItem);
                        continue;
                    }

                    boolean match = false;

                    // Portion names are only checked when the product has an Aztec product
                    // attached.
                    if (displayGroupItem.getProduct().getAztecProduct() != null) {

                        for (AztecPortion portion : displayGroupItem.getProduct().getAztecProduct().getPortions()) {

                            if (portion.getName().toLowerCase().contains(query)) {
                                displayItems.add(displayGroupItem);
                                match = true;
                                break;
                            }
                        }
                    }

                    // The keyword test runs only when no portion matched, again keeping each item
                    // to a single entry.
                    if (!match) {
                        for (Keyword keyword : keywordMatches) {

                            // Matches when the product carries any keyword whose own name
                            // contained the query, such as a keyword term that appears nowhere in
                            // the product's name or description.
                            if (displayGroupItem.getProduct().getKeywords().contains(keyword)) {
                                displayItems.add(displayGroupItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
        Log.d("TXD/Menu Search","Loop Menu Groups[" + groups.size() + "] Filter [" + (System.currentTimeMillis() - t) +"]");
        return displayItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // Collapsing the search view closes this screen
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return true;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // setIconified(false) and expandActionView below open the search field as soon as the
        // screen appears, ready for typing.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnCloseListener(this);

        Venue venue = getSession().getCurrentVenue();
        String queryHint = String.format("Search %s's Menus", venue.getName());
        searchView.setQueryHint(queryHint);

        Drawable d = searchMenuItem.getIcon();
        AppConfig.getInstance().tintIcon(d);

        // Expanding here means a later collapse always goes through the listener above and closes
        // the screen.
        searchMenuItem.expandActionView();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Lowercased once here so every substring test during search compares lowercase to
        // lowercase.
        this.searchQuery = newText.toLowerCase();

        // Each keystroke cancels the pending search and schedules a new one 1500 ms later, so only
        // a pause in typing starts a search. A query under two characters just cancels: "a" runs
        // nothing, "ab" runs after the delay.
        if (searchQuery != null && searchQuery.length() >= 2){

            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 1500);
        } else {
            handler.removeCallbacks(searchRunnable);
        }

        // Returning false leaves the SearchView's default handling of the change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submit only dismisses the keyboard; searching is driven entirely by onQueryTextChange.
        searchView.clearFocus();

        return true;
    }

    @Override
    public boolean onClose() {
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops a delayed search from starting after the screen is
        // gone.
        handler.removeCallbacks(searchRunnable);
        if (preparingDialog != null)
            preparingDialog.dismiss();
        if (searchingDialog != null)
            searchingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because updateBasketMenu changes the toolbar menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBasketUpdatedEvent(EventBasketModified basketModified) {

        updateBasketMenu(true);
    }

    /**
     * Called directly from onResume for the sticky event, and by EventBus on its default posting
     * thread.
     */
    @Subscribe
    public void handleBasketItemAdded(EventBasketItemAdded basketItemAdded) {

        String addedMessage = String.format("%s x %s", basketItemAdded.quantity, basketItemAdded.productName);
        // Portion names are added only when the count is not 1. Quantity 2, product "Latte",
        // portion "Large" and a count of 3 give "2 x Latte (Large) added to your order"; with a
        // count of 1 it reads "2 x Latte added to your order".
        if (basketItemAdded.portionCount != 1) {
            addedMessage = String.format("%s (%s)", addedMessage, basketItemAdded.portionName);
        }
        addedMessage = String.format("%s added to your order", addedMessage);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarPosition), addedMessage, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ColorHelper.parseColor(AppConfig.getInstance().getThemeColour()));
        snackbar.show();

        updateBasketMenu(true);
    }

    /**
     * Checks run in order: out of stock, no portions, table needed, then the portion picker.
     */
    @Override
    public void onMenuItemClick(final MenuDisplayGroupItem menuItem) {

        searchView.clearFocus();

        if (menuItem.getProduct().getAztecProduct().isOutOfStock()) {
            showAlertDialog("Out of Stock Product", String.format("Unfortunately, %s is currently out of stock. Please make another selection.", menuItem.getProduct().getName()));
            return;
        }

        // A product with no portions cannot be ordered, so only an OK dialog is shown and no
        // portion picker opens.
        if (menuItem.getProduct().getAztecProduct().getPortions().size() == 0) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessageText("Sorry this item is out of stock")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            recyclerView.setEnabled(true);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            recyclerView.setEnabled(true);
                        }
                    });
            AppConfig.getInstance().showDialog(builder);
        }
        else if (getSession().getBasket().getTableNumber() == null && this.getSession().getSalesArea().isTableSetLater() == false) {

            AlertDialogBuilder builder = new AlertDialogBuilder(this);

            // 1000 * 60 * 60 * 2 is 7,200,000 ms, so an order on this sales area within the last
            // two hours offers its table again.
            if (System.currentTimeMillis() - this.getSession().getSalesArea().getLastOrderTime() < (1000 * 60 * 60 * 2)) {

                builder.setTitleText(String.format("Still Sat At Table %s?", this.getSession().getSalesArea().getLastTableNumber()))
                        .setMessageText(String.format("It looks like you've recently made an order on Table %s. Would you like to use this table again?", this.getSession().getSalesArea().getLastTableNumber()));

                builder.setPositiveButton(String.format("Set Table %s", this.getSession().getSalesArea().getLastTableNumber()), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        recyclerView.setEnabled(true);

                        // Setting the table and saving the basket means the next tap on a result
                        // skips this prompt.
                        getSession().getBasket().setTableNumber(getSession().getSalesArea().getLastTableNumber());
                        getSession().getBasket().save();
                    }
                });

                builder.setNeutralButton("Set Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        recyclerView.setEnabled(true);

                        // Recording set-later on the sales area makes the prompt's condition
                        // false, so later taps go straight to the portion picker.
                        getSession().getSalesArea().setTableSetLater(true);

                        PortionDialogFragment dialogFragment = new PortionDialogFragment();
                        dialogFragment.setMenuDisplayItemId(menuItem.getId());
                        dialogFragment.show(getFragmentManager(), "portion");
                    }

                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        recyclerView.setEnabled(true);
                    }
                });
            } else {
                builder.setTitleText(String.format("Adding %s to your order requires you to be sat at a table", menuItem.getProduct().getName()))
                        .setMessageText("If you don't have a table yet then you can set it just before you pay.");

                builder.setPositiveButton("Set Table", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        recyclerView.setEnabled(true);

                        // Sends the sales area and tapped item so the table screen can continue to
                        // that item once a table is chosen.
                        Intent i = new Intent(MenuSearchActivity.this, TableNumbersActivity.class);
                        i.putExtra("SalesAreaId", getSession().getSalesArea().getId());
                        i.putExtra("MenuDisplayItemId", menuItem.getId());
                        startActivity(i);
                    }
                });

                builder.setNeutralButton("Set Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        recyclerView.setEnabled(true);

                        // This branch does not record set-later, so the next tap asks about the
                        // table again.
                        PortionDialogFragment dialogFragment = new PortionDialogFragment();
                        dialogFragment.setMenuDisplayItemId(menuItem.getId());
                        dialogFragment.show(getFragmentManager(), "portion");
                    }

                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        recyclerView.setEnabled(true);
                    }
                });
            }

            AppConfig.getInstance().showDialog(builder);
        } else {

            recyclerView.setEnabled(true);

            PortionDialogFragment dialogFragment = new PortionDialogFragment();
            dialogFragment.setMenuDisplayItemId(menuItem.getId());
            dialogFragment.show(getFragmentManager(), "portion");
        }
    }

    /**
     * Walks every product of every menu off the main thread to load keywords and portions ahead of
     * the first search. Completion marks the menus prepared and hides the preparing dialog.
     */
    private void preloadMenus() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Log.d("TXD/Menus Pre-Cache","Start [" + System.currentTimeMillis() +"]");

                long t = System.currentTimeMillis();
                Log.d("TXD/Menu Pre-Cache", "Start keywords matches");
                if (allProducts == null) {
                    allProducts = getSession().getDaoSession().getKeywordDao().loadAll();
                }
                Log.d("TXD/Menu Pre-Cache","End keywords matches[" + (System.currentTimeMillis() -t) +"]");

                t = System.currentTimeMillis();
                Log.d("TXD/Menu Pre-Cache","Start Menus Filter [" + t +"]");
                for (Menu2 menu : getSession().getCurrentVenue().getMenus()) {

                    for (MenuDisplayGroup displayGroup : menu.getDisplayGroups()) {

                        for (MenuDisplayGroupItem displayGroupItem : displayGroup.getItems()) {
                            if (displayGroupItem.getProduct() != null && displayGroupItem.getProduct().getAztecProduct() != null) {

                                // The returned list is not used; the call is made only to load the
                                // product's keywords.
                                displayGroupItem.getProduct().getKeywords();

                                // Walking the portions loads them before the first search
                                for (AztecPortion portion : displayGroupItem.getProduct().getAztecProduct().getPortions()) {
                                }
                            }
                        }
                    }
                }
                Log.d("TXD/Menu Pre-Cache","End Menus Filter [" + (System.currentTimeMillis() -t) +"]");

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(null);

                finishPreload(result);
            }

            protected void finishPreload(Void result) {

                // From here on, onResume no longer starts loading, because both menusPrepared and
                // the zero pending count tell it loading is done.
                menusPrepared = true;
                preparingDialog.hide();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }
}
