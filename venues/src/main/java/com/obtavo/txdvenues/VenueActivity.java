/*
 * Hosts one venue's screen: a navigation drawer that lists user, venue-promotion and app-wide
 * entries, and a content frame that shows one fragment at a time. Drawer taps, the first launch
 * and intent extras all go through handleUri, which reads an iorder or beatone URI by host and
 * first path segment. It then swaps the fragment through showFragment, opens another activity, or
 * launches an external ride app. currentFragment is shared state: showFragment sets it, and
 * onBackPressed and onPrepareOptionsMenu read it to decide back behaviour and whether the
 * favourite action shows. loadMenuItems rebuilds the drawer list whenever a rear-menu-updated
 * event arrives, either live on the bus or as a sticky event found in onResume.
 */
package com.obtavo.txdvenues;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixvonor.data.Banner;
import com.ixvonor.data.Country;
import com.ixvonor.data.CountryDao;
import com.ixvonor.data.Promotion;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueDao;
import com.ixvonor.events.EventRearMenuUpdated;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

import unnamed.AboutFragment;
import unnamed.AboutThisAppFragment;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.DataLoader;
import unnamed.FavouritesFragment;
import unnamed.FinderResult;
import unnamed.HomeFragment;
import unnamed.LoyaltyCardFragment;
import unnamed.MenuAdapter;
import unnamed.MenuListFragment;
import unnamed.OffersFragment;
import unnamed.OpeningTimesFragment;
import unnamed.OrdersFragment;
import unnamed.ProfileObserver;
import unnamed.SpecialPromoFragment;
import unnamed.UserProfile;

public class VenueActivity extends BaseActivity {

