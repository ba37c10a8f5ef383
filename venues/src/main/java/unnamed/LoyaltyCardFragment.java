/*
 * Shows the loyalty card held in the user profile, then asks the server for a fresh copy. The view
 * first shows whatever the profile already holds; the request, keyed by the profile's email
 * address, writes any returned cardNumber and cardName back into the profile. The screen is then
 * redrawn from the profile again. The button opens LoyaltyQRActivity to show the card.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavo.txdvenues.LoyaltyQRActivity;
import com.obtavo.txdvenues.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's loyalty card (iorder://user/loyaltyCard): downloaded from the venues API's loyaltyCard method and
 * kept (UserProfile, the greenDAO LoyaltyCard); "Show My Card" opens its QR code (LoyaltyQRActivity).
 */
public class LoyaltyCardFragment extends Fragment {

    /**
     * Found once in onCreateView and reused by show() for both the first draw and the redraw after
     * the request.
     */
    private TextView nameView;
    private TextView numberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loyaltycard, container, false);
        AppConfig.getInstance().styleView(v);
        nameView = (TextView) v.findViewById(R.id.tv_loyaltyCardName);
        numberView = (TextView) v.findViewById(R.id.tv_loyaltyCardNumber);
        v.findViewById(R.id.btn_showLoyaltyCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoyaltyQRActivity.class));
            }
        });
        // Drawn from the stored profile before the request, so a known card shows at once and
        // stays if the request fails.
        show();
        Map<String, String> params = new HashMap<>();
        params.put("emailAddress", AppDataManager.getInstance().getUserProfile().getEmailAddress());
        // The API method name comes from a string resource, and the email address is sent as the
        // only parameter.
        ApiClient.getInstance().getAsync(getString(R.string.settings_api_method_loyaltyCard), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                // Only a reply carrying cardNumber updates the profile; an error or a reply
                // without that key leaves the stored card unchanged.
                if (error == null && result != null && result.has("cardNumber")) {
                    UserProfile profile = AppDataManager.getInstance().getUserProfile();
                    profile.setCardNumber(result.optString("cardNumber"));
                    profile.setCardName(result.optString("cardName"));
                }
                // The reply can arrive after the fragment has left its activity, where
                // getActivity() would be null; the profile is still updated then, only the redraw
                // is skipped.
                if (isAdded()) {
                    show();
                }
            }
        });
        return v;
    }

    /**
     * Re-reads the profile on each call, so values stored by the request appear; it also sets the
     * activity title, so it needs an attached activity.
     */
    private void show() {
        getActivity().setTitle("My Loyalty Card");
        UserProfile profile = AppDataManager.getInstance().getUserProfile();
        nameView.setText(profile.getLoyaltyCardName());
        numberView.setText(profile.getLoyaltyCode());
    }
}
