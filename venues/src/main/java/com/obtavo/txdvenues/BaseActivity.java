/*
 * Base activity that the app's screens share for common setup, navigation, dialogs, basket badge
 * and toolbar styling. onCreate initialises the shared image loader once and colours the status
 * bar before the superclass runs. onStart and onStop register and unregister the activity with the
 * default EventBus. onResume restyles the toolbar on every resume. Most helpers read state and
 * settings through AppDataManager and AppConfig rather than through fields of this class.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvonor.data.Venue;
import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Favourite;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import unnamed.UserActionsDialog;
import unnamed.UserProfile;
import unnamed.AppConfig;
import unnamed.ColorHelper;
import unnamed.DialogHelper;
import unnamed.TypefaceCache;
import unnamed.AppDataManager;

public class BaseActivity extends AppCompatActivity {
    protected AppDataManager session = null;
    protected UserProfile basket = null;
    /**
     * updateBasketMenu does nothing while this is null.
     */
    protected Menu optionsMenu;
    /**
     * showUserActions overwrites this and editLabel with account wording when the profile is
     * logged in; nothing here sets them back.
     */
    protected String userActionLabel = "Remove My Details";
    protected String editLabel = "Edit My Details";
    protected String cancelLabel = "Cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is configured only when it is not yet initialised, so later activities reuse
        // the first configuration.
        if (!imageLoader.isInited()) {
            // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory but drops
            // alpha. EXACTLY scales images down to the target view size.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
            // The memory cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes, and three threads
            // load images in parallel.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).diskCacheExtraOptions(480, 320, null).memoryCacheSize(8 * 1024 * 1024).defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }
        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be
        // set, and the translucent flag cleared, for the colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ColorHelper.parseColor(AppConfig.getInstance().getStatusBarColor()));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The caller picks TView, so the cast is unchecked. A wrong type fails with ClassCastException
     * where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    protected <TView> TView findView(int id) {
        return (TView) findViewById(id);
    }

    public AppDataManager getSession() {
        // Cached on first use. Other methods here call AppDataManager.getInstance() directly rather than
        // through this field.
        if (session == null) {
            session = AppDataManager.getInstance();
        }
        return session;
    }

    /**
     * With finishMe, CLEAR_TOP removes any activities above an existing instance of the target in
     * the task, and this activity then finishes. Without it, the new screen simply stacks on top.
     */
    public void openActivity(Class<? extends Activity> activityClass, boolean finishMe) {
        Intent intent = new Intent(this, activityClass);
        if (finishMe) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        if (finishMe) {
            this.finish();
        }
    }

    /**
     * Passes a null title, so WebActivity receives no title extra value.
     */
    public void openWebPage(String url) {
        openWebPageWithTitle(null, url);
    }

    public void openWebPageWithTitle(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("INTENTKEY_PARENT_WEBVIEW_URL", url);
        intent.putExtra("INTENTKEY_PARENT_WEBVIEW_TITLE", title);
        startActivity(intent);
    }

    /**
     * Returns false when there is no active network at all, and also when one exists but is not
     * connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Two different login checks are used. The profile's flag only changes the labels, while the
     * manager's flag chooses between the actions dialog and the signup screen.
     */
    public void showUserActions() {
        if (AppDataManager.getInstance().getUserProfile().isLoggedIn()) {
            userActionLabel = "Log out";
            editLabel = "Edit Account";
        }
        if (AppDataManager.getInstance().isLoggedIn()) {
            UserActionsDialog aDialog = new UserActionsDialog();
            aDialog.show(getSupportFragmentManager(), "userActions");
        } else {
            this.openActivity(SignupActivity.class, false);
        }
    }

    public void openBasket() {
        // getCurrentVenue is dereferenced directly, so a venue must already be selected before the
        // basket is opened.
        if (AppDataManager.getInstance().getCurrentVenue().isOrderingEnabled()) {
            startActivity(new Intent(this, BasketActivity.class));
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            // The listener is empty, so OK does nothing beyond what the dialog itself does on a
            // button press.
            alertDialogBuilder.setMessageText("Sorry, ordering from the app is not supported for this venue").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AppConfig.getInstance().showDialog(alertDialogBuilder);
        }
    }

    public void showDialogMessage(String title, String body, boolean finish) {
        DialogHelper.showMessage(title, body, this, finish);
    }

    public void showAlertDialog(String title, String body) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitleText(title);
        builder.setMessageText(body);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AppConfig.getInstance().showDialog(builder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyling on each resume applies the current AppConfig colours even when returning to an
        // existing screen.
        setupToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // This pairs with the register call in onStart, so the activity receives events only
            // while started.
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            Log.i("TXD/APP", "Class Has No Event Bus subscribers");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus throws EventBusException for a class with no subscriber methods. Catching
            // it lets subclasses without subscribers use this base class.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            Log.i("TXD/APP", "Class Has No Event Bus subscribers");
        }
    }

    public void refreshBasket() {
        // Items are reset before the broadcast so receivers read the emptied basket.
        getSession().getBasket().resetItems();
        broadcastBasketUpdated();
    }

    public void broadcastBasketUpdated() {
        sendBroadcast(new Intent("android.intent.action.BASKET_UPDATED"));
    }

    /**
     * Stores the new venue id, refreshes the session, then sets the sales area and replaces this
     * screen with VenueActivity.
     */
    public void selectVenue(Venue venue) {
        UserProfile userProfile = this.getSession().getUserProfile();
        this.getSession().setSelectedVenueId(venue.getId());
        List<AztecSalesArea> salesAreas = venue.getSalesAreas();
        this.getSession().refresh();
        long salesareaId = -1;
        // A single sales area is chosen automatically. For example, areas [7] give 7, while [7, 9]
        // or an empty list give -1.
        if (salesAreas.size() == 1) {
            AztecSalesArea salesArea = salesAreas.get(0);
            salesareaId = salesArea.getId();
        }
        userProfile.setSalesAreaId(salesareaId);
        openActivity(VenueActivity.class, true);
    }

    /**
     * The given basketId is stored as the profile's sales area id. The extras tell VenueActivity
     * which fragment to show and which activity to launch, and CLEAR_TOP plus finish replace the
     * current stack above it.
     */
    public void selectVenueWithBasket(Venue venue, Long basketId) {
        UserProfile userProfile = this.getSession().getUserProfile();
        this.getSession().setSelectedVenueId(venue.getId());
        venue.getSalesAreas();
        this.getSession().refresh();
        userProfile.setSalesAreaId(basketId);
        Intent intent = new Intent(this, VenueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fragment", "menuList");
        intent.putExtra("autolaunch", "BasketActivity");
        startActivity(intent);
        finish();
    }

    protected void updateFavoriteIcon(MenuItem item) {
        // A filled heart is shown for a favourite and an outline otherwise.
        item.setIcon(AppDataManager.getInstance().getCurrentVenue().isFavourite() ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_black_24dp);
        int colorIn = ColorHelper.parseColor(AppConfig.getInstance().getIconColor());
        // SRC_ATOP keeps the icon's shape and replaces its colour with the configured icon colour.
        item.getIcon().setColorFilter(colorIn, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The item's action view must contain img_basketIcon and tv_basketCount, or the lookups fail.
     * A null item is ignored.
     */
    public void updateBasketCount(MenuItem item, boolean finalNew) {
        if (item != null) {
            View count = item.getActionView();
            ImageView img = (ImageView) count.findViewById(R.id.img_basketIcon);
            AppConfig.getInstance().tintIcon(img.getDrawable());
            // The badge shows total quantity, not line count. For example, items with quantities 2
            // and 3 show "5", and a null basket counts as 0.
            int basketQ = 0;
            if (AppDataManager.getInstance().getBasket() != null) {
                for (BasketItem i : AppDataManager.getInstance().getBasket().getItems()) {
                    basketQ += i.getQuantity();
                }

            }
            TextView tf = (TextView) count.findViewById(R.id.tv_basketCount);
            tf.setText(String.format("%s", basketQ));
            if (basketQ == 0) {
                // INVISIBLE hides a zero badge but keeps its layout space, so the icon does not
                // shift.
                tf.setVisibility(View.INVISIBLE);
            } else {
                tf.setVisibility(View.VISIBLE);
            }

        }
    }

    public void updateBasketMenu(boolean finalNew) {
        if (optionsMenu != null) {
            MenuItem basket = optionsMenu.findItem(R.id.action_basket);
            if (basket != null)
                updateBasketCount(basket, finalNew);
        }
    }

    /**
     * Same as updateBasketCount with finalNew false.
     */
    protected void refreshBasketItem(MenuItem item) {
        updateBasketCount(item, false);
    }

    protected void toggleFavourite(Venue venue) {
        // The branch follows the venue object's flag. Only the stored row changes here; the venue
        // object itself is not updated.
        if (venue.isFavourite()) {
            // Favourites are keyed by the venue's id. insertOrReplace overwrites any
            // existing row for that key instead of adding a duplicate.
            getSession().getDaoSession().getFavouriteDao().deleteByKey(venue.getId());
        } else {
            getSession().getDaoSession().getFavouriteDao().insertOrReplace(new Favourite(new Date(), venue.getId()));
        }
    }

    public void setupToolbar() {
        getSupportActionBar();
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        styleToolbar(t, this);
    }

    public void applyTitle(String txt) {
        Venue v = getSession().getCurrentVenue();
        // Subtitle is the town and county names joined by ", ".
        applyTitleAndSubtitle(txt, v.getTownName() + ", " + v.getCountyName());
    }

    public void applyTitleWithVenueName(String txt) {
        Venue v = getSession().getCurrentVenue();
        // Avoids showing the same name twice when the venue and town names differ only in case.
        if (v.getName().equalsIgnoreCase(v.getTownName()))
            applyTitleAndSubtitle(txt, v.getName());
        else
            applyTitleAndSubtitle(txt, v.getName() + ", " + v.getTownName());
    }

    public void applyTitleOnly(String txt) {
        // A null subtitle clears any subtitle set earlier.
        applyTitleAndSubtitle(txt, null);
    }

    public void applyTitleAndSubtitle(String txt, String subtitle) {
        try {
            String setting = AppConfig.getInstance().getTitleCase();
            // Casing uses Locale.UK so the result does not depend on the device locale. Any
            // setting other than "uppercase" or "lowercase" leaves the text unchanged.
            if (txt != null && setting.equalsIgnoreCase("uppercase"))
                txt = txt.toUpperCase(Locale.UK);
            else if (txt != null && setting.equalsIgnoreCase("lowercase"))
                txt = txt.toLowerCase(Locale.UK);

            ActionBar b = getSupportActionBar();
            if (b != null) {
                // A null txt keeps the current title, but the subtitle is still replaced.
                if (txt != null)
                    b.setTitle(txt);
                b.setSubtitle(subtitle);
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            String titleFontSetting = AppConfig.getInstance().getTitleFont();
            Typeface btf = TypefaceCache.get(getAssets(), titleFontSetting);

            // The font is applied by matching each toolbar TextView's text against the cased title
            // or the subtitle, because the toolbar does not expose these views directly.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof TextView) {
                    TextView t = (TextView) v;
                    if (t.getText() != null && (t.getText().equals(txt) || t.getText().equals(subtitle)))
                        t.setTypeface(btf);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void styleToolbar(final Toolbar toolbar, final Activity activity) {
        final int col = ColorHelper.parseColor(AppConfig.getInstance().getIconColor());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            // ImageButton children, such as the navigation icon, are tinted directly.
            if (v instanceof ImageButton) {
                ImageButton b = (ImageButton) v;
                b.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
            }
            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    final View actionView = ((ActionMenuView) v).getChildAt(j);
                    if (actionView instanceof ActionMenuItemView) {
                        ActionMenuItemView actionChildView = (ActionMenuItemView) actionView;
                        Drawable[] cd = actionChildView.getCompoundDrawables();
                        int ia = cd.length;
                        for (int k = 0; k < ia; k++) {
                            if (actionChildView.getCompoundDrawables()[k] != null) {
                                final int index = k;
                                // The tint for each action item drawable is posted to the view's
                                // queue, so it runs after the current pass instead of immediately.
                                actionChildView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView) actionView).getCompoundDrawables()[index].setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        int titleColor = ColorHelper.parseColor(AppConfig.getInstance().getTitleColor());
        toolbar.setTitleTextColor(titleColor);
        toolbar.setSubtitleTextAppearance(activity.getBaseContext(), android.R.style.TextAppearance_Small);
        // subtitle uses the title colour at about 75% opacity
        int softenedTitle = titleColor & 0xFFFFFF;
        softenedTitle |= 0xC0000000;
        toolbar.setSubtitleTextColor(softenedTitle);
        // The background comes from the toolbar colour setting, separate from the status bar
        // colour set in onCreate.
        toolbar.setBackgroundColor(ColorHelper.parseColor(AppConfig.getInstance().getToolbarColor()));
    }

}
