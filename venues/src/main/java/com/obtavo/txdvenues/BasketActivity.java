/*
 * Shows the session's basket as a list and lets the user edit portions, delete lines one at a time
 * or in bulk, pick a table and submit the order. onCreate wires the views, the adapter callbacks
 * and the submit button, and may submit at once when the launching intent asks for it. onResume
 * handles the location prompt and permission, then redraws through refreshBasket2, which every
 * change to the basket also goes through. Submitting runs checkPrices, then submitBasket (sign-up
 * or a distance check), then sendBasketToServer, which opens BasketResponseActivity on success.
 * The fields editMode and selectedItems are shared by the menu, the adapter and the bulk delete.
 */
package com.obtavo.txdvenues;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.BasketItemDao;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.BasketItemsAdapter;
import unnamed.BasketService;
import unnamed.ColorHelper;
import unnamed.FinderResult;
import unnamed.DividerItemDecoration;

public class BasketActivity extends BaseActivity {

    protected RecyclerView itemsRecyclerView;
    protected BasketItemsAdapter basketAdapter;
    protected Button submitButton;
    protected TextView tableNumberView;
    protected TextView subtotalView;
    protected TextView waitTimeView;


    /**
     * Reassigned from AppDataManager on every setupBasket call, while the list, table number and
     * subtotal shown on screen are all read through getSession().getBasket().
     */
    protected Basket basket2;
    protected RelativeLayout tableAreaLayout;
    protected RelativeLayout subtotalLayout;

    private RelativeLayout contentContainer;
    private RelativeLayout emptyView;
    private ImageView emptyImageView;

    /**
     * Toggled by the edit and done menu items; it decides which menu items are visible and is
     * passed to the adapter.
     */
    private boolean editMode = false;

    private ProgressDialog progressDialog;

    /**
     * Lines ticked while in edit mode, kept free of duplicates by onSelectionChanged. It is
     * emptied when edit mode is left and after a bulk delete. An empty list means the delete
     * dialog clears the whole basket.
     */
    private ArrayList<BasketItem> selectedItems = new ArrayList<>();

    /**
     * Starts true when the session already has location enabled, so the turn-on-location prompt in
     * onResume appears only until the user answers it once.
     */
    private boolean locationPromptDismissed = false;
    /**
     * Set once location updates start or the permission request is sent, so onResume asks for
     * permission at most once per activity instance.
     */
    private boolean permissionRequested = false;

    /**
     * Returns the session basket's own list rather than a copy, so the adapter and the delete
     * handlers work on the same list.
     */
    protected List<BasketItem> getBasketItems() {
        return getSession().getBasket().getItems();
    }

