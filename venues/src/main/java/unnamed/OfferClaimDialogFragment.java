package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ixvonor.data.Offer;

/** Claiming an offer (OfferActivity): its claim code, to show at the bar. */
public class OfferClaimDialogFragment extends DialogFragment {

    private Offer offer;

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Claim Offer")
                .setMessage(String.format("Show this code at the bar to claim \"%s\":\n\n%s", offer.getTitle(), offer.getClaimCode()))
                .setPositiveButton("Done", null)
                .create();
    }
}
