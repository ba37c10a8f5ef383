/*
 * Card payment screen that tokenises a typed card with Braintree and then places the basket's
 * order. onCreate reads the CVV, postcode and 3D Secure switches from intent extras and builds the
 * fields. It also starts device data collection, whose result lands in deviceData. A pay tap
 * validates input, then tokenises the card or runs 3D Secure. Braintree answers through the three
 * listener callbacks. A created nonce is stored on the basket before submitPayment sends the order
 * through ApiClient. The screen closes with RESULT_CANCELED from Up, with result code -212 when
 * the basket must be edited, or by opening the venue screen on success.
 */
package com.ixvonor.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueActivity;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.CardNumberSpan;
import unnamed.CardType;
import unnamed.ExpiryMaskSpan;
import unnamed.FinderResult;

public class IOrderCardDetailsActivity extends BaseActivity implements BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener
{
    /**
     * Read once from intent extras in onCreate; each switch decides whether its field is shown,
     * validated and passed to Braintree, and use3DSecure chooses 3D Secure verification over plain
     * tokenisation.
     */
    public boolean challengeCvv;
    public boolean challengePostCode;
    public boolean use3DSecure;

    private Button payButton;
    private BraintreeFragment braintreeFragment;
    /**
     * Formats the amount given to 3D Secure with English digits, exactly two decimals and no
     * grouping, so 1234.5 becomes "1234.50" whatever the device locale.
     */
    private NumberFormat amountFormat;
    /**
     * Filled asynchronously by Braintree's DataCollector; submitPayment will not place an order
     * while it is still null.
     */
    private String deviceData;
    private TextView basketTotalView;
    private EditText cardNumberField;
    /**
     * Set in onTextChanged and read in afterTextChanged: true when the latest edit inserted more
     * characters than it replaced, so deleting down to one character never triggers the
     * leading-zero rule.
     */
    private boolean expiryGrowing;
    private EditText cardExpiryField;
    private EditText cvvField;
    private EditText postCodeField;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_details);
        Analytics.getInstance().trackScreen("Card Payment");

        // Set up action bar.
        final Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        try
        {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        // Set up number formatter.
        this.amountFormat = NumberFormat.getInstance(Locale.ENGLISH);
        this.amountFormat.setMinimumFractionDigits(2);
        this.amountFormat.setMaximumFractionDigits(2);
        this.amountFormat.setGroupingUsed(false);

        // Create Braintree fragment.
        try
        {
            // The client token comes from the basket, so a basket must exist when this screen
            // opens. If creation throws, braintreeFragment stays null and only an alert is shown
            // while the screen stays open.
            this.braintreeFragment = BraintreeFragment.newInstance(this, AppDataManager.getInstance().getBasket().clientToken);
            // Registers this activity for Braintree's cancel, error and nonce callbacks, which is
            // how the results of tokenize and performVerification come back.
            this.braintreeFragment.addListener(this);

            // Collect device data for Braintree.
            DataCollector.collectDeviceData(this.braintreeFragment, new BraintreeResponseListener<String>()
            {
                @Override
                public void onResponse(String deviceData)
                {
                    // Arrives some time after onCreate; a pay attempt that reaches submitPayment
                    // before this runs gets an error and starts a new collection.
                    IOrderCardDetailsActivity.this.deviceData = deviceData;
                }
            });
        }
        catch(InvalidArgumentException e)
        {
            e.printStackTrace();

            showAlertDialog("BrainTree Misconfigured", "Please try again later.");
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Verifying Payment");

        // Construct UI from data.
        this.challengeCvv = getIntent().getBooleanExtra("INTENTKEY_CARDCONFIG_CHALLENGECVV", false);
        // Each extra defaults to false, so a caller that sets none gets a card number and expiry
        // form with plain tokenisation and no CVV or postcode.
        this.challengePostCode = getIntent().getBooleanExtra("INTENTKEY_CARDCONFIG_CHALLENGEPOSTCODE", false);
        this.use3DSecure = getIntent().getBooleanExtra("INTENTKEY_CARDCONFIG_USE3DSECURE", false);


        this.cardNumberField = (EditText) findViewById(R.id.cardNumber);
        this.cardNumberField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Remove old CardNumberSpans.
                for(Object span : editable.getSpans(0, editable.length(), CardNumberSpan.class))
                    editable.removeSpan(span);

                // Parse key details.
                String cardNumber = IOrderCardDetailsActivity.this.cardNumberField.getText().toString().replace(" ", "");
                // Spans are rebuilt on every change because the detected type, and so its gap
                // positions, can change with each digit. Spaces are stripped before detection so a
                // number typed with spaces still matches.
                CardType cardType = CardType.fromNumber(cardNumber);
                // Each space position marks a gap: the span covers the single character just
                // before it and is added only once the text has reached that length.
                int cardNumberLength = editable.length();

                // Add CardNumberSpans as required.
                for (int nextSpan : cardType.getSpacePositions())
                    if (nextSpan <= cardNumberLength)
                        editable.setSpan(new CardNumberSpan(), nextSpan - 1, nextSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Apply card type indicator.
                Drawable nextDrawable = ContextCompat.getDrawable(IOrderCardDetailsActivity.this, cardType.getIconRes());
                // Bounds run from 2dp to 22dp vertically and from 2dp to 1.51 times 22dp
                // horizontally, giving a card-shaped icon at the field's right edge.
                int size = AppConfig.getInstance().dpToPx(22.0F);
                nextDrawable.setBounds(AppConfig.getInstance().dpToPx(2.0F), AppConfig.getInstance().dpToPx(2.0F), (int) (size * 1.51F), size);
                IOrderCardDetailsActivity.this.cardNumberField.setCompoundDrawables(null, null, nextDrawable, null);

                // Check for errors.
                if (cardNumber.length() > 3 && CardType.UNKNOWN == cardType)
                {
                    // An unrecognised prefix is flagged only after more than three digits, so the
                    // first keystrokes raise no error.
                    IOrderCardDetailsActivity.this.cardNumberField.setError("Invalid card number");
                }
                else if (CardType.UNKNOWN != cardType)
                {
                    // The length limit follows the detected type and counts every character in the
                    // field, including any typed spaces.
                    editable.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardType.getMaxLength()) });// Update length maximum.

                    // LengthFilter only limits new input, so text already longer than the newly
                    // set maximum is reported here instead.
                    if (cardType.getMaxLength() < cardNumber.length())
                    {
                        IOrderCardDetailsActivity.this.cardNumberField.setError("Card number too long");
                    }
                    else if (cardType.getMaxLength() == cardNumber.length())
                    {
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }
        });

        this.cardExpiryField = (EditText) findViewById(R.id.cardExp);
        this.cardExpiryField.addTextChangedListener(new TextWatcher()
        {
            // The edits made below re-enter this watcher. Replacing one character with one is not
            // a growing edit, and after the append the length is 2, so the rewrite does not
            // repeat. The mask span then sits on the second character, the last month digit, once
            // at least two characters exist.
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Auto-add leading zeros.
                if (IOrderCardDetailsActivity.this.expiryGrowing && editable.length() == 1 && Character.getNumericValue(editable.charAt(0)) >= 2)
                {
                    // A first digit of 2 to 9 cannot start a two-digit month, so it is rewritten
                    // with a leading zero: typing "3" gives "03", while 0 or 1 is left for the
                    // user to complete.
                    char expHolder = editable.charAt(0);
                    editable.replace(0, 1, "0").append(expHolder);
                }

                // Remove old ExpiryMaskSpans.
                for(Object span : editable.getSpans(0, editable.length(), ExpiryMaskSpan.class))
                    editable.removeSpan(span);

                // Add new ExpiryMaskSpan.
                if (2 <= editable.length())
                    editable.setSpan(new ExpiryMaskSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Detect field state.
                IOrderCardDetailsActivity.this.expiryGrowing = count > before;
            }
        });

        this.cvvField = (EditText) findViewById(R.id.cardCVV);
        this.postCodeField = (EditText) findViewById(R.id.cardPostCode);

        // The editor action goes on the last visible field: the postcode when it is challenged,
        // otherwise the CVV field, which keeps the listener even when hidden.
        EditText lastField = this.cvvField;

        if (this.challengePostCode)
            lastField = this.postCodeField;
        else if (this.challengeCvv)
            lastField = this.cvvField;

        lastField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Returning true consumes the action, so the key only closes the keyboard and
                // neither moves focus nor submits.
                hideKeyboard();
                return true;
            }
        });

        this.payButton = (Button) findViewById(R.id.btnPayment);
        this.payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();

                // Validate manual inputs.
                if(validateInputs())
                {
                    String expDate = cardExpiryField.getText().toString();
                    // The card number is passed as typed, spaces included, while validation strips
                    // spaces before counting; the month and year come from the expiry getters
                    // below.
                    CardBuilder builder = new CardBuilder().cardNumber(IOrderCardDetailsActivity.this.cardNumberField.getText().toString()).expirationMonth(getExpiryMonth()).expirationYear(getExpiryYear());

                    // CVV and postcode are attached only when their challenge is on, matching the
                    // fields that are shown and validated.
                    if(IOrderCardDetailsActivity.this.challengeCvv)
                        builder.cvv(IOrderCardDetailsActivity.this.cvvField.getText().toString());

                    if(IOrderCardDetailsActivity.this.challengePostCode)
                        builder.postalCode(IOrderCardDetailsActivity.this.postCodeField.getText().toString());

                    // Tokenise card via Braintree.
                    if (!progressDialog.isShowing())
                        progressDialog.show();

                    // The progress dialog shown above stays up until a Braintree callback hides
                    // it. 3D Secure receives the basket total as a plain decimal string from
                    // amountFormat, not the currency text shown on screen.
                    if(IOrderCardDetailsActivity.this.use3DSecure)
                    {
                        String amount = IOrderCardDetailsActivity.this.amountFormat.format(AppDataManager.getInstance().getBasket().total);
                        ThreeDSecure.performVerification(IOrderCardDetailsActivity.this.braintreeFragment, builder, amount);
                    }
                    else
                    {
                        Card.tokenize(IOrderCardDetailsActivity.this.braintreeFragment, builder);
                    }
                }
            }
        });
        AppConfig.getInstance().styleButton(this.payButton);// Config button child theme.

        this.basketTotalView = (TextView) findViewById(R.id.basketTotal);
        // The displayed total uses the current venue's locale, so symbol and separators follow the
        // venue rather than the device.
        String total = NumberFormat.getCurrencyInstance(AppDataManager.getInstance().getCurrentVenue().getLocale()).format(AppDataManager.getInstance().getBasket().total);
        this.basketTotalView.setText(total);

        // The leading space is a placeholder: the lock image span replaces character 0, leaving
        // "Pay" and the total after it.
        Spannable italic = new SpannableString(" Pay " + total);
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_lock_black_18dp);
        // SRC_ATOP with opaque white tints the lock icon white while keeping its shape.
        d.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        int iconSize = AppConfig.getInstance().toPixels(0);
        int iconSizeBig = AppConfig.getInstance().toPixels(18);
        // Bounds run from toPixels(0) to toPixels(18) on both axes, giving a square icon.
        d.setBounds(iconSize, iconSize, iconSizeBig, iconSizeBig);

        italic.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.payButton.setText(italic);
        // Hide card components that are not required.
        if (!this.challengeCvv)
        {
            // The same switches guard validateInputs and the CardBuilder, so a hidden field is
            // neither checked nor sent.
            this.cvvField.setVisibility(View.GONE);
        }
        if (!this.challengePostCode)
        {
            this.postCodeField.setVisibility(View.GONE);
        }
        applyTitleOnly("Pay with debit/credit card");// Settle on Title Only mode.
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        // Up closes the screen with RESULT_CANCELED and an empty intent, so the caller receives no
        // payment outcome.
        if (id == android.R.id.home)
        {
            // Exit without returning any data.
            setResult(RESULT_CANCELED, new Intent());
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Checks every enabled field and sets an error on each failure rather than stopping at the
     * first, returning false if any expiry, CVV or postcode check failed.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean validateInputs()
    {
        boolean isValid = true;
        String cardNo = this.cardNumberField.getText().toString().replace(" ", "");
        String cvvNo = this.cvvField.getText().toString();
        String postCode = this.postCodeField.getText().toString();

        if (cardNo.length() < 16)
            this.cardNumberField.setError("Card number must be 16 digits");

        try
        {
            // A part is empty when the text is shorter than two characters or its length is not 4
            // or 6. Non-empty parts must also parse as integers, so "0a26" fails on the month
            // "0a".
            if (getExpiryMonth().equalsIgnoreCase("") || getExpiryYear().equalsIgnoreCase(""))
            {
                this.cardExpiryField.setError("Expiry date not valid");
                isValid = false;
            }
            else
            {
                Integer.parseInt(getExpiryMonth());
                Integer.parseInt(getExpiryYear());
            }
        }
        catch(NumberFormatException e)
        {
            // Handle error.
            isValid = false;
            this.cardExpiryField.setError("Expiry date not valid");
        }

        if (this.challengeCvv)
        {
            try
            {
                // Exactly three characters that parse as an integer are needed: "12" fails the
                // length test and "12a" fails parsing, both with the same message.
                if (cvvNo.length() != 3)
                {
                    this.cvvField.setError("CVV must be 3 numbers");
                    isValid = false;
                }

                Integer.parseInt(cvvNo);
            }
            catch(NumberFormatException e)
            {
                // Handle error.
                this.cvvField.setError("CVV must be 3 numbers");
                isValid = false;
            }
        }

        if (this.challengePostCode)
        {
            // Only length is checked, so any four or more characters pass.
            if (postCode.length() < 4)
            {
                this.postCodeField.setError("Full postcode required");
                isValid = false;
            }
        }

        return isValid;
    }
    private void hideKeyboard()
    {
        // Nothing happens when no view has focus, since there is then no window token to hide the
        // keyboard from.
        View view = getCurrentFocus();

        if (null != view)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed so its window is not left attached after the activity is gone.
        if (null != this.progressDialog)
            this.progressDialog.dismiss();

        super.onDestroy();
    }


    /// BRAINTREE ///

    @Override
    public void onCancel(int requestCode)
    {
        // A cancelled Braintree flow closes the screen without setting a result. The listener is
        // removed first so no later callback reaches the finishing activity.
        if(this.progressDialog.isShowing())
            this.progressDialog.hide();

        this.braintreeFragment.removeListener(this);

        finish();
    }
    @Override
    public void onError(Exception exception)
    {
        // Host lookup failures show the shared network-unavailable text. Other errors with a
        // message show it and clear the CVV so it must be re-entered. Errors without a message
        // only hide the progress dialog.
        if (this.progressDialog.isShowing())
            this.progressDialog.hide();

        if (exception instanceof UnknownHostException)
            showAlertDialog(FinderResult.networkUnavailable().getTitle(), FinderResult.networkUnavailable().getMessage());
        else if(null != exception.getMessage())
        {
            showAlertDialog("Payment Error", exception.getMessage());
            this.cvvField.setText("");
        }
    }
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce)
    {
        if (this.progressDialog.isShowing())
            this.progressDialog.hide();

        // Retrieve the nonce.
        String nonce = paymentMethodNonce.getNonce();

        // The nonce is stored before any checks, so it stays on the basket even when the 3D Secure
        // result blocks checkout. Only CardNonce results continue; any other nonce type just hides
        // the dialog.
        AppDataManager.getInstance().getBasket().paymentNonce = nonce;// Persist selected card.

        if(paymentMethodNonce instanceof CardNonce)
        {
            CardNonce cardNonce = (CardNonce) paymentMethodNonce;
            // Verify 3D secure data returned.
            if(this.use3DSecure)
            {
                // Checkout is refused only when the issuer could shift liability but did not. For
                // example, possible true and shifted false gives the alert, while possible false
                // still submits the payment.
                if(cardNonce.getThreeDSecureInfo().isLiabilityShiftPossible() && !cardNonce.getThreeDSecureInfo().isLiabilityShifted())
                {// 3D secure failed, liability was not shifted.
                    showAlertDialog("3D Secure Failure", "The card issuer has not accepted the 3D secure validation enetered");
                }
                else
                {// Otherwise perform checkout.
                    submitPayment("Credit Card");
                }
            }
            else
            {
                submitPayment("Credit Card");
            }
        }
    }


    /// UTILITY ///

    public void submitPayment(String paymentMethod)
    {
        // Shown again because every Braintree callback hides the dialog before calling this
        // method.
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();

        // Without device data the order is not sent: the user is told to retry and collection
        // starts again so a later attempt can find deviceData set.
        if (null == this.deviceData)
        {
            if (this.progressDialog.isShowing())
                this.progressDialog.hide();

            showAlertDialog("Payment Error", "Unfortunately there has been an issue processing your payment (B512), please try again.");

            DataCollector.collectDeviceData(this.braintreeFragment, new BraintreeResponseListener<String>()
            {
                @Override
                public void onResponse(String deviceData)
                {
                    IOrderCardDetailsActivity.this.deviceData = deviceData;
                }
            });
        }
        else
        {
            // The paymentMethod label and the collected device data are handed to ApiClient, whose
            // callback reports success or failure below.
            ApiClient.getInstance().placeOrder(this.deviceData, paymentMethod, new ApiClient.Callback()
            {
                @Override
                public void onResult(JSONObject jsonObject, FinderResult finderResult)
                {
                    if (IOrderCardDetailsActivity.this.progressDialog.isShowing())
                        IOrderCardDetailsActivity.this.progressDialog.hide();


                    // A null FinderResult means success; a non-null one carries the error code and
                    // message.
                    if(finderResult == null)
                    {
                        // Success.
                        String accountRef = null;
                        String paymentRef = null;
                        String basketTtl = null;

                        try
                        {
                            // The fields are read in order, so a missing key leaves it and the
                            // later ones null, and String.format prints them as "null". Without
                            // "waitTime", the message below falls back to the shorter text.
                            accountRef = jsonObject.getString("accountNumber");
                            paymentRef = jsonObject.getString("uniqueRef");
                            basketTtl = jsonObject.getString("waitTime");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(IOrderCardDetailsActivity.this);
                        // The dialog cannot be cancelled, so Continue is the only way out. It
                        // reopens VenueActivity on the "myOrders" fragment, and CLEAR_TOP removes
                        // activities stacked above an existing instance.
                        alertBuilder.setTitleText("Thank You For Your Order").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                Intent orderIntent = new Intent(IOrderCardDetailsActivity.this, VenueActivity.class);
                                orderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                orderIntent.putExtra("fragment", "myOrders");
                                IOrderCardDetailsActivity.this.startActivity(orderIntent);
                                IOrderCardDetailsActivity.this.finish();
                            }
                        });
                        // Produce body message.
                        String wrapper = AppConfig.getInstance().getWaitTimeFormat();
                        // AppConfig's wait-time format receives waitTime as its argument and is
                        // spliced into the message only when both are non-null.
                        if (basketTtl != null && wrapper != null)
                            alertBuilder.setMessageText(String.format("Your Order Reference is %s. %s Your unique reference is %s. Enjoy your order at %s!", accountRef, String.format(wrapper, basketTtl), paymentRef, AppDataManager.getInstance().getCurrentVenue().getName()));
                        else
                            alertBuilder.setMessageText(String.format("Your Order Reference is %s. Your unique reference is %s. Enjoy your order at %s!", accountRef, paymentRef, AppDataManager.getInstance().getCurrentVenue().getName()));
                        // Persist associated details.
                        AppDataManager.getInstance().getUserProfile().saveOrderTime(AppDataManager.getInstance().getBasket().getId(), System.currentTimeMillis());
                        // Cleared only after the order time was saved under this basket's id,
                        // because the id is read from the same basket.
                        AppDataManager.getInstance().getBasket().clear();

                        AppConfig.getInstance().showDialog(alertBuilder);// Produce completion alert.
                    }
                    else if(finderResult.getCode().intValue() == -212)
                    {
                        //return to basket so it can be amended
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(IOrderCardDetailsActivity.this);
                        alertDialogBuilder.setTitleText("Payment Error");
                        alertDialogBuilder.setMessageText(finderResult.getMessage());
                        alertDialogBuilder.setPositiveButton("Edit Basket", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent resultIntent = new Intent();
                                // Result code -212 tells the caller the basket needs editing,
                                // mirroring the server code that led to this dialog.
                                IOrderCardDetailsActivity.this.setResult(-212, resultIntent);
                                IOrderCardDetailsActivity.this.finish();
                            }
                        });
                        AppConfig.getInstance().showDialog(alertDialogBuilder);
                    }
                    else
                    {
                        // Error.
                        IOrderCardDetailsActivity.this.showAlertDialog("Payment Error", finderResult.getMessage());
                    }
                }
            });
        }
    }
    /**
     * The month is the first two characters, so "0326" gives "03"; shorter text gives an empty
     * string.
     */
    public String getExpiryMonth()
    {
        Editable editable = this.cardExpiryField.getText();
        String expiryData = editable != null ?  editable.toString() : "";
        return expiryData.length() < 2 ? "" : expiryData.substring(0, 2);
    }
    /**
     * The year is everything after the month, but only for total lengths 4 or 6. For example,
     * "0326" gives "26", "032026" gives "2026", and "03262" gives an empty string.
     */
    public String getExpiryYear()
    {
        Editable editable = this.cardExpiryField.getText();
        String expiryData = editable != null ?  editable.toString() : "";
        return expiryData.length() != 4 && expiryData.length() != 6 ? "" : expiryData.substring(2);
    }
}
