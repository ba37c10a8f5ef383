/*
 * Shows one venue menu as swipeable tabs, with one page per display group and a scrolling item
 * list on each page. onResume resolves the menu from the "MenuID" extra, and refreshMenu then
 * loads groups and items on a background task and applies them on the main thread. fetchMenuItems
 * asks the menu service to reload from the server and calls refreshMenu(false) again on success.
 * The groups field, the pager adapter's list, currentGroup and the itemAdapters and recyclerViews
 * maps (keyed by group name) are shared by all these steps, and the page listener keeps
 * currentGroup in step with the visible tab. Tapping an item either follows a link to another
 * group or menu, or runs availability and table checks before the portion dialog opens; basket
 * events update the basket icon and show a snackbar.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroup;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.events.EventBasketItemAdded;
import com.ixvonor.events.EventBasketModified;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.Analytics;
import unnamed.ColorHelper;
import unnamed.FinderResult;
import unnamed.MenuItemAdapter;
import unnamed.MenuService;
import unnamed.PortionDialogFragment;
import unnamed.SpacingItemDecoration;

/**
 * Helpers used here but not declared here, such as getSession, findView, openBasket,
 * showAlertDialog, updateBasketMenu and the optionsMenu field, come from the BaseActivity
 * hierarchy.
 */
public class SlidingMenuActivity extends BaseActivity {

    /**
     * Resolved once, in onResume while still null, from the current venue using the "MenuID"
     * extra; every later load works on this same object.
     */
    protected Menu2 menu;
    /**
     * Created in onCreate; it keeps its own reference to a group list, which setGroups replaces.
     */
    private MenuPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private LinearLayout menuContainer;
    private RelativeLayout emptyView;
    private ViewPager viewPager;
    /**
     * Item whose portion dialog waits on a table number; it is set when the user leaves for
     * TableNumbersActivity and is consumed or cleared in onResume.
     */
    private MenuDisplayGroupItem pendingItem;
    /**
     * Guards fetchMenuItems so that only one service load runs at a time; finishLoading resets it
     * on success, on error and on a caught NullPointerException.
     */
    private Boolean loading = false;
    /**
     * Written by loadMenuData on the background thread and read and cleared by showMenu on the
     * main thread; true means the pager pages must be rebuilt.
     */
    private boolean groupsChanged = false;
    private ProgressDialog progressDialog = null;
    /**
     * One adapter per group name, so a group's adapter survives its page being destroyed and
     * rebuilt; groups that share a name also share one adapter.
     */
    private Map<String, MenuItemAdapter> itemAdapters = new HashMap<>();
    /**
     * RecyclerViews of the pages that currently exist, keyed by group name; instantiateItem fills
     * it and destroyItem empties it, and the delayed scroll jumps look targets up here.
     */
    private Map<String, RecyclerView> recyclerViews = new HashMap<>();
    /**
     * The list the pager pages stand for; showMenu replaces it with each newly loaded list.
     */
    private List<MenuDisplayGroup> groups = new ArrayList<>();
    /**
     * Group to select after a rebuild; it comes from the group extra or the first group, then
     * follows onPageSelected.
     */
    protected MenuDisplayGroup currentGroup;
    /**
     * Self-reference used by the inner classes wherever an Activity is needed.
     */
    private Activity activity = this;
    AlertDialogBuilder pendingDialog = null;

