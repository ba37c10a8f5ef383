/*
 * Shows a read-only review of a placed order and leads the user into card payment. onCreate builds
 * the basket list from lines passed in the launching intent, styles the summary rows, and tries to
 * create the payment fragment and dialog from the token stored on the order. Each onResume reloads
 * the cached order data and, through refreshViews, fills in the table number, the total in the
 * venue's currency and the button label. The place-order button checks the network and requires a
 * non-empty order id. It then shows the prepared payment dialog, or first requests a new token
 * from the API and builds the dialog from that token. The table row opens table selection, and a
 * basket-changed result from the card screen closes this screen.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.ixvonor.data.BasketItem;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.BasketItemsAdapter;
import unnamed.ColorHelper;
import unnamed.DividerItemDecoration;
import unnamed.FinderResult;
import unnamed.PaymentDialog;

public class BasketResponseActivity extends BaseActivity
{

    protected LinearLayout orderResponsePanel;
    protected TextView tableNumberText;
    protected TextView totalText;
    protected TextView waitTimeText;
    protected RelativeLayout tableAreaLayout;
    /**
     * Filled lazily by getOrderResponse from the application's cached config, and set back to null
     * by reloadOrder so that the next read fetches it again.
     */
    protected JSONObject orderResponse = null;
    protected Button placeOrderButton;
    protected RecyclerView basketItemsView;
    protected BasketItemsAdapter basketAdapter;

    private BraintreeFragment braintreeFragment;
    private PaymentDialog braintreeDialog;
    /**
     * Basket lines unparcelled from the launching intent, kept after the first getBasketLines
     * call.
     */
    private List<BasketItem> basketLines;

    /**
     * Returns the held order JSON and only asks the application for its cached config while the
     * field is null. If the config is also null, the field stays null and the next call tries
     * again.
     */
    protected JSONObject getOrderResponse() {

        if (orderResponse == null) {
            orderResponse = ((TXDApplication)getApplication()).getCachedConfig();
        }

        return orderResponse;
    }

    protected List<BasketItem> getBasketLines() {

        if (basketLines == null) {

            // The launching intent must carry the basket list under this key, because the extras
            // and the list are used directly.
            Bundle extras = getIntent().getExtras();
            List<BasketItem> basketItems = extras.getParcelableArrayList("INTENTKEY__RESPONSE_BASKETLINES");
            // Parcelled lines lose their DAO session, so attach them again
            for (BasketItem item : basketItems) {
                item.setDaoSession(getSession().getDaoSession());
            }

            basketLines = basketItems;
        }

        return basketLines;
    }

    /**
     * Clearing the field first makes getOrderResponse read the application's cached config again
     * instead of returning the old object. The title with the venue name is then reapplied.
     */
    protected void reloadOrder() {

        orderResponse = null;
        orderResponse = getOrderResponse();
        applyTitleWithVenueName("My Order");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basketresponse);

        // The screen name combines the current venue's name and id. For example, a venue named Bar
        // with id 7 is tracked as "Basket Response - Bar (7)".
        Analytics.getInstance().trackScreen(String.format("Basket Response - %s (%d)", getSession().getCurrentVenue().getName(), getSession().getCurrentVenue().getId()));

        Toolbar toolbar = (Toolbar)findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is only enabled when both the toolbar and the support action bar exist.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The payment UI is prepared up front from the order's stored token. If the token is
        // rejected, the fragment and dialog stay null, and the place-order button fetches a fresh
        // token instead.
        try {
            final AppDataManager dataManager = AppDataManager.getInstance();
            this.braintreeFragment = BraintreeFragment.newInstance(this, dataManager.getOrder().braintreeToken);
            this.braintreeDialog = PaymentDialog.newInstance(this.braintreeFragment);
        } catch (InvalidArgumentException invalidArgumentException) {
            invalidArgumentException.printStackTrace();
        }

        reloadOrder();

        basketItemsView = (RecyclerView) findView(R.id.rv_basketItems);

        RelativeLayout background = (RelativeLayout) findView(R.id.rl_contentContainer);
        AppConfig.getInstance().styleView(background);

        basketItemsView = (RecyclerView) findView(R.id.rv_basketItems);
        basketItemsView.setLayoutManager(new LinearLayoutManager(this));
        basketItemsView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));
        // Editing is switched off, so the basket here is display only; it is fed the lines from
        // the intent.
        basketAdapter = new BasketItemsAdapter(this, null, null, false);
        basketAdapter.setEditable(false);
        basketAdapter.setItems(getBasketLines());
        basketItemsView.setAdapter(basketAdapter);

        final Activity activity = this;

        tableAreaLayout = (RelativeLayout) findView(R.id.rlOrderResponseAreaTableLayout);
        AppConfig.getInstance().styleSummaryRow(tableAreaLayout, true);
        // Gives the activity's root content view the table-row separator colour as its background.
        AppConfig.getInstance().applyStyle(((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)), "setBackgroundColor=tableView.row.separatorColor");
        // Tapping the table row opens table selection and passes the user's sales area id.
        tableAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getSession().getUserProfile().getSalesAreaId();
                Intent tableNumbersIntent = new Intent((BaseActivity) activity, TableNumbersActivity.class);
                tableNumbersIntent.putExtra("SalesAreaId", getSession().getUserProfile().getSalesAreaId());
                startActivity(tableNumbersIntent);
            }
        });

        orderResponsePanel = (LinearLayout) findView(R.id.llOrderResponsePanel);

        RelativeLayout totalBar = (RelativeLayout) findView(R.id.rlOrderResponseTotal);
        AppConfig.getInstance().styleSummaryRow(totalBar, false);

        tableNumberText = (TextView) findView(R.id.txtOrderResponseTableNumber);
        totalText = (TextView) findView(R.id.txtOrderResponseTotal);
        waitTimeText = (TextView) findView(R.id.txtOrderResponseWaitTime);
        AppConfig.getInstance().styleText(tableNumberText);
        AppConfig.getInstance().styleText(totalText);

        TextView totalLabelText = (TextView) findView(R.id.txtOrderResponseTotalLabel);
        AppConfig.getInstance().styleText(totalLabelText);
        TextView tableNumberLabelText = (TextView) findView(R.id.txtOrderResponseTableNumberLabel);
        AppConfig.getInstance().styleText(tableNumberLabelText);

        // Tints the right-hand compound drawable of the table number with the theme colour.
        // Compound drawables are ordered left, top, right, bottom, so index 2 is the right one,
        // and the layout must define it.
        String coloValue = AppConfig.getInstance().getThemeColour();
        Drawable[] drawables = tableNumberText.getCompoundDrawables();
        int color = ColorHelper.parseColor(coloValue);
        drawables[2].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        placeOrderButton = (Button) findView(R.id.btnOrderResponsePlaceOrder);
        AppConfig.getInstance().styleButton(placeOrderButton);
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean networkConnected =  ((BaseActivity) activity).isNetworkConnected();
                // When offline, the no-network message is shown with an OK button that only
                // dismisses it, and no payment step starts.
                if (!networkConnected) {

                    FinderResult first = FinderResult.noNetworkError();

                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((BaseActivity) activity);
                    alertDialogBuilder.setTitleText(first.getTitle()).setMessageText(first.getMessage()).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AppConfig.getInstance().showDialog(alertDialogBuilder);
                    return;
                }

                // Payment needs a non-empty order id. Otherwise an order-issue dialog is shown,
                // and its Continue button closes this activity.
                if (BasketResponseActivity.this.getSession().getOrder().orderId.length() > 0) {

                    // Reuses a dialog built in onCreate or by an earlier token request.
                    if (BasketResponseActivity.this.braintreeDialog != null) {

                        BasketResponseActivity.this.braintreeDialog.show(getSupportFragmentManager(), braintreeDialog.getTag());

                    } else {

                        // The button is disabled while the token request runs, which blocks repeat
                        // taps. It is enabled again as soon as any result arrives.
                        BasketResponseActivity.this.placeOrderButton.setEnabled(false);

                        final BasketResponseActivity activity = BasketResponseActivity.this;
                        // Asks the API for a payment token for the account and the current venue's
                        // id.
                        ApiClient.getInstance().requestPaymentToken(AppDataManager.getInstance().getAccountId(), AppDataManager.getInstance().getCurrentVenue().getId().longValue(), new ApiClient.Callback() {

                            @Override
                            public void onResult(JSONObject jobj, FinderResult finderResult) {

                                activity.placeOrderButton.setEnabled(true);

                                // Start payment UI
                                if (finderResult == null) {

                                    try {

                                        // The new token is stored on the order so that later
                                        // dialog creation uses it. A fresh fragment and dialog
                                        // then replace the old ones and are shown.
                                        AppDataManager.getInstance().getOrder().braintreeToken = jobj.getString("braintreeToken");

                                        BasketResponseActivity.this.braintreeFragment = BraintreeFragment.newInstance(BasketResponseActivity.this,
                                                AppDataManager.getInstance().getOrder().braintreeToken);
                                        BasketResponseActivity.this.braintreeDialog = PaymentDialog.newInstance(BasketResponseActivity.this.braintreeFragment);
                                        BasketResponseActivity.this.braintreeDialog.show(BasketResponseActivity.this.getSupportFragmentManager(), BasketResponseActivity.this.braintreeDialog.getTag());

                                    } catch (InvalidArgumentException e) {

                                        // The payment fragment rejected the token, so the user
                                        // gets an alert and no dialog is shown.
                                        activity.showAlertDialog("Unable to process payment",
                                                "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                                        return;

                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                        activity.showAlertDialog("Unable to process payment",
                                                "Unfortunately your payment cannot be processed at this time. Please try again. (B500)");
                                    }

                                } else {

                                    // API error: the title stays null when the result has none,
                                    // and the message is taken from the result.
                                    String title = null;
                                    String message = "";
                                    if (finderResult.getTitle() != null) {
                                        title = finderResult.getTitle();
                                    }

                                    if (finderResult != null) {
                                        message = finderResult.getMessage();
                                    }

                                    activity.showAlertDialog(title, message);
                                }
                            }
                        });
                    }

                } else {

                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((BaseActivity)activity);
                    alertDialogBuilder.setTitleText("Order Issue").setMessageText("Sorry there was an issue placing your order, please try again").setNeutralButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

                    AppConfig.getInstance().showDialog(alertDialogBuilder);
                }
            }
        });

        showWaitTime();

        IntentFilter intentFilter = new IntentFilter("android.intent.action.REFRESH");
    }


    /**
     * Fills the order summary from the session's order, formatting the total with the venue's
     * currency locale. For example, a total of 12.5 with a UK locale shows "£12.50", and the
     * button reads "Proceed to Payment (£12.50)". Any exception is printed, and fields not yet set
     * keep their previous text.
     */
    public void refreshViews() {

        this.basketAdapter.setItems(getBasketLines());
        this.orderResponsePanel.setVisibility(View.VISIBLE);
        try {
            // Show the table number view

            this.tableNumberText.setText(getSession().getOrder().getTableNumber());

            Locale currencyLocale = getSession().getCurrentVenue().getLocale();
            NumberFormat nf = NumberFormat.getCurrencyInstance(currencyLocale);
            String total = nf.format(this.getSession().getOrder().total);
            this.totalText.setText(total);

            this.placeOrderButton.setText(String.format("Proceed to Payment (%s)", total));

            AppConfig.getInstance().styleButton(this.placeOrderButton);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /** The card screen's -212 (the basket changed since it was checked) goes back to the basket to amend it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PaymentDialog.REQUEST_CARD_PAYMENT && resultCode == -212) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both run on every resume, so values changed while another screen was in front show up on
        // return.
        reloadOrder();
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            default:
                result = super.onOptionsItemSelected(item);
                break;

            // Up closes the screen with the stay/slide_forward transition and consumes the event.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_forward);

                return true;
        }

        return result;
    }

    /**
     * Puts the venue's wait time, as a string, into the configured format. For example, a format
     * "Up to %s minutes" with a wait time of 15 gives "Up to 15 minutes". Without a configured
     * format the label is emptied.
     */
    private void showWaitTime() {

        String maxWait = AppConfig.getInstance().getWaitTimeFormat();
        String maxWaitMin = String.valueOf(AppDataManager.getInstance().getCurrentVenue().getWaitTime());
        if (maxWaitMin != null && maxWait != null){
            String mWaitTime = String.format(maxWait, maxWaitMin);
            waitTimeText.setText(mWaitTime);
        } else {
            waitTimeText.setText("");
        }
    }
}
