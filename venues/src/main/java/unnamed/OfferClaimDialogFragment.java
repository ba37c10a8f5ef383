/*
 * Shows an alert with the offer's title and claim code. The text is built from the offer given to
 * setOffer and kept in the instance state, so a dialog recreated without its offer can show the
 * same text.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ixvonor.data.Offer;

/** Claiming an offer (OfferActivity): its claim code, to show at the bar. */
public class OfferClaimDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "offer_claim_message";

    private Offer offer;
    private String message;

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until onCreateDialog has built the message.
        if (message != null) {
            outState.putString(KEY_MESSAGE, message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A freshly set offer takes priority over any saved text; with neither present the message
        // is null.
        if (offer != null) {
            message = String.format("Show this code at the bar to claim \"%s\":\n\n%s", offer.getTitle(), offer.getClaimCode());
        } else if (savedInstanceState != null) {
            message = savedInstanceState.getString(KEY_MESSAGE);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Claim Offer")
                .setMessage(message)
                .setPositiveButton("Done", null)
                .create();
    }
}