    /**
     * Does nothing unless the intent carries "MenuID". Otherwise an AsyncTask rereads groups and
     * items from the menu off the main thread and then applies them in showMenu. With forceRefresh
     * true, showMenu also starts a server reload through fetchMenuItems, whose success path calls
     * refreshMenu(false), so the second pass only rereads local data and the two calls don't loop.
     */
    public void refreshMenu(final boolean forceRefresh) {
        if (getIntent().hasExtra("MenuID")) {
            new AsyncTask<Void, Void, Menu2>() {
                // Filled in doInBackground and read in onPostExecute; AsyncTask runs the first
                // before the second, so the main thread sees the loaded list.
                private List<MenuDisplayGroup> loadedGroups;

                @Override
                protected Menu2 doInBackground(Void... objects) {
                    return loadMenuData(objects);
                }

                @Override
                protected void onPostExecute(Menu2 loadedMenu) {
                    showMenu(loadedMenu);
                }

                // Decides whether the tabs need rebuilding by comparing the freshly loaded groups
                // with the groups field by position. Example: the current ids are [4, 7, 9] and
                // the new ids are [4, 7, 9], so groupsChanged stays false; new ids [4, 9, 7] or a
                // fourth group set it to true.
                protected Menu2 loadMenuData(Void... objects) {
                    menu.loadDisplayGroups();
                    if (menu != null) {
                        // An empty current list counts as changed, so the very first load always
                        // builds the tabs even when the sizes match.
                        if (menu.getDisplayGroups().size() != groups.size() || groups.size() == 0) {
                            groupsChanged = true;
                        }
                        else {
                            // The check is positional, so the same groups in a new order count as
                            // a change.
                            int index = 0;
                            for (MenuDisplayGroup group : menu.getDisplayGroups()) {
                                if (groups.get(index).getId() != group.getId()) {
                                    groupsChanged = true;
                                    break;
                                }
                                index++;
                            }
                        }

                        // After setGroups the pager adapter holds this same list, which showMenu
                        // stores in the groups field on the main thread. onPageSelected indexes
                        // that field with pager positions, so the two must stay the same list.
                        loadedGroups = menu.getDisplayGroups();
                        Log.d("TXD/APP", "# Menu Display Groups:" + loadedGroups.size());
                        // Each group's items are loaded here, off the main thread, so showMenu
                        // only has to do view work.
                        for (MenuDisplayGroup group : loadedGroups) {
                            group.loadItems();
                            group.getItems();

                            Log.d("TXD/API", "Menu Display Group(" + group.getName() + ") # Items:" + group.getItems().size());
                        }
                    }

                    return menu;
                }

                // Runs on the main thread. It swaps in the new groups, sets the title, optionally
                // starts a server reload, pushes items into the adapters that already exist, and
                // rebuilds and selects tabs only when the groups changed.
                protected void showMenu(Menu2 loadedMenu) {
                    super.onPostExecute(loadedMenu);
                    // The field is replaced before setGroups, so onPageSelected indexes the same
                    // list the pager counts.
                    groups = loadedGroups;

                    applyTitleWithVenueName(loadedMenu.getName());

                    Log.d("TXD/API", "onPostExecute");

                    // On a forced refresh with no groups yet, the user sees a progress dialog
                    // until finishLoading hides it when the service answers.
                    if (forceRefresh) {
                        if (groups.size() == 0) {
                            if(!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        fetchMenuItems(loadedMenu);
                    }

                    // Only adapters already made by getMenuDisplayItems are refreshed here; a
                    // group without a page yet gets its items when instantiateItem first builds
                    // its adapter.
                    for (MenuDisplayGroup group : groups) {
                        MenuItemAdapter adapter = itemAdapters.get(group.getName());
                        if (adapter != null) {
                            itemAdapters.put(group.getName(), adapter);
                            adapter.setItems(group.getItems());
                        }
                    }

                    if (groupsChanged) {
                        groupsChanged = false;

                        // Because getItemPosition returns POSITION_NONE, this notify tears down
                        // and recreates every page, and the tab strip is rebuilt from the page
                        // titles.
                        pagerAdapter.setGroups(groups);

                        // currentGroup is kept across refreshes, so a reload stays on the user's
                        // tab; only the first pass resolves it from the extras.
                        if (currentGroup == null) {
                            currentGroup = getMenuDisplayGroup();
                        }

                        if (groups == null || currentGroup == null) {
                            return;
                        }
                        // Uses the group's equals; if the remembered group is not in the new list,
                        // no tab is selected and no item scroll runs.
                        final int indexOf = groups.indexOf(currentGroup);
                        if (indexOf == -1) {
                            return;
                        }

                        // The 100 ms delay lets the pager lay out the recreated pages before the
                        // tab is selected and the strip is moved to match.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(indexOf, true);
                                tabLayout.setScrollPosition(indexOf, 0f, false);

                                // This deep link runs only when the item extra is present and
                                // nonzero; onPause removes that extra, so later reloads don't jump
                                // again.
                                if (getIntent().hasExtra("MenuDisplayItemID") && getIntent().getExtras().getLong("MenuDisplayItemID") != 0) {
                                    long lMenuDisplayItemId = getIntent().getExtras().getLong("MenuDisplayItemID");

                                    // Counts the items before the first product whose product id
                                    // matches. Example: items [header, product 5, product 9] with
                                    // target 9 stop at index 2; with no match the index ends equal
                                    // to the item count.
                                    int foundItemIndex = 0;
                                    for (MenuDisplayGroupItem item : currentGroup.getItems()) {
                                        if (item.isProduct() == true) {
                                            if(lMenuDisplayItemId == item.getProduct().getAztecProduct().getId()) {
                                                break;
                                            }
                                        }
                                        foundItemIndex++;
                                    }

                                    final int finalFoundItemIndex = foundItemIndex;
                                    // The further 500 ms gives instantiateItem time to create and
                                    // register the group's RecyclerView; if it is still missing,
                                    // no scroll happens.
                                    viewPager.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecyclerView recyclerView = recyclerViews.get(currentGroup.getName());
                                            if (recyclerView != null) {
                                                recyclerView.scrollToPosition(finalFoundItemIndex);
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        }, 100);
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns currentGroup unchanged when it is already set. Otherwise it looks up the group named
     * by the "MenuDisplayGroupID" extra, or takes the first group; it returns null if the lookup
     * finds nothing or there are no groups.
     */
    private MenuDisplayGroup getMenuDisplayGroup() {
        Log.d("TXD/API", "getMenuDisplayGroup");

        if (currentGroup == null && getIntent().hasExtra("MenuDisplayGroupID")) {
            currentGroup = menu.getDisplayGroup(getIntent().getExtras().getLong("MenuDisplayGroupID"));
        }
        else if (currentGroup == null && menu.getDisplayGroups().size() > 0) {
            currentGroup = menu.getDisplayGroups().get(0);
        }

        return currentGroup;
    }

    /**
     * Returns the cached adapter for the group's name, or creates one, fills it with the group's
     * current items and caches it; later item updates reach it through showMenu.
     */
    private MenuItemAdapter getMenuDisplayItems(Activity context, MenuDisplayGroup displayGroup) {
        MenuItemAdapter adapter;

        if (itemAdapters.containsKey(displayGroup.getName())) {
            adapter = itemAdapters.get(displayGroup.getName());
        } else {
            adapter = new MenuItemAdapter(context);
            Log.d("TXD/API", "getMenuDisplayItemsForDisplayGroup");
            adapter.setItems(displayGroup.getItems());
            itemAdapters.put(displayGroup.getName(), adapter);
        }

        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only builds views here; the menu itself is resolved and loaded in onResume.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slidingmenu);

        // One dialog shared by showMenu, the retry button, finishLoading and onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Menu");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Guards against the support action bar being unavailable, so the screen still opens
            // without the up arrow.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pagerAdapter = new MenuPagerAdapter(this);

        menuContainer = (LinearLayout) findViewById(R.id.ll_menuContainer);
        AppConfig.getInstance().styleView(menuContainer);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {

            viewPager.setAdapter(pagerAdapter);
            // Keeps two pages alive on each side of the current one; pages further away are
            // destroyed and removed from recyclerViews, so a scroll jump to them finds no view.
            viewPager.setOffscreenPageLimit(2);

            // Image loading is paused while a swipe settles and resumed once the pager is idle;
            // dragging leaves the loader as it is.
            final ImageLoader imageLoader = ImageLoader.getInstance();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentGroup on the visible tab; the position indexes the activity's
                    // groups field, which must be the same list as the adapter's.
                    currentGroup = groups.get(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case 0: // ViewPager.SCROLL_STATE_IDLE
                            imageLoader.resume();
                            break;
                        case 1: // ViewPager.SCROLL_STATE_DRAGGING
                            break;
                        case 2: // ViewPager.SCROLL_STATE_SETTLING
                            imageLoader.pause();
                            break;
                    }
                }
            });
        }

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        AppConfig.getInstance().styleTabs(tabLayout);
        // The tabs are made from the adapter's page titles and are rebuilt whenever the adapter
        // notifies a change.
        tabLayout.setupWithViewPager(viewPager);

        emptyView = (RelativeLayout) findViewById(R.id.rl_emptyView);
        Button btnRefresh = (Button) emptyView.findViewById(R.id.btn_emptyView);
        AppConfig.getInstance().styleEmptyView(emptyView);
        // Retry from the empty view shows the progress dialog and asks the service to reload the
        // current menu.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                fetchMenuItems(menu);
            }
        });

        // Runs once per creation, so the wait time shown is the venue value at that moment.
        updateWaitTimeIndicator();
    }