    /**
     * The fragment last passed to showFragment, or after recreation the one found in
     * content_frame. It stays null until then, and onBackPressed treats null as not being on the
     * home screen.
     */
    protected Fragment currentFragment = null;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence title;
    /**
     * A single list instance that loadMenuItems clears and refills in place. The same instance is
     * handed to the adapter, so a rebuild followed by setItems keeps both in step.
     */
    private ArrayList<DrawerItem> menuItems;
    private MenuAdapter adapter;
    /**
     * Cached by onPrepareOptionsMenu so that the favourite prompt in onResume can refresh the
     * icon. It is null until the options menu has been prepared, which is why that prompt checks
     * it before use.
     */
    private MenuItem favouriteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        // The action bar is only installed when the layout has a toolbar; the drawer toggle below
        // still receives the same, possibly null, toolbar reference.
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        title = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_slidermenu);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AppConfig.getInstance().styleMenuList(recyclerView);

        menuItems = new ArrayList<>();

        // The list must be filled before the adapter is built, because the adapter is given this
        // same list.
        loadMenuItems();

        adapter = new MenuAdapter(this, menuItems, new MenuAdapter.OnMenuItemClick() {
            @Override
            public void onItemClick(int position, DrawerItem item) {
                // Every drawer tap goes through handleUri with its item, so the item's login
                // requirement and title can drive the sign-in gate; no banner is involved here.
                handleUri(item.getUri(), item, null);
            }
        });

        recyclerView.setAdapter(adapter);

        // Captured because inside the anonymous toggle subclass "this" refers to the toggle, while
        // the data loader needs the activity.
        final VenueActivity activity = this;
        drawerToggle = new ActionBarDrawerToggle(
                this,/* Host Activity */
                drawerLayout, /* DrawerLayout object */
                toolbar, /* toolbar object */
                R.string.open, /* "open drawer" description */
                R.string.close /* "Close drawer" description */
        ) {
            public void onDrawerClosed(View view) {
                // Re-running onPrepareOptionsMenu on close lets the favourite action reappear if
                // the home fragment is showing.
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                // Invalidating on open makes onPrepareOptionsMenu hide the favourite action while
                // the drawer covers the screen.
                invalidateOptionsMenu();

                // The screen name combines the venue name and id, for example "Rear Menu - Harbour
                // Bar (42)" for venue 42.
                Analytics.getInstance().trackScreen(String.format("Rear Menu - %s (%d)", getSession().getCurrentVenue().getName(), getSession().getCurrentVenue().getId()));

                // Each time the drawer opens, a load is started for the selected venue id; this
                // callback ignores the result.
                AppDataManager.getInstance().getDataLoader().load(activity, AppDataManager.getInstance().getSelectedVenueId(), new DataLoader.VenueFinderListener() {
                    @Override
                    public void onResult(FinderResult finderResult) {

                    }
                });
            }
        };

        // Registering the toggle as a drawer listener drives the open and close callbacks above
        // and the indicator animation.
        drawerLayout.addDrawerListener(drawerToggle);

        // Only a fresh start navigates home. After recreation the fragment manager restores the
        // fragment in content_frame on its own, so only the reference is recovered; adding another
        // home fragment here would replace the restored one.
        if (savedInstanceState == null) {
            handleUri(Uri.parse("iorder://menu/home"), null, null);
        } else {
            currentFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any fragment other than the home one, or when none is tracked, returns home
        // instead of leaving. The class test is exact, so a subclass of HomeFragment would also
        // count as not home.
        if (currentFragment == null || currentFragment.getClass() != HomeFragment.class) {
            showFragment(new HomeFragment());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        registerCrashManager();
        Bundle extras = getIntent().getExtras();

        // A rear-menu update posted while this activity was not receiving events is kept as a
        // sticky event. Removing it here both reports whether one exists and ensures the rebuild
        // happens only once.
        EventRearMenuUpdated event = EventBus.getDefault().removeStickyEvent(EventRearMenuUpdated.class);

        if (event != null) {
            loadMenuItems();
            adapter.setItems(menuItems);
        }

        // After the profile reloads, the current venue's offers and menus are refreshed, since
        // both can depend on the signed-in user.
        AppDataManager.getInstance().getProfileObserver().load(this, new ProfileObserver.ProfileListener() {
            @Override
            public void onResult(FinderResult finderResult) {
                getSession().getCurrentVenue().refreshOffers();
                getSession().getCurrentVenue().refreshMenus();
            }
        });

        // Starts a data load with -1L as the venue id; the callback ignores the result.
        AppDataManager.getInstance().getDataLoader().load(this, -1L, new DataLoader.VenueFinderListener() {
            @Override
            public void onResult(FinderResult finderResult) {

            }
        });

        // A "fragment" extra can request the orders list or the food menu list. Other values are
        // ignored, and any exception in this branch is printed and swallowed.
        if (extras != null && extras.containsKey("fragment")){
            try {
                if (extras.getString("fragment","").equalsIgnoreCase("myOrders")) {
                    OrdersFragment ordersFragment = new OrdersFragment();
                    // The extras are removed from the activity's intent before the fragment is
                    // shown. Because getIntent keeps returning the same intent, later resumes
                    // would otherwise open the same screen again.
                    getIntent().removeExtra("uniqueRef");
                    getIntent().removeExtra("fragment");
                    showFragment(ordersFragment);
                } else if (extras.getString("fragment","").equalsIgnoreCase("menuList")) {

                    getIntent().removeExtra("fragment");
                    // Uses the same ordering-enabled check and autoLaunch reset as the orderFood
                    // path in handleUri.
                    if (getSession().getCurrentVenue().isOrderingEnabled()) {
                        getSession().getUserProfile().setAutoLaunch(false);
                        MenuListFragment menuListFragment = new MenuListFragment();

                        showFragment(menuListFragment);
                    } else {
                        // When ordering is off, the autolaunch extra is dropped as well, and the
                        // user sees an explanation instead of the menu list.
                        getIntent().removeExtra("autolaunch");
                        showAlertDialog("Feature Unavailable", "Unfortunately, this feature isn't currently available at " + getSession().getCurrentVenue().getName());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The thread-pool executor lets these database reads run alongside other AsyncTasks
        // instead of queuing behind them on the serial default executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                QueryBuilder<Venue> queryBuilder = null;
                queryBuilder = AppDataManager.getInstance().getDaoSession().getVenueDao().queryBuilder();

                // Sort keys stack in the order added: the primary key if enabled, then the
                // secondary key if enabled, then always the name. With both enabled, the order is
                // primary, then secondary, then name.
                if (AppConfig.getInstance().isPrimaryVenueSortEnabled()) {
                    queryBuilder.orderAsc(VenueDao.Properties.PrimarySortKey);
                }

                if (AppConfig.getInstance().isSecondaryVenueSortEnabled()) {
                    queryBuilder.orderAsc(VenueDao.Properties.SecondarySortKey);
                }

                queryBuilder.orderAsc(VenueDao.Properties.Name);
                getSession().setVenues(queryBuilder.list());

                QueryBuilder<Country> queryBuilder2 = AppDataManager.getInstance().getDaoSession().getCountryDao().queryBuilder();
                queryBuilder2.orderAsc(CountryDao.Properties.CountryCode);
                getSession().setCountries(queryBuilder2.list());

                getSession().setTags(getSession().getDaoSession().getTagDao().loadAll());
                getSession().setCategories(getSession().getDaoSession().getCategoryDao().loadAll());

                AppDataManager.getInstance().getCurrentVenue().isFavourite();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // onPostExecute runs on the main thread, where the dialog can be built and shown.
                Venue currentVenue = AppDataManager.getInstance().getCurrentVenue();

                // The prompt appears at most once per profile. The flag is set before the dialog
                // shows, so choosing Later still counts as shown, and a venue that is already a
                // favourite never triggers it.
                if (!currentVenue.isFavourite() && !getSession().getUserProfile().isFavouritePromptShown()) {
                    getSession().getUserProfile().setFavouritePromptShown(true);

                    AlertDialogBuilder builder = new AlertDialogBuilder(VenueActivity.this);

                    builder.setTitleText(String.format("Would you like to add %s as a favourite venue?", currentVenue.getName()))
                            .setMessageText(String.format("Adding %s to your favourites gives you easy access to their offers, promotions, and menus.", currentVenue.getName()))
                            .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // toggleFavourite flips the state; here it can only add,
                                    // because the prompt is shown only for a non-favourite venue.
                                    toggleFavourite(AppDataManager.getInstance().getCurrentVenue());

                                    Analytics.getInstance().trackEvent("HomeScreenAction", "home_favourite_venue_enable", AppDataManager.getInstance().getCurrentVenue().getName());

                                    if (favouriteMenuItem != null) {
                                        updateFavoriteIcon(favouriteMenuItem);
                                    }

                                    // The label is lower-cased with a fixed locale, so a label of
                                    // "Venues" gives a toast such as "Harbour Bar added to
                                    // favourite venues." on any device.
                                    Toast.makeText(getApplicationContext(), String.format("%s added to favourite %s.", AppDataManager.getInstance().getCurrentVenue().getName(), AppConfig.getInstance().getVenuesLabel().toLowerCase(Locale.ENGLISH)), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });

                    AppConfig.getInstance().showDialog(builder);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private void registerCrashManager() {
        CrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entries are built in a fixed order: profile, loyalty card (signed in and enabled),
     * favourites, orders (signed in and ordering enabled), venue header, menu promotions, app
     * header, nearby, browse all, and about.
     */
    protected void loadMenuItems() {
        Venue venue = getSession().getCurrentVenue();

        String venueName = venue.getName();
        UserProfile user = getSession().getUserProfile();
        String appName = AppConfig.getInstance().getVenuesLabel();
        boolean loggedInTxD = getSession().isLoggedIn();

        menuItems.clear();
        // The full name is built even when signed out, but it is only displayed when loggedInTxD
        // is true.
        String fullName = String.format("%s %s", user.getFirstName(), user.getLastName());
        String signUpButtonText = AppConfig.getInstance().getSignUpButtonText();

        // The profile entry always targets the signup URI. handleUri sends that to showUserActions
        // whether the user is signed in or not.
        menuItems.add(new DrawerItem(Uri.parse("iorder://user/signup"), (loggedInTxD == false) ? signUpButtonText : fullName, R.drawable.selector_profile));

        if (loggedInTxD && AppConfig.getInstance().isLoyaltyCardEnabled()) {
            String loyaltyCard = AppConfig.getInstance().getLoyaltyCardTitle();
            menuItems.add(new DrawerItem(Uri.parse("iorder://user/loyaltyCard"), loyaltyCard, R.drawable.ic_credit_card_black_24dp));
        }

        menuItems.add(new DrawerItem(Uri.parse("iorder://user/favourites"), "My Favourite " + appName, R.drawable.selector_heart));

        if (loggedInTxD && venue.isOrderingEnabled()) {
            menuItems.add(new DrawerItem(Uri.parse("iorder://user/orders"), "My Orders", R.drawable.ic_receipt_black_24dp));
        }

        // Header rows carry a null URI, so tapping one makes handleUri do nothing. Its isHeader
        // check also keeps headers out of the sign-in gate.
        menuItems.add(new DrawerItem(null, venueName, true));

        List<Promotion> promotions = new ArrayList<>();

        // Without a rear menu the promotion list stays empty, and the venue header is followed
        // directly by the app header.
        if (getSession().getCurrentVenue().getRearMenu() != null) {
            promotions = getSession().getCurrentVenue().getRearMenu().getPromotions();
        }

        for (Promotion promotion : promotions) {
            if (promotion.isShownInMenu())
                menuItems.add(new DrawerItem(promotion, getSession().getCurrentVenue().getName()));
        }

        menuItems.add(new DrawerItem(null, getResources().getString(R.string.settings_app_appname), true));
        menuItems.add(new DrawerItem(Uri.parse("iorder://menu/nearby"), "View Nearby " + appName, R.drawable.ic_place_black_24dp));
        menuItems.add(new DrawerItem(Uri.parse("iorder://menu/venues"), "Browse All " + appName, R.drawable.selector_list));
        menuItems.add(new DrawerItem(Uri.parse("iorder://menu/aboutThisApp"), "About This App", R.drawable.selector_info));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The inflated menu is stored in the optionsMenu field inherited from BaseActivity.
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        // The drawer toggle handles the home/up button first; only items it does not consume reach
        // the switch.
        if (!drawerToggle.onOptionsItemSelected(item)) {

            switch (item.getItemId()) {

                case R.id.action_favouritevenues: {

                    final Venue venue = AppDataManager.getInstance().getCurrentVenue();

                    // Removing a favourite happens at once, while adding one asks for confirmation
                    // first.
                    if (venue.isFavourite()) {
                        Analytics.getInstance().trackEvent("HomeScreenAction", "home_favourite_venue_disable", AppDataManager.getInstance().getCurrentVenue().getName());
                        toggleFavourite(AppDataManager.getInstance().getCurrentVenue());
                        updateFavoriteIcon(item);
                    } else {
                        AlertDialogBuilder builder = new AlertDialogBuilder(this);

                        builder.setTitleText(String.format("Would you like to add %s as a favourite venue?", venue.getName()))
                                .setMessageText(String.format("Adding %s to your favourites gives you easy access to their offers, promotions and menus.", venue.getName()))
                                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        toggleFavourite(AppDataManager.getInstance().getCurrentVenue());

                                        Analytics.getInstance().trackEvent("HomeScreenAction", "home_favourite_venue_enable", AppDataManager.getInstance().getCurrentVenue().getName());
                                        // item is final so that the dialog callback, which runs
                                        // later, can still refresh this menu item's icon.
                                        updateFavoriteIcon(item);

                                        UserProfile profile = getSession().getUserProfile();

                                        Toast.makeText(getApplicationContext(), String.format("%s added to favourite %s.", AppDataManager.getInstance().getCurrentVenue().getName(), AppConfig.getInstance().getVenuesLabel().toLowerCase(Locale.ENGLISH)), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) { }
                                });

                        AppConfig.getInstance().showDialog(builder);
                    }
                    break;
                }

                default: {
                    // Other items go to the base class, and its answer becomes this method's
                    // result.
                    handled = super.onOptionsItemSelected(item);
                    break;
                }
            }
        }

        return handled;
    }

    /**
     * Called whenever invalidateOptionsMenu() is called
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The RecyclerView is the drawer's child view, so it identifies which drawer to test.
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(recyclerView);

        favouriteMenuItem = menu.findItem(R.id.action_favouritevenues);

        // The favourite action ends up visible only when the drawer is closed and the current
        // fragment is exactly a HomeFragment. Its icon is refreshed in every case.
        favouriteMenuItem.setVisible(false);

        if (isDrawerOpen) {
            favouriteMenuItem.setVisible(false);
        } else if (currentFragment != null && currentFragment.getClass() == HomeFragment.class) {
            favouriteMenuItem.setVisible(true);
        }

        updateFavoriteIcon(favouriteMenuItem);

        return super.onPrepareOptionsMenu(menu);
    }

    protected void showFragment(Fragment fragment) {
        // currentFragment is assigned even when fragment is null, so back handling and menu
        // visibility then treat the screen as not home.
        currentFragment = fragment;

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // commitAllowingStateLoss lets this run after state has been saved, for example from
            // onResume or a dialog callback, without throwing. The cost is that such a change may
            // not survive recreation.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            // Re-preparing the options menu re-evaluates the favourite action for the new fragment
            // before the drawer closes.
            invalidateOptionsMenu();
            drawerLayout.closeDrawer(recyclerView);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in the field as well as pushed to the support action bar.
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restoration so the toggle indicator matches whether the drawer is actually
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void handleUri(Uri uri, DrawerItem item, Banner banner) {

        boolean requiresLogin = false;

        if (uri != null) {
            // The parameter is read only when present. Android treats the values "false" and "0"
            // as false and any other value as true, so "?requiresLogin=yes" gates the link.
            if (uri.getQueryParameter("requiresLogin") != null) {
                requiresLogin = uri.getBooleanQueryParameter("requiresLogin", false);
            }
        }

        // The sign-in gate applies when a non-header item needs login or the URI asks for it, and
        // the user is signed out. It is checked before the scheme, so URIs of any scheme can be
        // gated.
        if (((item != null && !item.isHeader() && item.requiresLogin()) || requiresLogin) && !getSession().isLoggedIn()) {
            String featureName = "";

            // The feature name comes from the item title, otherwise the banner title, otherwise
            // stays empty. A "My Orders" item gives "To access our My Orders feature, you need to
            // be signed in."
            if (item != null && item.getTitle() != null) {
                featureName = item.getTitle();
            } else if (banner != null && banner.getTitle() != null) {
                featureName = banner.getTitle();
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(this);

            builder.setTitleText(String.format("To access our %s feature, you need to be signed in.", featureName))
                    .setMessageText("Would you like to sign in now?")
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { }
                    })
                    .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showUserActions();
                        }
                    });

            AppConfig.getInstance().showDialog(builder);
        } else {
            try {
                // A URI without a scheme or host makes these comparisons throw
                // NullPointerException. The RuntimeException catch at the end absorbs it, so such
                // a URI does nothing.
                if (uri != null && (uri.getScheme().equalsIgnoreCase("iorder") || uri.getScheme().equalsIgnoreCase("beatone"))) {
                    if (uri.getHost().equalsIgnoreCase("user")) {
                        List<String> pathSegments = uri.getPathSegments();

                        // Only the first path segment selects the action. Unknown segments, or a
                        // URI with no path, fall through without any effect.
                        if (pathSegments != null && pathSegments.size() > 0) {
                            String part1 = pathSegments.get(0);

                            if (part1.equalsIgnoreCase("signup")) {
                                showUserActions();
                            } else if (part1.equalsIgnoreCase("loyaltyCard")) {
                                if (getSession().isLoggedIn()) {
                                    LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();

                                    showFragment(loyaltyCardFragment);
                                } else {
                                    showUserActions();
                                }
                            } else if (part1.equalsIgnoreCase("loyaltyBalance")) {
                                if (getSession().isLoggedIn()) {
                                    LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();

                                    showFragment(loyaltyCardFragment);

                                    // The card fragment is placed underneath first, so closing the
                                    // balance activity returns to the loyalty card.
                                    openActivity(CheckBalanceActivity.class, false);
                                } else {
                                    showUserActions();
                                }
                            } else if (part1.equalsIgnoreCase("favourites")) {
                                // Under the user host, favourites swaps in a fragment, whereas
                                // menu/favourites below opens a separate list activity.
                                showFragment(new FavouritesFragment());
                            } else if (part1.equalsIgnoreCase("orders")) {
                                if (getSession().isLoggedIn()) {
                                    OrdersFragment ordersFragment = new OrdersFragment();

                                    showFragment(ordersFragment);
                                } else {
                                    showUserActions();
                                }
                            }
                        }
                    } else if (uri.getHost().equalsIgnoreCase("menu")) {
                        List<String> pathSegments = uri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            String part1 = pathSegments.get(0);

                            if (part1.equalsIgnoreCase("signup")) {
                                showUserActions();
                            } else if (part1.equalsIgnoreCase("favourites")) {
                                openActivity(FavouriteListActivity.class, false);
                            } else if (part1.equalsIgnoreCase("home")) {
                                showFragment(new HomeFragment());
                            } else if (part1.equalsIgnoreCase("special")) {
                                // The optional url query value and the tapped item's title are
                                // passed as fragment arguments. Keys whose value is absent are
                                // simply omitted from the bundle.
                                String urlToLoad = null;

                                if (uri.getQueryParameter("url") != null) {
                                    urlToLoad = uri.getQueryParameter("url");
                                }

                                SpecialPromoFragment fragment = new SpecialPromoFragment();
                                Bundle arguments = new Bundle();

                                if (urlToLoad != null) {
                                    arguments.putString("INTENTKEY_SPECIALPROMO_WEBVIEW_URL", urlToLoad);
                                }

                                if (item != null && item.getTitle() != null) {
                                    arguments.putString("INTENTKEY_SPECIALPROMO_TITLE", item.getTitle());
                                }

                                fragment.setArguments(arguments);
                                showFragment(fragment);
                            } else if (part1.equalsIgnoreCase("offers")) {
                                showFragment(new OffersFragment());
                            } else if (part1.equalsIgnoreCase("orderFood")) {
                                if (getSession().getCurrentVenue().isOrderingEnabled()) {
                                    getSession().getUserProfile().setAutoLaunch(false);
                                    MenuListFragment menuListFragment = new MenuListFragment();

                                    showFragment(menuListFragment);
                                } else {
                                    showAlertDialog("Feature Unavailable", "Unfortunately, this feature isn't currently available at " + getSession().getCurrentVenue().getName());
                                }
                            } else if (part1.equalsIgnoreCase("about")) {
                                showFragment(new AboutFragment());
                            } else if (part1.equalsIgnoreCase("openingTimes") || part1.equalsIgnoreCase("opening")) {
                                showFragment(new OpeningTimesFragment());
                            } else if (part1.equalsIgnoreCase("nearby")) {
                                // The nearby list is started with the ShowBackButton extra set to
                                // true, so the new screen can show a back control.
                                Intent intent = new Intent(this, NearbyVenueListActivity.class);
                                intent.putExtra("ShowBackButton", true);

                                startActivity(intent);
                            } else if (part1.equalsIgnoreCase("venues")) {
                                openActivity(VenueListActivity.class, false);
                            } else if (part1.equalsIgnoreCase("aboutThisApp")) {
                                showFragment(new AboutThisAppFragment());
                            }
                        }
                    } else if (uri.getHost().equalsIgnoreCase("uber")) {
                        Resources res = getApplicationContext().getResources();
                        // If the client id resource cannot be read, the id stays empty and the
                        // links below carry an empty client_id.
                        String uberClientID = "";

                        try {
                            uberClientID = res.getString(R.string.settings_uber_client_id);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        List<String> pathSegments = uri.getPathSegments();

                        if (pathSegments != null && pathSegments.size() > 0) {
                            String part1 = pathSegments.get(0);

                            if (part1.equalsIgnoreCase("requestRide")) {
                                try {
                                    // getPackageInfo throws NameNotFoundException when the ride
                                    // app is not installed, which sends control to the web sign-up
                                    // fallback below.
                                    getApplicationContext().getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);

                                    // The drop-off latitude, longitude and URL-encoded venue name
                                    // fill the placeholders, so a venue name containing spaces or
                                    // ampersands does not break the query string.
                                    String url = "uber://?action=setPickup&dropoff[latitude]=%f&dropoff[longitude]=%f&dropoff[nickname]=%s&client_id=%s";

                                    try {
                                        // Coordinates need a '.' decimal separator whatever the device locale
                                        url = String.format(Locale.US, url, getSession().getCurrentVenue().getLatitude(), getSession().getCurrentVenue().getLongitude(), URLEncoder.encode(getSession().getCurrentVenue().getName(), "UTF-8"), uberClientID);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                                    i2.setData(Uri.parse(url));

                                    startActivity(i2);
                                } catch (PackageManager.NameNotFoundException e) {
                                    // The web fallback carries only the client id, not the venue's
                                    // coordinates.
                                    String url = "https://m.uber.com/sign-up?client_id=" + uberClientID;

                                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                                    i2.setData(Uri.parse(url));

                                    startActivity(i2);
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread, where the adapter can be updated. The sticky copy is removed
     * so that the next onResume does not rebuild the list a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRearMenuUpdated(EventRearMenuUpdated rearMenuEvent) {
        EventBus.getDefault().removeStickyEvent(EventRearMenuUpdated.class);

        loadMenuItems();
        adapter.setItems(menuItems);
    }
}
