/*
 * Shows one previous order that arrives as a parcelable Basket: venue details, a QR code of the
 * order reference, table number, payment method, total and items. It also lets the user reorder
 * those items. Reordering copies each item into the session's basket for the order's sales area,
 * saving it and its children as new database rows. Afterwards it either reopens VenueActivity with
 * the basket launched, when that sales area is the current one, or hands over to
 * selectVenueWithBasket. If the basket already holds items, the user first chooses between adding
 * to it and clearing it.
 */
package com.obtavo.txdvenues;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixvonor.data.BasketItemDao;
import com.ixvonor.data.Basket;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Course;
import com.ixvonor.data.Venue;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.BasketItemsAdapter;
import unnamed.DividerItemDecoration;
import unnamed.QRCodeEncoder;
import unnamed.UserProfile;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

public class UserOrderActivity extends BaseActivity {

    protected Basket orderBasket;
    protected Venue venue;

    protected RecyclerView basketItemsView;
    protected BasketItemsAdapter basketAdapter;

    protected Basket currentBasket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            if (extras.containsKey("INTENTKEY_ORDER_BASKET")) {
                try {
                    orderBasket = (Basket) extras.getParcelable("INTENTKEY_ORDER_BASKET");

                    for (BasketItem item : orderBasket.getItems()) {
                        // Items rebuilt from the parcel carry no DaoSession, so each one gets the
                        // session's before update() is called on it in saveBasketItem.
                        item.setDaoSession(getSession().getDaoSession());
                    }
                } catch (Exception ex) {
                    // A failure here leaves orderBasket null, and the check below then closes the
                    // screen.
                    ex.printStackTrace();
                }
            }
        }

        // Checks
        if(orderBasket == null) {
            // Just go back to previous activity
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out);
            // Returns before setContentView, so none of the view lookups below run without an
            // order.
            return;
        }

        setContentView(R.layout.activity_userorder);

        // Set analytics
        Analytics.getInstance().trackScreen("User Previous Order Detail");

        Toolbar toolbar = (Toolbar)findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String subtitleText = null;
        if(orderBasket.orderDate != null) {
            // Shows day, short month, year and 24-hour time in UK format. If the order has no
            // date, the subtitle stays null.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.UK);
            subtitleText = dateFormatter.format(orderBasket.orderDate);
        }

        applyTitleAndSubtitle(String.format("Order #%s",orderBasket.orderNumber), subtitleText);

        // venue can come back null. That hides the venue section, falls back to the default
        // currency locale and makes the reorder button do nothing.
        venue = getSession().getVenue(orderBasket.venueId.longValue());
        currentBasket = getSession().getBasketForSalesArea(orderBasket.getSalesAreaId());

        // Style any UI items
        View scrollLayout = findViewById(R.id.mainlayout);
        AppConfig.getInstance().styleView(scrollLayout);

        // Set up the basket list
        basketItemsView = (RecyclerView)findView(R.id.rv_basketItems);
        basketItemsView.setNestedScrollingEnabled(false);

        basketItemsView.setLayoutManager(new LinearLayoutManager(this));
        basketItemsView.addItemDecoration(new DividerItemDecoration(this, 1, 0));

        // Set up the adapter
        basketAdapter = new BasketItemsAdapter(this, null, null, false);

        basketAdapter.setVenue(venue);
        // The list shows the items from the parcel, not those of the current basket.
        basketAdapter.setItems(orderBasket.getItems());

        basketItemsView.setAdapter(basketAdapter);

        // Style the layout
        LinearLayout venueInfoLayout = (LinearLayout)findViewById(R.id.ll_venueContainer);
        AppConfig.getInstance().styleSummaryRow(venueInfoLayout, false);
        if(venue != null) {
            venueInfoLayout.setVisibility(View.VISIBLE);

            // Style venue container
            TextView venueName = (TextView)findView(R.id.tv_venueName);
            AppConfig.getInstance().styleText(venueName);
            venueName.setText(venue.getName());

            // Set venue address
            TextView addressLines = (TextView)findView(R.id.tv_venueAddressLines);
            addressLines.setText(venue.getAddressLines());

        } else {
            venueInfoLayout.setVisibility(View.GONE);
        }

        // QR Code
        LinearLayout orderQRCodeLayout = (LinearLayout)findView(R.id.ll_userOrderQRCode);
        AppConfig.getInstance().styleSummaryRow(orderQRCodeLayout, false);
        ImageView qrCodeView = (ImageView)findView(R.id.img_orderQRCode);
        TextView qrCodeText = (TextView)findView(R.id.tv_orderQRCode);
        // Without an order reference, the QR image and its text are left empty.
        if (orderBasket.orderReference != null) {
            QRCodeEncoder qrGenerator = new QRCodeEncoder(orderBasket.orderReference, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 320);
            try {
                qrCodeView.setImageBitmap(qrGenerator.encodeAsBitmap());
            } catch (WriterException e) {
                e.printStackTrace();
            }
            qrCodeText.setText(orderBasket.orderReference);
        }

        LinearLayout orderInfoLayout = (LinearLayout)findView(R.id.ll_userOrderDetails);
        AppConfig.getInstance().styleSummaryRow(orderInfoLayout, false);
        AppConfig.getInstance().applyStyle(orderInfoLayout,"setBackgroundColor=tableView.row.separatorColor");

        TextView tvTableNumber = (TextView)findView(R.id.tv_tableNumber);
        TextView tvTableNumberLabel = (TextView)findView(R.id.tv_tableNumberLabel);
        AppConfig.getInstance().styleText(tvTableNumberLabel);

        TextView tvPaidBy = (TextView)findView(R.id.tv_paidBy);
        AppConfig.getInstance().styleText(tvPaidBy);
        tvPaidBy.setText(orderBasket.paidBy);
        AppConfig.getInstance().styleText((TextView)findView(R.id.tv_paidByLabel));

        AppConfig.getInstance().styleText(tvTableNumber);
        if(orderBasket.getTableNumber() != null) {
            tvTableNumber.setText(orderBasket.getTableNumber());
        }

        // Total cost
        TextView tvTotalCost = (TextView)findView(R.id.tv_totalCost);
        AppConfig.getInstance().styleText(tvTotalCost);
        AppConfig.getInstance().styleText((TextView) findView(R.id.tv_totalCostLabel));
        // For example, a total of 12.5 with a UK venue locale formats as £12.50. Without a venue,
        // the device locale is used.
        String formattedTotalPrice = NumberFormat.getCurrencyInstance(venue != null ? venue.getLocale() : Locale.getDefault()).format(orderBasket.totalPrice);
        tvTotalCost.setText(formattedTotalPrice);

        // Order items
        LinearLayout itemsLayout = (LinearLayout)findView(R.id.ll_userOrderItems);
        AppConfig.getInstance().styleSummaryRow(itemsLayout, false);

        Button reorderButton = (Button)findViewById(R.id.btnReorderItems);
        AppConfig.getInstance().styleButton(reorderButton);

        final Venue orderVenue = venue;
        final UserProfile profile = getSession().getUser();

        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reordering needs a venue, so the button does nothing when none was found.
                if (orderVenue == null) return;

                AlertDialogBuilder digBuilder = new AlertDialogBuilder(UserOrderActivity.this);
                digBuilder
                        .setTitleText(String.format("%s, it looks like you already have items in your basket at %s.", profile.getName(), orderVenue.getName()))
                        .setMessageText("Would you like to add to your basket or would you like to clear basket and order?");

                // Clear Basket empties the current basket before copying, while Add to Basket
                // keeps its existing items.
                digBuilder.setNeutralButton("Clear Basket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int im) {
                        currentBasket.clear();
                        submitReorder();
                    }
                }).setPositiveButton("Add to Basket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitReorder();
                    }
                });

                // The dialog is shown only when the basket already has items; an empty basket is
                // filled straight away.
                if(currentBasket.getItems().size() > 0) {
                    AppConfig.getInstance().showDialog(digBuilder);
                } else {
                    submitReorder();
                }
            }
        });
    }

    /**
     * Moves every item of the old order into currentBasket, persists it, and then navigates. The
     * order basket's item objects are themselves re-pointed and added, not copied.
     */
    public void submitReorder() {

        // Add items into the current basket
        for(BasketItem item : orderBasket.getItems()) {
            // Re-parents the item onto the current basket and stamps it with the current time.
            item.setBasketId(currentBasket.getId().longValue());
            item.setDateModified(new Date());

            item.remoteId = 0L;
            // The course name is refreshed from the local Course table when that course still
            // exists. Otherwise it keeps the name carried in the parcel.
            Course c = (Course) getSession().getDaoSession().getCourseDao().load(item.getCourseId());
            if(c != null) {
                item.setCourseName(c.getDisplayName());
            }

            saveBasketItem(item);
            // Added to the in-memory list only after the row is saved, so the list holds items
            // that have ids.
            currentBasket.getItems().add(item);
        }

        getSession().saveBaskets();

        // If the basket belongs to the current sales area, open the basket
        if(getSession().getSalesArea() != null && getSession().getSalesArea().getId().longValue() == currentBasket.getSalesAreaId().longValue()) {

            Intent nextStep = new Intent(this, VenueActivity.class);

            // CLEAR_TOP brings an existing VenueActivity to the front and closes the activities
            // above it, and the extras ask it to open the menu and launch the basket.
            nextStep.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextStep.putExtra("fragment","menuList");
            nextStep.putExtra("autolaunch","BasketActivity");

            startActivity(nextStep);
            finish();

        } else {
            // The basket belongs to a different sales area, so the venue and sales area are
            // selected first.
            selectVenueWithBasket(venue, currentBasket.getSalesAreaId());
        }
    }

    /**
     * Always creates fresh rows. Clearing the id lets insert assign a new one; children are then
     * saved recursively with parentId set to that id; and finally update() writes the parent row
     * again. For example, a parent with two children produces three inserts before the parent's
     * update.
     */
    public BasketItem saveBasketItem(BasketItem item) {

        BasketItemDao basketItemDao = AppDataManager.getInstance().getDaoSession().getBasketItemDao();

        item.setDateModified(new Date());
        item.setId((Long) null);

        // Insert basket row first
        item.setId(Long.valueOf(basketItemDao.insert(item)));

        // Update the child items to ensure the newly saved basket item id is set as the parentId
        for(BasketItem child : item.getChildItems()) {
            child.setParentId(item.getId());
            child.setDateModified(new Date());
            saveBasketItem(child);
        }

        item.update();

        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes with the slide-forward animation, and the super result is still returned for
        // every item.
        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_forward);
        }
        return super.onOptionsItemSelected(item);
    }
}