    /**
     * Shows the wait time in the top or bottom bar as configured ("none", "top" or "bottom",
     * compared without case); with any other value, text stays null and nothing more is changed.
     * Example: format "%s mins" and wait time 15 show "15 mins". String.valueOf never returns
     * null, so only a null format clears the text.
     */
    private void updateWaitTimeIndicator() {
        RelativeLayout containerTop = (RelativeLayout)findView(R.id.waitTimeIndicator_top);
        RelativeLayout containerBottom = (RelativeLayout)findView(R.id.waitTimeIndicator_bottom);

        RelativeLayout container = null;
        TextView text = null;
        if(AppConfig.getInstance().getWaitTimePosition().equalsIgnoreCase("none")) {
            containerTop.setVisibility(View.GONE);
            containerBottom.setVisibility(View.GONE);
        }
        else if(AppConfig.getInstance().getWaitTimePosition().equalsIgnoreCase("top")) {
            containerTop.setVisibility(View.VISIBLE);
            containerBottom.setVisibility(View.GONE);

            container = containerTop;
            text = (TextView) container.findViewById(R.id.txtWaitTimeIndicator);
        }
        else if(AppConfig.getInstance().getWaitTimePosition().equalsIgnoreCase("bottom")) {
            containerTop.setVisibility(View.GONE);
            containerBottom.setVisibility(View.VISIBLE);

            container = containerBottom;
            text = (TextView) container.findViewById(R.id.txtWaitTimeIndicator);
        }

        if(text != null) {
            String waitTimeFormat = AppConfig.getInstance().getWaitTimeFormat();
            String waitTime = String.valueOf(AppDataManager.getInstance().getCurrentVenue().getWaitTime());
            if(waitTime != null &&  waitTimeFormat != null){
                text.setText(String.format(waitTimeFormat, waitTime));
            }
            else {
                text.setText(null);
            }

            container.setBackgroundColor(ColorHelper.parseColor(AppConfig.getInstance().getWaitTimeBackgroundColor()));
            text.setTextColor(ColorHelper.parseColor(AppConfig.getInstance().getWaitTimeTextColor()));
        }
    }

