package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.braintreepayments.api.BraintreeFragment;
import com.ixvonor.data.Basket;
import com.ixvonor.views.IOrderCardDetailsActivity;

import java.text.NumberFormat;

/**
 * The payment choice over a checked basket (BasketResponseActivity): paying by card opens IOrderCardDetailsActivity
 * for the order's total with the client token the basket check handed out, and the card checks the config asks for.
 */
public class PaymentDialog extends DialogFragment {

    /** The card screen's request code; a -212 result (the basket changed) sends the user back to the basket. */
    public static final int REQUEST_CARD_PAYMENT = 212;

    private BraintreeFragment braintreeFragment;

    public static PaymentDialog newInstance(BraintreeFragment braintreeFragment) {
        PaymentDialog dialog = new PaymentDialog();
        dialog.braintreeFragment = braintreeFragment;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppDataManager session = AppDataManager.getInstance();
        String total = NumberFormat.getCurrencyInstance(session.getCurrentVenue().getLocale()).format(session.getOrder().total);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Payment")
                .setMessage(String.format("How would you like to pay %s?", total))
                .setPositiveButton("Pay by Card", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The card screen pays the session's basket with the checked order's token and total.
                        Basket basket = session.getBasket();
                        basket.clientToken = session.getOrder().braintreeToken;
                        basket.total = session.getOrder().total;
                        AppConfig config = AppConfig.getInstance();
                        Intent intent = new Intent(getActivity(), IOrderCardDetailsActivity.class)
                                .putExtra("INTENTKEY_CARDCONFIG_CHALLENGECVV", config.isCvvChallenged())
                                .putExtra("INTENTKEY_CARDCONFIG_CHALLENGEPOSTCODE", config.isPostCodeChallenged())
                                .putExtra("INTENTKEY_CARDCONFIG_USE3DSECURE", config.isThreeDSecureUsed());
                        getActivity().startActivityForResult(intent, REQUEST_CARD_PAYMENT);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
