/*
 * Displays one offer, loaded from the offer store using the OfferID extra, as an image, a title,
 * details and an optional claim button. onStart looks up the views, binds the offer, wires the
 * claim button and registers a receiver. onStop unregisters the receiver, so a REFRESH broadcast
 * rebinds the offer only while the screen is visible. getOffer caches the loaded offer, and
 * bindOffer clears that cache so each bind reads the store again.
 */
package com.obtavo.txdvenues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonor.data.Offer;

import unnamed.Analytics;
import unnamed.OfferClaimDialogFragment;

public class OfferActivity extends BaseActivity {

    protected Offer offer;
    protected ImageView offerImage;
    protected TextView titleView;
    protected TextView detailsView;
    protected Button claimButton;
    /**
     * Registered in onStart and unregistered in onStop. This pairing keeps the two calls balanced
     * across visibility changes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            bindOffer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerdetail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Any failure while enabling Up navigation is logged, and the screen carries on.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the offer once by the OfferID extra and caches it. Returns null when the extra is
     * absent or no row matches. Each successful load is tracked as a screen view, with the offer's
     * title and id.
     */
    public Offer getOffer() {
        if (offer == null && getIntent().hasExtra("OfferID")) {
            offer = (Offer) getSession().getDaoSession().getOfferDao().loadByRowId(getIntent().getExtras().getLong("OfferID"));
            if (offer != null) {
                Analytics.getInstance().trackScreen(String.format("Latest Offers - %s (%d)", offer.getTitle(), offer.getId()));
            }
        }
        return offer;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = true;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        } else {
            used = super.onOptionsItemSelected(item);
        }
        return used;
    }

    protected void bindOffer() {
        // Dropping the cache forces getOffer to reload from the store. A refresh therefore picks
        // up changed data and tracks the screen view again.
        offer = null;
        offer = getOffer();
        if (offer == null) {
            return;
        }
        try {
            ImageLoader.getInstance().displayImage(offer.getImageUrl(), offerImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        titleView.setText(offer.getTitle());
        detailsView.setText(offer.getDetails());
        // The claim button is hidden when the claim code is empty or "0".
        claimButton.setVisibility((offer.getClaimCode().contentEquals("") || offer.getClaimCode().contentEquals("0")) ? View.GONE : View.VISIBLE);
        claimButton.setText("Claim Offer");

    }

    @Override
    public void onResume() {
        super.onResume();
        applyTitleOnly("Offer");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views must be looked up before bindOffer writes into them.
        offerImage = (ImageView) findViewById(R.id.imgOfferImage);
        titleView = (TextView) findViewById(R.id.txtOfferDetailTitle);
        detailsView = (TextView) findViewById(R.id.txtOfferDetails);
        claimButton = (Button) findViewById(R.id.btnClaimOffer);
        bindOffer();
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferClaimDialogFragment fragment = new OfferClaimDialogFragment();
                // Passes the offer as it was last bound at the time of the tap.
                fragment.setOffer(offer);
                fragment.show(getFragmentManager(), "offerClaim");
            }
        });
        // Listens for the REFRESH action until onStop unregisters the receiver.
        IntentFilter filter = new IntentFilter("android.intent.action.REFRESH");
        registerReceiver(refreshReceiver, filter);
    }
}