    @Override
    public void onResume() {
        // Order matters: the basket icon is refreshed, a waiting basket event is shown, a pending
        // item resumes, and finally the menu loads the first time.
        super.onResume();

        updateBasketMenu(true);

        // Removing the sticky event means its snackbar shows once, even if the activity resumes
        // again.
        EventBasketItemAdded basketItemAdded = EventBus.getDefault().removeStickyEvent(EventBasketItemAdded.class);
        if(basketItemAdded != null) {
            handleBasketItemAdded(basketItemAdded);
        }

        // After a trip to the table picker, the portion dialog opens only if a table number was
        // set there; otherwise the pending item is dropped.
        if(pendingItem != null && getSession().getBasket().getTableNumber() != null) {
            showPortionDialog(pendingItem);
        }
        else {
            pendingItem = null;
        }

        if (menu == null) {
            // Requires the "MenuID" extra; this lookup happens once per activity instance, and
            // refreshMenu(true) then loads local data and starts a server reload.
            menu = getSession().getCurrentVenue().getMenu(getIntent().getExtras().getLong("MenuID"));
            Analytics.getInstance().trackScreen(String.format("Menu - %s (%d)", menu.getName(), menu.getMenuId()));

            refreshMenu(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clear the extras that select a group and an item
        getIntent().removeExtra("MenuDisplayGroupID");
        // After the first pause, later refreshes and reloads no longer try to jump to the linked
        // group or item.
        getIntent().removeExtra("MenuDisplayItemID");
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ordering, menu);

        // Kept in the inherited field so the basket helpers can reach the menu item later.
        this.optionsMenu = menu;

        // The basket item shows a custom action view, whose clicks don't reach
        // onOptionsItemSelected, so it needs its own listener.
        menu.findItem(R.id.action_basket).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBasket();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the options menu is prepared, refreshing the basket badge and retinting
        // the search icon.
        MenuItem searchItem = menu.findItem(R.id.action_showmenusearch);
        MenuItem basketItem = menu.findItem(R.id.action_basket);

        updateBasketCount(basketItem, true);
        refreshBasketItem(basketItem);

        searchItem.setIcon(R.drawable.ic_search_black_24dp);
        AppConfig.getInstance().tintIcon(searchItem.getIcon());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        // Each handled item is tracked in analytics with the menu name and id before acting; the
        // handled ids return true and any other id goes to the superclass.
        if (menuItemId == R.id.action_basket) {
            Analytics.getInstance().trackEvent("MenuScreenAction", "menu_basket_press", String.format("Basket - %s", menu.getName()), menu.getMenuId());
            openBasket();
        }
        else if(menuItemId == R.id.action_showmenusearch){
            Analytics.getInstance().trackEvent("MenuScreenAction", "menu_search_press", String.format("Search - %s", menu.getName()), menu.getMenuId());
            Intent intent = new Intent(this, MenuSearchActivity.class);
            // The search screen receives the menu id under the key "MenuId".
            intent.putExtra("MenuId", menu.getMenuId());
            startActivity(intent);
        }
        else if (menuItemId == android.R.id.home) {
            finish();
            // Leaving through the up arrow uses the same exit animation as back on the first tab.
            overridePendingTransition(R.anim.stay, R.anim.slide_forward);
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps one tab to the left until the first tab, and only then leaves. Example: on
        // tab 3, back shows tab 2.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();

            finish();
            // The transition override follows finish, so this exit animation replaces the default
            // one.
            overridePendingTransition(R.anim.stay, R.anim.slide_forward);
        }
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Delivered on the main thread, so the basket icon can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBasketUpdatedEvent(EventBasketModified event) {
        updateBasketMenu(true);
    }

    @Subscribe
    public void handleBasketItemAdded(EventBasketItemAdded event) {
        String strMsg = String.format("%s x %s", event.quantity, event.productName);
        if(event.portionCount != 1) {
            strMsg = String.format("%s (%s)", strMsg, event.portionName);
        }
        strMsg = String.format("%s added to your order", strMsg);

        Snackbar basketAddedSnackbar = Snackbar
                .make(findViewById(R.id.snackbarPosition), strMsg, Snackbar.LENGTH_SHORT);

        basketAddedSnackbar.getView().setBackgroundColor(ColorHelper.parseColor(AppConfig.getInstance().getThemeColour()));

        basketAddedSnackbar.show();

        updateBasketMenu(true);
    }

    /**
     * With no menu it falls back to refreshMenu(true); a call made while a load is outstanding
     * does nothing. The current page's swipe spinner is found by the tag that instantiateItem set
     * for that position.
     */
    private void fetchMenuItems(Menu2 menu) {
        if (menu != null) {
            if (!loading) {
                final SwipeRefreshLayout swipeToRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("mSwipeRefreshLayout" + viewPager.getCurrentItem());
                if (swipeToRefreshLayout != null) {
                    swipeToRefreshLayout.setRefreshing(true);
                }

                loading = true;
                try {
                    AppDataManager.getInstance().getMenuService().loadMenu(this, menu.getVenueId(), menu.getMenuId().longValue(), new MenuService.Callback() {

                        @Override
                        public void onComplete(FinderResult error) {
                            // On error the tabs and list are hidden, and the empty view shows the
                            // message with a Retry button wired in onCreate.
                            if (error != null) {
                                Log.d("TXD/API", "error: " + error.getMessage());

                                tabLayout.setVisibility(View.GONE);
                                menuContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                                AppConfig.getInstance().showEmptyView(emptyView, "Error Loading Menu", error.getMessage(), "Retry", R.drawable.empty_error_black);
                            } else {
                                // On success the content is restored only if the empty view was
                                // showing, and refreshMenu(false) then rereads the new data
                                // without another server call.
                                if (emptyView.getVisibility() == View.VISIBLE) {
                                    tabLayout.setVisibility(View.VISIBLE);
                                    menuContainer.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }

                                refreshMenu(false);
                            }

                            finishLoading();
                        }
                    });
                } catch (NullPointerException npe) {
                    Log.d("TXD/API", npe.toString());

                    finishLoading();
                }
            }
        } else {
            refreshMenu(true);
        }
    }

    /**
     * Ends a load: it stops the current page's spinner, hides the shared dialog and clears the
     * loading flag so the next fetch can run.
     */
    private void finishLoading() {
        SwipeRefreshLayout swipeToRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("mSwipeRefreshLayout" + viewPager.getCurrentItem());
        if (swipeToRefreshLayout != null) {
            swipeToRefreshLayout.setRefreshing(false);
        }

        // The dialog is hidden, not dismissed, so the same instance can be shown again; onDestroy
        // dismisses it.
        progressDialog.hide();

        if (groups != null) {
            if (groups.size() == 0) {
            }
        }

        loading = false;
    }

    /**
     * Clears pendingItem first so onResume won't open the dialog a second time; the fragment gets
     * only the item id.
     */
    public void showPortionDialog(MenuDisplayGroupItem item) {
        pendingItem = null;

        PortionDialogFragment newFragment = new PortionDialogFragment();
        newFragment.setMenuDisplayItemId(item.getId());
        newFragment.show(getFragmentManager(), "portion");
    }

    /**
     * Builds one page per display group; it holds its own reference to the group list, set by
     * setGroups.
     */
    class MenuPagerAdapter extends PagerAdapter {
        private List<MenuDisplayGroup> groups = new ArrayList<>();
        private Activity activity;

        public MenuPagerAdapter(Activity context) {
            this.activity = context;
        }

        public void setGroups(List<MenuDisplayGroup> groups) {
            // Stores the reference without copying, so after showMenu this is the very list held
            // in the activity's groups field.
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as gone on each notify, so all pages are rebuilt from the
            // current groups.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            MenuDisplayGroup group = groups.get(position);
            String title = group.getTitle();
            return AppConfig.getInstance().formatTabTitle(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getLayoutInflater().inflate(R.layout.pager_item, container, false);
            container.addView(itemView);
            final MenuDisplayGroup menuGroup = groups.get(position);

            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) itemView.findViewById(R.id.swipeToRefresh);
            // The tag holds the page position, so fetchMenuItems and finishLoading can find the
            // current page's layout through the pager's current item.
            swipeRefreshLayout.setTag("mSwipeRefreshLayout" + position);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.i("TXD Refresh", "onRefresh called from SwipeRefreshLayout");
                    fetchMenuItems(menu);
                }
            });

            final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_menuItems);
            recyclerView.setLayoutManager(new LinearLayoutManager(SlidingMenuActivity.this));