    /**
     * Runs from onCreate and again on every onResume, and also sets the toolbar title to include
     * the venue name.
     */
    protected void setupBasket() {
        basket2 = null;
        basket2 = AppDataManager.getInstance().getBasket();
        applyTitleWithVenueName("My Basket");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before anything else, so a user who already has location on is never shown the
        // prompt.
        locationPromptDismissed = getSession().isLocationEnabled();

        // Reset before the adapter reads getBasketItems, so the adapter receives the list as it is
        // after the reset.
        getSession().getBasket().resetItems();


        setContentView(R.layout.activity_basket);
        // Screen name has the form "Basket - <venue name> (<venue id>)", so the same screen is
        // tracked separately for each venue.
        Analytics.getInstance().trackScreen(String.format("Basket - %s (%d)", getSession().getCurrentVenue().getName(), getSession().getCurrentVenue().getId()));

        /**
         * Setup Toolbar
         */
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        contentContainer = (RelativeLayout) findView(R.id.rl_contentContainer);
        AppConfig.getInstance().styleView(contentContainer);
        AppConfig.getInstance().applyStyle(contentContainer, "setBackgroundColor=tableView.row.separatorColor");

        emptyView = (RelativeLayout) findView(R.id.rl_emptyView);
        emptyImageView = (ImageView)findView(R.id.img_emptyView);

        AppConfig.getInstance().styleEmptyView(emptyView);

        // Setup Basket
        setupBasket();

        /**
         * Setup Basket Items Recycler View
         */
        itemsRecyclerView = (RecyclerView) findView(R.id.rv_basketItems);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemsRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        // Final reference so the anonymous listeners below can use the activity as a Context and
        // call its checkPrices and submitBasket.
        final BasketActivity activity = this;
        basketAdapter = new BasketItemsAdapter(this, new BasketItemsAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position, BasketItem basketItem) {
            }

            @Override
            public void onEditClick(View view, int position, BasketItem basketItem) {
                // Edit Option

                Intent intent = new Intent(activity, PortionChoiceSelectionActivity.class);
                intent.putExtra("INTENTKEY_PARENT_BASKETITEM", basketItem);
                // Request code 1 is matched in onActivityResult, which reads the edited item back
                // under the same extra key.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onDeleteClick(View view, int position, BasketItem basketItem) {
                // Basket Delete Option
                getSession().getBasket().getItems().remove(basketItem);
                basketItem.delete();

                refreshBasket2();
                basketAdapter.notifyItemRemoved(position);
            }
        }, new BasketItemsAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int position, BasketItem basketItem, boolean isSelected) {
                // Adds on select and removes on deselect, so a repeated event never creates a
                // duplicate entry. invalidateOptionsMenu makes onPrepareOptionsMenu run again.
                if (isSelected) {
                    if (!selectedItems.contains(basketItem)) {
                        selectedItems.add(basketItem);
                    }
                } else {
                    if (selectedItems.contains(basketItem)) {
                        selectedItems.remove(basketItem);
                    }
                }

                invalidateOptionsMenu();
            }

            @Override
            public boolean isSelected(int position, BasketItem basketItem) {
                // Selection state is answered from selectedItems, the same list the bulk delete
                // reads.
                return selectedItems.contains(basketItem);
            }
        }, false);

        basketAdapter.setItems(getBasketItems());



        itemsRecyclerView.setAdapter(basketAdapter);

        submitButton = (Button) findView(R.id.btnSubmitBasket);
        tableAreaLayout = (RelativeLayout) findView(R.id.rlAreaTableLayout);
        AppConfig.getInstance().styleSummaryRow(tableAreaLayout, true);
        subtotalLayout = (RelativeLayout) findView(R.id.rlAreaSubtotalLayout);
        AppConfig.getInstance().styleSummaryRow(subtotalLayout, false);
        tableAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sales area id of -1 is treated as no area chosen yet, matching the message
                // shown. Otherwise the id is passed to the table picker as "SalesAreaId", and the
                // chosen number appears after onResume redraws.
                if (getSession().getSalesArea().getId() == -1) {

                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                    alertDialogBuilder
                            .setMessageText("Please choose something from our menus before selecting a table.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AppConfig.getInstance().showDialog(alertDialogBuilder);

                } else {
                    Intent intent = new Intent(activity, TableNumbersActivity.class);
                    intent.putExtra("SalesAreaId", getSession().getSalesArea().getId());
                    startActivity(intent);
                }
            }
        });

        tableAreaLayout.setClickable(true);
        tableNumberView = (TextView) findView(R.id.txtBasketTableNumber);
        subtotalView = (TextView) findView(R.id.txtSubTotal);
        waitTimeView = (TextView) findView(R.id.txtOrderResponseWaitTime);

        AppConfig.getInstance().styleText(tableNumberView);
        AppConfig.getInstance().styleText(subtotalView);
        AppConfig.getInstance().styleText((TextView) findView(R.id.txtSubTotalLabel));
        AppConfig.getInstance().styleText((TextView) findView(R.id.txtBasketTableNumberLabel));
        String colorValue = AppConfig.getInstance().getThemeColour();
        // Index 2 of getCompoundDrawables is the right-hand drawable (order is left, top, right,
        // bottom), so the layout must set one on this view for it to be tinted with the theme
        // colour.
        tableNumberView.getCompoundDrawables()[2].setColorFilter(ColorHelper.parseColor(colorValue), PorterDuff.Mode.SRC_ATOP);

        // Any exception here is only printed, so a problem reading the wait-time format or the
        // venue does not abort building the screen.
        try {
            updateWaitTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Determine state of Basket
         */
        if (basketAdapter.getItemCount() == 0) {
            contentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        submitButton.setText(AppConfig.getInstance().getSubmitButtonText());
        AppConfig.getInstance().styleButton(submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensure connection, basket items and table number

                boolean pricesChecked = activity.checkPrices(activity);

                if (pricesChecked) {
                    activity.submitBasket(activity);
                } else {
                    Log.d("TXD/APP", "Check prices Issue");
                }
            }
        });

        // Check Intent Extras for Start param
        Bundle bundle = getIntent().getExtras();
        // A caller can open the basket with INTENTKEY_SUBMIT_BASKET_ON_START set to true to submit
        // immediately. This goes through the same price check and submit path as the button.
        if (bundle != null) {
            boolean submitOrderOnStart = bundle.getBoolean("INTENTKEY_SUBMIT_BASKET_ON_START");
            if (submitOrderOnStart) {
                boolean pricesChecked = checkPrices(activity);
                if (pricesChecked) {
                    submitBasket(activity);
                } else {
                    Log.d("TXD/APP", "Check prices Issue");
                }
            }
        }

    }

    /**
     * Returns true only when the device is online, the basket has items, and either a table number
     * is set or every item's options mark a table as not required. Only the first failing rule
     * shows an alert. Example: no table number, and the second of two items needs a table, so an
     * alert names that item and the method returns false.
     */
    protected boolean checkPrices(BaseActivity activity) {

        boolean checkedPrices = false;

        if (!activity.isNetworkConnected()) {

            FinderResult finderResult = FinderResult.noNetworkError();
            showAlertDialog(finderResult.getTitle(), finderResult.getMessage());
            checkedPrices = false;
        } else if (getSession().getBasket().getItems().size() == 0) {
            checkedPrices = false;
            showAlertDialog("Check Prices Issue", "Please add some items to your order before checking prices.");

        } else if (getSession().getBasket().getTableNumber() == null) {
            // Without a table number, every item must allow ordering without a table
            boolean allItemsUnderVenue = true;
            for (BasketItem item : getSession().getBasket().getItems()) {
                if (!item.getProduct().getAztecProduct().getOptions().isTableNotRequired()) {
                    allItemsUnderVenue = false;
                    showAlertDialog(String.format("Adding %s to your order requires you to be sat at a table.", item.getProduct().getName()),
                            "You must set a table number before you can complete your order.");

                    // Stops at the first item that needs a table, so only one alert is shown.
                    break;
                }
            }

            if (allItemsUnderVenue) {
                checkedPrices = true;
            }
        } else {
            checkedPrices = true;
        }

        return checkedPrices;
    }

    /**
     * When the user is not logged in, it opens sign-up with INTENTKEY_OPENBASKET set and sends
     * nothing. When logged in with a known location and location enabled, it asks for confirmation
     * if the venue is more than 1.0 mile away. Otherwise it sends straight away. Example: 1.4
     * miles gives "approximately 1.4 miles away", while exactly 1.0 sends without asking.
     */
    protected void submitBasket(BaseActivity activity) {

        // Are they signed up ?

        // Is NearBy
        if (!getSession().isLoggedIn()) {
            Intent intent = new Intent(activity, SignupActivity.class);
            intent.putExtra("INTENTKEY_OPENBASKET", true);
            startActivity(intent);
        } else {
            LatLng latLng = getSession().getCurrentLocation();
            if (latLng != null && getSession().isLocationEnabled()) {

                Venue venue = AppDataManager.getInstance().getCurrentVenue();

                double miles = venue.distanceInMiles(latLng.latitude, latLng.longitude);
                if (miles > 1.0) {
                    String message = String.format("Based on your current location, you are approximately %.1f miles away from %s.\n\nAre you sure you want to place this order?",
                            miles, venue.getName(), Locale.UK);

                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitleText(String.format("Place order at %s?", venue.getName()))
                            .setMessageText(message).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only Proceed sends. Cancel just closes the dialog and leaves
                                    // the basket untouched.
                                    sendBasketToServer();
                                }
                            }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AppConfig.getInstance().showDialog(builder);

                    // Show popup that they are more than 1 Mile away from venue
                } else {
                    sendBasketToServer();
                }
            } else {
                sendBasketToServer();
            }
        }
    }

    /**
     * Shows the progress dialog, then hands the basket to BasketService. In the callback, a
     * non-null FinderResult means failure and is shown as an alert, titled "Error with Basket"
     * when it has no title of its own. A null FinderResult means success and opens
     * BasketResponseActivity with the returned lines.
     */
    private void sendBasketToServer() {
        if (progressDialog == null) {
            // Submitting from onCreate happens before onResume creates the dialog
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Checking Price & Promotions");
        }
        // Guards against showing the dialog twice if a submit starts while it is already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        getSession().getBasketService().sendBasket(this, new BasketService.SubmitListener() {
            @Override
            public void onSubmitted(FinderResult finderResult, List<BasketItem> basketLines) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (finderResult != null) {
                    Log.d("TXD/API", finderResult.getMessage());
                    String title = "Error with Basket";
                    if (finderResult.getTitle() != null) {
                        title = finderResult.getTitle();
                    }
                    showAlertDialog(title, finderResult.getMessage());
                } else {
                    Intent intent = new Intent(BasketActivity.this, BasketResponseActivity.class);
                    // Copied into an ArrayList because putParcelableArrayListExtra accepts only
                    // that type.
                    intent.putParcelableArrayListExtra("INTENTKEY__RESPONSE_BASKETLINES", new ArrayList<BasketItem>(basketLines));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.stay);
                }
            }
        });
    }

    /**
     * Gives the adapter the current session list, then switches between the empty view and the
     * content. When there are items, it writes the table number (left as it was when null) and the
     * subtotal. The menu is invalidated only on becoming empty, so the edit, done and delete items
     * get hidden.
     */
    public void refreshBasket2() {

        basketAdapter.setItems(getBasketItems());

        if (basketAdapter.getItemCount() == 0) {
            invalidateOptionsMenu();

            contentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            if (getSession().getBasket().getTableNumber() != null) {
                tableNumberView.setText(getSession().getBasket().getTableNumber());
            }

            float amount = getSession().getBasket().getSubtotal();
            // A zero subtotal shows "-". Otherwise the amount is formatted as currency in the
            // venue's locale, e.g. 12.5 with a UK locale gives "£12.50".
            subtotalView.setText(amount == 0f ? "-" : NumberFormat.getCurrencyInstance(getSession().getCurrentVenue().getLocale()).format(amount));
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Created only if none exists yet; sendBasketToServer creates one itself when called
        // before this point.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Checking Price & Promotions");
        }

        // Location updates start only when the session has location on and either fine or coarse
        // permission is granted. Otherwise the prompt is shown once, and after it has been
        // answered, the permission is requested once.
        boolean locationMode = getSession().isLocationEnabled();
        if (locationMode
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            permissionRequested = true;
            getSession().startLocationUpdates();
        } else {
            if (!locationPromptDismissed) {
                /*

                    Show prompt to turn on location
                 */
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitleText(String.format("Would you like to place an order at %s?", getSession().getCurrentVenue().getName()))
                        .setMessageText("Please turn on location services.")
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons mark the prompt as answered, so returning from the
                                // settings screen (which runs onResume again) does not prompt a
                                // second time.
                                locationPromptDismissed = true;
                            }
                        }).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                locationPromptDismissed = true;
                                try {

                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();

                AppConfig.getInstance().showDialog(builder);
            } else if (!permissionRequested && locationMode) {
                // Request code 99 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        99);
                permissionRequested = true;
            }

        }

        // Refresh Basket
        setupBasket();
        // Redrawn on every resume so that changes made in other screens, such as the table picker,
        // appear on return.
        refreshBasket2();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts them again.
        getSession().stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Redraws the basket through refreshBasket2 on any broadcast it receives, whatever the intent
     * holds.
     */
    private BroadcastReceiver basketUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBasket2();
        }
    };


    /**
     * Toolbar menu methods
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.basket, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An empty basket hides all three items. Otherwise edit mode shows done and delete, and
        // normal mode shows only edit.
        MenuItem doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem editMenuItem = menu.findItem(R.id.action_editbasket);
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        if (basketAdapter.getItemCount() == 0) {
            doneMenuItem.setVisible(false);
            deleteMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
        } else {
            doneMenuItem.setVisible(editMode);
            deleteMenuItem.setVisible(editMode);
            editMenuItem.setVisible(!editMode);

            Drawable icon = doneMenuItem.getIcon();
            if (icon != null) {
                // mutate() gives this menu item its own drawable state, so tinting does not change
                // other users of the same icon resource.
                icon.mutate();
                AppConfig.getInstance().tintIcon(icon);
            }

            try {
                icon = deleteMenuItem.getIcon();
                if (icon != null) {
                    icon.mutate();
                    AppConfig.getInstance().tintIcon(icon);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            icon = editMenuItem.getIcon();
            if (icon != null) {
                icon.mutate();
                AppConfig.getInstance().tintIcon(icon);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        int id = item.getItemId();

        // The home/up button, shown as a clear icon, closes the basket screen.
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_delete) {

            LayoutInflater inflater = getLayoutInflater();
            View deleteItemsDialog = inflater.inflate(R.layout.dialog_clear_basket, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(deleteItemsDialog);
            final AlertDialog alertDialog = builder.create();

            Button clearAllItemsButton = (Button) deleteItemsDialog.findViewById(R.id.btn_clearItems);

            // Sums the quantities of the selected lines, not the number of lines. Example: lines
            // with quantities 2 and 1 give "Clear 3 Items", one line of quantity 1 gives "Clear 1
            // Item", and no selection gives "Clear All Items".
            int quantity = 0;
            for (BasketItem basketItem : selectedItems) {
                quantity += basketItem.getQuantity();
            }

            clearAllItemsButton.setText(String.format("Clear %s %s", quantity, quantity > 1 ? "Items" : "Item"));
            if (quantity == 0) {
                clearAllItemsButton.setText("Clear All Items");
            }

            clearAllItemsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, every session item is copied into selectedItems, so
                    // the loop below clears the whole basket. Because the loop walks selectedItems
                    // while removing from the session list, the list being iterated is never
                    // changed.
                    if (selectedItems.size() == 0) {
                        selectedItems.addAll(getSession().getBasket().getItems());
                    }

                    for (BasketItem basketItem : selectedItems) {
                        getSession().getBasket().getItems().remove(basketItem);
                        basketItem.delete();
                    }
                    refreshBasket2();

                    basketAdapter.notifyDataSetChanged();

                    alertDialog.dismiss();

                    // Cleared after the delete so the next dialog counts from zero. Edit mode
                    // itself stays on.
                    selectedItems.clear();
                }
            });
            Button cancelButton = (Button) deleteItemsDialog.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            response = super.onOptionsItemSelected(item);
        } else if (id == R.id.action_editbasket || id == R.id.action_done) {
            // The edit and done items share this branch and flip the mode. Leaving edit mode drops
            // any selection, so a later delete starts with nothing selected.
            editMode = !editMode;
            if (!editMode) {
                selectedItems.clear();
            }
            basketAdapter.setEditMode(editMode);
            invalidateOptionsMenu();
            response = super.onOptionsItemSelected(item);
        } else {
            response = super.onOptionsItemSelected(item);
        }

        return response;
    }


    /**
     * Formats the current venue's wait time with the configured format, passed as a string
     * argument, so the format needs a string-compatible conversion such as %s. Example: "About %s
     * mins" with a wait of 15 gives "About 15 mins". A null format blanks the text.
     */
    private void updateWaitTime() {

        String format = AppConfig.getInstance().getWaitTimeFormat();
        String defaultWaitTime = String.valueOf(AppDataManager.getInstance().getCurrentVenue().getWaitTime());
        if (defaultWaitTime != null && format != null) {
            String result = String.format(format, defaultWaitTime);
            waitTimeView.setText(result);
        } else {
            waitTimeView.setText("");
        }
    }

    /**
     * Handles the result of the portion editor started with request code 1; results that are not
     * RESULT_OK are ignored. The edited line's children are written as new rows under the line's
     * id, the line itself is updated, then the matching in-memory line receives the new children
     * and the screen is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                BasketItem basketItem = (BasketItem) data.getExtras().get("INTENTKEY_PARENT_BASKETITEM");

                basketItem.setBasketId(getSession().getBasket().getId());

                // Each child is pointed at the edited line's id before addBasketItem stores it, so
                // the new rows belong to this line.
                for (BasketItem child : basketItem.getChildItems()) {
                    child.setParentId(basketItem.getId());
                    child.setDateAdded(new Date());
                    addBasketItem(child);
                }

                basketItem.update();


                    // Replace the children of the basket line with the same id
                    for (BasketItem item : getSession().getBasket().getItems()) {
                        // Compares the longValue of each id because comparing two Long objects
                        // with == would compare references, not values.
                        if (item.getId().longValue() == basketItem.getId().longValue()) {
                            item.getChildItems().clear();
                            item.getChildItems().addAll(basketItem.getChildItems());
                        }
                    }



                refreshBasket2();
            }
        }
    }

    /**
     * Stores an item and, depth first, all its descendants as new rows in the current basket. Each
     * parent's new id is set on its children before they are stored. Example: if the parent is
     * given id 40, both of its children get parentId 40 and then their own new ids.
     */
    public void addBasketItem(BasketItem basketItem) {
        BasketItemDao basketDao = AppDataManager.getInstance().getDaoSession().getBasketItemDao();

        basketItem.setBasketId(getSession().getBasket().getId());
        basketItem.setDateAdded(new Date());

        // The id is cleared so insertOrReplace does not overwrite the row the item was loaded
        // with. The key it returns is stored back for the children to use.
        basketItem.setId((Long)null);
        Long id = basketDao.insertOrReplace(basketItem);
        basketItem.setId(id);

        Iterator<BasketItem> iterator = basketItem.getChildItems().iterator();
        while(iterator.hasNext()) {
            BasketItem item = iterator.next();
            item.setParentId(basketItem.getId());
            item.setDateAdded(new Date());
            addBasketItem(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 99 from onResume is handled. Index 0 is fine location, given the order of the
        // request array.
        switch (requestCode) {
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getSession().startLocationUpdates();
                }
                return;
            }
        }
    }
}