            // The adapter is cached per group, so it may outlive this page; the listener set below
            // refers to this page's RecyclerView.
            final MenuItemAdapter adapter = getMenuDisplayItems(activity, menuGroup);

            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacingItemDecoration(SlidingMenuActivity.this, 1.0f));

            adapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, MenuDisplayGroupItem clickedItem) {

                    // The item is read from the adapter by position; the clickedItem argument is
                    // not used.
                    final MenuDisplayGroupItem item = adapter.getItem(pos);
                    // Link items do nothing when they have no target menu, switch tabs when they
                    // point at this same menu, and open another instance of this activity for any
                    // other menu.
                    if (item.isLink()) {
                        // Is Link
                        if (item.getLinkMenu() == null) {
                            return;
                        } // Original Menu
                        else if (item.getLinkMenu().equals(getIntent().getExtras().getLong("MenuID"))) {
                            if (item.getLinkGroup() != null) {
                                MenuDisplayGroup targetGroup = menu.getDisplayGroup(item.getLinkGroup());
                                if (targetGroup != null) {
                                    int indexOf = SlidingMenuActivity.this.groups.indexOf(targetGroup);
                                    viewPager.setCurrentItem(indexOf, true);

                                    if (item.getLinkItem() != null) {

                                        // Same index search as the deep link: the count of items
                                        // before the first product with a matching id.
                                        int foundItemIndex = 0;
                                        for (MenuDisplayGroupItem menuItem : targetGroup.getItems()) {
                                            if (menuItem.isProduct() == true) {
                                                if (item.getLinkItem().longValue() == menuItem.getProduct().getAztecProduct().getId()) {
                                                    break;
                                                }
                                            }
                                            foundItemIndex++;
                                        }

                                        final int finalFoundItemIndex = foundItemIndex;
                                        final MenuDisplayGroup finalTargetGroup = targetGroup;
                                        // The longer 1200 ms delay covers the tab switch animation
                                        // and the target page registering its RecyclerView before
                                        // the scroll.
                                        viewPager.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                RecyclerView recyclerView = recyclerViews.get(finalTargetGroup.getName());
                                                if (recyclerView != null) {
                                                    recyclerView.scrollToPosition(finalFoundItemIndex);
                                                }
                                            }
                                        }, 1200);
                                    }
                                }
                            }
                        // Different Menu
                        } else {
                            Menu2 lMenu = getSession().getCurrentVenue().getMenu(item.getLinkMenu());
                            // A linked menu whose groups are already known opens at once; the new
                            // activity reads the menu, group and item ids from these extras.
                            if (lMenu != null && lMenu.getDisplayGroups().size() > 0) {
                                Intent intent = new Intent(activity, SlidingMenuActivity.class);
                                intent.putExtra("MenuID", item.getLinkMenu());
                                if (item.getLinkGroup() != null) {
                                    intent.putExtra("MenuDisplayGroupID", item.getLinkGroup());
                                }
                                if (item.getLinkItem() != null) {
                                    intent.putExtra("MenuDisplayItemID", item.getLinkItem());
                                }

                                startActivity(intent);
                            } else if (lMenu != null){
                                final Menu2 linkedMenu = lMenu;
                                final ProgressDialog dialog = new ProgressDialog(SlidingMenuActivity.this);
                                dialog.setTitle("Loading Menu");
                                dialog.show();

                                AppDataManager.getInstance().getMenuService().loadMenu(SlidingMenuActivity.this, menu.getVenueId(), linkedMenu.getMenuId().longValue(), new MenuService.Callback() {

                                    @Override
                                    public void onComplete(FinderResult error) {
                                        dialog.dismiss();
                                        if (error != null) {
                                            Log.d("TXD/API", "error: " + error.getMessage());
                                        }
                                        else {
                                            linkedMenu.loadDisplayGroups();
                                            if (linkedMenu.getDisplayGroups().size() > 0) {
                                                Intent intent = new Intent(activity, SlidingMenuActivity.class);
                                                intent.putExtra("MenuID", item.getLinkMenu());
                                                if (item.getLinkGroup() != null) {
                                                    intent.putExtra("MenuDisplayGroupID", item.getLinkGroup());
                                                }
                                                if (item.getLinkItem() != null) {
                                                    intent.putExtra("MenuDisplayItemID", item.getLinkItem());
                                                }

                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else if (item.isProduct()) {
                        // Product checks run in order and the first match wins: menu unavailable,
                        // out of stock, no portions, table needed; otherwise the portion dialog
                        // opens directly.
                        if(menu.isAvailable() == false) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(SlidingMenuActivity.this.activity);
                            builder
                                .setTitleText("Menu not yet available")
                                .setMessageText(String.format("The %s Menu isn't available to order from.", menu.getName()))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Dismissing or cancelling these dialogs enables the list
                                        // again.
                                        recyclerView.setEnabled(true);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        recyclerView.setEnabled(true);
                                    }
                                });
                            AppConfig.getInstance().showDialog(builder);
                        }
                        else if (item.getProduct().getAztecProduct().isOutOfStock() == true) {
                            showAlertDialog("Out of Stock Product", String.format("Unfortunately, %s is currently out of stock. Please make another selection.", item.getProduct().getName()));
                        } else if (item.getProduct().getAztecProduct().getPortions().size() == 0) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(SlidingMenuActivity.this.activity);
                            builder
                                .setTitleText("Product Unavailable")
                                .setMessageText(String.format("Unfortunately, %s is currently unavailable. Please make another selection.", item.getProduct().getName()))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        recyclerView.setEnabled(true);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        recyclerView.setEnabled(true);
                                    }
                                });
                            AppConfig.getInstance().showDialog(builder);
                        } else if (getSession().getBasket().getTableNumber() == null && !getSession().getSalesArea().isTableSetLater() && !item.getProduct().getAztecProduct().getOptions().isTableNotRequired()) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(SlidingMenuActivity.this.activity);

                            // Offer the last used table if it was used within the last two hours
                            if (System.currentTimeMillis() - getSession().getSalesArea().getLastOrderTime() < 7200000) {
                                builder
                                    .setTitleText(String.format("Still Sat At Table %s?", getSession().getSalesArea().getLastTableNumber()))
                                    .setMessageText(String.format("It looks like you've recently made an order on Table %s. Would you like to use this table again?",
                                            getSession().getSalesArea().getLastTableNumber()));
                                builder.setPositiveButton(String.format("Set Table %s", getSession().getSalesArea().getLastTableNumber()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            recyclerView.setEnabled(true);
                                            // The last table is copied into the basket and saved
                                            // before the portion dialog, so later products pass
                                            // the table check.
                                            getSession().getBasket().setTableNumber(getSession().getSalesArea().getLastTableNumber());
                                            getSession().getBasket().save();

                                            showPortionDialog(item);
                                        }
                                    });
                                builder.setNeutralButton("Set Later", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            recyclerView.setEnabled(true);
                                            // Marking the sales area set-later makes later
                                            // products in this session skip this table prompt.
                                            getSession().getSalesArea().setTableSetLater(true);

                                            showPortionDialog(item);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            recyclerView.setEnabled(true);
                                        }
                                    });
                            } else {
                                builder
                                    .setTitleText(String.format("Adding %s to your order requires you to be sat at a table.", item.getProduct().getName()))
                                    .setMessageText("You must set a table number before you can complete your order.");
                                    builder.setPositiveButton("Set Table", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            recyclerView.setEnabled(true);
                                            // The table picker opens with the sales area and item
                                            // id, and pendingItem lets onResume open the portion
                                            // dialog once a table is set.
                                            Intent intent = new Intent(SlidingMenuActivity.this.activity, TableNumbersActivity.class);
                                            intent.putExtra("SalesAreaId", getSession().getSalesArea().getId());
                                            intent.putExtra("MenuDisplayItemId", item.getId());
                                            startActivity(intent);

                                            pendingItem = item;
                                        }
                                    });
                                builder.setNeutralButton("Set Later", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            recyclerView.setEnabled(true);
                                            getSession().getSalesArea().setTableSetLater(true);

                                            showPortionDialog(item);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            recyclerView.setEnabled(true);
                                            // In this branch, cancelling still goes on to the
                                            // portion dialog, unlike the recent-table branch,
                                            // where cancelling only enables the list again.
                                            showPortionDialog(item);
                                        }
                                    });
                            }

                            AppConfig.getInstance().showDialog(builder);
                        } else {
                            recyclerView.setEnabled(true);
                            showPortionDialog(item);
                        }
                    }
                }
            });

            // Registered by group name for the delayed scroll jumps; a later page for a group with
            // the same name replaces this entry.
            recyclerViews.put(menuGroup.getName(), recyclerView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

            RecyclerView recyclerView = (RecyclerView) ((View) object).findViewById(R.id.rv_menuItems);
            recyclerViews.values().remove(recyclerView);
        }
    }
}
